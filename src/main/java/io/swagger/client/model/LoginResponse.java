package io.swagger.client.model;

/**
 * Either error is set (unknown email or wrong password) or data.
 */
public class LoginResponse {
    private ErrorResponse error;
    private LoginResponseData data;

    public ErrorResponse getError() {
        return error;
    }

    public LoginResponseData getData() {
        return data;
    }
}
