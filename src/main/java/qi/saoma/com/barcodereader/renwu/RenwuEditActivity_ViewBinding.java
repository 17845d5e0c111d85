/*
 * Connects the relative_next view to RenwuEditActivity.rlNext, found in the window's decor view or
 * a given root, and clears it on unbind.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qi.saoma.com.barcodereader.R;

public class RenwuEditActivity_ViewBinding implements Unbinder {
  private RenwuEditActivity target;

  public RenwuEditActivity_ViewBinding(RenwuEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RenwuEditActivity_ViewBinding(RenwuEditActivity target, View source) {
    this.target = target;

    target.rlNext = Utils.findRequiredViewAsType(source, R.id.relative_next, "field 'rlNext'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RenwuEditActivity target = this.target;
    // Only one unbind is allowed: the first clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlNext = null;
  }
}
