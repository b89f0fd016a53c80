/*
 * Response holding errorCode and errorMessage as strings plus an isdn; errorCode is a String here,
 * unlike the int in ModelDoAction.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDetachIP {

    @JsonProperty("errorCode")
    public String errorCode;

    @JsonProperty("errorMessage")
    public String errorMessage;

    @JsonProperty("isdn")
    public String isdn;
}
