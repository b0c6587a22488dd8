/*
 * Keeps one dialog per id in a map. The dialog is created through the activity's onCreateDialog on
 * first use, and onPrepareDialog is called after each show.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Prepares a managed dialog on every show, after it is built, as a device does. */
@Implements(Activity.class)
public class PreparedDialogShadow extends ShadowActivity {

    @RealObject
    private Activity activity;
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Reflection reaches the activity's own onCreateDialog override. The result is cached,
            // so later shows of the same id reuse it.
            dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", ClassParameter.from(int.class, id));
            dialogs.put(id, dialog);
        }
        dialog.show();
        // Runs after show on every call, so the activity can refresh the dialog's fields each time
        // it appears.
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
        return true;
    }
}
