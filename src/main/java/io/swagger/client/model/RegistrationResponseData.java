/*
 * The Gson form of a registration's data: only the new uuid.
 */
package io.swagger.client.model;

public class RegistrationResponseData {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
