/*
 * Runs searches from a text field in the toolbar that suggests users as the user types, drawing on
 * cached users plus a remote user search. The main container holds either
 * SearchSuggestionFragment, when there is no query, or SearchFragment. Submitting from the
 * keyboard, picking a suggested or saved search, or choosing a saved search in the drawer all end
 * in search(). search() reuses a SearchFragment already shown, or replaces the content with a new
 * one. Outcomes of saving and deleting searches arrive as main-thread events and are reported as
 * notifications.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Search;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventSearchDeleted;
import it.tallarel.android.fenix.events.EventSearchSaved;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.base.DrawerTimeLineActivity;
import it.tallarel.android.fenix.ui.fragment.SearchFragment;
import it.tallarel.android.fenix.ui.fragment.SearchSuggestionFragment;
import it.tallarel.android.fenix.ui.widget.SuggestionTextView;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;

public class SearchActivity extends DrawerTimeLineActivity implements SearchSuggestionFragment.OnSearchSuggestionListener {
  private SuggestionTextView mSearchView;
  private UserSuggestionAdapter mAdapter;
  private DataStore mDataStore;
  private boolean mShowDropdown = false;

  public static void start(Activity context, String query) {
    Intent searchIntent = new Intent(context, SearchActivity.class);
    searchIntent.putExtra(ARG_QUERY, query);
    context.startActivity(searchIntent);
  }

  /**
   * Only reports the outcome of a save that ran elsewhere; success and failure each show their own
   * message.
   */
  @Override
  public void onEventMainThread(EventSearchSaved event) {
    if (event.success) {
      Notification.showInfo(this, R.string.search_saved);
    } else {
      Notification.showInfo(this, R.string.cannot_save_search);
    }
  }

  @Override
  public void onEventMainThread(EventSearchDeleted event) {
    if (event.success) {
      Notification.showInfo(this, R.string.search_deleted);
    } else {
      Notification.showInfo(this, R.string.cannot_delete_search);
    }
  }

  /**
   * Extra key shared by start and onCreate; a null or empty value opens the suggestion screen
   * instead of results.
   */
  private static final String ARG_QUERY = "arg_query";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, false, false);
    setContentView(R.layout.activity_search);
    setClearTaskOnNavigation(true);
    mDataStore = DataStore.get();
    String query = getIntent().getStringExtra(ARG_QUERY);

    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ImageButton clearButton = (ImageButton) getToolbar().findViewById(R.id.search_clear_button);
    // Empties the field, focuses it and raises the keyboard so a new query can be typed straight
    // away.
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mShowDropdown = true;
        mSearchView.setText("");
        mSearchView.requestFocus();
        Util.showKeyboard(SearchActivity.this, mSearchView);
      }
    });
    mSearchView = (SuggestionTextView) getToolbar().findViewById(R.id.search_text_view);
    mAdapter = new UserSuggestionAdapter(this);
    mSearchView.setAdapter(mAdapter);
    // Two characters must be typed before the adapter's filter is asked for suggestions.
    mSearchView.setThreshold(2);
    mSearchView.setText(query);
    mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // keyEvent is null for IME actions.
        if (id == EditorInfo.IME_ACTION_SEARCH ||
            keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          search();
          return true;
        }
        return false;
      }
    });
    mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's current list, which each filter run replaces.
        final SimpleUser selectedUser = mAdapter.getItem(position);
        UserActivity.launch(SearchActivity.this, selectedUser.getScreenName(), selectedUser.getName(), selectedUser.getProfileImageUrl());
      }
    });

    if (savedInstanceState == null) {
      Fragment f;
      // TextUtils.isEmpty treats null like "", so a start without a query shows suggestions.
      if (!TextUtils.isEmpty(query))
        f = SearchFragment.newInstance(query);
      else
        f = new SearchSuggestionFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.main_container, f).commit();
    } else {
      // On recreation the fragment manager restores the previous fragment, so only the flag is set
      // here.
      if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment) {
        mShowDropdown = true;
      }
    }
    // With no query the field takes focus for typing; with one, the dropdown is closed and focus
    // cleared so suggestions do not cover the results.
    if (TextUtils.isEmpty(query)) mSearchView.requestFocus();
    else {
      mSearchView.dismissDropDown();
      mSearchView.clearFocus();
    }
    // The drawer shows the saved searches expanded.
    int searchesItemPosition = getNavigationItemPosition(NavigationItem.ID_SAVED_SEARCHES);
    // getNavigationItemPosition yields -1 when the saved-searches item is absent, and then nothing
    // is expanded.
    if (searchesItemPosition != -1) {
      getDrawerListView().expandGroup(searchesItemPosition);
      getDrawerListView().smoothScrollToPosition(searchesItemPosition);
    }
  }

  /**
   * The query is always read from the text field, so callers must set the text first. When
   * offline, only an alert is shown and the content stays as it is.
   */
  private void search() {
    mShowDropdown = true;
    Util.hideKeyboard(this, mSearchView);
    mSearchView.dismissDropDown();
    final String query = mSearchView.getText().toString();
    if (!Util.isNetworkAvailable(this))
      Notification.showAlert(this, getString(R.string.you_are_offline));
    else {
      if (getSecondaryContainer() != null) {
        animateContentOut();
      }
      final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // An existing SearchFragment is given the new query directly, keeping its instance; any
      // other fragment, such as the suggestions, is replaced.
      if (currentFragment != null && currentFragment instanceof SearchFragment) {
        ((SearchFragment) currentFragment).search(query);
      } else {
        ft.replace(R.id.main_container, SearchFragment.newInstance(query)).commit();
      }
    }
  }

  /**
   * A saved search picked in the drawer follows the same path as one picked in the suggestion
   * fragment.
   */
  @Override protected void onSavedSearchSelected(Search search) {
    onSearchSelected(search);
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

  /**
   * Feeds the field's dropdown. The filter builds the list on a background thread, and
   * publishResults swaps it in on the UI thread, so getCount and getItem always read the last
   * published list.
   */
  private class UserSuggestionAdapter extends BindableAdapter<SimpleUser>
      implements Filterable {
    private List<SimpleUser> users = new ArrayList<SimpleUser>();
    private DisplayImageOptions avatarOptions = ImageUtil.getAvatarOptions();
    private TwitterClient twitterClient = TwitterClient.get();
    private Filter filter = new Filter() {
      @Override protected FilterResults performFiltering(CharSequence charSequence) {
        Lumber.LOGD("SUGGESTIONS", "Filtering " + charSequence + " (" + Thread.currentThread().getName() + ")");
        final FilterResults results = new FilterResults();
        // Empty text leaves values null and count zero, and publishResults turns that into an
        // empty list.
        if (!TextUtils.isEmpty(charSequence)) {
          // Cached matches come first and the remote results are appended to the same list.
          // Nothing removes duplicates, so a user found both ways is listed twice.
          List<SimpleUser> list =
              DataStore.get().users().get(charSequence.toString(), 5);
          try {
            List<User> response = twitterClient.searchUser(
                charSequence.toString(), 1);
            list.addAll(response);
          } catch (TwitterException e) {
            e.printStackTrace();
          }
          results.values = list;
          results.count = list.size();
        }
        return results;
      }

      @Override protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // A null values field, from empty text, is replaced by an empty list so getCount never
        // meets null.
        users = (List<SimpleUser>) filterResults.values;
        if (users == null) users = Lists.emptyList();

        // An empty result invalidates the data so the dropdown clears; otherwise the rows are
        // redrawn with the new users.
        if (users.isEmpty()) {
          notifyDataSetInvalidated();
        } else {
          notifyDataSetChanged();
        }
      }
    };

    public UserSuggestionAdapter(Context context) {
      super(context);
    }

    @Override public int getCount() {
      return users.size();
    }

    @Override public SimpleUser getItem(int i) {
      return users.get(i);
    }

    @Override public long getItemId(int i) {
      // The id is just the position, so it is not stable across filter runs.
      return i;
    }

    @Override public View newView(LayoutInflater inflater, int position, ViewGroup container) {
      return inflater.inflate(R.layout.dropdown_item_user_suggestion, container, false);
    }

    @Override public void bindView(SimpleUser user, int position, View view) {
      ImageLoader.getInstance().displayImage(user.getProfileImageUrl(), (ImageView) view.findViewById(R.id.user_avatar), avatarOptions);
      ((TextView) view.findViewById(R.id.user_name)).setText(user.getName());
      ((TextView) view.findViewById(R.id.user_screen_name)).setText("@" + user.getScreenName());
    }

    @Override public Filter getFilter() {
      return filter;
    }
  }

  /**
   * Puts the chosen search's query into the field first, because search() reads its query from
   * there.
   */
  @Override
  public void onSearchSelected(Search search) {
    mSearchView.setText(search.getQuery());
    search();
  }
}
