/*
 * Connects BackupActivity's annotated view fields and its back-button click to views found under a
 * source view, and unbind undoes both. The single-argument constructor searches the whole window
 * through its decor view.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingScaleTabLayout;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.widget.CustomViewPager;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  private View view7f09031f;

  public BackupActivity_ViewBinding(BackupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BackupActivity_ViewBinding(final BackupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, if the id is missing or the view has
    // the wrong type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title_zhong, "field 'mTvTitle'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", SlidingScaleTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.title_callback, "method 'onClick'");
    // Kept so unbind can detach the listener from this same view.
    view7f09031f = view;
    // The debouncing listener drops rapid repeat taps before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BackupActivity target = this.target;
    // A second call throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    view7f09031f.setOnClickListener(null);
    view7f09031f = null;
  }
}
