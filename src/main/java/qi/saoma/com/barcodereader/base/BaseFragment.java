/*
 * Gives every subclass the same view setup: onCreateView inflates the subclass's layout id, binds
 * its views with ButterKnife and registers with the default EventBus, and onDestroyView undoes
 * both. Subclasses override onMessage to handle EventBean posts on the main thread.
 */
package qi.saoma.com.barcodereader.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import qi.saoma.com.barcodereader.bean.EventBean;

/**
 * Base of the tab pages: inflates getLayoutId(), binds the views and receives EventBean messages.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // onCreateView can run again after onDestroyView, and EventBus throws when the same object
        // is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The field is null after an earlier unbind, so a repeated call does nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Declared here so every subclass has a subscriber method, because EventBus throws when
     * registering a class that has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBean bean) {
    }
}
