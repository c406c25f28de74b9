/*
 * Tests HttpHelper's handling of an expired token against a local ApiServer. A response with
 * errCode 3 makes it fetch a new token from /app/token and send the request once more with that
 * token. Each test starts the server with a token response and stops it afterwards, and the
 * handler collects the data of each successful entry into a shared list.
 */
package com.landatro.tiantanmrb.common.http;

import static org.junit.Assert.assertEquals;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private ApiServer server;
    private final List<String> entries = new ArrayList<>();
    private final JsonTokenResponseHandler handler = new JsonTokenResponseHandler() {
        @Override
        public void onEntry(BaseEntry entry) {
            entries.add(entry.getData());
        }
    };

    @Before
    public void setUp() {
        server = TestApp.startServer();
        server.putData("/app/token", "{\"token\":\"T2\",\"expiresIn\":7200}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestSentAgainWithIt() {
        // Two queued answers for login: an expired-token error first, then a success carrying
        // data.
        server.put("/app/user/login", "[{\"errCode\":3,\"errMsg\":\"token expired\"},{\"errCode\":0,\"data\":{\"userId\":\"u1\"}}]");

        // The "##1.3.2##" part of the path carries the API version, which the server records apart
        // from the path and query.
        HttpHelper.postEntity(MainApplication.getAppContext(), ApiUrls.buildGetUrl("/app/user/login##1.3.2##", new String[]{"id"}, new String[]{"7"}),
                new StringEntity("{\"mobile\":\"13800000000\"}", "UTF-8"), ContentType.APPLICATION_JSON.getMimeType(), handler);
        TestApp.waitFor(() -> !entries.isEmpty());

        assertEquals("{\"userId\":\"u1\"}", entries.get(0));
        List<ApiServer.Request> sent = server.getRequests("/app/user/login");
        assertEquals(2, sent.size());
        // The first attempt goes out with an empty token. The retry carries the renewed token and
        // keeps the original query, version and body.
        assertEquals("", sent.get(0).getParam("token"));
        assertEquals("T2", sent.get(1).getParam("token"));
        assertEquals("7", sent.get(1).getParam("id"));
        assertEquals("1.3.2", sent.get(1).getApiVersion());
        assertEquals("{\"mobile\":\"13800000000\"}", sent.get(1).getBody());
        assertEquals("T2", CacheUtils.getToken());
    }

    @Test
    public void tokenIsRenewedOnlyOnceAndOtherErrorsShowTheirToast() {
        // Every response here is an expired-token error, so the retry fails as well.
        server.putError("/app/clinic_visit/list", 3, "token expired");
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/list##1.2.2##", new String[0], new String[0]), handler);
        TestApp.waitFor(() -> "请求数据失败，请重试(3)".equals(ShadowToast.getTextOfLatestToast()));
        // Two requests but only one token fetch: the second errCode 3 becomes a toast showing the
        // code instead of another renewal.
        assertEquals(2, server.getRequests("/app/clinic_visit/list").size());
        assertEquals(1, server.getRequests("/app/token").size());

        // Error 10 on login has its own toast text, and the fresh handler means nothing is added
        // to entries.
        server.putError("/app/user/login", 10, "");
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/user/login##1.3.2##", new String[0], new String[0]), new JsonTokenResponseHandler());
        TestApp.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, entries.size());
    }
}
