package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventUserListDeleted;
import it.tallarel.android.fenix.events.EventUserListUpdated;
import it.tallarel.android.fenix.jobs.JobDeleteList;
import it.tallarel.android.fenix.jobs.JobUpdateList;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.base.TimelineActivity;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.dialog.ConfirmDialog;
import it.tallarel.android.fenix.ui.dialog.NewListDialog;
import it.tallarel.android.fenix.ui.fragment.UserListFragment;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;

/**
 * Hosts one user list; lists the user owns can also be edited and deleted from the menu.
 */
public class UserListActivity extends TimelineActivity implements TitledActivity {
  private static final String ARG_LIST = "arg_list";
  private static final int MENU_EDIT = Menu.FIRST;
  private static final int MENU_DELETE = Menu.FIRST + 1;

  private UserList mList;
  /** Set while this screen waits for its own update or deletion: the failure events name no list. */
  private boolean mUpdating, mDeleting;

  public static void start(Activity context, UserList list) {
    context.startActivity(new Intent(context, UserListActivity.class).putExtra(ARG_LIST, list));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mute);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mList = getIntent().getParcelableExtra(ARG_LIST);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_container, UserListFragment.newInstance(mList))
          .commit();
    }
  }

  @Override public void updateTitle() {
    Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
    if (f instanceof FragmentTitleProvider) {
      FragmentTitleProvider p = (FragmentTitleProvider) f;
      setTitle(p.getTitle());
      getSupportActionBar().setLogo(p.getLogoResource());
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (mList.isOwnedByMe()) {
      menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit_list);
      menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.list_delete);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      case MENU_EDIT:
        NewListDialog d = NewListDialog.newInstance(mList.getName(), mList.getDescription(), mList.isPublic());
        d.setOnListCreateListener(new NewListDialog.OnListCreateListener() {
          @Override public void onListCreate(String name, String desc, boolean isPublic) {
            mUpdating = true;
            FenixApp.getInstance().getNetworkJobManager()
                .addJobInBackground(new JobUpdateList(mList.getId(), name, desc, isPublic));
          }
        });
        d.show(getSupportFragmentManager(), null);
        return true;
      case MENU_DELETE:
        ConfirmDialog c = ConfirmDialog.newInstance(0, getString(R.string.list_delete_confirm, mList.getName()),
            getString(R.string.delete), getString(R.string.cancel));
        c.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
          @Override public void onConfirm(int code, Bundle args) {
            mDeleting = true;
            FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobDeleteList(mList.getId()));
          }
        });
        c.show(getSupportFragmentManager(), null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void onEventMainThread(EventUserListUpdated event) {
    if (!mUpdating) return;
    mUpdating = false;
    if (!event.success) {
      Notification.showAlert(this, R.string.cannot_update_list);
    } else if (event.list.getId() == mList.getId()) {
      mList = event.list;
      setTitle(mList.getName());
      Notification.showInfo(this, R.string.list_updated);
    }
  }

  public void onEventMainThread(EventUserListDeleted event) {
    if (!mDeleting) return;
    mDeleting = false;
    if (event.success) finish();
    else Notification.showAlert(this, R.string.list_cannot_delete);
  }
}
