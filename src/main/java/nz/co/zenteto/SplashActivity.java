/*
 * Runs the launch sequence and then hands off to the first real screen. onCreate lays out the
 * screen and starts a session; below API 23 it first checks for an enabled location provider, then
 * registers the app with a Firebase instance-id token, or a null one if fetching fails. A
 * successful registration, or an existing sign-in, starts the database updater, whose completion
 * broadcast is heard between onResume and onStop. On success navigateNext opens the disclaimer,
 * the walkthrough, a notification's target or the subclass's start class and finishes; failures
 * show dialogs kept in activeDialog so they come back after a stop and restart.
 */
package nz.co.zenteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.List;

import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.disclaimer.DisclaimerActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.walkthrough.WalkthroughActivity;
import nz.co.zenteto.app_registration.RegisterUserTask;
import nz.co.zenteto.app_registration.UserSession;
import nz.co.zenteto.data_and_sync.database.update.DatabaseUpdater;
import nz.co.zenteto.data_and_sync.database.update.UpdateResult;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.ConnectivityHelper;
import nz.co.zenteto.util.DeviceInfo;
import nz.co.zenteto.util.SessionManager;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

/**
 * Subclasses give the layout and the class opened when neither the disclaimer, the walkthrough nor
 * a notification target applies.
 */
public abstract class SplashActivity extends AppCompatActivity {


    /** The screens that the app's own notifications name in from_notification_start_class. */
    private static final List<String> NOTIFICATION_START_CLASSES = Arrays.asList(BottomNavigationActivity.class.getName(),
            DealActivity.class.getName(), ProfileActivity.class.getName());

    /**
     * Holds the last dialog shown; registerApp clears it, onStop dismisses it, and onRestart shows
     * it again while it is still set.
     */
    protected AlertDialog activeDialog;
    protected TextView statusText;

    protected abstract Context getActivityContext();
    protected abstract int getLayoutResId();
    protected abstract Class getStartClass();

    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success moves on to navigateNext; failure shows the error dialog with the error text
            // appended, whose Try again starts over at registerApp.
            UpdateResult result = intent.getParcelableExtra("data");
            if (result.isSuccess()) {
                navigateNext();
            } else {
                showErrorDialog("Database upgrade failed", "The database could not be upgraded to the latest version. Please contact us if this continues to happen.\n\nTechnical Information: " + result.error.toString());
            }
        }
    };

    protected Callback registrationCallback = new Callback() {
        @Override
        public <E> void onResult(Result<E> result) {
            // A signed-in user reaches the database update even when this attempt failed, matching
            // registerApp letting signed-in users proceed without a connection.
            if (result.isSuccess() || AppSettings.isSignedIn(SplashActivity.this)) {
                startDatabaseUpdate();
            } else {
                // The loading view is hidden before the dialog; the dialog's Try again calls
                // registerApp, which shows it again.
                findViewById(ResourceIds.wrapperLoading).setVisibility(View.GONE);
                showErrorDialog("App registration failed", getResources().getString(StringResources.registration_error));
            }
        }
    };

    private void checkLocationProviders() {
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers, so either GPS or network location
        // being on is enough; otherwise the dialog asks, and its Continue still proceeds to
        // registration.
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)) {
            registerApp();
        } else {
            showLocationSettingsDialog();
        }
    }

    private void startDatabaseUpdate() {
        statusText.setText(getString(StringResources.performing_db_update));

        // Skips starting a second update while one is running, such as when registration completes
        // again after Try again.
        if (!DatabaseUpdater.isUpdateInProgress(this)) {
            DatabaseUpdater.startUpdate(this, new Intent(this, DatabaseUpdater.class));
        }
    }

    private void startSplashFlow() {
        // Paired with endSession in navigateNext, which is only reached after a successful
        // database update.
        SessionManager.startSession();

        // Below API 23 the enabled location providers are checked first; from 23 on registration
        // starts at once.
        if (Build.VERSION.SDK_INT < 23) {
            checkLocationProviders();
        } else {
            registerApp();
        }
    }

    private void navigateNext() {
        Intent intent = this.getIntent();
        SessionManager.endSession();

        // Either screen still due enters this branch, and the terms are tested first, so outdated
        // terms show the disclaimer even when the walkthrough is also due; with terms current, a
        // seen walkthrough version of 1 against 2 gives 1 < 2 and opens the walkthrough.
        if (!AppSettings.isTermsVersionCurrent(this) || AppSettings.getWalkthroughVersionSeen(this) < AppSettings.getWalkthroughVersion(this)) {
            Intent i;
            if (!AppSettings.isTermsVersionCurrent(this)) {
                getActivityContext();
                i = new Intent(this, DisclaimerActivity.class);
                startActivity(i);
            } else if (AppSettings.getWalkthroughVersionSeen(this) < AppSettings.getWalkthroughVersion(this)) {
                getActivityContext();
                i = new Intent(this, WalkthroughActivity.class);
                startActivity(i);
            }
        } else {
            // A notification launch names its target screen in this extra, and every extra is
            // copied onto the new intent; a name outside the allowed list falls back to the start
            // class.
            if (intent.hasExtra("from_notification_start_class")) {
                try {
                    getActivityContext();
                    Class c = notificationStartClass(intent);
                    Intent initialIntent = new Intent(this, c);
                    initialIntent.putExtras(intent.getExtras());
                    startActivity(initialIntent);
                } catch (ClassNotFoundException e) {
                    getActivityContext();
                    startActivity(new Intent(this, getStartClass()));
                }
            } else {
                getActivityContext();
                startActivity(new Intent(this, getStartClass()));
            }
        }

        // Every branch ends here, so the splash screen closes once it has started the next screen.
        finish();
    }

    /** The screen a notification names; any other class name counts as not found. */
    private static Class notificationStartClass(Intent intent) throws ClassNotFoundException {
        String name = intent.getStringExtra("from_notification_start_class");
        // Class.forName is only reached for the three listed screens; any other name, including
        // null when the extra is absent, throws instead.
        if (!NOTIFICATION_START_CLASSES.contains(name)) throw new ClassNotFoundException(name);
        return Class.forName(name);
    }

    // Attemp to register app
    protected void registerApp() {
        // The dialog this answers is no longer waited on, so onRestart doesn't show it again.
        activeDialog = null;
        // The loading view replaces the error panel for this attempt; the no-connection branch
        // below swaps them back.
        findViewById(ResourceIds.wrapperLoading).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.lwrapperRegisterError).setVisibility(View.GONE);

        // Signed-in users go ahead without a connection; anyone else needs one, and without it the
        // error panel with its try-again button is shown instead.
        if (AppSettings.isSignedIn(this) || ConnectivityHelper.isConnected(this)) {
            // One task serves both listeners, run with the token on success or with a null token
            // on failure; its result arrives in registrationCallback. Passing this activity ties
            // each listener to it, so they are removed once it stops.
            final RegisterUserTask task = new RegisterUserTask(this, registrationCallback);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    task.execute(new UserSession[]{new UserSession(SplashActivity.this, token)});
                }
            });

            FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    task.execute(new UserSession[]{new UserSession(SplashActivity.this, null)});
                }
            });
        } else {
            findViewById(ResourceIds.wrapperLoading).setVisibility(View.GONE);
            findViewById(ResourceIds.lwrapperRegisterError).setVisibility(View.VISIBLE);
        }
    }

    protected void showLocationSettingsDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so a button must be chosen; Settings leaves activeDialog set, so
        // onRestart shows this dialog again when the user comes back, while Continue goes to
        // registerApp, which clears it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(StringResources.location_settings_dialog_title));
        dialogBuilder.setMessage(getString(StringResources.location_settings_dialog_message));
        dialogBuilder.setPositiveButton(getString(StringResources.continu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerApp();
            }
        });
        dialogBuilder.setNeutralButton(getString(StringResources.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
            }
        });

        activeDialog = dialogBuilder.create();
        activeDialog.show();
    }

    protected void showErrorDialog(String title, final String message) {
        // Once the activity is finishing, a late failure shows no dialog.
        if (isFinishing()) return;

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                registerApp();
            }
        });
        dialogBuilder.setNeutralButton("Contact Us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_SENDTO with a bare mailto: URI offers only email apps; the body carries
                // the Android release and API level, device name, user agent, stored timestamp and
                // the error message.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Error");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "System:\nAndroid: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") " + DeviceInfo.getDeviceName()
                        + "\nVersion: " + AppSettings.getUserAgent(SplashActivity.this)
                        + "\nClient: " + AppSettings.getTimestamp(SplashActivity.this)
                        + "\n\nError Message: " + message);
                startActivity(emailIntent);
            }
        });
        dialogBuilder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        activeDialog = dialogBuilder.create();
        activeDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Being started as a launcher main intent while not the task root means other activities
        // already sit below it in the task; this instance only forwards a notification target, if
        // any, and closes without the splash flow.
        if(!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {
                if (intent.hasExtra("from_notification_start_class")) {
                    try {
                        getActivityContext();
                        Class c = notificationStartClass(intent);
                        Intent initialIntent = new Intent(this, c);
                        initialIntent.putExtras(intent.getExtras());
                        startActivity(initialIntent);
                    } catch (ClassNotFoundException e) {
                        // Unlike navigateNext, an unknown name here opens no screen at all; the
                        // activity still finishes below.
                        e.printStackTrace();
                    }
                }
                finish(); //Finish if not root
                return;
            }
        }

        // The layout must contain btnSplashTryAgain, tvUpdateMessage, wrapperLoading and
        // lwrapperRegisterError, which are found by id here and in registerApp.
        setContentView(getLayoutResId());

        findViewById(ResourceIds.btnSplashTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerApp();
            }
        });

        // Set before startSplashFlow, since startDatabaseUpdate writes to it.
        statusText = findViewById(ResourceIds.tvUpdateMessage);

        startSplashFlow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and removed in onStop, so a result broadcast while the
        // activity is stopped is not received.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DatabaseUpdater.UPDATE_COMPLETE_ACTION);
        registerReceiver(dbUpdateReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A dialog still waited on was dismissed by onStop or by a button that left the app.
        if (activeDialog != null && !activeDialog.isShowing()) activeDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            unregisterReceiver(dbUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
    }
}
