/*
 * Pairs an integer score with an integer money value; missing keys read as 0.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChangePostageRule {

    @JsonProperty("score")
    public int score;

    @JsonProperty("money")
    public int money;
}
