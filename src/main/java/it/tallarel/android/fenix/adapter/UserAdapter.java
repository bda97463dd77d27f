/*
 * Shows users as list rows in the list_item_user layout, using the font sizes, typeface and avatar
 * size from the base adapter. newView inflates a row and sizes its holder views once. bindView
 * refills the recycled row from one user and loads the profile image through the shared image
 * loader with avatar display options.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.ui.UserViewHolder;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.List;

public class UserAdapter extends StyleableListAdapter<User> {

    private DisplayImageOptions mProfileImageOptions;

    public UserAdapter(Activity context, List<User> items) {
        super(context, R.layout.list_item_user, items);
        mProfileImageOptions = ImageUtil.getAvatarOptions();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_item_user, container, false);
        adjustView(UserViewHolder.init(view));
        return view;
    }

    /**
     * The profile image is forced square, and its margin cast requires the image's parent to be a
     * RelativeLayout.
     */
    private void adjustView(UserViewHolder holder) {
        holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
        holder.screenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScreenNameFontSize);
        holder.profileImage.getLayoutParams().width = holder.profileImage.getLayoutParams().height = mAvatarSize;
        ((RelativeLayout.LayoutParams) holder.profileImage.getLayoutParams()).rightMargin = mAvatarMargin;
        holder.description.setTypeface(mTextTypeface);
    }

    @Override
    public void bindView(User user, int position, View view) {
        // The holder was stored as the view's tag by UserViewHolder.init in newView.
        UserViewHolder viewHolder = (UserViewHolder) view.getTag();
        viewHolder.name.setText(user.getName());
        viewHolder.screenName.setText("@" + user.getScreenName());
        // Empty or missing descriptions hide the view. Visibility is set in both branches so a
        // recycled row never shows a stale description.
        if (!TextUtils.isEmpty(user.getDescription())) {
            viewHolder.description.setText(user.getDescription());
            viewHolder.description.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }
        // Reuses the same avatar options object for every row.
        ImageLoader.getInstance().displayImage(user.getProfileImageUrl(), viewHolder.profileImage, mProfileImageOptions);
    }

}
