/*
 * Signs a user in to Twitter through OAuth in an embedded WebView. onCreate goes straight to
 * MainActivity when no account is being added and the current account already has both token and
 * secret. Otherwise a background task obtains a request token and loads its authentication URL.
 * The WebView client catches the fenix-callback redirect and queues a JobSignIn with the verifier.
 * The job's outcome comes back as a sticky EventSignedIn while the activity is resumed; on success
 * the account is stored, the client initialised and MainActivity started as a fresh task.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.EventSignedIn;
import it.tallarel.android.fenix.jobs.JobSignIn;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.util.Lumber;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class SignInActivity extends Activity {
  private static final String TAG = Lumber.makeLogTag(SignInActivity.class);
  /**
   * When true, the sign-in flow runs even if a signed-in account already exists.
   */
  public static final String ARG_ADD_ACCOUNT = "arg_add_account";
  private RequestToken mRequestToken;
  private Twitter mTwitter;
  private WebView mWebView;
  private View mProgressBar;
  private boolean mAddingAccount = false;

  public static void addAccount(Activity context) {
    Intent i = new Intent(context, SignInActivity.class);
    i.putExtra(SignInActivity.ARG_ADD_ACCOUNT, true);
    context.startActivity(i);
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    final Prefs prefs = Prefs.get(this);
    // Its first two entries become the OAuth consumer key and secret, and the whole array is
    // handed to the sign-in job.
    final String[] data = prefs.getCache();
    mAddingAccount = getIntent().getBooleanExtra(ARG_ADD_ACCOUNT, false);
    if (!mAddingAccount) {
      Account account = DataStore.get().getCurrentAccount();
      if (account != null &&
          !TextUtils.isEmpty(account.getAccessToken())
              && !TextUtils.isEmpty(account.getAccessTokenSecret())) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return;
      }
    }
    setContentView(R.layout.activity_sign_in);
    mProgressBar = findViewById(R.id.progress_bar);

    // Clearing cookies makes the login page start without any earlier web session.
    CookieManager.getInstance().removeAllCookie();
    mWebView = (WebView) findViewById(R.id.webview);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setAppCacheEnabled(false);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Only the callback scheme is caught. With a verifier, the job is queued and returning
        // true stops the WebView from loading the URL. Without one, the URL is logged and left to
        // the WebView.
        if (uri.getScheme().equals("fenix-callback")) {
          String oauthVerifier = uri.getQueryParameter("oauth_verifier");
          if (oauthVerifier != null) {
            FenixApp.getInstance().getNetworkJobManager().addJobInBackground(
                new JobSignIn(mRequestToken, oauthVerifier, data));
            return true;
          }
          Crashlytics.log("oauth_verifier is null: " + url);
        }
        return false;
      }

      // The first finished page swaps the progress bar for the WebView; showWebView checks
      // visibility, so later pages do not replay the fade.
      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SignInActivity.this.showWebView();
      }
    });
    mTwitter = new TwitterFactory().getInstance();
    mTwitter.setOAuthConsumer(data[0], data[1]);

    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void[] voids) {
        try {
          // The callback URL uses the same scheme the WebView client checks for, which is what
          // routes the redirect back here.
          mRequestToken = mTwitter.getOAuthRequestToken("fenix-callback:///");
        } catch (TwitterException e) {
          e.printStackTrace();
        }
        // A failed token request leaves the token null, and onPostExecute then shows a connection
        // alert instead of loading a page.
        return mRequestToken != null ? mRequestToken.getAuthenticationURL() : null;
      }

      @Override protected void onPostExecute(String s) {
        if (s != null) mWebView.loadUrl(s);
        else
          Notification.showAlert(SignInActivity.this, getString(R.string.cannot_connect_to_twitter));
      }

      @Override protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
      }
    }.execute();
  }

  private void showWebView() {
    if (mWebView.getVisibility() != View.VISIBLE) {
      mWebView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
      mWebView.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Registered only while resumed; a sign-in result that arrived in the background is sticky
    // and is delivered here on return.
    EventBus.getDefault().registerSticky(this);
  }

  @Override public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(EventSignedIn event) {
    // The sticky event is removed so a later registerSticky does not deliver it again. A failed
    // sign-in is consumed here with no further action.
    EventBus.getDefault().removeStickyEvent(event);
    if (event.success) {
      DataStore.get().addAccount(event.account);
      TwitterClient.get().init(event.account, this);
      final Intent mainActiviyIntent = new Intent(this, MainActivity.class);
      mainActiviyIntent.putExtra("arg_first_launch", true);
      // Clearing the task means back cannot return to the sign-in screen.
      mainActiviyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(mainActiviyIntent);
      finish();
    }
  }
}
