package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Same keys as ModelDataPackageDetail, but this class is page data rather than cached. A key
 * change must be made in both classes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackageInfo extends ModelBasePageData {

    // Name of data package
    @JsonProperty("name")
    public String name;
    // Code of data package
    @JsonProperty("code")
    public String code;
    // Image link of data package
    @JsonProperty("imgDesUrl")
    public String imgDesUrl;
    // Full description of data package
    @JsonProperty("fullDes")
    public String fullDes;
    // State of data package
    @JsonProperty("state")
    public int state = 0;
    // Can be register or not
    @JsonProperty("enableAct")
    public int enableAct;
    // Registration state, 1 when registered
    @JsonProperty("regState")
    public int regState;

    /**
     * Only regState 1 counts as registered.
     */
    public boolean isRegistered() {
        return regState == 1;
    }
}
