/*
 * A process-wide singleton runs each text fetch on a cached thread pool and posts the single
 * result, or the failure, to the main looper. Because fetches run concurrently, answers can arrive
 * in any order, and callers tell them apart by the url returned as taskId.
 */
package app.hook.qqemoji;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches text off the main thread. Each callback gets exactly one answer, on the main thread:
 * onSuccess with the requested url as taskId, or onError.
 */
public class HttpFetcher {

    /**
     * Both methods are called on the main thread, and only one of them is called per fetch.
     */
    public interface TextCallback {
        void onError(Exception e);

        void onSuccess(String taskId, String result);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HttpFetcher instance = null;
    /**
     * The cached pool reuses idle threads and adds new ones when all are busy, so fetches never
     * queue behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpFetcher getInstance() {
        if (instance == null) {
            synchronized (HttpFetcher.class) {
                if (instance == null) {
                    instance = new HttpFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. Every failure, from a bad URL through to reading the body, goes to onError.
     */
    public void fetchText(final String url, final TextCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    // Every fetch sends the same fixed user-agent header.
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder result = new StringBuilder();
                    String line;
                    try {
                        // readLine drops line endings, so the lines are joined without separators;
                        // for example, "a\nb" becomes "ab".
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                    } finally {
                        in.close();
                    }
                    final String text = result.toString();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The url is passed back as taskId so a caller can drop an answer to a
                            // request it has since replaced.
                            callback.onSuccess(url, text);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
