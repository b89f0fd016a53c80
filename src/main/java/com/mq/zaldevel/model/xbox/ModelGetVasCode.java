/*
 * Jackson reads a vasCode and its price, both as strings, and skips unknown keys.
 */
package com.mq.zaldevel.model.xbox;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelGetVasCode
{
    @JsonProperty("vasCode")
    public String  vasCode;

    @JsonProperty("price")
    public String  price;
}
