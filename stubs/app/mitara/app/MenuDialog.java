/*
 * Stand-in for the device's menu dialog (mitara.app.MenuDialog) from the maker's system image:
 * a plain Dialog with a title, one positive button and a cancel button.
 */
package mitara.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuDialog extends Dialog {
    private final TextView mTitle;
    private final Button mPositive;

    public MenuDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(context);
        mTitle.setPadding(32, 32, 32, 32);
        mPositive = new Button(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(mTitle);
        root.addView(mPositive);
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setPositiveRedBg(boolean red) {
        mPositive.setBackgroundColor(red ? Color.RED : Color.LTGRAY);
    }

    public void setPositiveButton(int textRes, final View.OnClickListener listener) {
        mPositive.setText(textRes);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
