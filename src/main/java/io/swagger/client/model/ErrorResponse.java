package io.swagger.client.model;

/**
 * The error part of an answer, e.g. the message "email_not_unique".
 */
public class ErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
