package com.mq.zaldevel.api;

/**
 * A request that did not end in a usable answer. Codes: 1 the gateway answered with an error code
 * (its message is the server message), 3 the answer could not be read or mapped.
 */
public class ClientException extends Exception {

    private final int code;
    private final String serverMessage;

    public ClientException(int code, String logMessage, String serverMessage) {
        super(logMessage);
        this.code = code;
        this.serverMessage = serverMessage;
    }

    public int getCode() {
        return code;
    }

    public String getServerMessage() {
        return serverMessage;
    }
}
