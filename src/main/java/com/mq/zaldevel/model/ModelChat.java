/*
 * One chat message bound from JSON, adding id, time, text, avatar and a sender type to the name
 * inherited from ModelBase.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChat extends ModelBase {

    @JsonProperty("id")
    public String id;

    @JsonProperty("time")
    public String time;

    @JsonProperty("message")
    public String message;


    @JsonProperty("avatar")
    public String avatar;

    /**
     * Unannotated public field, so default Jackson detection binds it to the key type.
     */
    public int type;


    public static int TYPE_SERVER = 1;
    public static int TYPE_CUSTOMER = 0;

    public ModelChat(String id, String time, String message, String avatar, int type) {
        this.id = id;
        this.time = time;
        this.message = message;
        this.avatar = avatar;
        this.type = type;

    }

    /**
     * Needed for Jackson, which builds instances through a no-argument constructor before setting
     * fields.
     */
    public ModelChat() {

    }

}
