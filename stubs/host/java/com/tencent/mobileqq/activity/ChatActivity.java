// Stand-in for QQ, the host app that loads the module: a chat screen with its session, and the
// emoticon button whose method the module hooks. Nothing of QQ's own is rebuilt.
package com.tencent.mobileqq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XposedBridge;

public class ChatActivity extends Activity {
    public String selfUin;
    public int peerUin;
    public int uinType;
    public Button emoticonButton;
    public TextView emoticonPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfUin = getIntent().getStringExtra("selfUin");
        peerUin = getIntent().getIntExtra("peerUin", 0);
        uinType = getIntent().getIntExtra("uinType", 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("聊天 " + peerUin);
        emoticonPanel = new TextView(this);
        emoticonPanel.setText("表情面板");
        emoticonPanel.setVisibility(View.GONE);
        emoticonButton = new Button(this);
        emoticonButton.setText("表情");
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmoticonPanel();
            }
        });
        layout.addView(title);
        layout.addView(emoticonPanel);
        layout.addView(emoticonButton);
        setContentView(layout);
    }

    /** The method that the module hooks; the stand-in framework runs the hooks when it has run. */
    public void showEmoticonPanel() {
        emoticonPanel.setVisibility(View.VISIBLE);
        XposedBridge.runHooks(ChatActivity.class, "showEmoticonPanel", this);
    }
}
