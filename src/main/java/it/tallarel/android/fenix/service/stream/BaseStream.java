/*
 * Base for one account's Twitter stream. The constructor sets up a client for the account, takes
 * its stream and registers on the default event bus. Subclasses supply start; stop undoes the
 * registration and shuts the stream down.
 */
package it.tallarel.android.fenix.service.stream;

import android.content.Context;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.NotificationBus;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.util.Lumber;

import twitter4j.TwitterStream;

public abstract class BaseStream {
    private static final String TAG = Lumber.makeLogTag(BaseStream.class);

    protected Account mAccount;
    protected TwitterClient mClient;
    protected Context mContext;
    protected TwitterStream mStream;
    protected DataStore mStore;
    protected EventBus mEventBus;
    /**
     * Held apart from mEventBus: the bus from NotificationBus.getDefault().
     */
    protected EventBus mNotificationBus;

    public BaseStream(Context context, Account account){
        mContext = context;
        mStore = DataStore.get();
        mEventBus = EventBus.getDefault();
        mNotificationBus = NotificationBus.getDefault();
        mAccount = account;
        mClient = new TwitterClient();
        mClient.init(mAccount,context);
        mStream = mClient.getTwitterStreamInstance();
        // With greenrobot EventBus, priority 99 puts this subscriber ahead of lower-priority
        // subscribers for the same event.
        mEventBus.register(this, 99);
    }

    public abstract void start();

    public void stop(){
        mEventBus.unregister(this);
        if(mStream != null){
            // Shutdown runs on a new thread, so stop returns at once without waiting for the
            // stream to close.
            new Thread(){
                @Override public void run() {
                    mStream.shutdown();
                }
            }.start();
        }
    }

}
