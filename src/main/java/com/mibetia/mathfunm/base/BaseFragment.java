/*
 * Base fragment with a shared Prefs instance, a short toast helper and a static helper that
 * focuses an EditText and asks for the soft keyboard.
 */
package com.mibetia.mathfunm.base;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mibetia.mathfunm.util.Prefs;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment {
    protected Prefs prefs = Prefs.getPrefs();

    public void toast(String msg) {
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The ALWAYS_VISIBLE soft-input mode stays set on the activity's window after this call
        // until something changes it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
