package nz.co.zenteto.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;

import nz.co.zenteto.database.PoiDatabaseHelper;
import nz.co.zenteto.database.UserDataHelper;
import nz.co.zenteto.util.PendingItems;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Does the host system's part for the app under Robolectric, and no more: starts activities as
 * the launcher and the activity manager would, runs the work queued for JobIntentServices, answers
 * permission requests as the person would, and runs the main looper so that broadcasts and
 * callbacks arrive.
 */
public class AppHost {

    /** Keeps the work that JobIntentService queues, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> QUEUED = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            QUEUED.add(new Object[] {job.getService().getClassName(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    /** Each test runs in a new process: registered in META-INF/services, run before the Application is created. */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            forgetProcessState();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private final List<String> screens = new ArrayList<>();

    public AppHost() {
        RecordingJobScheduler.QUEUED.clear();
        createProviders();
    }

    /**
     * A new process starts without an earlier test's process-wide instances: the database helpers'
     * (which point at that test's files), AndroidViewModelFactory's (which holds that test's
     * Application, and so its location service), LocalBroadcastManager's (with that test's
     * receivers), the pending server messages, androidx.startup's, and ProcessLifecycleOwner's
     * state, observers and lifecycle callbacks (which belong to that test's Application).
     */
    public static void forgetProcessState() {
        forget(UserDataHelper.class, "instance", null);
        forget(PoiDatabaseHelper.class, "instance", null);
        forget(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        forget(LocalBroadcastManager.class, "mInstance", null);
        forget(PendingItems.class, "instance", null);
        forget(AppInitializer.class, "sInstance", null);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        forget(owner, "startedCounter", 0);
        forget(owner, "resumedCounter", 0);
        forget(owner, "pauseSent", true);
        forget(owner, "stopSent", true);
        forget(owner, "handler", null);
        forget(owner, "registry", new LifecycleRegistry(owner));
        try {
            Field initialized = LifecycleDispatcher.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the field of the object (or of the class, for a static field) to its new-process value. */
    private static void forget(Object owner, String field, Object value) {
        try {
            Class<?> cls = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    private void createProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity as the launcher does. */
    public <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Bundle());
    }

    /** Starts the activity as the launcher does, with extras that another app may add. */
    public <T extends Activity> T launch(Class<T> activity, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, activity.getName()).putExtras(extras);
        current = Robolectric.buildActivity(activity, intent).setup();
        return activity.cast(current.get());
    }

    public Activity current() {
        return current == null ? null : current.get();
    }

    /** The person leaves the app: its screen stops, and time runs on past ProcessLifecycleOwner's delay. */
    public void leaveApp() {
        current.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        step();
    }

    /** The person comes back to the screen they left. */
    public void returnToApp() {
        current.restart().resume();
        step();
    }

    /** Runs the system until the condition holds, or fails after the timeout. */
    public void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; showing " + describe());
            }
            step();
        }
    }

    /** One round of the system's work: the main looper, queued jobs, and started activities. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!RecordingJobScheduler.QUEUED.isEmpty()) {
            Object[] work = RecordingJobScheduler.QUEUED.remove(0);
            runJobWork((String) work[0], (Intent) work[1]);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            startActivity(next);
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = current;
            current = Robolectric.buildActivity(cls, intent).setup();
            if (previous != null) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs one piece of JobIntentService work off the main thread, as the job service would. */
    private void runJobWork(String serviceClass, Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(serviceClass).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls).create().get();
            Method onHandleWork = findMethod(cls, "onHandleWork");
            onHandleWork.setAccessible(true);
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(service, intent);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            service.onDestroy();
            if (failure[0] != null) {
                throw new AssertionError("Job " + serviceClass + " failed", failure[0]);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Method findMethod(Class<?> cls, String name) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Answers the last permission request of the current activity as a person who allows it. */
    public void allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        step();
    }

    public void click(int viewId) {
        View view = current().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("No view " + viewId + " on " + describe());
        }
        view.performClick();
        step();
    }

    /** The screen's name and the texts a person sees on it (and on a dialog in front of it). */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "(nothing)";
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen when it has changed since the last print; returns its description. */
    public String print(String step) {
        String screen = describe();
        if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(screen)) {
            screens.add(screen);
            System.out.println("[" + step + "] " + screen);
        }
        return screen;
    }
}
