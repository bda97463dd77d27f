package it.tallarel.android.fenix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.ui.fragment.GifSearchFragment;
import it.tallarel.android.fenix.ui.fragment.GifTrendingFragment;

/**
 * Picks a GIF for ComposeActivity: trending GIFs first, search results once a query is entered in
 * the toolbar. The hosted fragments set the "gif_url" result and finish this activity.
 */
public class GifSearchActivity extends ThemedActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gif_search);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, new GifTrendingFragment())
          .commit();
    }
    TextView searchText = (TextView) findViewById(R.id.gif_search_text);
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String query = v.getText().toString().trim();
        // A hardware enter key comes twice (down and up): only the down searches.
        if (query.isEmpty() || event != null && event.getAction() != KeyEvent.ACTION_DOWN) return false;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (f instanceof GifSearchFragment) {
          ((GifSearchFragment) f).search(query);
        } else {
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.main_container, GifSearchFragment.newInstance(query))
              .commit();
        }
        return true;
      }
    });
  }
}
