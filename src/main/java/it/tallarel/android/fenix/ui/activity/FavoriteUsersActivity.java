package it.tallarel.android.fenix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.SimpleUserAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.events.EventFavoriteUsersUpdated;
import it.tallarel.android.fenix.events.loader.EventFavoriteUsersLoaded;
import it.tallarel.android.fenix.jobs.offline.JobLoadFavoriteUsers;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.base.ItemListFragment;

import java.util.ArrayList;

/**
 * Lists the current account's favorite users; a pick opens the profile.
 */
public class FavoriteUsersActivity extends ThemedActivity implements OnItemClickListener<SimpleUser> {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(false);
    setTitle(R.string.favorite_users);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, new FavoriteUsersFragment())
          .commit();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onItemSelected(SimpleUser item) {
    UserActivity.launch(this, item.getScreenName(), item.getName(), item.getProfileImageUrl());
  }

  /**
   * Loads the list from the local store, and again whenever it changes.
   */
  public static class FavoriteUsersFragment extends ItemListFragment<SimpleUser> {

    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setCanLoadPastItems(false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setEmptyText(getString(R.string.favorite_users_empty));
      setListLoading(true);
      load();
      expandView();
    }

    @Override protected BindableListAdapter<SimpleUser> initAdapter() {
      return new SimpleUserAdapter(getActivity(), new ArrayList<SimpleUser>());
    }

    @Override protected void loadPastTweets() {
      // no-op
    }

    private void load() {
      getLoaderJobManager().addJobInBackground(
          new JobLoadFavoriteUsers(DataStore.get().getCurrentAccount().getId()));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventFavoriteUsersLoaded event) {
      if (event.success) {
        getAdapter().setData(event.data);
      }
      setListLoading(false);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventFavoriteUsersUpdated event) {
      load();
    }
  }
}
