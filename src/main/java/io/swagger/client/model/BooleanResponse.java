/*
 * The Gson form of GET /campaign; value stays null if the answer omits it.
 */
package io.swagger.client.model;

public class BooleanResponse {
    private Boolean value;

    public Boolean isValue() {
        return value;
    }
}
