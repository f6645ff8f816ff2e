/*
 * A Robolectric lifecycle plugin that uses reflection to reach the static instance fields of
 * AppContextHolder and VolleySingleton, then cancels every request in each one's requestQueue.
 * read fetches a declared field, which is a static read when holder is null. cancelAll passes over
 * a holder or queue that is still null, so a first test with no singletons yet goes through
 * untouched.
 */
package com.app.nobrokerhood;

import com.android.volley.RequestQueue;
import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.utilities.VolleySingleton;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Before each test's application starts, the requests that an earlier test left open are cancelled: Volley
 * drops a cancelled request's answer, which would otherwise reach the next test's main looper while
 * Robolectric sets that test up (registered in META-INF/services).
 */
public class LeftoverRequestsPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            cancelAll(read(AppContextHolder.class, "instance", null), AppContextHolder.class);
            cancelAll(read(VolleySingleton.class, "instance", null), VolleySingleton.class);
        } catch (ReflectiveOperationException e) {
            // Wrapped as an unchecked exception because onSetupApplicationState declares no
            // checked ones; a renamed field makes the test setup fail here.
            throw new IllegalStateException(e);
        }
    }

    private static void cancelAll(Object holder, Class<?> type) throws ReflectiveOperationException {
        RequestQueue queue = holder == null ? null : (RequestQueue) read(type, "requestQueue", holder);
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    private static Object read(Class<?> type, String name, Object holder) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(holder);
    }
}
