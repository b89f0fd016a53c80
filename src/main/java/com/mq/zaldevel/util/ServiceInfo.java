/*
 * Plain mutable holder of four public strings, filled in constructor-argument order.
 */
package com.mq.zaldevel.util;

public class ServiceInfo {

    public String name, title, description, value;

    public ServiceInfo(String name, String title, String des, String value) {
        this.name = name;
        this.title = title;
        this.description = des;
        this.value = value;
    }
}
