/*
 * The Gson form of one entry of GET /language: code, display name and version, without texts.
 */
package io.swagger.client.model;

import java.math.BigDecimal;

public class LanguageData {
    private String code;
    private String name;
    private BigDecimal version;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getVersion() {
        return version;
    }
}
