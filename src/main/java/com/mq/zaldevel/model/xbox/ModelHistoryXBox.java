/*
 * Jackson binds a purchase-history record with the same JSON keys as ModelGetXBOX and reuses its
 * Prize type. Unknown keys are skipped.
 */
package com.mq.zaldevel.model.xbox;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelHistoryXBox {
    @JsonProperty("msisdn")
    public String msisdn;

    @JsonProperty("vasCode")
    public String vasCode;

    @JsonProperty("xbRegistrationId")
    public String xbRegistrationId;

    @JsonProperty("xbProcessId")
    public int xbProcessId;

    @JsonProperty("purchasedDate")
    public String purchasedDate;

    /**
     * The key prizeResponseList fills a field named prizeList here, unlike in ModelGetXBOX.
     */
    @JsonProperty("prizeResponseList")
    public List<ModelGetXBOX.Prize> prizeList;
}
