/*
 * Routes in-process broadcasts to an activity. register puts one lazily built receiver on
 * LocalBroadcastManager for the four actions in createIntentFilter. A suggestion broadcast hands
 * its parcelled Suggestion to the SuggestionListener, and deal and recommendation broadcasts reach
 * the ActionListener by action name. A message broadcast turns each entity DealListCache.getAll
 * returns into a notice, then clears the cache. Every notice carries the shared listener field,
 * which passes shown and dismissed events to the EventListener, so the caller can track which
 * notices are on screen.
 */
package nz.co.zenteto.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import nz.co.zenteto.dao.DealListCache;
import nz.co.zenteto.data_and_sync.entity.DataEntity;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.ui.NoticeFactory;

public class ActivityBroadcastHandler {

    private final Activity activity;
    private BroadcastReceiver receiver;
    // Forwards notice events to the activity's event listener
    public com.nispok.snackbar.listeners.EventListener listener = new com.nispok.snackbar.listeners.EventListener() {
        // Only onDismissed and onShown are forwarded; the other callbacks do nothing.
        @Override
        public void onShow(Snackbar notice) {
        }

        @Override
        public void onDismissed(Snackbar notice) {
            // Dismissal is reported as removal; with no EventListener given, the event is dropped.
            if (eventListener != null) {
                eventListener.onItemRemoved(notice);
            }
        }

        @Override
        public void onShown(Snackbar notice) {
            // An item counts as added only once the notice is actually shown, not when showing is
            // requested.
            if (eventListener != null) {
                eventListener.onItemAdded(notice);
            }
        }

        @Override
        public void onDismiss(Snackbar notice) {
        }

        @Override
        public void onDismissByReplace(Snackbar notice) {
        }

        @Override
        public void onShowByReplace(Snackbar notice) {
        }
    };

    /**
     * Any of these may be null, so every dispatch checks before calling.
     */
    private EventListener eventListener;
    private ActionListener actionListener;
    private SuggestionListener suggestionListener;

    public interface EventListener {
        void onItemAdded(Snackbar item);
        void onItemRemoved(Snackbar item);
    }

    public interface ActionListener {
        void onAction(String action);
    }

    public interface SuggestionListener {
        void onSuggestion(Suggestion suggestion);
    }

    public ActivityBroadcastHandler(Activity activity, EventListener eventListener, ActionListener actionListener, SuggestionListener suggestionListener) {
        this.activity = activity;
        this.eventListener = eventListener;
        this.actionListener = actionListener;
        this.suggestionListener = suggestionListener;
    }

    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.SUGGESTION_ACTION);
        intentFilter.addAction(BroadcastActions.DEAL_ACTION);
        intentFilter.addAction(BroadcastActions.MESSAGE_ACTION);
        intentFilter.addAction(BroadcastActions.RECOMMENDATION_ACTION);

        return intentFilter;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        // Built once and cached, so register and any later unregister work on the same receiver
        // object.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // These are separate ifs rather than else-if, but the action strings differ,
                    // so at most one branch runs per broadcast.
                    if (BroadcastActions.SUGGESTION_ACTION.equals(action)) {
                        if (suggestionListener != null) {
                            // getParcelableExtra returns null when the intent has no "suggestion"
                            // extra, so the listener may receive null.
                            Suggestion s = intent.getParcelableExtra("suggestion");
                            suggestionListener.onSuggestion(s);
                        }
                    }
                    // Deal and recommendation share one callback, and the listener tells them
                    // apart by the action string it receives.
                    if (BroadcastActions.DEAL_ACTION.equals(action)
                        || BroadcastActions.RECOMMENDATION_ACTION.equals(action)) {
                        if (actionListener != null) {
                            actionListener.onAction(action);
                        }
                    }
                    if (BroadcastActions.MESSAGE_ACTION.equals(action)) {
                        // Each cached entity becomes its own notice wired to the listener field;
                        // an empty cache shows nothing.
                        List<DataEntity> dataEntities = DealListCache.getAll();
                        for (DataEntity d : dataEntities) {
                            Snackbar notice = NoticeFactory.createNotice(activity, d.getText());
                            notice.eventListener(listener);
                            SnackbarManager.show(notice);
                        }
                        // Because the cache is cleared after the loop, the next message broadcast
                        // shows only entities cached after this one.
                        DealListCache.clear();
                    }
                }
            };
        }
        return receiver;
    }

    public void register() {
        // Only intents sent through LocalBroadcastManager in this process reach the receiver, as
        // BroadcastActions.broadcastLocally sends them.
        LocalBroadcastManager.getInstance(activity).registerReceiver(getBroadcastReceiver(), createIntentFilter());
    }


}
