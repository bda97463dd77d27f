/*
 * Shows one page in a WebView, with a progress bar and the page title in the action bar. In reader
 * mode the screen registers on the EventBus, queues a JobFetchReadability on the network job
 * manager and waits for an EventReadability reply. It stops listening either when that reply
 * arrives or in onDestroy, whichever comes first. The Up arrow closes the screen.
 */
package it.tallarel.android.fenix.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.events.EventReadability;
import it.tallarel.android.fenix.jobs.JobFetchReadability;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;

/**
 * In-app browser for the url in the "arg_url" extra. When pref_key_readability asks for it, the
 * page is first asked of the Readability parser and shown as a reader view; if that fails the
 * page itself is loaded.
 */
public class WebActivity extends ThemedActivity {
  private static final String ARG_URL = "arg_url";

  private String mUrl;
  private WebView mWebView;
  private ProgressBar mProgressBar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // mUrl is used four times: as the first title, for the direct load, for the reader job, and as
    // the fallback when reader mode fails.
    mUrl = getIntent().getStringExtra(ARG_URL);
    // The raw url stays as the title until the page reports its own title or the reader reply
    // supplies one.
    setTitle(mUrl);
    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    mWebView = (WebView) findViewById(R.id.webview);
    mWebView.getSettings().setJavaScriptEnabled(true);
    // Links open inside this view.
    mWebView.setWebViewClient(new WebViewClient());
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int progress) {
        mProgressBar.setProgress(progress);
        // The bar tracks load progress from 0 to 100 and is hidden once progress reaches 100.
        mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
      }

      @Override public void onReceivedTitle(WebView view, String title) {
        setTitle(title);
      }
    });

    // Reading mode values are entry indexes: "0" never, "1" always.
    String readability = PreferenceManager.getDefaultSharedPreferences(this)
        .getString(getString(R.string.pref_key_readability), "0");
    // Any other stored value, including the default "0", loads the live page directly.
    if ("1".equals(readability)) {
      loadReaderView();
    } else {
      mWebView.loadUrl(mUrl);
    }
  }

  private void loadReaderView() {
    // Registering before the job is queued means a fast reply cannot be posted while nobody is
    // listening.
    EventBus.getDefault().register(this);
    FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobFetchReadability(mUrl));
  }

  public void onEventMainThread(EventReadability event) {
    // Unregistering first means only the first reply is handled; any later EventReadability is
    // ignored.
    EventBus.getDefault().unregister(this);
    if (event.success) {
      setTitle(event.title);
      // Passing the article url as the base url lets relative links and images in the parsed
      // content resolve against it. The title is placed above the content as a heading.
      mWebView.loadDataWithBaseURL(event.url, "<h2>" + event.title + "</h2>" + event.content,
          "text/html", "UTF-8", null);
    } else {
      mWebView.loadUrl(mUrl);
    }
  }

  @Override protected void onDestroy() {
    // The screen is still registered only in reader mode when no reply came before it closed. This
    // check skips unregistering in every other case.
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The Up arrow just finishes this screen, so the user returns to whatever screen opened it.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
