/*
 * Holds an enable flag and a URI string, with no behavior.
 */
package com.mq.zaldevel.model;

public class FunctionConfig {
    public boolean enable;
    public String uri;
}
