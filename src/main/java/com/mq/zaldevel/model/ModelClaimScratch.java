/*
 * List of product offers from JSON, each a ModelScratchCard with a name and a string
 * productOfferingId.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelClaimScratch {

    @JsonProperty("lstProductOffer")
    public List<ModelScratchCard> lstProductOffer;


    /**
     * Has no ignoreUnknown annotation, so unknown keys in an offer are handled by the mapper's own
     * setting.
     */
    public static class ModelScratchCard {
        @JsonProperty("name")
        public String name;

        @JsonProperty("productOfferingId")
        public String productOfferingId;
    }
}
