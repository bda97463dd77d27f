package it.tallarel.android.fenix.ui.activity.base;

/**
 * Activity that can update its title based on content
 */
public interface TitledActivity {
    /**
     * Called when the content changes, so the activity can update its own title.
     */
    public void updateTitle();
}
