/*
 * Gson maps a response envelope of data, request_id, status and auth_token, turning the snake_case
 * keys into camelCase fields. Data carries the connection fields: destination, device, guest_id,
 * port, proxy and token. Both toString methods build a readable dump, and the outer one calls into
 * the nested one.
 */
package com.mq.zaldevel.model.phase2;

import com.google.gson.annotations.SerializedName;

public class ModelRequestCallAccount {
    @SerializedName("data")
    public Data data;
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("status")
    public String status;
    @SerializedName("auth_token")
    public String authToken;

    /**
     * Calls data.toString() directly, so a response without a data key throws NullPointerException
     * here, while the other missing fields just print as null.
     */
    @Override
    public String toString() {
        return "ModelRequestCallAccount{" +
                "data=" + data.toString() +
                ", requestId='" + requestId + '\'' +
                ", status='" + status + '\'' +
                ", authToken='" + authToken + '\'' +
                '}';
    }

    /**
     * Every field is a String, port included, so any numeric use needs the caller to parse it.
     */
    public static class Data {
        @SerializedName("destination")
        public String destination;
        @SerializedName("device")
        public String device;
        @SerializedName("guest_id")
        public String guestId;
        @SerializedName("port")
        public String port;
        @SerializedName("proxy")
        public String proxy;
        @SerializedName("token")
        public String token;

        @Override
        public String toString() {
            return "Data{" +
                    "destination='" + destination + '\'' +
                    ", device='" + device + '\'' +
                    ", guestId='" + guestId + '\'' +
                    ", port='" + port + '\'' +
                    ", proxy='" + proxy + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
