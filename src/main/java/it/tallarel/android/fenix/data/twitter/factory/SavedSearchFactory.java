/*
 * Builds the app's Search model, holding an id and a query, from either a saved search database
 * row or a twitter4j SavedSearch.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.database.Cursor;

import it.tallarel.android.fenix.data.twitter.Search;

import twitter4j.SavedSearch;

public class SavedSearchFactory {

    /**
     * Reads the row at the cursor's current position from its _id and query columns.
     */
    public static Search newSavedSearch(Cursor c) {
        Search s = new Search();

        s.setId(c.getLong(c.getColumnIndex("_id")));
        s.setQuery(c.getString(c.getColumnIndex("query")));

        return s;
    }

    /**
     * Copies the id and query of a saved search returned by twitter4j.
     */
    public static Search newSavedSearch(SavedSearch search) {
        Search s = new Search();

        s.setId(search.getId());
        s.setQuery(search.getQuery());

        return s;
    }

}
