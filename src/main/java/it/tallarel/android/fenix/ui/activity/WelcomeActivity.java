/*
 * Routes app launches. Without a stored account that holds both an access token and its secret, it
 * opens sign-in. Otherwise it opens the main screen, and a view link turns into either the
 * composer or extras naming a tweet or profile to show. The login path checks network access, then
 * write-storage permission, and only then runs the bootstrap step by reflection. A missing network
 * greys out the logo and fades in the error text. Views are injected only on the sign-in branch of
 * onCreate, and the error, permission and bootstrap methods depend on those views.
 */
package it.tallarel.android.fenix.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import it.tallarel.android.fenix.Bootstrap;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = Lumber.makeLogTag(WelcomeActivity.class);
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1;

    private static final int BOOTSTRAP_VERSION = 100010;
    private static final int BOOTSTRAP_SIZE = 62;

    @InjectView(R.id.login_logo) ImageView mLogoView;
    @InjectView(R.id.login_text) TextView mTextView;
    @InjectView(R.id.error_text) TextView mErrorView;
    @InjectView(R.id.progressbar) View mProgressBar;
    @InjectView(R.id.login_button) View mLoginButton;

    /**
     * Gates the rationale dialog in checkStoragePermission; the dialog clears it, so the dialog's
     * own login() call goes straight to the permission request.
     */
    private boolean showRationale = false;


    @OnClick(R.id.login_button)
    public void login() {
        // Without a network, only the greyed-out error state is shown; no message text is set on
        // this path, so the error view keeps whatever text it already has.
        if (!Util.isNetworkAvailable(this)) {
            showError();
        }
         else {
            checkStoragePermission();
        }
    }

    /**
     * A granted permission leads straight to bootstrap(). Otherwise the rationale dialog appears
     * only when showRationale is true and the platform reports that a rationale is due. Every
     * other case makes the system request, and its answer arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (showRationale && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showLoginRationale();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        } else {
            bootstrap();
        }
    }

    private void showLoginRationale() {
        // Cleared before the dialog is built, so the OK button's login() call skips this dialog
        // and reaches the permission request.
        showRationale = false;
        new AlertDialog.Builder(this)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                })
                .create()
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_STORAGE:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Notification.showAlert(this, "Cannot proceed with login");
                } else {
                    bootstrap();
                }
        }
    }

    /**
     * Hides the error text and shows the progress bar before the bootstrap work starts.
     */
    private void bootstrap() {
        mErrorView.setAlpha(0);
        mProgressBar.setVisibility(View.VISIBLE);

        // Bootstrap is created from its class name through its no-argument constructor and handed
        // this activity. Any exception from loading, creating or running it is printed and
        // reported to Crashlytics rather than thrown.
        try {
            ((Bootstrap) Class.forName("it.tallarel.android.fenix.Bootstrap").newInstance()).bootstrap(this);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void showError(String error) {
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setText(error);
        showError();
    }

    /**
     * Greys the logo with a colour matrix in which each of red, green and blue becomes 0.2 × (R +
     * G + B) + 5, with alpha kept. White (255, 255, 255) gives 158 per channel and black gives 5,
     * so the logo turns a dim grey.
     */
    private void showError() {
        // Fades the error text in from the alpha 0 set in onCreate and bootstrap.
        mErrorView.animate().alpha(1);
        float brightness = 5;
        float[] colorMatrix = {
                .2f, .2f, .2f, 0, brightness,
                .2f, .2f, .2f, 0, brightness,
                .2f, .2f, .2f, 0, brightness,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        mLogoView.setColorFilter(colorFilter);
        mTextView.setTextColor(Color.parseColor("#666666"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Account account = DataStore.get().getCurrentAccount();
        // A missing account, or an empty token or secret, counts as signed out.
        if (account == null ||
                TextUtils.isEmpty(account.getAccessToken()) ||
                TextUtils.isEmpty(account.getAccessTokenSecret())) {
            setContentView(R.layout.activity_welcome);
            ButterKnife.inject(this);
            mErrorView.setAlpha(0);
            // Sign-in is started and this activity finished, so the welcome screen does not stay
            // in the back stack.
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses a main screen already running in the task and closes the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri dstUri = getIntent().getData();
                // Tweet and share links open the composer instead of the main screen.
                if (dstUri!=null &&
                        dstUri.getPath() !=null &&
                        (dstUri.getPath().startsWith("/intent/tweet") || dstUri.getPath().startsWith("/share"))) {
                    // For text "hi" and url "u", the composer gets "hi\nu"; with no text it gets
                    // just "u", and with neither it gets null.
                    String text = dstUri.getQueryParameter("text");
                    String srcUrl = dstUri.getQueryParameter("url");
                    if (srcUrl!=null) {
                        text = text == null ? srcUrl : text + "\n" + srcUrl;
                    }
                    ComposeActivity.start(this, text);
                    finish();
                    return;
                }
                // Other view links fall through to here, where at most an extra is added to the
                // main-screen intent.
                completeRedirectIntent(intent, dstUri);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * A first path segment "i" unwraps the link in the url query parameter and handles it
     * recursively, so "/i/redirect?url=X" handles X. Otherwise a "status" segment anywhere,
     * matched in any case, marks a tweet link. Failing that, the first segment is taken as a
     * profile name, so "/someone" adds arg_show_profile = "someone".
     */
    private void completeRedirectIntent(Intent intent, Uri dstUri) {
        if (dstUri!=null) {
            Lumber.LOGD(TAG, "Handling url = " + dstUri);
            Lumber.LOGD(TAG, "Handling Path = " + dstUri.getPath());
            List<String> segs = dstUri.getPathSegments();
            // An empty path leaves the intent unchanged.
            if (!segs.isEmpty()) {
                if ("i".equals(segs.get(0))) {
                    String url = dstUri.getQueryParameter("url");
                    if (url != null) completeRedirectIntent(intent, Uri.parse(url));
                } else {
                    boolean isTweetSegment = false;
                    for (String seg : segs) {
                        if ("status".equalsIgnoreCase(seg)) {
                            isTweetSegment = true;
                            break;
                        }
                    }
                    if (isTweetSegment) {
                        try {
                            // The id is read from the third segment, for example
                            // "/user/status/123" gives 123.
                            long tweetId = Long.parseLong(segs.get(2));
                            intent.putExtra("arg_show_tweet", tweetId);
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            // A missing or non-numeric third segment only logs a warning, so the
                            // main screen opens without a tweet extra.
                            Lumber.LOGW(TAG, "Cannot parse tweet id", e);
                        }
                    }
                    else {
                        intent.putExtra("arg_show_profile", segs.get(0));
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
