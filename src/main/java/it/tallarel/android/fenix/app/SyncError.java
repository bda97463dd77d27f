package it.tallarel.android.fenix.app;

/**
 * A sync failure, reported to the crash log (never thrown).
 */
public class SyncError extends Exception {

  /**
   * Takes only a message; no cause is kept.
   */
  public SyncError(String message) {
    super(message);
  }
}
