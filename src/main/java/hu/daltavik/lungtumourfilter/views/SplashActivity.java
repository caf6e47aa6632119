/*
 * Loads the list of languages from the backend before opening MainActivity. Backend.getLocales
 * reports through a listener, and on success MainActivity starts. On error the app still continues
 * if LocaleStore already holds locale ids. Only with no stored ids does it show an error dialog
 * whose OK button ends the app.
 */
package hu.daltavik.lungtumourfilter.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.LocaleStore;

public class SplashActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);

        // Declared final so the anonymous listener can read it in onError. The same store is also
        // handed to getLocales.
        final LocaleStore localeStore = new LocaleStore(appPreferences);

        Backend.getLocales(new Backend.GetLocalesListener() {
            @Override
            public void onSuccess() {
                Log.d("SplashActivity", "Languages loaded");
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }

            @Override
            public void onError() {
                Log.d("SplashActivity", "Language loading error");
                // An empty id list means no languages were stored earlier, so the app cannot go on
                // without the server.
                if (localeStore.getIds().isEmpty()) {
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("Error")
                            .setMessage("Couldn't communicate with the server. Try again later.")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // finish followed by System.exit(0) ends the process outright
                                    // instead of leaving any earlier screen open.
                                    SplashActivity.this.finish();
                                    System.exit(0);
                                }
                            })
                            .create().show();
                } else  {
                    // Previously stored locales let the app start despite the failed request.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
            }
        }, localeStore);
    }
}
