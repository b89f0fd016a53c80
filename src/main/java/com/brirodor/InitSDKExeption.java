package com.brirodor;

/**
 * Checked exception that the BriroDor show methods throw when init has not run.
 */
public class InitSDKExeption extends Exception {
    public InitSDKExeption(String mess) {
        super(mess);
    }
}
