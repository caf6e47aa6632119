package io.swagger.client.model;

/**
 * Either error is set (e.g. "email_not_unique") or data with the new account's uuid.
 */
public class RegistrationResponse {
    private ErrorResponse error;
    private RegistrationResponseData data;

    public ErrorResponse getError() {
        return error;
    }

    public RegistrationResponseData getData() {
        return data;
    }
}
