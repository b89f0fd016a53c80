/*
 * Gson reads the JSON key countdown into one int field, which stays 0 when the key is absent.
 */
package com.mq.zaldevel.model.lucky;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelLuckyCountDown {
    @SerializedName("countdown")
    @Expose
    public int countdown;
}
