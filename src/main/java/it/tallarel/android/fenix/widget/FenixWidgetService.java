/*
 * Gives each widget's list a FenixRemoteViewsFactory, built from the application context and the
 * binding intent that carries the widget id.
 */
package it.tallarel.android.fenix.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FenixWidgetService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new FenixRemoteViewsFactory(this.getApplicationContext(), intent);
  }

}
