/*
 * Holds the views of one direct-message group row, found once when init is called on the inflated
 * row. The holder sets itself as the row's tag, so an adapter that recycles the row can get it
 * back with getTag and rebind without new lookups.
 */
package it.tallarel.android.fenix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;

public class DirectMessageGroupViewHolder {

    public static DirectMessageGroupViewHolder init(View view) {
        return new DirectMessageGroupViewHolder(view);
    }

    private DirectMessageGroupViewHolder(View view) {
        view.setTag(this);
        name = (TextView) view.findViewById(R.id.user_name);
        twitterName = (TextView) view.findViewById(R.id.user_tweetname);
        time = (TextView) view.findViewById(R.id.tweet_time);
        text = (ClickableTextView) view.findViewById(R.id.tweet_text);
        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        // count comes from dm_count, which only this group holder looks up.
        count = (TextView) view.findViewById(R.id.dm_count);
    }

    public final TextView name;
    public final TextView twitterName;
    public final TextView time;
    public final ClickableTextView text;
    public final ImageView avatar;
    public final TextView count;

}
