/*
 * Jackson-bound description of a customer: the top-level object holds one Customer, which in turn
 * holds a list of DNIItem records. Subscriber is a separate nested type with the same
 * JSON-to-field mapping style. Java field names are lowercased copies of the JSON keys, so the
 * @JsonProperty annotations, not the field names, decide what is read and written.
 */
package com.mq.zaldevel.model;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Model chứa thông tin Customer
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAllSubInfo {

    /**
     * Stays null when the JSON has no customer key, so readers must check it before use.
     */
    @JsonProperty("customer")
    public Customer customer;

    /**
     * Unknown keys inside the customer object are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Customer {
        @JsonProperty("address")
        public String address;

        @JsonProperty("areaCode")
        public String areacode;

        @JsonProperty("birthDate")
        public String birthdate;

        @JsonProperty("createDatetime")
        public String createdatetime;

        /**
         * Primitive long, so an absent custId reads as 0 rather than null.
         */
        @JsonProperty("custId")
        public long custid;

        @JsonProperty("custType")
        public String custtype;

        @JsonProperty("description")
        public String description;

        @JsonProperty("district")
        public String district;

        @JsonProperty("home")
        public String home;

        @JsonProperty("idIssueDate")
        public String idissuedate;

        @JsonProperty("idIssuePlace")
        public String idissueplace;

        @JsonProperty("idNo")
        public String idno;

        @JsonProperty("idType")
        public String idtype;

        @JsonProperty("idTypeName")
        public String idtypename;

        @JsonProperty("name")
        public String name;

        @JsonProperty("nationality")
        public String nationality;

        @JsonProperty("precinct")
        public String precinct;

        @JsonProperty("province")
        public String province;

        @JsonProperty("sex")
        public String sex;

        @JsonProperty("status")
        public String status;

        @JsonProperty("streetBlock")
        public String streetBlock;

        @JsonProperty("streetBlockName")
        public String streetBlockName;

        @JsonProperty("typeCustomer")
        public String typecustomer;

        /**
         * Null when lstDNI is missing; an empty JSON array gives an empty list instead.
         */
        @JsonProperty("lstDNI")
        public List<DNIItem> lstdni;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DNIItem {

        /**
         * The int fields in this class default to 0 when their keys are absent.
         */
        @JsonProperty("actionProfileId")
        public int actionprofileid;

        @JsonProperty("content")
        public String content;

        @JsonProperty("imageName")
        public String imagename;

        @JsonProperty("imageTitle")
        public String imagetitle;

        @JsonProperty("prepaid")
        public int prepaid;

        @JsonProperty("recordCode")
        public String recordcode;

        @JsonProperty("recordId")
        public int recordid;

        @JsonProperty("recordStatus")
        public int recordstatus;

        // Dung trong qua trinh cap nhat
        public Uri imageUpdateUri;
        /**
         * Has no annotation, but as a public field Jackson still maps it under the name
         * imageEncode by default.
         */
        public String imageEncode;
    }


    /**
     * Carries no ignoreUnknown annotation, unlike Customer and DNIItem, so unknown keys are
     * handled by the mapper's own setting.
     */
    public static class Subscriber {
        @JsonProperty("actStatus")
        public String actstatus;

        @JsonProperty("createDatetime")
        public String createdatetime;

        @JsonProperty("custId")
        public long custid;

        @JsonProperty("customLabel")
        public String customlabel;

        @JsonProperty("isdn")
        public String isdn;

        @JsonProperty("language")
        public String language;

        /**
         * offerId, regTypeId, subId and telecomServiceId are primitive longs and read as 0 when
         * absent.
         */
        @JsonProperty("offerId")
        public long offerid;

        @JsonProperty("payType")
        public String paytype;

        @JsonProperty("productCode")
        public String productcode;

        @JsonProperty("productName")
        public String productname;

        @JsonProperty("regTypeId")
        public long regtypeid;

        @JsonProperty("serial")
        public String serial;

        @JsonProperty("status")
        public String status;

        @JsonProperty("subId")
        public long subid;

        @JsonProperty("telecomServiceId")
        public long telecomserviceid;
    }
}
