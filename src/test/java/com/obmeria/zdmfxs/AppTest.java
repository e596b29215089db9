package com.obmeria.zdmfxs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import bookserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.service.DownloadService;
import com.obmeria.zdmfxs.utils.DownloadQueue;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh book-server stand-in on a loopback port for each test, the
 * app's server settings pointed at it, and the app's singletons cleared (Robolectric keeps static
 * state between tests but makes a new Application for each). As the system would, it creates
 * DownloadService when a screen binds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BookServer server;
    private ServiceController<DownloadService> downloadService;

    @Before
    public void startServer() throws Exception {
        for (String name : new String[]{"network.RetrofitClient", "db.BookDbManager"}) {
            clear(Class.forName("com.obmeria.zdmfxs." + name), null, "instance");
        }
        clear(ApiRequests.class, null, "categoryNames");
        clear(ApiRequests.class, null, "loadingCategories");
        clear(ApiRequests.class, null, "waitingForCategories");
        clear(DownloadQueue.class, DownloadQueue.getInstance(), "tasks");
        server = BookServer.start(0);
        pointSettingsAt(server.getUrl());
        downloadService = Robolectric.buildService(DownloadService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                downloadService.get().onBind(null));
    }

    @After
    public void stopServer() {
        downloadService.destroy();
        server.stop();
    }

    protected static void pointSettingsAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", url).putString("hot_words_url", url).commit();
    }

    /** Clears a field of the app's that outlives a test: closes, empties or nulls it. */
    private static void clear(Class<?> owner, Object target, String fieldName) throws Exception {
        Field field = owner.getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = field.get(target);
        if (value instanceof AutoCloseable) {
            ((AutoCloseable) value).close();
        }
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (field.getType() == boolean.class) {
            field.setBoolean(target, false);
        } else {
            field.set(target, null);
        }
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    /** Opens the screen the activity started last, as the system would: with a copy of its intent. */
    protected static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(target, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
