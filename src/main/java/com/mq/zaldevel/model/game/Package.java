/*
 * Holds one package option from JSON, read as an entry of ModelGameSetting.packages. PACK_ID,
 * PACK_FEE, PRIORITY, PRIZE_NUM and STATUS are primitive ints, so an absent key gives 0 rather
 * than null, while the text fields stay null.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class Package {
    @JsonProperty("PACK_ID")
    public int PACK_ID;

    @JsonProperty("PACK_NAME")
    public String PACK_NAME;

    @JsonProperty("PACK_CMD")
    public String PACK_CMD;

    @JsonProperty("PACK_ICON")
    public String PACK_ICON;

    @JsonProperty("PACK_FEE")
    public int PACK_FEE;

    @JsonProperty("PRIORITY")
    public int PRIORITY;

    @JsonProperty("PRIZE_NUM")
    public int PRIZE_NUM;

    @JsonProperty("STATUS")
    public int STATUS;

    @JsonProperty("DESCRIPTION")
    public String DESCRIPTION;

    @JsonProperty("CONFIRM_TEXT")
    public String CONFIRM_TEXT;
}
