/*
 * Reports GIF search results as GifResult items, always as a successful event. The list reference
 * is final and set once in the constructor.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;
import it.tallarel.android.fenix.ui.fragment.GifSearchFragment;

import java.util.List;

public class EventSearchGifComplete extends BaseEvent {

    public final List<GifSearchFragment.GifResult> gifs;

    public EventSearchGifComplete(List<GifSearchFragment.GifResult> gifs) {
        super(true);
        this.gifs = gifs;
    }
}
