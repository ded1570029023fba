/*
 * IOException subclass that ServiceGenerator's interceptor throws on an HTTP 401. It carries the
 * "type" and "message" fields read from the response body, and either may be null.
 */
package ca.elvano.fccmobilecustomer.services;

import java.io.IOException;

public class UnauthorizedSessionException extends IOException {
    private String errorMessage;
    private String messageType;

    public UnauthorizedSessionException(String type, String message) {
        this.errorMessage = message;
        this.messageType = type;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
