package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Search field with a dropdown of user suggestions. Picking a suggestion opens the user, so the
 * typed query is kept instead of being replaced by the suggestion.
 */
public class SuggestionTextView extends AppCompatAutoCompleteTextView {

  public SuggestionTextView(Context context) {
    super(context);
  }

  public SuggestionTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SuggestionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * AutoCompleteTextView calls this when a dropdown item is picked. Leaving it empty keeps the
   * field's text exactly as typed.
   */
  @Override protected void replaceText(CharSequence text) {
    // keep the query
  }
}
