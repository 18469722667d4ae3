// Stand-in for the Xposed framework API, which no registry serves here: only the members that the
// module calls, so that it builds and runs outside a device. There is no bytecode hooking: a host
// method that may be hooked calls runHooks when it has run.
package de.robv.android.xposed;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    static final Map<String, List<XC_MethodHook>> hooks = new ConcurrentHashMap<>();

    public static void log(String text) {
        Log.i("Xposed", text);
    }

    public static void log(Throwable t) {
        Log.e("Xposed", Log.getStackTraceString(t));
    }

    static void hook(Class<?> clazz, String methodName, XC_MethodHook callback) {
        // Callbacks are keyed by class and method name alone, so overloads share them, and they
        // run in the order they were added. Xposed hooks one method and orders callbacks by
        // priority.
        hooks.computeIfAbsent(clazz.getName() + "#" + methodName, k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    /** Runs the hooks registered for the method; like the framework, it logs what a hook throws. */
    public static void runHooks(Class<?> clazz, String methodName, Object thisObject, Object... args) {
        List<XC_MethodHook> callbacks = hooks.get(clazz.getName() + "#" + methodName);
        if (callbacks == null) {
            return;
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;
        for (XC_MethodHook callback : callbacks) {
            try {
                callback.afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
            }
        }
    }
}
