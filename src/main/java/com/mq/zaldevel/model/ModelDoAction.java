/*
 * Result of a server action, with an errorCode that decides success and a userMsg that showUserMsg
 * displays as a success or error notice.
 */
package com.mq.zaldevel.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.util.UiUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDoAction {

    @JsonProperty("errorCode")
    public int errorCode;

    @JsonProperty("message")
    public String message;

    @JsonProperty("result")
    public String result;

    @JsonProperty("userMsg")
    public String userMsg;

    @JsonProperty("data")
    public String data;


    public boolean isSuccess() {
        // Codes 0 and 1000 both count as success; for example 1000 returns true while 1 or -1
        // returns false.
        return errorCode == 0 || errorCode == 1000;
    }

    public void showUserMsg(Context context) {
        // With no userMsg nothing is shown, whatever the errorCode.
        if (userMsg == null) {
            return;
        }

        if (isSuccess()) {
            UiUtils.showSuccess(context, userMsg);
        } else {
            UiUtils.showError(context, userMsg);
        }

    }
}
