/*
 * Starts the expansion-file download service, BootstrapService, through the downloader library
 * when the library judges it required; a missing package name only prints its stack trace.
 */
package it.tallarel.android.fenix;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import it.tallarel.android.fenix.service.BootstrapService;

public class Bootstrap {

    public void bootstrap(Activity context) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, BootstrapService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
