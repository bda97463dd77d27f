/*
 * Opens one category of suggested users. The activity uses the category name as its title and
 * hosts CategoryMembersFragment, which queues JobFetchCategoryMembers for the slug and fills its
 * user list from the EventFetchedCategoryMembers reply. Tapping a user opens that user's profile.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventFetchedCategoryMembers;
import it.tallarel.android.fenix.jobs.JobFetchCategoryMembers;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.base.UserListFragment;
import it.tallarel.android.fenix.util.BundlePacker;

import twitter4j.Category;

/**
 * The suggested users of one category (a Discover entry).
 */
public class CategoryActivity extends ThemedActivity implements OnItemClickListener<User> {
  /**
   * The same key carries the slug both in the intent and in the fragment's arguments.
   */
  private static final String ARG_SLUG = "arg_slug";
  private static final String ARG_NAME = "arg_name";

  /**
   * twitter4j's Category is not Parcelable: its slug and name travel as strings.
   */
  public static void start(Activity context, Category category) {
    Intent i = new Intent(context, CategoryActivity.class);
    i.putExtra(ARG_SLUG, category.getSlug());
    i.putExtra(ARG_NAME, category.getName());
    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(getIntent().getStringExtra(ARG_NAME));
    // After recreation the fragment manager restores the existing fragment, so adding it again
    // would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, CategoryMembersFragment.newInstance(getIntent().getStringExtra(ARG_SLUG)))
          .commit();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onItemSelected(User item) {
    // The profile opens with the name and image already known, passed along from the list item.
    UserActivity.launch(this, item.getScreenName(), item.getName(), item.getProfileImageUrl());
  }

  /**
   * Fetches the members once (the instance is retained); the list has a single page.
   */
  public static class CategoryMembersFragment extends UserListFragment {
    private boolean mInitialized = false;

    public static CategoryMembersFragment newInstance(String slug) {
      CategoryMembersFragment f = new CategoryMembersFragment();
      f.setArguments(BundlePacker.get().putString(ARG_SLUG, slug).pack());
      return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retaining the instance keeps mInitialized across configuration changes, and that is what
      // stops a second fetch.
      setRetainInstance(true);
      // The result is a single page, so loading older items is switched off and loadPastTweets
      // does nothing.
      setCanLoadPastItems(false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setEmptyText(getString(R.string.no_members));
      // The first attach queues the fetch; a later attach of the retained instance skips it and
      // only clears the loading state.
      if (!mInitialized) {
        getNetworkJobManager().addJobInBackground(new JobFetchCategoryMembers(getArguments().getString(ARG_SLUG)));
        mInitialized = true;
      } else {
        setListLoading(false);
      }
      expandView();
    }

    @Override protected void loadPastTweets() {
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the UI thread. A failed fetch
     * appends nothing but still ends both loading states, so the empty text shows.
     */
    public void onEventMainThread(EventFetchedCategoryMembers event) {
      if (event.success) {
        getAdapter().append(event.users);
      }
      setListLoading(false);
      setLoadingPastItems(false);
    }
  }
}
