package it.tallarel.android.fenix.testing;

import standin.StandInServer;

/** The stand-in server of stubs/server, started once per test sandbox, with the app pointed at it. */
public final class StandIn {
  private static StandInServer server;

  public static synchronized StandInServer server() {
    if (server == null) {
      server = StandInServer.start();
      server.applySystemProperties();
    }
    return server;
  }
}
