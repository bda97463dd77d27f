package it.tallarel.android.fenix.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a new widget: one row per account and list type (timeline, mentions); picking
 * one stores the WidgetConfig and draws the widget.
 */
public class FenixWidgetConfigActivity extends ListActivity {

    private int mAppWidgetId;
    private List<Account> mAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without a choice cancels the widget.
        setResult(RESULT_CANCELED);
        mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is nothing to configure. Finishing here keeps RESULT_CANCELED.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Kept in a field because onListItemClick maps a row back to this list by index.
        mAccounts = DataStore.get().getAccounts();
        List<String> rows = new ArrayList<>();
        // Two rows per account, timeline first. Rows 4 and 5, for example, are the third account's
        // timeline and mentions. No accounts gives an empty list.
        for (Account account : mAccounts) {
            rows.add("@" + account.getScreenName() + " \u00b7 " + getString(R.string.timeline));
            rows.add("@" + account.getScreenName() + " \u00b7 " + getString(R.string.mentions));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows come in pairs per account: even = TYPE_TIMELINE (0), odd = TYPE_MENTIONS (1).
        Prefs.get(this).setWidgetConfig(mAppWidgetId,
                new WidgetConfig(mAccounts.get(position / 2).getId(), position % 2));
        // A host that starts a configure activity sends no first update, so the widget is drawn
        // here before returning.
        FenixWidgetProvider.update(this, mAppWidgetId);
        // RESULT_OK carries the widget id back, so the host keeps the widget.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
        finish();
    }
}
