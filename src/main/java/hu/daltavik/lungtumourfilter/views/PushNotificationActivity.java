/*
 * Shows a notification's subject and body, passed in as the "subject" and "body" intent extras,
 * with a button that returns to the main screen.
 */
package hu.daltavik.lungtumourfilter.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;

public class PushNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_push_notification);
        super.onCreate(savedInstanceState);

        TextView titleTextView = (TextView) findViewById(R.id.notification_title);
        TextView textTextView = (TextView) findViewById(R.id.notification_text);

        titleTextView.setText(getIntent().getStringExtra("subject"));
        textTextView.setText(getIntent().getStringExtra("body"));
    }

    public void backToMain(View view) {
        // Wraps the inherited no-argument backToMain in a method that takes a View.
        backToMain();
    }

}
