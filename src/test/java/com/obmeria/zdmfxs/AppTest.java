package com.obmeria.zdmfxs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bookserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh book-server stand-in on a loopback port for each test, the
 * app's server settings pointed at it, and the app's singletons cleared (Robolectric keeps static
 * state between tests but makes a new Application for each).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BookServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : new String[]{"network.RetrofitClient", "db.BookDbManager", "utils.DownloadQueue",
                "utils.ReadConfig"}) {
            clearStatic("com.obmeria.zdmfxs." + name, "instance");
        }
        clearStatic("com.obmeria.zdmfxs.network.ApiRequests", "categoryNames");
        clearStatic("com.obmeria.zdmfxs.network.ApiRequests", "loadingCategories");
        clearStatic("com.obmeria.zdmfxs.network.ApiRequests", "waitingForCategories");
        server = BookServer.start(0);
        pointSettingsAt(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pointSettingsAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", url).putString("hot_words_url", url).commit();
    }

    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field;
        try {
            field = Class.forName(className).getDeclaredField(fieldName);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return;
        }
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof AutoCloseable) {
            ((AutoCloseable) value).close();
        }
        if (value instanceof List) {
            ((List<?>) value).clear();
        } else if (field.getType() == boolean.class) {
            field.setBoolean(null, false);
        } else if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
            field.set(null, null);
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

    /** Opens the screen the activity started last, as the system would. */
    protected static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(target, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
