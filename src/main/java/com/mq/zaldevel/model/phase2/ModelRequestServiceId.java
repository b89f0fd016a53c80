/*
 * Gson maps a response envelope of request_id, status and auth_token plus a data object holding
 * one service_id, turning the snake_case keys into camelCase fields.
 */
package com.mq.zaldevel.model.phase2;

import com.google.gson.annotations.SerializedName;

public class ModelRequestServiceId {
    @SerializedName("data")
    public Data data;
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("status")
    public String status;
    @SerializedName("auth_token")
    public String authToken;

    public static class Data {
        @SerializedName("service_id")
        public String serviceId;
    }
}
