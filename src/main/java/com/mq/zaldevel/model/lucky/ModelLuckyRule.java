/*
 * Jackson reads a single rule string and ignores any other keys in the JSON object.
 */
package com.mq.zaldevel.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLuckyRule {
    @JsonProperty("rule")
    public String rule;
}
