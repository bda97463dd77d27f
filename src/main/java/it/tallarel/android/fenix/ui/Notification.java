/*
 * Shows short toast messages in an activity, from either a string resource id or a ready string.
 * The alert overloads produce the same toast as the info ones, since both make identical
 * Toast.LENGTH_SHORT calls.
 */
package it.tallarel.android.fenix.ui;

import android.app.Activity;
import android.widget.Toast;

public class Notification {

    public static void showInfo(Activity context, int stringResId) {
        Toast.makeText(context, context.getString(stringResId), Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Activity context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Activity context, int stringResId) {
        Toast.makeText(context, context.getString(stringResId), Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Activity context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
