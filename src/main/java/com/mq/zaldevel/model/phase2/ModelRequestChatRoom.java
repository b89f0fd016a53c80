/*
 * Gson maps a response envelope whose data is a list of strings, along with request_id, status and
 * auth_token.
 */
package com.mq.zaldevel.model.phase2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelRequestChatRoom {

    /**
     * Gson expects a JSON array of strings here, and an array of objects makes parsing fail.
     */
    @SerializedName("data")
    public List<String> data;
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("status")
    public String status;
    @SerializedName("auth_token")
    public String authToken;

    public static class Data {
        @SerializedName("room_jid")
        public String roomJid;
    }
}
