/*
 * Binds the welcome screen's five views to the activity's fields and wires the login button to
 * call login(); reset sets the same five fields back to null.
 */
package it.tallarel.android.fenix.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.tallarel.android.fenix.R;

public class WelcomeActivity$$ViewInjector {

  /**
   * Each findRequiredView call looks up the id in source and uses the quoted text to describe the
   * field if the view is missing. The casts require the logo to be an ImageView and both text
   * views to be TextViews.
   */
  public static void inject(ButterKnife.Finder finder, final WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_logo, "field 'mLogoView'");
    target.mLogoView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.login_text, "field 'mTextView'");
    target.mTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.error_text, "field 'mErrorView'");
    target.mErrorView = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'login'");
    target.mLoginButton = view;
    // The debouncing listener forwards to doClick, so taps that come in quick succession do not
    // each start a login.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
  }

  public static void reset(WelcomeActivity target) {
    target.mLogoView = null;
    target.mTextView = null;
    target.mErrorView = null;
    target.mProgressBar = null;
    target.mLoginButton = null;
  }
}
