/*
 * Shows the licence text rendered from HTML with tappable links, and moves on to registration.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;

public class LicenceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_licence);
        super.onCreate(savedInstanceState);

        TextView textView = (TextView) findViewById(R.id.licence_text);
        // The HTML string becomes styled text, and LinkMovementMethod makes its links respond to
        // taps; without it the links would show but do nothing.
        textView.setText(Html.fromHtml(GetString("licence")));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressWarnings("UnusedParameters")
    public void step(View view) {
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
    }
}
