/*
 * Extra balance entry: name, string value, unit label and a long expiry that defaults to 0.
 */
package com.mq.zaldevel.model;

public class ModelCallAccountItemOther {

    public String name;

    public String value;

    public long expiredDate;

    public String unitLabel;
}
