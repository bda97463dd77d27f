package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.discover.LocalTrendsFragment;
import it.tallarel.android.fenix.ui.fragment.discover.UserCategoriesFragment;
import it.tallarel.android.fenix.ui.fragment.discover.WorldTrendsFragment;

/**
 * The drawer's Discover entry: local trends, world trends and suggested-user categories as tabs.
 */
public class DiscoverActivity extends ThemedActivity {

  public static void start(Activity context) {
    context.startActivity(new Intent(context, DiscoverActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discover);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.discover);
    final int[] titles = {R.string.discover_local_trends, R.string.discover_world_trends,
        R.string.discover_categories};
    ((ViewPager) findViewById(R.id.view_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
