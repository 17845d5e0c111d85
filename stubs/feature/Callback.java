// Stand-in for UpdateAppUtils (feature.Callback): answer of ConfirmDialog, 1 = confirm button, 0 = cancel button.
package feature;

public interface Callback {
    void callback(int position);
}
