package it.tallarel.android.fenix.ui.fragment.base;

/**
 * Fragment whose content gets side padding in single-pane mode (expanded) and loses it when a
 * secondary panel is shown (shrunk).
 */
public interface ExpandableFragment {

    /**
     * Adds the side padding; shrinkView takes it away again.
     */
    void expandView();

    void shrinkView();
}
