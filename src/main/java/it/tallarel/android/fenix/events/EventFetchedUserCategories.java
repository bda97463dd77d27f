/*
 * Reports a list of twitter4j Category objects, or only an outcome when the boolean constructor
 * leaves categories unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

import java.util.List;

import twitter4j.Category;

public class EventFetchedUserCategories extends BaseEvent {

    public List<Category> categories;

    public EventFetchedUserCategories(List<Category> userCategories) {
        super(true);
        this.categories = userCategories;
    }

    public EventFetchedUserCategories(boolean success) {
        super(success);
    }
}
