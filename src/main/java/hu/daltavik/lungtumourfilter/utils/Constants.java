/*
 * Holds the names the app shares across classes: the preference file names, preference keys for
 * questionnaire answers and profile data, and the intent extra keys for push notifications. It
 * also holds the weights and thresholds RiskCalculator combines into a risk score. Age, flag,
 * relative and smoking values are added together and the sex factor multiplies the sum. The two
 * limits then split the score into green, yellow and red bands.
 */
package hu.daltavik.lungtumourfilter.utils;

public class Constants {

    public static final String LOG_TAG = "LungTumourFilter";
    public static final String PREFS_APP_DATA = "APP_DATA";
    public static final String PREFS_TEST_DATA = "TEST_DATA";
    public static final String LAST_QUERY = "last_query";

    public static final String HEMOPTYSIS = "hemoptysis";
    public static final String WEIGHT_LOSS = "weight_loss";
    public static final String CHEST_CT_IN_2_YEARS = "chest_ct_in_2_years";
    public static final String CT_ADVICED = "ct_adviced";
    public static final String PREVIOUS_LUNG_OPERATION = "previous_lung_operation";
    public static final String TUMOR_IN_5_YEARS = "tumor_in_5_years";

    public static final String VALUE_IS_ANONYMOUS = "is_anonymous";
    public static final String VALUE_AGE = "age";
    public static final String VALUE_CITY = "city";
    public static final String VALUE_SEX = "sex";
    public static final String VALUE_LATITUDE = "latitude";
    public static final String VALUE_LONGITUDE = "longitude";
    public static final String VALUE_ASBESTOS = "asbestos";
    public static final String VALUE_RELATED_LUNG_TUMOUR = "related_lung_tumour";
    public static final String VALUE_PASSIVE_SMOKERS = "passive_smokers";
    public static final String VALUE_SMOKING = "smoking";
    public static final String VALUE_SMOKING_YEARS = "smoking_years";
    public static final String VALUE_SMOKING_START = "smoking_start";
    public static final String VALUE_SMOKING_PER_DAY = "smoking_per_day";
    public static final String VALUE_SMOKING_QUIT = "smoking_quit";
    public static final String VALUE_UUID = "uuid";
    public static final String VALUE_EMAIL = "email";
    public static final String VALUE_APP_LANG = "app_lang_str";
    public static final String VALUE_AD_INFO = "ad_info";
    public static final String VALUE_AD_COUNTRY_LOCALE = "ad_country_locale";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_QUEUE = "queue";
    public static final String VALUE_LAST_UPDATE = "last_update";
    public static final String VALUE_AD_COUNT = "ad_count";
    public static final String VALUE_AD_INDEX = "ad_index";
    public static final String VALUE_IS_LOGGED_IN = "is_logged_in";

    /**
     * Extra keys under which LTFFirebaseMessagingService passes a push's title and body to
     * PushNotificationActivity.
     */
    public static final String NOTIFICATION_TITLE = "subject";
    public static final String NOTIFICATION_TEXT = "body";

    public static final String FCM_CLIENT_TOKEN = "fcm_token";

    /**
     * Additive age points. RiskCalculator picks one bracket by age, and every age of 90 or above
     * gets RISK_AGE_90_99.
     */
    public static final float RISK_AGE_10_19 = 0;
    public static final float RISK_AGE_20_29 = 1;
    public static final float RISK_AGE_30_39 = 2;
    public static final float RISK_AGE_40_49 = 4;
    public static final float RISK_AGE_50_59 = 5;
    public static final float RISK_AGE_60_69 = 7;
    public static final float RISK_AGE_70_79 = 8;
    public static final float RISK_AGE_80_89 = 9;
    public static final float RISK_AGE_90_99 = 9;
    /**
     * RiskCalculator uses the 20-plus value only when smokingStart equals 2; any other code gets
     * the 15-19 value.
     */
    public static final float RISK_SMOKING_START_20_ = 1;
    public static final float RISK_SMOKING_START_15_19 = 2;
    /**
     * Sex factors multiply the whole sum of points instead of being added: value 1 selects the man
     * factor, anything else the woman factor.
     */
    public static final float RISK_SEX_WOMAN = 1.2f;
    public static final float RISK_SEX_MAN = 1.6f;
    /**
     * The city, asbestos and passive-smoker points are each added only when the matching answer
     * equals 1.
     */
    public static final float RISK_CITY = 1.6f;
    public static final float RISK_ASBESTOS = 3.3f;
    public static final float RISK_PASSIVE_SMOKERS = 1.3f;
    /**
     * Smoking-year brackets: any count under 20, including zero, gets the 10-19 value, and 50 or
     * more gets the 50-59 value.
     */
    public static final float RISK_SMOKING_YEARS_10_19 = 1;
    public static final float RISK_SMOKING_YEARS_20_29 = 2;
    public static final float RISK_SMOKING_YEARS_30_39 = 5;
    public static final float RISK_SMOKING_YEARS_40_49 = 10;
    public static final float RISK_SMOKING_YEARS_50_59 = 23;
    /**
     * Exactly 5 cigarettes a day still counts as the lower value; 6 or more gets 2.
     */
    public static final float RISK_SMOKING_PER_DAYS_5_ = 2;
    public static final float RISK_SMOKING_PER_DAYS_0_5 = 1;
    /**
     * Correction factor multiplying the smoking product: 0.7 once quit time reaches 15 years,
     * otherwise 1.
     */
    public static final float RISK_SMOKING_QUIT_15_ = 0.7f;
    public static final float RISK_SMOKING_QUIT_0_15 = 1;
    /**
     * A relative answer of 1 adds 2 points and 2 adds 6; any other value adds nothing.
     */
    public static final float RISK_RELATED_LUNG_TUMOUR_0_1 = 2;
    public static final float RISK_RELATED_LUNG_TUMOUR_2_ = 6;
    /**
     * Upper end of the red band in resultToRatio; with every factor at its highest a man scores
     * 1.6 × (3.3 + 1.6 + 6 + 9 + 1.3 + 2 × 2 × 23 × 1) = 181.12, just below it.
     */
    public static final int WORST_RESULT = 182;

    public static final int RISK_RECALCULATE_YEAR = 10;
    /**
     * Scores up to 12 are green, up to 21 yellow, above 21 red; each band takes one third of the
     * ratio scale.
     */
    public static final int RISK_LIMIT_NO = 12;
    public static final int RISK_LIMIT_MEDIUM = 21;
    public static final boolean TEST_MODE = false;
}
