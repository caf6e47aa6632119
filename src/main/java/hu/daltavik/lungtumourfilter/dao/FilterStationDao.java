/*
 * Queries FilterStation rows through ORMLite. It can return the stations of one country by its
 * two-letter code, the stations of one county, or sorted distinct county names. The country lookup
 * joins the station query with a Country query from the CountryDao that the constructor obtains.
 * The county name lists are gathered in memory from every station row. A true featuredOnly adds a
 * FEATURED = true condition to either station query; it is unboxed, so it must not be null.
 */
package hu.daltavik.lungtumourfilter.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import hu.daltavik.lungtumourfilter.models.Country;
import hu.daltavik.lungtumourfilter.models.FilterStation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterStationDao extends BaseDaoImpl<FilterStation, Long> {

    private CountryDao countryDao;

    public FilterStationDao(ConnectionSource connectionSource, Class<FilterStation> dataClass) throws SQLException {
        super(connectionSource, dataClass);

        // Kept for queryForCountryIsoCode, which needs a Country query builder to join against.
        countryDao = DaoManager.createDao(connectionSource, Country.class);
    }

    public List<FilterStation> queryForCountryIsoCode(String iso, Boolean featuredOnly) throws SQLException {
        QueryBuilder<Country, Long> countryQueryBuilder = countryDao.queryBuilder();
        QueryBuilder<FilterStation, Long> queryBuilder = queryBuilder();
        // Uppercasing lets callers pass "de" or "DE"; iso must not be null.
        countryQueryBuilder.where().eq("ALPHA_2_CODE", iso.toUpperCase());
        if (featuredOnly) {
            queryBuilder.where().eq("FEATURED", true);
        }

        // The join links each station to its Country through their foreign relation, so only
        // stations whose country has the given code are returned.
        return queryBuilder.join(countryQueryBuilder).query();
    }

    public List<String> queryAllCounties() throws SQLException {
        List<String> counties = new ArrayList<>();
        List<FilterStation> stations = queryForAll();
        for (FilterStation fs : stations) {
            // A linear contains check keeps the first occurrence of each county name, and the list
            // is sorted afterwards.
            if (!counties.contains(fs.getCounty())) {
                counties.add(fs.getCounty());
            }
        }
        Collections.sort(counties);
        return counties;
    }

    public List<String> queryCounties(Long countryId) throws SQLException {
        List<String> counties = new ArrayList<>();
        List<FilterStation> stations = queryForAll();
        for (FilterStation fs : stations) {
            Country country = fs.getCountry();
            // Stations without a country are skipped, and a null countryId matches none.
            if (country != null && country.getId().equals(countryId)) {
                if (!counties.contains(fs.getCounty())) {
                    counties.add(fs.getCounty());
                }
            }
        }
        Collections.sort(counties);
        Log.d("LungTumourFilter", "size? " + counties.size());
        return counties;
    }

    public List<FilterStation> queryForCounty(String county, Boolean featuredOnly) throws SQLException {
        // LIKE uses the county exactly as given, with no wildcards added; results come ordered by
        // SETTLEMENT ascending.
        Where<FilterStation, Long> where = queryBuilder()
                .orderBy("SETTLEMENT", true)
                .where().like("COUNTY", county);
        if (featuredOnly) {
            where.and().eq("FEATURED", true);
        }
        return where.query();
    }
}
