/*
 * A money amount and expiry time, both boxed so either can be null.
 */
package com.mq.zaldevel.model;

public class ModelCallAccountItem {

    public Double money;

    public Long expiredDate;
}
