/*
 * Connects MergeOrderActivity's webView field to the view with id web_view and sets it back to
 * null on unbind. The one-argument constructor searches the activity's decor view, so it must run
 * after setContentView, or the required lookup fails.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qi.saoma.com.barcodereader.R;

/**
 * Binds the merged bill's WebView to the activity's webView field.
 */
public class MergeOrderActivity_ViewBinding implements Unbinder {
  private MergeOrderActivity target;

  public MergeOrderActivity_ViewBinding(MergeOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MergeOrderActivity_ViewBinding(MergeOrderActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    MergeOrderActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
