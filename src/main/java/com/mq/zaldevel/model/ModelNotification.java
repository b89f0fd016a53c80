package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Notification
 */
public class ModelNotification {
    // Id of notification
    @JsonProperty("notificationId")
    public int notificationId;
    // Title of notification
    @JsonProperty("title")
    public String title;
    // Message content of notification
    @JsonProperty("message")
    public String message;
    // Url of icon that show to user
    @JsonProperty("iconUrl")
    public String icon;
    // URL of image that show to user
    @JsonProperty("imageUrl")
    public String image;
    // Service Code
    @JsonProperty("serviceCode")
    public String serviceCode;
    // Service name
    @JsonProperty("serviceName")
    public String serviceName;
    //Notification Type
    @JsonProperty("notificationType")
    public int notificationType;
    // Status of notification
    @JsonProperty("isRead")
    public int isRead;
    // Start time
    @JsonProperty("startTime")
    public String startTime;
    // End time
    @JsonProperty("endTime")
    public String endTime;
    // Inserted time
    @JsonProperty("insertTime")
    public String insertTime;
    // Received time
    @JsonProperty("receivedTime")
    public String receivedTime;
}
