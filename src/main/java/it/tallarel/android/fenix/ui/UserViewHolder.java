/*
 * Holds the name, screen name, description and avatar views of one user row, found once by init.
 * The holder is set as the view's tag, so a recycled row can reuse it through getTag.
 */
package it.tallarel.android.fenix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;

public class UserViewHolder {

    public static UserViewHolder init(View view) {
        return new UserViewHolder(view);
    }

    private UserViewHolder(View view) {
        view.setTag(this);
        name = (TextView) view.findViewById(R.id.user_name);
        screenName = (TextView) view.findViewById(R.id.user_screen_name);
        description = (TextView) view.findViewById(R.id.user_description);
        profileImage = (ImageView) view.findViewById(R.id.user_avatar);
    }

    public final TextView name;
    public final TextView screenName;
    public final TextView description;
    public final ImageView profileImage;

}
