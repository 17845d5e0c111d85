/*
 * Connects RenwudetailActivity's update_dan view to updateDan and relativer_update to
 * relativer_update, using the window's decor view or a given root. A debounced click listener on
 * update_dan calls onViewClicked. unbind clears both fields, detaches that listener and forbids a
 * second call.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qi.saoma.com.barcodereader.R;

public class RenwudetailActivity_ViewBinding implements Unbinder {
  private RenwudetailActivity target;

  private View view7f0903f5;

  public RenwudetailActivity_ViewBinding(RenwudetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RenwudetailActivity_ViewBinding(final RenwudetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.update_dan, "field 'updateDan' and method 'onViewClicked'");
    target.updateDan = Utils.castView(view, R.id.update_dan, "field 'updateDan'", TextView.class);
    // The view is kept here so unbind can remove its click listener.
    view7f0903f5 = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive before the accepted one has
    // been handled, so onViewClicked isn't run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.relativer_update = Utils.findRequiredViewAsType(source, R.id.relativer_update, "field 'relativer_update'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RenwudetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateDan = null;
    target.relativer_update = null;

    // Detaching the listener drops the reference from the view to this activity.
    view7f0903f5.setOnClickListener(null);
    view7f0903f5 = null;
  }
}
