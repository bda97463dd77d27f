/*
 * Clickable text span tied to one tweet entity: subclasses must implement onClick and can read the
 * entity through the protected field or getEntity.
 */
package it.tallarel.android.fenix.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import it.tallarel.android.fenix.data.twitter.TweetEntity;

public abstract class EntitySpan extends ClickableSpan {

    protected TweetEntity mEntity;

    public TweetEntity getEntity() {
        return mEntity;
    }

    public EntitySpan(TweetEntity entity) {
        mEntity = entity;
    }

    @Override
    public abstract void onClick(View widget);

}
