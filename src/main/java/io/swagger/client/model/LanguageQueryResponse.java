/*
 * The Gson wrapper of GET /language; data is null if absent.
 */
package io.swagger.client.model;

import java.util.List;

public class LanguageQueryResponse {
    private List<LanguageData> data;

    public List<LanguageData> getData() {
        return data;
    }
}
