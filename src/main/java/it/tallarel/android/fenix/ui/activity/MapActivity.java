package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;

import java.util.Locale;

/**
 * Shows where a tweet was sent from: the place and its coordinates. No map library is available,
 * so the map itself is left to a maps app, through a geo: link when one is installed.
 */
public class MapActivity extends ThemedActivity {
  private static final String ARG_TWEET = "arg_tweet";

  public static void start(Activity context, Tweet tweet) {
    context.startActivity(new Intent(context, MapActivity.class).putExtra(ARG_TWEET, tweet));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(false);
    setTitle(R.string.map_title);
    View view = getLayoutInflater().inflate(R.layout.view_map_place,
        (ViewGroup) findViewById(R.id.main_container));

    Tweet tweet = getIntent().getParcelableExtra(ARG_TWEET);
    String place = tweet.getPlace();
    String coordinates = String.format(Locale.US, "%.5f, %.5f", tweet.getLatitude(), tweet.getLongitude());
    ((TextView) view.findViewById(R.id.map_place)).setText(place != null ? place : coordinates);
    ((TextView) view.findViewById(R.id.map_coordinates)).setText(coordinates);

    // geo:lat,lng?q=lat,lng(label) puts a labelled marker on the point.
    final Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + tweet.getLatitude() + ","
        + tweet.getLongitude() + "?q=" + tweet.getLatitude() + "," + tweet.getLongitude()
        + (place != null ? "(" + Uri.encode(place) + ")" : "")));
    View open = view.findViewById(R.id.map_open);
    if (geo.resolveActivity(getPackageManager()) != null) {
      open.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startActivity(geo);
        }
      });
    } else {
      open.setVisibility(View.GONE);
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
}
