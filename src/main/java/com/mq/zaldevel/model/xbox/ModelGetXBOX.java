/*
 * Jackson binds one record made of an msisdn, a vasCode, registration and process ids, a purchase
 * date, and a list of Prize entries. Unknown keys are skipped both here and inside each Prize.
 * Prize is public and static, and ModelHistoryXBox reuses it.
 */
package com.mq.zaldevel.model.xbox;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelGetXBOX
{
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

    @JsonProperty("prizeResponseList")
    public List<Prize> prizeResponseList;

    /**
     * These five constants are static, so Jackson neither reads nor writes them as part of the
     * JSON.
     */
    public static final String TYPE_MB  = "MB";
    public static final String TYPE_MIN = "MIN";
    public static final String TYPE_SMS = "SMS";
    public static final String TYPE_KS  = "KS";
    public static final String TYPE_HS  = "HS";

    /**
     * Being a static nested class lets Jackson create Prize without an outer instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Prize {
        @JsonProperty("type")
        public String type;

        /**
         * Starts as an empty string, so it stays that way when the key is absent, but an explicit
         * JSON null still sets it to null.
         */
        @JsonProperty("amount")
        public String amount = "";

        @JsonProperty("expire")
        public String expire;

        @JsonProperty("number")
        public String number;

        /**
         * Jackson creates each Prize through this public no-argument constructor and then fills in
         * its fields.
         */
        public Prize()
        {

        }

    }

}
