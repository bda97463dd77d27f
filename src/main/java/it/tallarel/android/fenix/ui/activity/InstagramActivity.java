package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;

import java.util.ArrayList;

/**
 * The image of an Instagram post, with a button that opens the post itself (its display url).
 */
public class InstagramActivity extends ImageActivity {

  public static void start(Activity context, MediaEntityWrapper wrapper) {
    ArrayList<MediaEntityWrapper> wrappers = new ArrayList<>();
    wrappers.add(wrapper);
    context.startActivity(buildIntent(context, InstagramActivity.class, wrappers, 0));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View openPost = findViewById(R.id.image_open_in_browser);
    openPost.setVisibility(View.VISIBLE);
    openPost.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current().mediaEntity.getDisplayUrl())));
      }
    });
  }
}
