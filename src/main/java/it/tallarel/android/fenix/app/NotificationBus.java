package it.tallarel.android.fenix.app;

import de.greenrobot.event.EventBus;

/**
 * The bus of notification events, apart from EventBus.getDefault(): visible screens cancel the
 * events they show (priority 1), FenixApp turns the rest into notifications.
 */
public class NotificationBus extends EventBus {

  private static NotificationBus sDefault;

  /**
   * Created on first use; synchronized so two threads cannot make two buses.
   */
  public static synchronized NotificationBus getDefault() {
    if (sDefault == null) {
      sDefault = new NotificationBus();
    }
    return sDefault;
  }
}
