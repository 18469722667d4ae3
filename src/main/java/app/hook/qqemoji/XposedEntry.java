package app.hook.qqemoji;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class XposedEntry implements IXposedHookLoadPackage {

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
        // Hooks are installed only in the target package's main process. Other packages, and that
        // package's secondary processes, are skipped.
        if (!lpparam.packageName.equals("com.tencent.mobileqq") || !lpparam.processName.equals("com.tencent.mobileqq")) {
            return;
        }
        new EmojiHookModule().handleLoadPackage(lpparam);
    }
}
