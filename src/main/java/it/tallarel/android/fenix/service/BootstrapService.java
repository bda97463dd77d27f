package it.tallarel.android.fenix.service;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service that Bootstrap starts. It holds no licensing key; the
 * download rests on the Play licence check of DownloaderService.
 */
public class BootstrapService extends DownloaderService {
}
