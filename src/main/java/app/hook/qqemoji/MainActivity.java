package app.hook.qqemoji;

import android.os.Bundle;
import android.widget.TextView;

import x.hook.qqemoji.model.DroidAboutModel;

public class MainActivity extends android.support.v7.app.c {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ((TextView)findViewById(R.id.title)).setText("使用帮助（V2.0)");

        // The callback runs on the main thread, because DroiClient posts results through a
        // main-looper Handler, so views can be updated directly.
        DroiClient.getInstance().fetchAbout("2.0", new DroiClient.AboutCallback() {
            @Override
            public void onSuccess(DroidAboutModel model) {
                // A nonzero Code, a null result or an empty result leaves the info text unchanged.
                // Only the first result entry is shown.
                if (model == null || model.Code != 0 || model.Result == null || model.Result.isEmpty()) return;
                DroidAboutModel.ResultBean about = model.Result.get(0);
                if (about == null) return;
                ((TextView)findViewById(R.id.info)).setText(about.msg);

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
