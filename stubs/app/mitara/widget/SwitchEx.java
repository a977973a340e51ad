/*
 * Stand-in for the device's switch widget (mitara.widget.SwitchEx) from the maker's system image:
 * the platform Switch.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchEx extends Switch {
    public SwitchEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
