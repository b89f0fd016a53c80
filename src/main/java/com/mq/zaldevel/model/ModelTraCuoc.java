/*
 * Jackson-bound usage-charge summary giving a record count and a fee for each of calls, SMS, data
 * and other usage, plus promotion, basic and monthly amounts.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelTraCuoc {

    /**
     * The Java names differ from the JSON keys, so each annotation must keep its short key for
     * binding to work.
     */
    @JsonProperty("callRc")
    public int callRecords;

    @JsonProperty("callFee")
    public double callFee;

    @JsonProperty("smsRc")
    public int smsRecords;

    @JsonProperty("smsFee")
    public double smsFee;

    @JsonProperty("dataRc")
    public int dataRecords;

    @JsonProperty("dataFee")
    public double dataFee;

    @JsonProperty("otherRc")
    public int otherRecords;

    @JsonProperty("otherFee")
    public double otherFee;

    @JsonProperty("prom")
    public double prom;

    @JsonProperty("basic")
    public double basic;

    @JsonProperty("monthlyFee")
    public double monthlyFee;
}
