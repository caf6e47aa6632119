/*
 * Holds a set of integer inputs (sex, age, smoking and others) and six flags, together with a risk
 * level and an integer result. Instances are built from preferences, from explicit integers, or
 * from the comma separated text that toString writes and SaveStore keeps. In that text the risk is
 * stored as 0, 1 or 2 through toInt and toRisk. The six flags come last, so shorter strings still
 * parse. equals compares every input and flag plus risk and result.
 */
package hu.daltavik.lungtumourfilter.models;

import android.content.SharedPreferences;

import hu.daltavik.lungtumourfilter.utils.RiskCalculator.RISK;

import java.util.Locale;

public class TestData {

    public final Integer sex;
    public final Integer age;
    public final Integer asbestos;
    public final Integer city;
    public final Integer relatedLungTumour;
    public final Integer passiveSmokers;
    public final Integer smoking;
    public final Integer smokingStart;
    public final Integer smokingPerDay;
    public final Integer smokingYears;
    public final Integer smokingQuit;

    public final boolean weightLoss;
    public final boolean hemoptysis;
    public final boolean tumorIn5Years;
    public final boolean chestCtIn2Years;
    public final boolean previousLungOperation;
    public final boolean ctAdviced;

    /**
     * Only the csv constructor and setRisk set the risk; otherwise it stays null.
     */
    private RISK risk;
    public Integer result;

    /**
     * Missing preferences default to -1, except age and smokingQuit, which default to 0; risk and
     * result stay null.
     */
    public TestData(SharedPreferences prefs) {
        this.sex = prefs.getInt("sex", -1);
        this.age = prefs.getInt("age", 0);
        this.asbestos = prefs.getInt("asbestos", -1);
        this.city = prefs.getInt("city", -1);
        this.relatedLungTumour = prefs.getInt("related_lung_tumour", -1);
        this.passiveSmokers = prefs.getInt("passive_smokers", -1);
        this.smoking = prefs.getInt("smoking", -1);
        this.smokingStart = prefs.getInt("smoking_start", -1);
        this.smokingPerDay = prefs.getInt("smoking_per_day", -1);
        this.smokingYears = prefs.getInt("smoking_years", -1);
        this.smokingQuit = prefs.getInt("smoking_quit", 0);

        this.weightLoss = prefs.getBoolean("weight_loss", false);
        this.hemoptysis = prefs.getBoolean("hemoptysis", false);
        this.tumorIn5Years = prefs.getBoolean("tumor_in_5_years", false);
        this.chestCtIn2Years = prefs.getBoolean("chest_ct_in_2_years", false);
        this.previousLungOperation = prefs.getBoolean("previous_lung_operation", false);
        this.ctAdviced = prefs.getBoolean("ct_adviced", false);
    }

    // Parses the comma separated form produced by toString(); the boolean fields are optional.
    public TestData(String csv) {
        // Fields 0 to 12 must be present integers: 0 to 10 are the inputs, 11 is the risk code and
        // 12 is the result; a missing or non-numeric one throws.
        String[] data = csv.split(",");
        sex = Integer.parseInt(data[0]);
        age = Integer.parseInt(data[1]);
        asbestos = Integer.parseInt(data[2]);
        city = Integer.parseInt(data[3]);
        relatedLungTumour = Integer.parseInt(data[4]);
        passiveSmokers = Integer.parseInt(data[5]);
        smoking = Integer.parseInt(data[6]);
        smokingStart = Integer.parseInt(data[7]);
        smokingPerDay = Integer.parseInt(data[8]);
        smokingYears = Integer.parseInt(data[9]);
        smokingQuit = Integer.parseInt(data[10]);
        risk = toRisk(Integer.parseInt(data[11]));
        result = Integer.parseInt(data[12]);

        // Flags 13 to 18 may be absent, so a 13-field string gives six false flags.
        weightLoss = getBoolean(data, 13);
        hemoptysis = getBoolean(data, 14);
        tumorIn5Years = getBoolean(data, 15);
        chestCtIn2Years = getBoolean(data, 16);
        previousLungOperation = getBoolean(data, 17);
        ctAdviced = getBoolean(data, 18);

    }

    /**
     * Boolean.parseBoolean accepts "true" in any case and treats everything else as false.
     */
    private boolean getBoolean(String[] data, int index) {
        return data.length > index && Boolean.parseBoolean(data[index]);
    }

    /**
     * Sets the inputs only; the flags are false, and risk and result stay null until set.
     */
    public TestData(int sex, int age, int asbestos, int city, int relatedLungTumour, int passiveSmokers,
                    int smoking, int smokingStart, int smokingPerDay, int smokingYears, int smokingQuit) {
        this.sex = sex;
        this.age = age;
        this.asbestos = asbestos;
        this.city = city;
        this.relatedLungTumour = relatedLungTumour;
        this.passiveSmokers = passiveSmokers;
        this.smoking = smoking;
        this.smokingStart = smokingStart;
        this.smokingPerDay = smokingPerDay;
        this.smokingYears = smokingYears;
        this.smokingQuit = smokingQuit;

        this.weightLoss = false;
        this.hemoptysis = false;
        this.tumorIn5Years = false;
        this.chestCtIn2Years = false;
        this.previousLungOperation = false;
        this.ctAdviced = false;
    }

    @Override
    public String toString() {

        // For risk RED and result 37 the text ends with ,2,37 followed by the six flags as true or
        // false. The risk must be set first, because toInt switches on it and a null enum throws.
        return String.format(Locale.ENGLISH, "%1$d,%2$d,%3$d,%4$d,%5$d,%6$d,%7$d,%8$d,%9$d,%10$d,%11$d,%12$d,%13$d,%14$b,%15$b,%16$b,%17$b,%18$b,%19$b",
                sex, age, asbestos, city, relatedLungTumour, passiveSmokers, smoking, smokingStart, smokingPerDay, smokingYears,
                smokingQuit, getRiskInt(), result, weightLoss, hemoptysis, tumorIn5Years, chestCtIn2Years, previousLungOperation, ctAdviced);
    }

    public Integer getRiskInt() {
        return toInt(risk);
    }


    /**
     * GREEN, YELLOW and RED map to 0, 1 and 2, matching toRisk.
     */
    private int toInt(RISK risk) {
        int number;
        switch (risk) {
            case GREEN:
                number = 0;
                break;
            case YELLOW:
                number = 1;
                break;
            case RED:
                number = 2;
                break;
            default:
                number = 0;
        }
        return number;
    }

    /**
     * Numbers other than 0, 1 and 2 come back as GREEN.
     */
    private RISK toRisk(int number) {
        RISK risk;
        switch (number) {
            case 0:
                risk = RISK.GREEN;
                break;
            case 1:
                risk = RISK.YELLOW;
                break;
            case 2:
                risk = RISK.RED;
                break;
            default:
                risk = RISK.GREEN;
        }
        return risk;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // isAssignableFrom lets subclass instances compare equal too.
        if (!TestData.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final TestData other = (TestData) o;

        // Integer.equals compares values, whereas == on boxed Integers would compare object
        // identity outside the small cached range.
        if (!this.sex.equals(other.sex)) {
            return false;
        }
        if (!this.age.equals(other.age)) {
            return false;
        }
        if (!this.asbestos.equals(other.asbestos)) {
            return false;
        }
        if (!this.city.equals(other.city)) {
            return false;
        }
        if (!this.relatedLungTumour.equals(other.relatedLungTumour)) {
            return false;
        }
        if (!this.passiveSmokers.equals(other.passiveSmokers)) {
            return false;
        }
        if (!this.smoking.equals(other.smoking)) {
            return false;
        }
        if (!this.smokingStart.equals(other.smokingStart)) {
            return false;
        }
        if (!this.smokingPerDay.equals(other.smokingPerDay)) {
            return false;
        }
        if (!this.smokingYears.equals(other.smokingYears)) {
            return false;
        }
        if (!this.smokingQuit.equals(other.smokingQuit)) {
            return false;
        }
        if (this.weightLoss != other.weightLoss) {
            return false;
        }
        if (this.hemoptysis != other.hemoptysis) {
            return false;
        }
        if (this.tumorIn5Years != other.tumorIn5Years) {
            return false;
        }
        if (this.chestCtIn2Years != other.chestCtIn2Years) {
            return false;
        }
        if (this.previousLungOperation != other.previousLungOperation) {
            return false;
        }
        if (this.ctAdviced != other.ctAdviced) {
            return false;
        }
        // Enum constants are unique, so != is enough for the risk.
        if (this.risk != other.risk) {
            return false;
        }
        return this.result.equals(other.result);
    }

    public void setRisk(RISK risk) {
        this.risk = risk;
    }

    public RISK getRisk() {
        return this.risk;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }
}
