/*
 * Records which account a widget shows and whether it lists the timeline or mentions.
 */
package it.tallarel.android.fenix.widget;

public class WidgetConfig {

    public final static int TYPE_TIMELINE = 0;
    public final static int TYPE_MENTIONS = 1;

    private long mAccountId;
    /**
     * Stays -1 when the no-argument constructor is used until setType is called.
     */
    private int mType = -1;

    public WidgetConfig() {}

    public WidgetConfig(long accountId, int type) {
        mAccountId = accountId;
        mType = type;
    }


    public long getAccountId() {
        return mAccountId;
    }

    public int getType() {
        return mType;
    }

    public void setAccountId(long id) {
        mAccountId = id;
    }

    public void setType(int type) { mType = type; }

}
