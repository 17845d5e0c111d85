package qi.saoma.com.barcodereader.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen: keeps the stack of open screens, registers screens that have
 * {@code @Subscribe} methods with EventBus, and unsubscribes their Rx calls when they close.
 */
public class BaseActivity extends FragmentActivity {

    private static final List<Activity> activities = new ArrayList<>();

    /** Set by MainActivity when the home key was pressed. */
    protected boolean isEvent;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        if (hasSubscriber(getClass()) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        subscriptions.clear();
        activities.remove(this);
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** Closes every open screen (log-out, closing the account). */
    public void removeAllActivitys() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != this) {
                activity.finish();
            }
        }
    }

    /** After the second back press on home: leaves the app with every screen closed. */
    public void realBack() {
        removeAllActivitys();
        finish();
    }

    private static boolean hasSubscriber(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
