/*
 * A Robolectric test saves settings, loads them back, and checks that deleting or emptying the
 * settings file leaves load returning settings equal to those last loaded.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import x.hook.qqemoji.model.SettingModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingStoreTest {

    @Test
    public void savesToFileAndLoadsBackKeepingSettingWhenFileIsMissingOrEmpty() throws Exception {
        SettingModel setting = new SettingModel();
        setting.autoClose = false;
        setting.source = SettingModel.jiefu;
        // save reports success as true.
        assertTrue(SettingStore.getInstance().save(setting));

        SettingModel loaded = SettingStore.getInstance().load();
        assertFalse(loaded.autoClose);
        assertEquals(SettingModel.jiefu, loaded.source);

        // The file path is a private static field, reached through reflection so the test can
        // delete and recreate the file.
        Field file = SettingStore.class.getDeclaredField("settingFile");
        file.setAccessible(true);
        // With the file deleted, load still returns settings equal to those loaded before.
        assertTrue(((File) file.get(null)).delete());
        assertEquals(loaded, SettingStore.getInstance().load());
        // An empty file behaves the same as a missing one.
        assertTrue(((File) file.get(null)).createNewFile());
        assertEquals(loaded, SettingStore.getInstance().load());
    }
}
