package com.landatro.tiantanmrb.rcloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;

import io.rong.imlib.RongIMClient;

/** The consult screens' ground: TestApp's server, user u1 logged in, the IM disconnected with token "im-u1" to fetch. */
class ConsultTestSupport {

    static ApiServer startServer() {
        ApiServer server = TestApp.startServer();
        server.putData("/consult/meltingcloud/gettoken", "{\"token\":\"im-u1\"}");
        server.putData("/consult/physician/selectapphistorymsgs", "[]"); // no older history on the consult server
        User user = new User();
        user.setUserId("u1");
        MainApplication.saveUser(user);
        RongIMClient.getInstance().logout();
        return server;
    }

    static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /** The first view of the type (with the text, when one is given) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
