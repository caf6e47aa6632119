/*
 * Shares a saved result, found in SaveStore by the NAME extra, either by email through Backend or
 * as a Facebook post. Email sending shows a progress view and uses this activity as the
 * Backend.SendEmailListener: onNetworkError restores the form and warns, and onEmailSuccess shows
 * a toast and finishes. The Facebook path picks a picture template from the app's manifest
 * meta-data by risk and fills in the two-letter language code. It then uses ShareDialog, whose
 * result arrives only because onActivityResult forwards to callbackManager. Only the user's own
 * result, with an empty name, keeps the Facebook button.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.TestData;

public class ShareActivity extends BaseActivity implements Backend.SendEmailListener {


    private View mProgressView;
    private View mShareFormView;
    private TestData data;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private String name;
    private ApplicationInfo applicationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        // The NAME extra must be present; a null value throws at isEmpty below.
        name = getIntent().getStringExtra("NAME");

        // Facebook sharing is offered only for the empty name, which SaveActivity uses for the
        // user's own result.
        if (!name.isEmpty()) {
            findViewById(R.id.fbShareBtn).setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);

        SaveStore saveStore = new SaveStore(appPreferences);
        data = saveStore.getData(name);

        try {
            // GET_META_DATA fills metaData with the fb_post picture templates; if lookup fails,
            // applicationInfo stays null and the error is only logged.
            applicationInfo = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LungTumourFilter", e.getMessage(), e);
        }

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        // onSuccess hides the button so the result is not posted again from this screen; a cancel
        // does nothing and an error is only logged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                findViewById(R.id.fbShareBtn).setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.e("LungTumourFilter", String.format("Error: %s", error.toString()));
            }
        });

        mShareFormView = findViewById(R.id.share_form);
        mProgressView = findViewById(R.id.login_progress);
    }

    private void showProgress(boolean show) {
        showProgress(show, mShareFormView, mProgressView);
    }

    public void send(View view) {
        showProgress(true);

        EditText recipient_name = (EditText) findViewById(R.id.recipient_name);
        EditText email = (EditText) findViewById(R.id.email);


        // Progress is hidden again only in onNetworkError or onEmailSuccess.
        Backend.sendEmail(data, getUUID(), recipient_name.getText().toString(), email.getText().toString(), getLanguageId(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Needed for the ShareDialog callback registered in onCreate to receive the share result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onShareFacebookBtn(View view) {
        String picture = "";
        String message = "";
        // Takes the first two letters of the stored language, lowercased, so "hu_HU" gives "hu";
        // the stored value needs at least two characters or substring throws.
        String lang = appPreferences.getString("app_lang_str", "hu").substring(0, 2).toLowerCase();
        switch (data.getRisk()) {
            case GREEN:
                picture = String.format(applicationInfo.metaData.getString("fb_post_green_result"), lang);
                message = GetString("facebook_post_message_green");
                break;
            case YELLOW:
                picture = String.format(applicationInfo.metaData.getString("fb_post_yellow_result"), lang);
                message = GetString("facebook_post_message_yellow");
                break;
            // The default branch covers RED and any other value.
            default:
                picture = String.format(applicationInfo.metaData.getString("fb_post_red_result"), lang);
                message = GetString("facebook_post_message_red");
                break;
        }

        Log.d("LungTumourFilter", "picture: " + picture);


        // Uses the native dialog when available; otherwise it opens the web sharer in a browser
        // with only the store link, without picture or message.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=hu.daltavik.lungtumourfilter"))
                    .setImageUrl(Uri.parse(picture))
                    .setContentDescription(
                            message
                    )
                    .build();

            shareDialog.show(content);
        } else {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + "https://play.google.com/store/apps/details?id=hu.daltavik.lungtumourfilter";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)));
        }

    }

    @Override
    public void onNetworkError() {
        showProgress(false);
        showNetworkWarning();
    }

    @Override
    public void onEmailSuccess() {
        Toast.makeText(this, GetString("facebook_success_post_msg"), Toast.LENGTH_LONG).show();
        showProgress(false);
        finish();
    }
}
