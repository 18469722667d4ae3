// Stand-in for the Xposed framework API, which no registry serves here: only the members that the
// module calls, so that it builds and runs outside a device.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/** Implemented by the class that assets/xposed_init names; called once for each loaded package. */
public interface IXposedHookLoadPackage {
    /**
     * Unlike Xposed's, this interface extends no IXposedMod.
     */
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
