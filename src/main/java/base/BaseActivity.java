/*
 * Holds at most one alert dialog per activity. setAlertMessage must run before createAlertDialog,
 * which builds a non-cancelable dialog with that message and replaces any earlier reference.
 * dismissAlertDialog closes it only if it is showing, and always clears the field.
 */
package base;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Keeps one alert dialog: the caller sets its message, creates it, adds buttons and shows it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private AlertDialog alertDialog;
    private String alertMessage;

    public void setAlertMessage(String message) {
        this.alertMessage = message;
    }

    public AlertDialog createAlertDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(alertMessage);
        return alertDialog;
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
