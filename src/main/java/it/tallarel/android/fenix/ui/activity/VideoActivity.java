/*
 * Plays one media entity full screen on a translucent black theme, looping until the user taps it
 * or playback fails. The caller passes the entity to start(), and onCreate resolves its playable
 * url. A GIF entity carries its own video url; any other entity is looked up in the DataStore
 * video store by its url. If no url is found, the screen closes before any view is wired.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.TwitterGifEntity;

/**
 * Plays a Twitter GIF/video or a Vine in a loop; a tap closes it.
 */
public class VideoActivity extends Activity {
  /**
   * Intent extra key for the Parcelable entity; start writes it and onCreate reads it back.
   */
  private static final String ARG_ENTITY = "arg_entity";

  public static void start(Activity context, MediaEntity entity) {
    Intent i = new Intent(context, VideoActivity.class);
    i.putExtra(ARG_ENTITY, entity);
    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate builds the window, or the translucent black
    // style would not apply.
    setTheme(R.style.Theme_Black_Translucent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video);
    MediaEntity entity = getIntent().getParcelableExtra(ARG_ENTITY);
    // A Vine's mp4 url was stored, under its vine:// url, when its thumbnail was loaded.
    String videoUrl = entity instanceof TwitterGifEntity
        ? ((TwitterGifEntity) entity).getVideoUrl()
        : DataStore.get().videoStore().get(entity.getUrl());
    // If no url was found, for example for a Vine whose mp4 was never stored, the screen closes at
    // once.
    if (videoUrl == null) {
      finish();
      return;
    }
    final View progress = findViewById(R.id.progress_bar);
    VideoView videoView = (VideoView) findViewById(R.id.video_view);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mp) {
        // Looping is switched on and the spinner hidden only once the player is prepared, so the
        // progress bar covers the whole buffering time.
        mp.setLooping(true);
        progress.setVisibility(View.GONE);
      }
    });
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the screen simply closes.
        return true;
      }
    });
    findViewById(R.id.video_root).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    // All listeners are attached before the uri is set, so the prepared and error callbacks cannot
    // be missed.
    videoView.setVideoURI(Uri.parse(videoUrl));
    videoView.start();
  }
}
