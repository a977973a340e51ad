/*
 * A Fragment subclass with no members of its own, so it behaves as android.app.Fragment.
 */
package com.mitara.notes.state.module;

import android.app.Fragment;

public class StateMachineFragment extends Fragment {
}
