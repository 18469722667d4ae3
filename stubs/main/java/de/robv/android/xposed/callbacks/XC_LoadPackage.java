// Stand-in for the Xposed framework API, which no registry serves here: only the members that the
// module calls, so that it builds and runs outside a device.
package de.robv.android.xposed.callbacks;

/**
 * Unlike Xposed's, LoadPackageParam has no appInfo or isFirstApplication.
 */
public class XC_LoadPackage {

    /** What the framework tells a module of the package that is being loaded. */
    public static class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
