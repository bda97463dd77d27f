/*
 * Carries a url, title and content text from a readability result, or only the outcome when the
 * short constructor leaves all three null.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventReadability extends BaseEvent {

    public String title;
    public String content;
    public String url;

    public EventReadability(boolean success, String url, String title, String content) {
        super(success);
        this.url = url;
        this.title = title;
        this.content = content;
    }

    public EventReadability(boolean success) {
        super(success);
    }
}
