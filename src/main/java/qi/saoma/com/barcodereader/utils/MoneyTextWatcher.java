/*
 * Limits the decimal part of the text in an EditText as the user types. afterTextChanged finds the
 * first point, puts a "0" in front when the point comes first, and cuts off any digits beyond the
 * limit.
 */
package qi.saoma.com.barcodereader.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number typed in an EditText to a set count of digits after the point, and turns a
 * leading "." into "0.".
 */
public class MoneyTextWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * The default is 2; with 0 or less, the point itself is cut off too.
     */
    private int digits = 2;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public MoneyTextWatcher setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return;
        }
        // Typing ".5" becomes "0.5". The insert calls this watcher again, and that pass checks the
        // digit limit.
        if (dot == 0) {
            s.insert(0, "0");
            return;
        }
        // With digits 2 and "12.3456", dot is 2 and end is 5, so the text is cut to "12.34".
        int end = digits > 0 ? dot + 1 + digits : dot;
        if (text.length() > end) {
            s.delete(end, text.length());
            // The cursor moves to the end, after the text that is left.
            editText.setSelection(s.length());
        }
    }
}
