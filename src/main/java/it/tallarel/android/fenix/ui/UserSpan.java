/*
 * Clickable span holding a user id and screen name for subclasses to use in their own onClick.
 */
package it.tallarel.android.fenix.ui;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class UserSpan extends ClickableSpan {

    protected long mUserId;
    protected String mUserScreenName;

    public UserSpan(long userId, String userScreenName) {
        mUserId = userId;
        mUserScreenName = userScreenName;
    }

    @Override
    public abstract void onClick(View widget);

}
