/*
 * Base activity that closes itself when a broadcast with the finish-all action arrives, so one
 * such broadcast finishes every instance still registered. Each instance registers its own
 * receiver in onCreate and unregisters it in onDestroy, using the one static filter that matches
 * only that action.
 */
package nz.co.zenteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class FinishFilterActivity extends AppCompatActivity {
    private FinishReceiver finishReceiver = new FinishReceiver();
    public static final IntentFilter finishFilter = createFinishFilter();

    public class FinishReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already admits only this action, so this check repeats it; any other
            // action is ignored.
            if(intent.getAction().equals("nz.co.zenteto.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"))
                finish();
        }
    }

    private static IntentFilter createFinishFilter() {
        final IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("nz.co.zenteto.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
        return finishFilter;
    }

    protected void registerFinishReceiver() {
        registerReceiver(finishReceiver, finishFilter);
    }

    protected void unregisterFinishReceiver() {
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the activity, and true is returned for every item, so no menu
        // selection is passed on as unhandled.
        super.onOptionsItemSelected(item);
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
