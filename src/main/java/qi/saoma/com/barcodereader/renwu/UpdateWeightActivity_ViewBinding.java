/*
 * Binds UpdateWeightActivity's views and click handling to one layout, and later releases them.
 * The constructor looks up each view by id, puts it in the activity's field and, for three of
 * them, attaches a listener that forwards the tap to onViewClicked. Those three views are also
 * kept here so unbind() can detach their listeners. Views must exist before binding, and unbind()
 * may run only once per binding.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qi.saoma.com.barcodereader.R;

/**
 * Binds the weight editor's views and routes taps on title_callback, new_number and title_right
 * to onViewClicked.
 */
public class UpdateWeightActivity_ViewBinding implements Unbinder {
  private UpdateWeightActivity target;

  /**
   * Held only so unbind() can remove this view's click listener.
   */
  private View view7f090325;

  private View view7f0901e0;

  private View view7f090327;

  public UpdateWeightActivity_ViewBinding(UpdateWeightActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateWeightActivity_ViewBinding(final UpdateWeightActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the message names the field
    // and method that needed it, so a layout change shows up at binding time.
    view = Utils.findRequiredView(source, R.id.title_callback, "field 'titleCallback' and method 'onViewClicked'");
    target.titleCallback = Utils.castView(view, R.id.title_callback, "field 'titleCallback'", ImageView.class);
    view7f090325 = view;
    // Each listener captures the final target, so it holds the activity until unbind() clears it;
    // the debouncing base may drop a tap that follows another very closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Also throws when the view exists but is not a TextView.
    target.titleZhong = Utils.findRequiredViewAsType(source, R.id.title_zhong, "field 'titleZhong'", TextView.class);
    target.titleImgright = Utils.findRequiredViewAsType(source, R.id.title_imgright, "field 'titleImgright'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.title_right, "field 'titleRight' and method 'onViewClicked'");
    target.titleRight = Utils.castView(view, R.id.title_right, "field 'titleRight'", TextView.class);
    view7f090327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", RecyclerView.class);
    target.tvTotalWeight = Utils.findRequiredViewAsType(source, R.id.tv_total_weight, "field 'tvTotalWeight'", TextView.class);
    // Bound after the list views; the order of lookups does not matter here, as each only reads
    // the layout.
    view = Utils.findRequiredView(source, R.id.new_number, "field 'newNumber' and method 'onViewClicked'");
    target.newNumber = Utils.castView(view, R.id.new_number, "field 'newNumber'", TextView.class);
    view7f0901e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvContentJs = Utils.findRequiredViewAsType(source, R.id.tv_content_js, "field 'tvContentJs'", TextView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goodsName, "field 'tvGoodsName'", TextView.class);
    target.newNumberLinear = Utils.findRequiredViewAsType(source, R.id.new_number_linear, "field 'newNumberLinear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdateWeightActivity target = this.target;
    // A second unbind() fails loudly rather than nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer points at the activity, even before its fields are
    // reset.
    this.target = null;

    target.titleCallback = null;
    target.titleZhong = null;
    target.titleImgright = null;
    target.titleRight = null;
    target.lv = null;
    target.listView = null;
    target.tvTotalWeight = null;
    target.newNumber = null;
    target.tvContentJs = null;
    target.tvGoodsName = null;
    target.newNumberLinear = null;

    // Removing the listeners drops their captured reference to the activity, so the views no
    // longer keep it reachable.
    view7f090325.setOnClickListener(null);
    view7f090325 = null;
    view7f090327.setOnClickListener(null);
    view7f090327 = null;
    view7f0901e0.setOnClickListener(null);
    view7f0901e0 = null;
  }
}
