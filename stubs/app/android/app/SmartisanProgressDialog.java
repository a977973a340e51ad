/*
 * Stand-in for the device's progress dialog (android.app.SmartisanProgressDialog), which only the
 * maker's framework has: a Dialog holding a spinning ProgressBar.
 */
package android.app;

import android.content.Context;
import android.widget.ProgressBar;

public class SmartisanProgressDialog extends Dialog {
    public SmartisanProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
