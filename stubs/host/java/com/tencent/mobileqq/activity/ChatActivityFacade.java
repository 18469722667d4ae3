// Stand-in for QQ's picture sending, which the module calls: it records what is sent, so that the
// start and the tests can read it.
package com.tencent.mobileqq.activity;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatActivityFacade {
    public static final List<SentPicture> SENT = new CopyOnWriteArrayList<>();

    public static class SentPicture {
        public final String selfUin;
        public final int peerUin;
        public final int uinType;
        public final String path;

        SentPicture(String selfUin, int peerUin, int uinType, String path) {
            this.selfUin = selfUin;
            this.peerUin = peerUin;
            this.uinType = uinType;
            this.path = path;
        }
    }

    public static void sendPicture(Context context, String selfUin, int peerUin, int uinType, String path) {
        SENT.add(new SentPicture(selfUin, peerUin, uinType, path));
    }
}
