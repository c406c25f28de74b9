package com.landatro.tiantanmrb.rcloud;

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
}
