// Stand-in for the Xposed framework API, which no registry serves here: only the members that the
// module calls, so that it builds and runs outside a device.
package de.robv.android.xposed;

/** A callback that runs after a hooked method. */
public abstract class XC_MethodHook {

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Unlike Xposed's, it carries no method or result.
     */
    public static class MethodHookParam {
        /** The object whose hooked method ran, null for a static method. */
        public Object thisObject;
        public Object[] args;
    }
}
