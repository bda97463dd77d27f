/*
 * Lists users in the list_item_user layout with name, @screen name and avatar. newView applies the
 * base class's font sizes and avatar size and margin once and hides the description. bindView sets
 * only the name, screen name and avatar, with no click handling.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.ui.UserViewHolder;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.List;

public class SimpleUserAdapter extends StyleableListAdapter<SimpleUser> {

    private DisplayImageOptions mProfileImageOptions;

    public SimpleUserAdapter(Activity context, List<SimpleUser> users) {
        super(context, R.layout.list_item_user, users);
        mProfileImageOptions = ImageUtil.getAvatarOptions();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_item_user, container, false);
        UserViewHolder viewHolder = UserViewHolder.init(view);
        adjustView(viewHolder);
        return view;
    }

    private void adjustView(UserViewHolder holder) {
        holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
        holder.screenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScreenNameFontSize);
        // adjust avatar size and margin
        holder.profileImage.getLayoutParams().width = holder.profileImage.getLayoutParams().height =
                mAvatarSize;
        ((RelativeLayout.LayoutParams) holder.profileImage.getLayoutParams()).rightMargin =
                mAvatarMargin;
        // disable user description
        holder.description.setVisibility(View.GONE);
    }

    @Override
    public void bindView(SimpleUser user, int position, View view) {
        // bindView expects the tag to hold the UserViewHolder created in newView.
        UserViewHolder viewHolder = (UserViewHolder) view.getTag();
        viewHolder.name.setText(user.getName());
        viewHolder.screenName.setText("@" + user.getScreenName());
        ImageLoader.getInstance().displayImage(user.getProfileImageUrl(),
                viewHolder.profileImage, mProfileImageOptions);
    }
}
