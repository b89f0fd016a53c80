/*
 * Holds the app configuration as a single string.
 */
package com.mq.zaldevel.model;

public class ModelAppConfigWrapper {
    public String appConfig;
}
