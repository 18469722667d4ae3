/*
 * Robolectric tests for DroiClient.postDeviceInfo check that the device id reaches the server,
 * that a repeat post is reported as already known, and that a refused phone-state permission
 * reaches onError. The post helper turns the asynchronous callback into a return value by waiting
 * until one of the callbacks has fired.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.Starts;
import standin.WebStandIn;
import x.hook.qqemoji.model.DroiModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroiClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The Robolectric shadow of the telephony service lets each test set the device id and the
     * permission outcome.
     */
    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Posts the device and returns what the callback got: a DroiModel or an Exception. */
    private Object post() throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        DroiClient.getInstance().postDeviceInfo(app, "2.0", new DroiClient.DroiCallback() {
            @Override
            public void onSuccess(DroiModel model) {
                answer.set(model);
            }

            @Override
            public void onError(Exception e) {
                answer.set(e);
            }
        });
        // This waits up to InQQ's limit for whichever callback fires first.
        InQQ.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void postsDeviceAndHandsBackTheAnswer() throws Throwable {
        WebStandIn web = WebStandIn.start();
        try {
            phone().setDeviceId("861234567890123");
            // On the first post the server has not yet seen this id, so hasImei is false.
            DroiModel first = (DroiModel) post();
            assertEquals(0, first.Code);
            assertFalse(first.Result.hasImei);
            assertFalse(first.Result.isForbid);
            assertTrue(web.imeis.contains("861234567890123"));
            // A second post with the same id is reported as already known.
            assertTrue(((DroiModel) post()).Result.hasImei);
        } finally {
            web.stop();
        }
    }

    @Test
    public void refusedPhoneStateGoesToOnError() throws Throwable {
        // No server is started here, because reading the id fails with SecurityException before
        // any request is made.
        phone().setReadPhoneStatePermission(false);
        assertTrue(post() instanceof SecurityException);
    }
}
