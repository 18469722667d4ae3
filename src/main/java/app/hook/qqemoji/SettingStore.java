package app.hook.qqemoji;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import x.hook.qqemoji.model.SettingModel;

/**
 * Singleton holding settings stored as JSON in a file at the root of external storage, so reads
 * and writes depend on storage access.
 */
public class SettingStore {
    private static volatile SettingStore instance = null;
    private static final File settingFile = new File(Environment.getExternalStorageDirectory(), "qq.emoji.setting");
    private SettingModel setting;
    private Gson gson = new Gson();

    /**
     * The first getInstance reads the file. A missing or unreadable file leaves a default
     * SettingModel in memory.
     */
    private SettingStore() {
        load();
    }

    public static String readFile(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        String content = new String(buffer, "UTF-8");
        is.close();
        return content;
    }

    public static SettingStore getInstance() {
        if (instance == null) {
            synchronized (SettingStore.class) {
                if (instance == null) {
                    instance = new SettingStore();
                }
            }
        }
        return instance;
    }

    public static void writeFile(File file, String content) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching
            // readFile.
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * The in-memory setting is replaced only after the file write succeeds. On failure the
     * previous setting stays and false is returned.
     */
    public boolean save(SettingModel setting) {
        boolean result = true;
        try {
            String json = gson.toJson(setting);
            writeFile(settingFile, json);
            this.setting = setting;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public SettingModel getSetting() {
        return this.setting;
    }

    /**
     * On a read or parse error, any previously loaded setting is kept. Defaults are created only
     * if none exists. An empty file, which parses to null, counts as a parse error.
     */
    public SettingModel load() {
        try {
            String json = readFile(settingFile);
            SettingModel loaded = gson.fromJson(json, SettingModel.class);
            if (loaded == null)
                throw new IOException("Empty setting file");
            setting = loaded;
        } catch (Exception e) {
            e.printStackTrace();
            if (setting == null)
                setting = new SettingModel();
        }
        return setting;
    }

}
