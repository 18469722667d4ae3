/*
 * Subclasses put their work in doWork, and run logs anything thrown there instead of letting it
 * escape.
 */
package app.hook.qqemoji;

import de.robv.android.xposed.XposedBridge;

/**
 * A Runnable whose failures are logged instead of crashing the host app's thread.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            doWork();
        } catch (Throwable throwable) {
            XposedBridge.log(throwable);
        }
    }

    protected abstract void doWork() throws Exception;
}
