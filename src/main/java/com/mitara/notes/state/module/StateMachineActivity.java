/*
 * An Activity subclass with no members of its own, so it behaves as android.app.Activity.
 */
package com.mitara.notes.state.module;

import android.app.Activity;

public class StateMachineActivity extends Activity {
}
