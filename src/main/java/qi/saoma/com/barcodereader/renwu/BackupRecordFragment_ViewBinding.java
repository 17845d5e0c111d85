/*
 * Assigns BackupRecordFragment's three view fields from the source view, failing if any id is
 * missing or has the wrong type. unbind clears them again; no click listeners are attached, so
 * there are none to detach.
 */
package qi.saoma.com.barcodereader.renwu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.liaoinstan.springview.widget.SpringView;

import qi.saoma.com.barcodereader.R;

public class BackupRecordFragment_ViewBinding implements Unbinder {
  private BackupRecordFragment target;

  public BackupRecordFragment_ViewBinding(BackupRecordFragment target, View source) {
    this.target = target;

    target.mSpringView = Utils.findRequiredViewAsType(source, R.id.spring_view, "field 'mSpringView'", SpringView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recy_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvNotice = Utils.findRequiredViewAsType(source, R.id.tv_ts, "field 'mTvNotice'", TextView.class);
  }

  @Override
  public void unbind() {
    BackupRecordFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpringView = null;
    target.mRecyclerView = null;
    target.mTvNotice = null;
  }
}
