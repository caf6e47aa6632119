package io.swagger.client.model;

import java.util.List;

public class FilterStationQueryResponse {
    private String date;
    private List<FilterStation> data;

    /**
     * The server's date, to be sent with the next query.
     */
    public String getDate() {
        return date;
    }

    public List<FilterStation> getData() {
        return data;
    }
}
