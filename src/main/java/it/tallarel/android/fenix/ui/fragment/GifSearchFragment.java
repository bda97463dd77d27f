/*
 * Lets the user search GIFs and pick one, returning its url to the host activity as the "gif_url"
 * result extra. The query comes from the arguments or from search(). Each search queues
 * JobSearchGif on the app's network job manager, and the EventSearchGifComplete reply, received on
 * the main thread through EventBus, fills a list whose rows play each GIF. The instance is
 * retained and stays registered on EventBus from onCreate to onDestroy. Views and adapter are
 * rebuilt each time the activity is created.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.events.EventSearchGifComplete;
import it.tallarel.android.fenix.jobs.JobSearchGif;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class GifSearchFragment extends Fragment {
    protected static final String ARG_QUERY = "arg_query";

    private JobManager mNetworkJobManager;

    private String mQuery;
    private GifAdapter adapter;

    @InjectView(R.id.view_animator)
    ViewAnimator viewAnimator;

    @InjectView(R.id.list_view)
    ListView listView;

    public static GifSearchFragment newInstance(String query) {
        GifSearchFragment f = new GifSearchFragment();
        Bundle b = BundlePacker.get()
                .putString(ARG_QUERY, query)
                .pack();
        f.setArguments(b);
        return f;
    }

    /**
     * Switches the animator back to child 0, away from the list, and scrolls to the top before
     * queuing the job. The injected views must exist, so this may only be called after
     * onCreateView.
     */
    public void search(String query) {
        mQuery = query;
        viewAnimator.setDisplayedChild(0);
        listView.smoothScrollToPosition(0);

        mNetworkJobManager.addJobInBackground(new JobSearchGif(mQuery));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments mQuery stays null until search() sets it.
        if (args != null) {
            mQuery = args.getString(ARG_QUERY);
        }
        // Retaining keeps mQuery and the EventBus registration across activity recreation.
        setRetainInstance(true);

        mNetworkJobManager = FenixApp.getInstance().getNetworkJobManager();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif_search, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is made each time, so results shown before recreation are gone until the
        // search queued below completes.
        adapter = new GifAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The picked row's url is returned, not the downsized string used to show it.
                i.putExtra("gif_url", adapter.getItem(position).url);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });

        // Runs again after every activity recreation, so the current query is searched anew.
        mNetworkJobManager.addJobInBackground(new JobSearchGif(mQuery));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both GIF fragments take every EventSearchGifComplete, since the event carries no query to
     * match.
     */
    public void onEventMainThread(EventSearchGifComplete event) {
        // A failed search leaves the list and the displayed child as they were.
        if (event.success) {
            adapter.setData(event.gifs);
            viewAnimator.setDisplayedChild(1);
        }
    }

    /**
     * Each row loads the downsized GIF through Glide and plays it in a pl.droidsonroids
     * GifImageView.
     */
    private static class GifAdapter extends BindableListAdapter<GifResult> {
        private final int placeholder;

        public GifAdapter(Context context) {
            super(context, R.layout.grid_item_gif, new ArrayList<GifResult>());
            // Theme attribute resolved once per adapter to the drawable id used as placeholder.
            placeholder = Util.getThemeResourceId(context, R.attr.ic_action_picture);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.grid_item_gif, container, false);
        }

        @Override
        public void bindView(GifResult item, int position, View view) {
            // The row view must be a GifImageView, since the target casts it.
            Glide.with(getContext())
                    .load(item.downsized)
                    .asGif()
                    .placeholder(placeholder)
                    .into(new ViewTarget<GifImageView, GifDrawable>((GifImageView) view) {

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The placeholder icon is shown centered without scaling; the loaded
                            // GIF below is center-cropped instead.
                            this.view.setScaleType(ImageView.ScaleType.CENTER);
                            this.view.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                            try {
                                this.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Glide's GifDrawable only supplies the raw bytes, and a
                                // pl.droidsonroids GifDrawable is built from them for playback. If
                                // that throws IOException, the trace is printed and the view keeps
                                // its previous drawable.
                                this.view.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(resource.getData()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Immutable record of one GIF result holding three strings. The list shows downsized, and a
     * pick returns url.
     */
    public static class GifResult {

        public final String thumb;
        public final String url;
        public final String downsized;

        public GifResult(String thumb, String url, String downsized) {
            this.thumb = thumb;
            this.url = url;
            this.downsized = downsized;
        }
    }
}
