/*
 * Base activity that, after finishing, applies an exit animation passed in through the launching
 * intent. It also reaches Activity's cancelTrimHeap and scheduleTrimHeap by reflection, calling
 * the first on create and the second on destroy, then flushes the tracker agent.
 */
package com.mitara.notes;

import android.os.Bundle;

import com.mitara.notes.state.module.StateMachineActivity;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.ReflectionUtils;

import java.lang.reflect.Method;

import mitara.app.tracker.Agent;

public class BaseActivity extends StateMachineActivity{

    @Override
    public void finish() {
        super.finish();
        if(getIntent()!=null){
            // Elements 0 and 1 are read as the enter and exit animation resources, so a non-null
            // array needs at least two entries.
            int[] animationIDs = getIntent().getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
            if(animationIDs!=null)
            overridePendingTransition(animationIDs[0], animationIDs[1]);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Method cancelTrimHeap = ReflectionUtils.getMethod("android.app.Activity", "cancelTrimHeap", null);
            if (cancelTrimHeap != null) {
                cancelTrimHeap.setAccessible(true);
                cancelTrimHeap.invoke(this);
            }
        }catch (Exception e){
                // Reflection failures are only logged, so creation continues.
                NotesDebug.log("cancelTrimHeap error",e);
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Method scheduleTrimHeap = ReflectionUtils.getMethod("android.app.Activity","scheduleTrimHeap",null);
            if (scheduleTrimHeap == null) {
                // An absent method ends onDestroy here, so the agent flush below does not run.
                return;
            }
            scheduleTrimHeap.setAccessible(true);
            scheduleTrimHeap.invoke(this);
        }catch (Exception e){
            NotesDebug.log("scheduleTrimHeap error",e);
        }

        Agent.getInstance().flush();
    }
}
