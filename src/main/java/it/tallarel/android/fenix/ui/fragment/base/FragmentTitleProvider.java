package it.tallarel.android.fenix.ui.fragment.base;

/**
 * Page of the main screen: gives the host its title, unread count and logo, and scrolls on demand.
 */
public interface FragmentTitleProvider {

    String getTitle();

    /**
     * Value the host shows next to this page's title.
     */
    int getUnreadCount();

    /**
     * A drawable id (resolved from a theme attribute), or 0 for none.
     */
    int getLogoResource();

    void scrollToTop();

    void scrollToLastRead();
}
