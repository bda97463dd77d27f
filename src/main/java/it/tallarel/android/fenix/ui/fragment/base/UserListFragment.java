package it.tallarel.android.fenix.ui.fragment.base;

import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.UserAdapter;
import it.tallarel.android.fenix.data.twitter.User;

import java.util.ArrayList;

/**
 * A list of users; a click hands the User to the host's OnItemClickListener.
 */
public abstract class UserListFragment extends ItemListFragment<User> {

    @Override
    protected BindableListAdapter<User> initAdapter() {
        // Starts empty. ItemListFragment creates it once and keeps it across view re-creation.
        return new UserAdapter(getActivity(), new ArrayList<User>());
    }
}
