package nz.co.zenteto.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import e.h.a.l_2;
import e.h.a.n_2;
import e.h.a.q.c_2;

import nz.co.zenteto.dao.DealListCache;
import nz.co.zenteto.data_and_sync.entity.DataEntity;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.ui.NoticeFactory;

/**
 * Routes the actions from createIntentFilter to the listeners given at construction. A null
 * suggestion, action or event listener only skips its own branch.
 */
public class ActivityBroadcastHandler {

    private final Activity activity;
    private BroadcastReceiver receiver;
    // Forwards notice events to the activity's event listener
    public c_2 listener = new c_2() {
        // Only b and c are forwarded; a, d, e and f do nothing.
        @Override
        public void a(l_2 notice) {
        }

        @Override
        public void b(l_2 notice) {
            if (eventListener != null) {
                eventListener.onItemRemoved(notice);
            }
        }

        @Override
        public void c(l_2 notice) {
            if (eventListener != null) {
                eventListener.onItemAdded(notice);
            }
        }

        @Override
        public void d(l_2 notice) {
        }

        @Override
        public void e(l_2 notice) {
        }

        @Override
        public void f(l_2 notice) {
        }
    };

    private EventListener eventListener;
    private ActionListener actionListener;
    private SuggestionListener suggestionListener;

    public interface EventListener {
        void onItemAdded(l_2 item);
        void onItemRemoved(l_2 item);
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

    /**
     * DEAL_DELETE_ACTION is not added, so this receiver never sees it.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.SUGGESTION_ACTION);
        intentFilter.addAction(BroadcastActions.DEAL_ACTION);
        intentFilter.addAction(BroadcastActions.MESSAGE_ACTION);
        intentFilter.addAction(BroadcastActions.RECOMMENDATION_ACTION);

        return intentFilter;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        // Built once and cached, so every call returns the same instance that register()
        // registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BroadcastActions.SUGGESTION_ACTION.equals(action)) {
                        if (suggestionListener != null) {
                            // This is null when the extra is absent, and the listener receives it
                            // as is.
                            Suggestion s = intent.getParcelableExtra("suggestion");
                            suggestionListener.onSuggestion(s);
                        }
                    }
                    // The checks are separate ifs, but an intent carries one action, so at most
                    // one branch runs.
                    if (BroadcastActions.DEAL_ACTION.equals(action)
                        || BroadcastActions.RECOMMENDATION_ACTION.equals(action)) {
                        if (actionListener != null) {
                            actionListener.onAction(action);
                        }
                    }
                    // Turns each cached entity's message into a notice wired to listener. The
                    // cache is cleared only after the loop, so the same messages are not shown
                    // again on the next broadcast.
                    if (BroadcastActions.MESSAGE_ACTION.equals(action)) {
                        List<DataEntity> dataEntities = DealListCache.getAll();
                        for (DataEntity d : dataEntities) {
                            l_2 notice = NoticeFactory.createNotice(activity, d.getMessage());
                            notice.I(listener);
                            n_2.c(notice);
                        }
                        DealListCache.clear();
                    }
                }
            };
        }
        return receiver;
    }

    /**
     * createIntentFilter builds a fresh filter on each call.
     */
    public void register() {
        d.n.a.a.b(activity).c(getBroadcastReceiver(), createIntentFilter());
    }


}
