/*
 * Binds BackupFragment's four view fields to views under the given source view and routes clicks
 * from eight views into its single onClick, where the view id picks the action. Each clickable
 * view is kept in its own field so unbind can remove exactly the listeners it set. unbind then
 * drops every reference, leaving the fragment's view fields null.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qi.saoma.com.barcodereader.R;

public class BackupFragment_ViewBinding implements Unbinder {
  private BackupFragment target;

  private View view7f0903c2;

  private View view7f090372;

  private View view7f090363;

  private View view7f090269;

  private View view7f090382;

  private View view7f090383;

  private View view7f090384;

  private View view7f090385;

  /**
   * Every listed id must exist under source with the stated type; a missing or mismatched view
   * fails here, with the field or method named in the message.
   */
  public BackupFragment_ViewBinding(final BackupFragment target, View source) {
    this.target = target;

    View view;
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    // tv_start is both a field and a click target, so it is found once and then cast, and the same
    // view gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_start, "field 'mTvStart' and method 'onClick'");
    target.mTvStart = Utils.castView(view, R.id.tv_start, "field 'mTvStart'", TextView.class);
    view7f0903c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Follows the same pattern as tv_start, for the end-date view.
    view = Utils.findRequiredView(source, R.id.tv_end, "field 'mTvEnd' and method 'onClick'");
    target.mTvEnd = Utils.castView(view, R.id.tv_end, "field 'mTvEnd'", TextView.class);
    view7f090372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_mail = Utils.findRequiredViewAsType(source, R.id.ll_mail, "field 'll_mail'", LinearLayout.class);
    // These views are click-only, so only the view reference is kept and nothing is assigned to
    // the fragment.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view7f090363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_content, "method 'onClick'");
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // All four suffix views forward to the same onClick; their ids alone tell it which index to
    // pass to setMailAddress.
    view = Utils.findRequiredView(source, R.id.tv_mail1, "method 'onClick'");
    view7f090382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mail2, "method 'onClick'");
    view7f090383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mail3, "method 'onClick'");
    view7f090384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mail4, "method 'onClick'");
    view7f090385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Afterwards the fragment's view fields are null, so any later use of mEtEmail or the date views
   * throws NullPointerException. A second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    BackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtEmail = null;
    target.mTvStart = null;
    target.mTvEnd = null;
    target.ll_mail = null;

    view7f0903c2.setOnClickListener(null);
    view7f0903c2 = null;
    view7f090372.setOnClickListener(null);
    view7f090372 = null;
    view7f090363.setOnClickListener(null);
    view7f090363 = null;
    view7f090269.setOnClickListener(null);
    view7f090269 = null;
    view7f090382.setOnClickListener(null);
    view7f090382 = null;
    view7f090383.setOnClickListener(null);
    view7f090383 = null;
    view7f090384.setOnClickListener(null);
    view7f090384 = null;
    view7f090385.setOnClickListener(null);
    view7f090385 = null;
  }
}
