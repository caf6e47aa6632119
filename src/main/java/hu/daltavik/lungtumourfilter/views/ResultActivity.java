/*
 * Shows the risk outcome of a test as a rotating meter needle and a risk-coloured background with
 * a title. onCreate loads TestData either from the live TEST_DATA preferences or, when a NAME
 * extra is present, from the SaveStore entry of that name. It then builds one RiskCalculator that
 * animate, setBackground, advice and setRisk all read. A "recalculate" extra is passed to
 * calculate and, for saved or reopened results, shows an age warning. The "saved" flag in
 * TEST_DATA, which SaveActivity sets, together with the extras decides whether the save button is
 * shown and whether advice reports the test to the backend.
 */
package hu.daltavik.lungtumourfilter.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;

public class ResultActivity extends BaseActivity {

    /**
     * Needle angle in degrees for a risk ratio of 0; together with DEGREE_INTERVAL, ratios 0 to 1
     * map to -135 through 135.
     */
    public static final int MIN_ANGLE = -135;
    /**
     * Sweep of the meter from ratio 0 to ratio 1; for example, ratio 0.5 lands at -135 + 135 = 0.
     */
    public static final int DEGREE_INTERVAL = 270;
    public static final String FIELD_RECALCULATE = "recalculate";
    private TestData data;
    /**
     * Null when the result comes from the live test preferences rather than from a saved entry.
     */
    private String name;
    private RiskCalculator calculator;
    private SharedPreferences testPreferences;
    /**
     * Holds -1 when the intent carries no recalculate extra.
     */
    private int recalculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before hideSaveButtonIfNecessary, because that method looks up
        // the save button.
        setContentView(R.layout.activity_result);

        // The same preference file that the test steps such as SexActivity write to and that
        // SaveActivity marks as saved.
        testPreferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

        hideSaveButtonIfNecessary();
        // Runs after the layout is set; the inherited appPreferences is first read below, after
        // this call.
        super.onCreate(savedInstanceState);

        name = getIntent().getStringExtra("NAME");
        // With no NAME extra, the current unsaved test is shown; otherwise the stored entry for
        // that name is shown.
        if (name == null) {
            data = new TestData(testPreferences);
        } else {
            SaveStore store = new SaveStore(this.appPreferences);
            data = store.getData(name);
        }

        calculator = new RiskCalculator(data);

        // -1 marks the extra as missing; it is mapped to 0 for the calculation but kept as -1 so
        // that isFirstShown and the warning can tell the cases apart.
        recalculate = getIntent().getIntExtra(FIELD_RECALCULATE, -1);

        showResult(calculator.calculate(recalculate == -1 ? 0 : recalculate));

        // Saved or reopened results get no save button; the warning appears only for results
        // opened with an explicit recalculate value and shows the age from calculator.getAge().
        if (!isFirstShown()) {
            hideSaveButton();
            if (recalculate != -1) {
                TextView warning = (TextView) findViewById(R.id.result_recalculate_warning);
                warning.setVisibility(View.VISIBLE);
                warning.setText(String.format(GetString("result_recalculate_warning"), calculator.getAge()));
            }
        }

        setBackground();
    }

    /**
     * True only for a fresh result of the current test: not yet saved, and no recalculate or NAME
     * extra; advice reports the test to the backend only while this holds.
     */
    private boolean isFirstShown() {
        return !testPreferences.getBoolean("saved", false) && (recalculate == -1 && name == null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the return from SaveActivity, which sets "saved" to true, so the button
        // disappears without recreating the activity.
        hideSaveButtonIfNecessary();
    }

    private void hideSaveButtonIfNecessary() {
        if (testPreferences.getBoolean("saved", false)) {
            hideSaveButton();
        }
    }

    private void hideSaveButton() {
        findViewById(R.id.button_save).setVisibility(View.GONE);
    }

    /**
     * The passed value is only logged; the needle position comes from calculator.getRiskRatio() in
     * animate.
     */
    private void showResult(float result) {
        animate();

        Log.d("LungTumourFilter", String.format("result %f", result));
    }

    public void animate() {
        ImageView marker = (ImageView) findViewById(R.id.meter_marker);
        float ratio = calculator.getRiskRatio();
        // Truncated to whole degrees; for example, ratio 0.25 gives (int)(-135 + 67.5) = -67.
        final int toDegrees = (int) (MIN_ANGLE + DEGREE_INTERVAL * ratio);

        // Always starts from MIN_ANGLE with a 0.5 overshoot, so the needle passes the target by
        // half its travel before settling.
        Animation rotation = getAnimation(marker, MIN_ANGLE, toDegrees, 0.5f);
        marker.startAnimation(rotation);
    }

    // Rotates past the target by the overshoot factor, then swings back with a damped, reversed overshoot
    private RotateAnimation getAnimation(final ImageView marker, final int fromDegrees, final int toDegrees, final float overshoot) {
        int delta = Math.abs(toDegrees - fromDegrees);
        // Example for ratio 0.5, from -135 to 0: delta is 135, so the first leg ends at 67; later
        // legs go 67 to -26, 8, -2 and finally 0.
        final int actualToDegrees = (int) (toDegrees + delta * overshoot);
        RotateAnimation rotation = new RotateAnimation(fromDegrees, actualToDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Duration grows with the square root of the distance, so a swing four times longer takes
        // only twice as long; 135 degrees gives (int)(11.62 * 74) = 859 ms.
        int duration = (int) (Math.sqrt(delta) * 74);
        rotation.setDuration(duration);
        // Keeps the marker at the end angle between legs and after the last one, instead of
        // snapping back to its layout rotation.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i("ANIMATE", actualToDegrees + " - " + toDegrees);
                // Stop condition; when delta is 0, as for ratio 0 with target -135, the first leg
                // already ends here.
                if (actualToDegrees == toDegrees) {
                    return;
                }
                // The next leg starts where this one ended, with the overshoot reversed and scaled
                // by 0.8; the chain ends once int truncation makes the overshoot zero.
                marker.startAnimation(getAnimation(marker, actualToDegrees, toDegrees, -0.8f * overshoot));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return rotation;
    }


    private void setBackground() {
        ImageView background = (ImageView) findViewById(R.id.background_image);
        TextView label = (TextView) findViewById(R.id.result_label);
        // There is no default branch, so a risk outside the three cases keeps the image and label
        // from the layout.
        RiskCalculator.RISK risk = calculator.getRisk();
        switch (risk) {
            case GREEN:
                background.setImageResource(R.drawable.result_green);
                label.setText(GetString("advice_green_title"));
                break;
            case YELLOW:
                background.setImageResource(R.drawable.result_yellow);
                label.setText(GetString("advice_yellow_title"));
                break;
            case RED:
                background.setImageResource(R.drawable.result_red);
                label.setText(GetString("advice_red_title"));
                break;
        }
    }

    public void advice(View view) {
        // Sends with an empty name and both flags false, and only while isFirstShown holds, so
        // saved or reopened results are not reported from here.
        if (isFirstShown()) {
            Backend.sendTestData(data, getUUID(), "", false, false);
        }
        Intent intent = new Intent(this, AdviceActivity.class);
        setRisk(intent);
        startActivity(intent);
    }

    private void setRisk(Intent intent) {
        // The enum goes in as a Serializable extra; SaveActivity reads it back under the same
        // "risk" key with getSerializableExtra.
        intent.putExtra("risk", calculator.getRisk());
    }

    public void saveResults(View view) {
        // No "campaign" extra is added, so SaveActivity passes false to the backend for saves
        // started here.
        Intent intent = new Intent(this, SaveActivity.class);
        setRisk(intent);
        startActivity(intent);
    }

    public void showHelpDialog(View view) {
        Intent intent = new Intent(this, HelpDialogActivity.class);
        // Passes empty content, whereas SexActivity passes a localized help text.
        intent.putExtra("CONTENT", "");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted with a confirmation dialog; the positive button sends the task to
        // the background and finishes this activity instead of returning to the previous step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(GetString("result_alert_dialog_title"))
                    .setMessage(GetString("result_alert_dialog_message"))
                    .setCancelable(true)
                    .setNegativeButton(GetString("result_alert_dialog_neg_btn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(GetString("result_alert_dialog_pos_btn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            moveTaskToBack(true);
                            finish();
                        }
                    })
                    .create()
                    .show();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
