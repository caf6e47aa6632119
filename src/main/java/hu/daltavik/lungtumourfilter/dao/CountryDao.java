/*
 * ORMLite DAO for Country rows with Long ids, built on BaseDaoImpl; FilterStationDao obtains one
 * through DaoManager to join stations to countries.
 */
package hu.daltavik.lungtumourfilter.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import hu.daltavik.lungtumourfilter.models.Country;

import java.sql.SQLException;

public class CountryDao extends BaseDaoImpl<Country, Long> {

    public CountryDao(ConnectionSource connectionSource, Class<Country> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
