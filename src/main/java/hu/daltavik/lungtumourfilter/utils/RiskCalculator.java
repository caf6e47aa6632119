/*
 * Scores a TestData questionnaire for lung tumour risk, now or projected some years ahead.
 * calculate adds points for asbestos, city, relatives, age bracket, passive smoking and a smoking
 * product, then multiplies the sum by the sex factor. The score and the projected age stay in
 * fields, so getRisk, getRiskRatio and getAge describe the last calculate call and must follow
 * one. Only a present-day call, yearsAhead 0, writes the band and the truncated score back into
 * the TestData. resultToRatio maps any score onto a 0 to 1 scale with one third per band.
 */
package hu.daltavik.lungtumourfilter.utils;

import hu.daltavik.lungtumourfilter.models.TestData;

import static hu.daltavik.lungtumourfilter.utils.Constants.*;

public class RiskCalculator {

    public enum RISK {
        GREEN, YELLOW, RED
    };

    private TestData data;
    /**
     * Both hold the state of the last calculate call: 0 until the first call.
     */
    private int age;
    private float calculateResult;

    public RiskCalculator(TestData data) {
        this.data = data;
    }

    public float calculate(int yearsAhead) {
        float sex = data.sex == 1 ? RISK_SEX_MAN : RISK_SEX_WOMAN;

        float ageRisk;
        // Projected age; for example age 45 with yearsAhead 10 lands in the 50-59 bracket and gets
        // 5 points.
        this.age = data.age + yearsAhead;
        if (age < 20) {
            ageRisk = RISK_AGE_10_19;
        } else if (age < 30) {
            ageRisk = RISK_AGE_20_29;
        } else if (age < 40) {
            ageRisk = RISK_AGE_30_39;
        } else if (age < 50) {
            ageRisk = RISK_AGE_40_49;
        } else if (age < 60) {
            ageRisk = RISK_AGE_50_59;
        } else if (age < 70) {
            ageRisk = RISK_AGE_60_69;
        } else if (age < 80) {
            ageRisk = RISK_AGE_70_79;
        } else if (age < 90) {
            ageRisk = RISK_AGE_80_89;
        } else {
            ageRisk = RISK_AGE_90_99;
        }

        float asbestos = data.asbestos == 1 ? RISK_ASBESTOS : 0;

        float city = data.city == 1 ? RISK_CITY : 0;

        float relatedLungTumour;
        // Cases other than 1 and 2, including negatives, fall to default and add nothing.
        switch (data.relatedLungTumour) {
            case 0:
            default:
                relatedLungTumour = 0;
                break;
            case 1:
                relatedLungTumour = RISK_RELATED_LUNG_TUMOUR_0_1;
                break;
            case 2:
                relatedLungTumour = RISK_RELATED_LUNG_TUMOUR_2_;
                break;
        }

        float isPassiveSmoker = data.passiveSmokers == 1 ? RISK_PASSIVE_SMOKERS : 0;

        float smoking = 0;
        // Zero means never smoked; 1 lets smoking years grow with the projection and 2 lets quit
        // time grow instead.
        if (data.smoking != 0) {

            float smokingStart = data.smokingStart == 2 ? RISK_SMOKING_START_20_ : RISK_SMOKING_START_15_19;

            float smokingPerDays = data.smokingPerDay <= 5 ? RISK_SMOKING_PER_DAYS_0_5 : RISK_SMOKING_PER_DAYS_5_;

            int smokingYears = data.smokingYears;
            if (data.smoking == 1) smokingYears += yearsAhead;
            float smokingYearsRisk;
            if (smokingYears < 20) {
                smokingYearsRisk = RISK_SMOKING_YEARS_10_19;
            } else if (smokingYears < 30) {
                smokingYearsRisk = RISK_SMOKING_YEARS_20_29;
            } else if (smokingYears < 40) {
                smokingYearsRisk = RISK_SMOKING_YEARS_30_39;
            } else if (smokingYears < 50) {
                smokingYearsRisk = RISK_SMOKING_YEARS_40_49;
            } else {
                smokingYearsRisk = RISK_SMOKING_YEARS_50_59;
            }

            int smokingQuit = data.smokingQuit;
            if (data.smoking == 2) smokingQuit += yearsAhead;
            float smokingQuitCorrectionRate = smokingQuit < 15 ? RISK_SMOKING_QUIT_0_15 : RISK_SMOKING_QUIT_15_;

            // Example: start 15-19 (2) × more than 5 a day (2) × 25 years (2) × quit under 15
            // years (1) gives 8.
            smoking = smokingStart * smokingPerDays * smokingYearsRisk * smokingQuitCorrectionRate;
        }

        // Example: a man of 55 in a city with that smoking product of 8 scores 1.6 × (1.6 + 5 + 8)
        // = 23.36, which is red.
        calculateResult = sex * (asbestos + city + relatedLungTumour + ageRisk + isPassiveSmoker + smoking);

        // Projections leave the stored result alone; the int cast truncates, so 23.36 is stored as
        // 23.
        if (yearsAhead == 0) {
            data.setRisk(getRisk());
            data.setResult((int)calculateResult);
        }

        return calculateResult;
    }

    public RISK getRisk() {
        if (calculateResult <= RISK_LIMIT_NO) return RISK.GREEN;
        else if (calculateResult <= RISK_LIMIT_MEDIUM) return RISK.YELLOW;
        else return RISK.RED;
    }

    public float getRiskRatio() {
        return resultToRatio(calculateResult);
    }

    /**
     * Example: 6 maps to 6 / 12 / 3 = 0.1667; 23.36 maps to 0.6667 + (2.36 / 161) / 3, about
     * 0.6716.
     */
    public static float resultToRatio(float calculateResult) {
        if (calculateResult <= RISK_LIMIT_NO) return calculateResult / RISK_LIMIT_NO / 3;
        else if (calculateResult <= RISK_LIMIT_MEDIUM) return 0.33333334f + ratioBetween(calculateResult, RISK_LIMIT_NO, RISK_LIMIT_MEDIUM) / 3;
        else return 0.6666667f + ratioBetween(calculateResult, RISK_LIMIT_MEDIUM, WORST_RESULT) / 3;
    }

    public int getAge() {return age;}

    /**
     * Linear position of current between from and to: from gives 0, to gives 1.
     */
    private static float ratioBetween(float current, int from, int to) {
        float ratio = current - from;
        return ratio / (to - from);
    }
}
