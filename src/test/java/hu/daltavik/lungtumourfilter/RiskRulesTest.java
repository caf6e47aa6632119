package hu.daltavik.lungtumourfilter;

import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator.RISK;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The scoring rules that the result screen rests on, with the examples of RiskCalculator and
 * Constants.
 */
public class RiskRulesTest {

    @Test
    public void theScoreIsTheSexWeightTimesTheFactorsAndTheSmokingProduct() {
        // A man aged 55 in a city, non-smoker: 1.6 x (1.6 + 5) = 10.56, stored as 10.
        TestData man = data(1, 55, 0, 1, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(10.56f, new RiskCalculator(man).calculate(0), 1e-4);
        assertEquals(RISK.GREEN, man.getRisk());
        assertEquals(Integer.valueOf(10), man.getResult());
        // A woman of 15 smoking 6 a day for 35 years since before 15: 1.2 x (2 x 2 x 5 x 1) = 24.
        assertScore(24f, RISK.RED, data(0, 15, 0, 0, 0, 0, 1, 0, 6, 35, 0));
        // Asbestos, passive smoking and one relative: 1.2 x (4 + 3.3 + 1.3 + 2); more relatives count 6.
        assertScore(12.72f, RISK.YELLOW, data(0, 45, 1, 0, 1, 1, 0, 0, 0, 0, 0));
        assertScore(17.52f, RISK.YELLOW, data(0, 45, 1, 0, 2, 1, 0, 0, 0, 0, 0));
        // Quit 15 years ago, started after 20, 5 a day, 50 years: 1.2 x (1 x 1 x 23 x 0.7).
        assertScore(19.32f, RISK.YELLOW, data(0, 15, 0, 0, 0, 0, 2, 2, 5, 50, 15));
        // The worst answers: 1.6 x 113.2.
        assertScore(181.12f, RISK.RED, data(1, 85, 1, 1, 2, 1, 1, 0, 40, 55, 0));
    }

    @Test
    public void everyAgeBandHasItsWeight() {
        int[] ages = {19, 20, 29, 30, 39, 40, 49, 50, 59, 60, 69, 70, 79, 80, 99};
        float[] weights = {0, 1, 1, 2, 2, 4, 4, 5, 5, 7, 7, 8, 8, 9, 9};
        for (int i = 0; i < ages.length; i++) {
            float score = new RiskCalculator(data(0, ages[i], 0, 0, 0, 0, 0, 0, 0, 0, 0)).calculate(0);
            assertEquals("age " + ages[i], 1.2f * weights[i], score, 1e-4);
        }
    }

    @Test
    public void yearsAheadAddToTheSmokingYearsOfSmokersAndToTheQuitYearsOfQuitters() {
        TestData smoker = data(1, 40, 0, 0, 0, 0, 1, 2, 3, 15, 0);
        RiskCalculator calculator = new RiskCalculator(smoker);
        assertEquals(8f, calculator.calculate(0), 1e-4);
        // At 50 with 25 years of smoking: 1.6 x (5 + 2).
        assertEquals(11.2f, calculator.calculate(10), 1e-4);
        assertEquals(50, calculator.getAge());
        // Only the present score is kept in the data.
        assertEquals(Integer.valueOf(8), smoker.getResult());
        // Quit 10 years ago, 20 then: the smoked years stay, 0.7 applies: 1.6 x (5 + 0.7).
        TestData quitter = data(1, 40, 0, 0, 0, 0, 2, 2, 3, 15, 10);
        assertEquals(9.12f, new RiskCalculator(quitter).calculate(10), 1e-4);
        assertNull(quitter.getRisk());
    }

    @Test
    public void theRatioGivesEachRiskAThirdOfTheMeter() {
        float[] results = {0, 6, 12, 16.5f, 21, 101.5f, 182};
        float[] ratios = {0, 1 / 6f, 1 / 3f, 0.5f, 2 / 3f, 5 / 6f, 1};
        for (int i = 0; i < results.length; i++) {
            assertEquals("result " + results[i], ratios[i], RiskCalculator.resultToRatio(results[i]), 1e-4);
        }
    }

    @Test
    public void testDataGoesToCsvAndBack() {
        TestData data = data(1, 54, 0, 1, 0, 1, 1, 2, 20, 30, 0);
        new RiskCalculator(data).calculate(0);
        assertEquals(data, new TestData(data.toString()));
        assertEquals(data.toString(), new TestData(data.toString()).toString());

        // The example of TestData: a short row reads with every yes/no answer false.
        TestData shortRow = new TestData("1,54,0,1,0,1,1,18,20,30,0,2,7");
        assertEquals(RISK.RED, shortRow.getRisk());
        assertEquals("1,54,0,1,0,1,1,18,20,30,0,2,7,false,false,false,false,false,false", shortRow.toString());
        TestData full = new TestData("0,30,1,0,2,0,0,-1,-1,-1,0,1,9,true,false,true,false,false,true");
        assertEquals("0,30,1,0,2,0,0,-1,-1,-1,0,1,9,true,false,true,false,false,true", full.toString());
    }

    private static TestData data(int... v) {
        return new TestData(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);
    }

    private static void assertScore(float score, RISK risk, TestData data) {
        assertEquals(score, new RiskCalculator(data).calculate(0), 1e-3);
        assertEquals(risk, data.getRisk());
    }
}
