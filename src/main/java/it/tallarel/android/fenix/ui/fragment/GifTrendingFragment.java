/*
 * Shows GIFs fetched without a query and lets the user pick one, returning its url as the
 * "gif_url" result extra. Each time its activity is created it queues a no-argument JobSearchGif
 * on the network job manager. It fills the list from the EventSearchGifComplete it receives
 * through EventBus. It follows GifSearchFragment and reuses its GifResult type, with the same
 * retained instance, EventBus registration from onCreate to onDestroy, and Glide-backed GIF rows.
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
import it.tallarel.android.fenix.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class GifTrendingFragment extends Fragment {
    private JobManager mNetworkJobManager;

    private GifAdapter adapter;

    @InjectView(R.id.view_animator)
    ViewAnimator viewAnimator;

    @InjectView(R.id.list_view)
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained, so the EventBus registration and job manager reference outlive activity
        // recreation.
        setRetainInstance(true);

        mNetworkJobManager = FenixApp.getInstance().getNetworkJobManager();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif_trending, container, false);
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

        // A fresh adapter is made on each activity creation, and the list stays empty until the
        // job queued below answers.
        adapter = new GifAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The picked row's url goes back to the caller, then the host activity finishes.
                i.putExtra("gif_url", adapter.getItem(position).url);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });

        // Unlike GifSearchFragment, no query is passed. The job is queued again after every
        // recreation.
        mNetworkJobManager.addJobInBackground(new JobSearchGif());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventSearchGifComplete event) {
        // A failed result keeps whatever view and data are currently shown.
        if (event.success) {
            adapter.setData(event.gifs);
            // Child 1 holds the list.
            viewAnimator.setDisplayedChild(1);
        }
    }

    /**
     * Same row binding as GifSearchFragment's adapter, over that fragment's GifResult type.
     */
    private static class GifAdapter extends BindableListAdapter<GifSearchFragment.GifResult> {
        private final int placeholder;

        public GifAdapter(Context context) {
            super(context, R.layout.grid_item_gif, new ArrayList<GifSearchFragment.GifResult>());
            // The placeholder drawable id is resolved from the theme once, when the adapter is
            // built.
            placeholder = Util.getThemeResourceId(context, R.attr.ic_action_picture);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.grid_item_gif, container, false);
        }

        @Override
        public void bindView(GifSearchFragment.GifResult item, int position, View view) {
            // Each row must be a GifImageView for the cast in the target to hold.
            Glide.with(getContext())
                    .load(item.downsized)
                    .asGif()
                    .placeholder(placeholder)
                    .into(new ViewTarget<GifImageView, GifDrawable>((GifImageView) view) {

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The placeholder is shown centered and unscaled while the downsized
                            // GIF loads.
                            this.view.setScaleType(ImageView.ScaleType.CENTER);
                            this.view.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                            try {
                                this.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The bytes from Glide are wrapped in a pl.droidsonroids
                                // GifDrawable for playback. An IOException is only printed,
                                // leaving the earlier drawable in place.
                                this.view.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(resource.getData()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
