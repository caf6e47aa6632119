package hu.daltavik.lungtumourfilter.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.daltavik.lungtumourfilter.dao.CountryDao;

import java.io.Serializable;

/**
 * A country of the bundled database. The id is the ISO 3166 numeric code, which the backend's
 * stations carry as their country id.
 */
@DatabaseTable(tableName = "COUNTRY", daoClass = CountryDao.class)
public class Country implements Serializable {

    @DatabaseField(columnName = "ID", id = true)
    private Long id;

    @DatabaseField(columnName = "NAME")
    private String name;

    @DatabaseField(columnName = "ALPHA_2_CODE")
    private String alpha2code;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlpha2code() {
        return alpha2code;
    }

    /**
     * The country spinner shows this.
     */
    @Override
    public String toString() {
        return name;
    }
}
