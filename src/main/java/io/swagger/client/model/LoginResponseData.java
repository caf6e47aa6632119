/*
 * The Gson form of a login's data. A status text matching neither constant reads as null.
 */
package io.swagger.client.model;

public class LoginResponseData {
    public enum StatusEnum {
        INACTIVE,
        ACTIVE
    }

    private String uuid;
    private StatusEnum status;

    public String getUuid() {
        return uuid;
    }

    public StatusEnum getStatus() {
        return status;
    }
}
