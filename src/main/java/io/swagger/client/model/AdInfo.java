/*
 * The Gson form of one entry of GET /ads. Fields are filled by name, with both date-times read by
 * ApiClient's OffsetDateTime adapter; absent fields stay null.
 */
package io.swagger.client.model;

import org.threeten.bp.OffsetDateTime;

import java.math.BigDecimal;

/**
 * One ad. Its page is at the backend's "/ads/" + id.
 */
public class AdInfo {
    /**
     * A BigDecimal, so an ad page path is built from its toString: an id of 7 gives "/ads/7".
     */
    private BigDecimal id;
    private OffsetDateTime lastModified;
    private OffsetDateTime endDate;

    public BigDecimal getId() {
        return id;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public OffsetDateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(OffsetDateTime lastModified) {
        this.lastModified = lastModified;
    }

    public OffsetDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(OffsetDateTime endDate) {
        this.endDate = endDate;
    }
}
