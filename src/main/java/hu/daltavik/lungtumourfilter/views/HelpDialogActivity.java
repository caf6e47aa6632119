/*
 * Shows the text passed in the CONTENT extra in a help dialog layout, and closes from a button in
 * the layout.
 */
package hu.daltavik.lungtumourfilter.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;

public class HelpDialogActivity extends BaseActivity {

    public static final String FIELD_CONTENT = "CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_dialog);

        TextView textView = (TextView) findViewById(R.id.help_dialog_text);
        textView.setText(getIntent().getStringExtra(FIELD_CONTENT));

        super.onCreate(savedInstanceState);
    }

    /**
     * Takes a View so the layout can bind it as a click handler; it only closes the dialog.
     */
    public void finish(View view) {
        finish();
    }
}
