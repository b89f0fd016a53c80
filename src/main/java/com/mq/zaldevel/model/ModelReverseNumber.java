/*
 * Jackson-bound response holding a list of number entries under the JSON key lstIsdn. Each entry
 * carries the number, its price, an offer id and two permission values, all as strings, plus a
 * boolean checked flag. Prices and permissions stay as text here, so any numeric or yes/no reading
 * is left to the code that uses these objects.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelReverseNumber {
    /**
     * One number entry. Every mapped field is a public field with a getter and setter, so callers
     * may use either form.
     */
    public static class ReverseNumberData {
        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getHasPerimisionUnlockIsdn() {
            return hasPerimisionUnlockIsdn;
        }

        public void setHasPerimisionUnlockIsdn(String hasPerimisionUnlockIsdn) {
            this.hasPerimisionUnlockIsdn = hasPerimisionUnlockIsdn;
        }



        public String getIsdn() {
            return isdn;
        }

        public void setIsdn(String isdn) {
            this.isdn = isdn;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getHasPermissionView() {
            return hasPermissionView;
        }

        public void setHasPermissionView(String hasPermissionView) {
            this.hasPermissionView = hasPermissionView;
        }

        public String getProOfferId() {
            return proOfferId;
        }

        public void setProOfferId(String proOfferId) {
            this.proOfferId = proOfferId;
        }

        // da check hay chua :isChecked
        public boolean isChecked = false;
        /**
         * The field name and JSON key are spelled hasPerimisionUnlockIsdn, and renaming the field
         * must keep the annotation's key unchanged or the value stops binding.
         */
        @JsonProperty("hasPerimisionUnlockIsdn")
        public String hasPerimisionUnlockIsdn;
        @JsonProperty("isdn")
        public String isdn;
        @JsonProperty("price")
        public String price;
        @JsonProperty("hasPermissionView")
        public String hasPermissionView;
        @JsonProperty("proOfferId")
        public String proOfferId;

    }
    public List<ReverseNumberData> getLstIsdn() {
        return lstIsdn;
    }

    public void setLstIsdn(List<ReverseNumberData> lstIsdn) {
        this.lstIsdn = lstIsdn;
    }

    /**
     * Stays null when the payload has no lstIsdn key, so callers should check it before iterating.
     */
    @JsonProperty("lstIsdn")
    public List<ReverseNumberData>lstIsdn;
}
