package app.hook.qqemoji;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import x.hook.qqemoji.model.DroiModel;
import x.hook.qqemoji.model.DroidAboutModel;

/**
 * Requests run one at a time on a single background thread. Each callback is delivered exactly
 * once, onSuccess or onError, on the main thread, and may be null.
 */
public class DroiClient {

    public interface DroiCallback {
        void onSuccess(DroiModel model);

        void onError(Exception e);
    }

    public interface AboutCallback {
        void onSuccess(DroidAboutModel model);

        void onError(Exception e);
    }

    private static volatile DroiClient instance = null;
    /**
     * A single-thread executor runs requests in submission order and never concurrently. Its
     * thread is never shut down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Gson gson;

    private DroiClient() {
        this.gson = new Gson();
    }

    /**
     * Double-checked creation. The volatile field ensures other threads see a fully constructed
     * client.
     */
    public static DroiClient getInstance() {
        if (instance == null) {
            synchronized (DroiClient.class) {
                if (instance == null) {
                    instance = new DroiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Reading the device id needs the phone-state permission. Without it getDeviceId throws
     * SecurityException, which is caught and reported through onError.
     */
    public void postDeviceInfo(final Context context, final String ver, final DroiCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = tm.getDeviceId();
                    // A null or empty id is replaced by a fixed marker so the imei field is always
                    // present.
                    if (TextUtils.isEmpty(imei))
                        imei = "no_imei";
                    String urlStr = "https://api.droibaas.com/api/v2/query";
                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("X-Droi-AppID", "YOUR_DROI_APP_ID");
                    connection.setRequestProperty("X-Droi-Api-Key", "YOUR_DROI_API_KEY");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    // For HttpURLConnection, enabling output and opening the output stream turns
                    // the request into a POST.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    // The body is the JSON text of an object with imei and ver keys, for example
                    // {"imei":"no_imei","ver":"2.0"}.
                    PrintWriter out = new PrintWriter(connection.getOutputStream());
                    JSONObject jo = new JSONObject();
                    jo.put("imei", imei);
                    jo.put("ver", ver);
                    out.print(jo.toString());
                    out.flush();
                    out.close();

                    // Reading the response sends the request. An error status makes getInputStream
                    // throw IOException, which ends in onError.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    String result = "";
                    try {
                        // Lines are joined with no separator. This is harmless for JSON, where line
                        // breaks can only be whitespace.
                        while ((line = in.readLine()) != null) {
                            result += line;
                        }
                    } finally {
                        in.close();
                    }

                    // Gson returns null for an empty body, so onSuccess can receive a null model.
                    // Callers must check for it.
                    final DroiModel model =  gson.fromJson(result, DroiModel.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onSuccess(model);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a parse error, goes to onError on the main thread,
                    // and onSuccess is then not called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onError(e);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GET request that filters objects by ver. For ver "2.0" the query part reads
     * where={"ver":"2.0"}.
     */
    public void fetchAbout(final String ver, final AboutCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String urlStr = "https://api.droibaas.com/rest/objects/v2/About?where={\"ver\":\"" + ver + "\"}";
                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("X-Droi-AppID", "YOUR_DROI_APP_ID");
                    connection.setRequestProperty("X-Droi-Api-Key", "YOUR_DROI_API_KEY");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    String result = "";
                    try {
                        while ((line = in.readLine()) != null) {
                            result += line;
                        }
                    } finally {
                        in.close();
                    }

                    final DroidAboutModel model =  gson.fromJson(result, DroidAboutModel.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onSuccess(model);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onError(e);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }
}
