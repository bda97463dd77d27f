package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.ui.fragment.ImageFragment;

import java.util.ArrayList;

/**
 * Full-screen pager of zoomable images. A tap toggles the controls (counter, open tweet, share);
 * the pages fade the black background while pinched or flung away.
 */
public class ImageActivity extends FragmentActivity implements ImageFragment.ZoomCallback {
  private static final String ARG_ENTITIES = "arg_entities";
  private static final String ARG_POSITION = "arg_position";

  private ArrayList<MediaEntityWrapper> mEntities;
  private View mRoot;
  private View mControls;
  private TextView mCounter;
  private View mOpenTweet;
  private ViewPager mViewPager;

  public static void start(Activity context, MediaEntityWrapper wrapper) {
    ArrayList<MediaEntityWrapper> wrappers = new ArrayList<>();
    wrappers.add(wrapper);
    start(context, wrappers, 0);
  }

  public static void start(Activity context, ArrayList<MediaEntityWrapper> wrappers, int position) {
    context.startActivity(buildIntent(context, ImageActivity.class, wrappers, position));
  }

  static Intent buildIntent(Activity context, Class<?> cls, ArrayList<MediaEntityWrapper> wrappers, int position) {
    Intent i = new Intent(context, cls);
    i.putParcelableArrayListExtra(ARG_ENTITIES, wrappers);
    i.putExtra(ARG_POSITION, position);
    return i;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.Theme_Black_Translucent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image);
    mEntities = getIntent().getParcelableArrayListExtra(ARG_ENTITIES);
    mRoot = findViewById(R.id.image_root);
    mControls = findViewById(R.id.image_controls);
    mCounter = (TextView) findViewById(R.id.image_counter);
    mOpenTweet = findViewById(R.id.image_open_tweet);
    mViewPager = (ViewPager) findViewById(R.id.view_pager);

    mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
      @Override public Fragment getItem(int position) {
        return ImageFragment.newInstance(mEntities.get(position).mediaEntity);
      }

      @Override public int getCount() {
        return mEntities.size();
      }
    });
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        updateControls();
      }
    });
    if (savedInstanceState == null) {
      mViewPager.setCurrentItem(getIntent().getIntExtra(ARG_POSITION, 0));
    }
    updateControls();

    mOpenTweet.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        TweetActivity.start(ImageActivity.this, current().sourceTweet);
      }
    });
    findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, current().mediaEntity.getUrl());
        startActivity(Intent.createChooser(i, getString(R.string.share)));
      }
    });
  }

  protected MediaEntityWrapper current() {
    return mEntities.get(mViewPager.getCurrentItem());
  }

  private void updateControls() {
    mCounter.setText((mViewPager.getCurrentItem() + 1) + " / " + mEntities.size());
    // Callers without a tweet (avatars, direct messages) pass null.
    mOpenTweet.setVisibility(current().sourceTweet != null ? View.VISIBLE : View.GONE);
  }

  @Override public void toggleControls() {
    mControls.setVisibility(mControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  @Override public void setBackgroundAlpha(float alpha) {
    mRoot.getBackground().mutate().setAlpha((int) (alpha * 255));
  }

  @Override public void close() {
    finish();
    overridePendingTransition(0, 0);
  }
}
