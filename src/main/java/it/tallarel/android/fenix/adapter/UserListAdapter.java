/*
 * Shows user lists as rows with a name and a formatted member count. newView inflates
 * list_item_list and styles it once through a private holder. The holder stores itself as the
 * view's tag, and bindView reads it back to fill each recycled row.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.List;

public class UserListAdapter extends StyleableListAdapter<UserList> {

    private DisplayImageOptions mProfileImageOptions;

    public UserListAdapter(Activity context, List<UserList> items) {
        super(context, R.layout.list_item_list, items);
        mProfileImageOptions = ImageUtil.getAvatarOptions();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_item_list, container, false);
        adjustView(UserListViewHolder.init(view));
        return view;
    }

    private void adjustView(UserListViewHolder holder) {
        // Name and member count share the tweet font size; only the name uses the bold typeface.
        holder.memberCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTypeface(mTextBoldTypeface);
        holder.memberCount.setTypeface(mTextTypeface);
    }

    @Override
    public void bindView(UserList list, int position, View view) {
        UserListViewHolder viewHolder = (UserListViewHolder) view.getTag();
        viewHolder.name.setText(list.getName());
        // The count is passed as the format argument of the list_members string resource.
        viewHolder.memberCount.setText(getContext().getString(R.string.list_members, list.getMemberCount()));
    }

    /**
     * Caches the two text views so that bindView avoids repeated view lookups.
     */
    private static class UserListViewHolder {

        public final TextView name;
        public final TextView memberCount;

        public static UserListViewHolder init(View view) {
            return new UserListViewHolder(view);
        }

        private UserListViewHolder(View view) {
            // The tag is set before the lookups, and bindView depends on it to get this holder
            // back from a recycled view.
            view.setTag(this);
            this.name = (TextView) view.findViewById(R.id.list_name);
            this.memberCount = (TextView) view.findViewById(R.id.list_member_count);
        }
    }

}
