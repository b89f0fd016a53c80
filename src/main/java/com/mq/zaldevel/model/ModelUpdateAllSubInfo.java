/*
 * Jackson-bound customer profile with a nested list of document items, wrapped under the key
 * profileCustomer. Both nested classes also skip unknown keys, so extra fields at any level of the
 * payload do not break parsing.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelUpdateAllSubInfo {
    /**
     * One document record of the profile, with a status, a code and the title and name of its
     * image.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DNIItem {
        @JsonProperty("content")
        public String content;
        /**
         * Java field names are all lower case while the JSON keys are camelCase, so the
         * annotations alone link them.
         */
        @JsonProperty("recordId")
        public int recordid;
        @JsonProperty("actionProfileId")
        public int actionprofileid;
        @JsonProperty("recordCode")
        public String recordcode;
        @JsonProperty("recordStatus")
        public int recordstatus;
        @JsonProperty("prepaid")
        public int prepaid;
        @JsonProperty("imageTitle")
        public String imagetitle;
        @JsonProperty("imageName")
        public String imagename;
    }

    /**
     * Identity and subscription data for one customer, plus the document list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProfileCustomer {
        @JsonProperty("actionCode")
        public String actioncode;
        @JsonProperty("actionAuditId")
        public int actionauditid;
        @JsonProperty("msisdn")
        public String msisdn;
        @JsonProperty("idIssuePlace")
        public String idissueplace;
        @JsonProperty("nameCustomer")
        public String namecustomer;
        @JsonProperty("idIssueDate")
        public String idissuedate;
        @JsonProperty("idType")
        public String idtype;
        /**
         * Subscriber and customer ids are longs, so values beyond the int range still parse.
         */
        @JsonProperty("subId")
        public long subid;
        @JsonProperty("telecomServiceId")
        public int telecomserviceid;
        @JsonProperty("custType")
        public String custtype;
        @JsonProperty("isdn")
        public String isdn;
        @JsonProperty("idNo")
        public String idno;
        @JsonProperty("custId")
        public long custid;
        /**
         * Null when the payload has no lstDNI key.
         */
        @JsonProperty("lstDNI")
        public List<DNIItem> lstDNI;
    }

    @JsonProperty("profileCustomer")
    public ProfileCustomer profilecustomer;
}
