/*
 * Gson maps a three-level response: the envelope (data, request_id, status, auth_token), then Data
 * holding a name and a detail, then Detail holding the chat connection fields. The snake_case keys
 * become camelCase fields. Each toString calls into the one below it, so the outer dump prints the
 * whole tree.
 */
package com.mq.zaldevel.model.phase2;

import com.google.gson.annotations.SerializedName;

public class ModelRequestChatAccount {
    @SerializedName("data")
    public Data data;
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("status")
    public String status;
    @SerializedName("auth_token")
    public String authToken;

    /**
     * data.toString() runs without a null check, so a missing data key throws NullPointerException
     * here.
     */
    @Override
    public String toString() {
        return "ModelRequestChatAccount{" +
                "data=" + data.toString() +
                ", requestId='" + requestId + '\'' +
                ", status='" + status + '\'' +
                ", authToken='" + authToken + '\'' +
                '}';
    }

    public static class Data {
        @SerializedName("detail")
        public Detail detail;
        @SerializedName("name")
        public String name;

        /**
         * The same applies one level down: a null detail throws NullPointerException when the
         * outer toString reaches this method.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "detail=" + detail.toString() +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Detail {
        @SerializedName("chat_request_id")
        public String chatRequestId;
        @SerializedName("device")
        public String device;
        @SerializedName("greeting_message")
        public String greetingMessage;
        @SerializedName("guest_id")
        public String guestId;
        @SerializedName("port")
        public String port;
        @SerializedName("proxy")
        public String proxy;
        @SerializedName("token")
        public String token;

        /**
         * greetingMessage is mapped from the JSON but left out of this string.
         */
        @Override
        public String toString() {
            return "Detail{" +
                    "chatRequestId='" + chatRequestId + '\'' +
                    ", device='" + device + '\'' +
                    ", guestId='" + guestId + '\'' +
                    ", port='" + port + '\'' +
                    ", proxy='" + proxy + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
