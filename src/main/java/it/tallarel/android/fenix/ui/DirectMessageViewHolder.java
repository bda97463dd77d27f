/*
 * Holds the time, text, avatar and image views of a single direct-message row, found once in init.
 * Setting itself as the view's tag lets later binds reuse the holder through getTag.
 */
package it.tallarel.android.fenix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;

public class DirectMessageViewHolder {

    public static DirectMessageViewHolder init(View view) {
        return new DirectMessageViewHolder(view);
    }

    private DirectMessageViewHolder(View view) {
        view.setTag(this);
        time = (TextView) view.findViewById(R.id.message_time);
        text = (ClickableTextView) view.findViewById(R.id.message_text);
        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        // Stays null if the row layout has no message_image view, since findViewById returns null
        // for a missing id.
        imagePreview = (ImageView) view.findViewById(R.id.message_image);
    }

    public final TextView time;
    public final ClickableTextView text;
    public final ImageView avatar;
    public final ImageView imagePreview;

}
