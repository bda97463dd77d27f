/*
 * Shows three Discover tabs in a ViewPager and offers a menu item that picks the place used for
 * local trends. Picking takes two steps. First, an AsyncTask loads the places that have trends off
 * the main thread. Then a dialog lists their names, and the chosen place's WOEID is stored in
 * Prefs and announced with EventTrendLocationUpdated.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.EventTrendLocationUpdated;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.discover.LocalTrendsFragment;
import it.tallarel.android.fenix.ui.fragment.discover.UserCategoriesFragment;
import it.tallarel.android.fenix.ui.fragment.discover.WorldTrendsFragment;

import java.util.List;

import twitter4j.Location;
import twitter4j.TwitterException;

/**
 * The drawer's Discover entry: local trends, world trends and suggested-user categories as tabs;
 * the menu chooses the place of the local trends.
 */
public class DiscoverActivity extends ThemedActivity {
  /**
   * Menu.FIRST is the first id available for app menu items.
   */
  private static final int MENU_LOCATION = Menu.FIRST;

  public static void start(Activity context) {
    context.startActivity(new Intent(context, DiscoverActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discover);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.discover);
    // The tab order here must match getItem: index 0 is local, 1 is world, 2 is categories.
    // getCount follows the array length, so a new tab needs both places changed.
    final int[] titles = {R.string.discover_local_trends, R.string.discover_world_trends,
        R.string.discover_categories};
    ((ViewPager) findViewById(R.id.view_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      // FragmentPagerAdapter calls this only when a page's fragment is not already in the fragment
      // manager, so after recreation the existing tabs are reused.
      @Override public Fragment getItem(int position) {
        if (position == 0) return new LocalTrendsFragment();
        if (position == 1) return new WorldTrendsFragment();
        return new UserCategoriesFragment();
      }

      @Override public int getCount() {
        return titles.length;
      }

      @Override public CharSequence getPageTitle(int position) {
        return getString(titles[position]);
      }
    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, MENU_LOCATION, Menu.NONE, R.string.trend_location);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    if (item.getItemId() == MENU_LOCATION) {
      chooseTrendLocation();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Lists the places that have trends; the chosen one is stored and the local trends follow it.
   */
  private void chooseTrendLocation() {
    // The network call runs in doInBackground, off the main thread, and the dialog is built in
    // onPostExecute, back on it.
    new AsyncTask<Void, Void, List<Location>>() {
      @Override protected List<Location> doInBackground(Void... voids) {
        try {
          return TwitterClient.get().getTrendLocations();
        } catch (TwitterException e) {
          // Null marks a failed request; onPostExecute then shows a connection alert instead of
          // the dialog.
          return null;
        }
      }

      @Override protected void onPostExecute(final List<Location> places) {
        if (places == null) {
          Notification.showAlert(DiscoverActivity.this, R.string.cannot_connect_to_twitter);
          return;
        }
        // names runs parallel to places, so the clicked index picks the same Location.
        String[] names = new String[places.size()];
        for (int i = 0; i < names.length; i++) names[i] = places.get(i).getName();
        new AlertDialog.Builder(DiscoverActivity.this).setTitle(R.string.trend_location)
            .setItems(names, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // Stored by WOEID: tapping the third name, for example, stores
                // places.get(2).getWoeid().
                Prefs.get(DiscoverActivity.this).setTrendLocation(places.get(which).getWoeid());
                // The preference is written first, so any subscriber that reloads on this event
                // reads the new place.
                EventBus.getDefault().post(new EventTrendLocationUpdated());
              }
            }).show();
      }
    }.execute();
  }
}
