// Stand-in for ButterKnife's DebouncingOnClickListener, which the checked-in view injectors use and
// ButterKnife 5.1.2 (the version whose static injectors they are) lacks: one click per frame.
package butterknife.internal;

import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {
  /**
   * Each listener has its own flag here, while ButterKnife shares one static flag.
   */
  private boolean enabled = true;
  private final Runnable enableAgain = new Runnable() {
    @Override public void run() {
      enabled = true;
    }
  };

  @Override public final void onClick(View v) {
    if (enabled) {
      enabled = false;
      v.post(enableAgain);
      doClick(v);
    }
  }

  public abstract void doClick(View v);
}
