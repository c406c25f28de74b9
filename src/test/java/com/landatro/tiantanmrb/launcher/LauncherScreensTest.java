/*
 * Drives the launcher screens—splash, login, registration, password reset, password and
 * fingerprint relogin, and the main screen's right drawer—against the ApiServer that startServer
 * brings up before each test and stopServer stops after it. Most flows end by starting another
 * activity: waitForStart polls the application's queue of started activities because server
 * replies come back off the main thread, and getNextStartedActivity removes the entry it returns,
 * so each check sees only later starts. Saved state goes through SharedPreferencesUtils and
 * CacheUtils. The fingerprint test registers the nested in-memory AndroidKeyStore provider for the
 * screen's key and removes it in a finally block.
 */
package com.landatro.tiantanmrb.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.launcher.ui.FingerprintLoginActivity;
import com.landatro.tiantanmrb.launcher.ui.LoginActivity;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.launcher.ui.PasswordLoginActivity;
import com.landatro.tiantanmrb.launcher.ui.RegistActivity;
import com.landatro.tiantanmrb.launcher.ui.ResetPasswordActivity;
import com.landatro.tiantanmrb.launcher.ui.WelcomActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.zhuxing.frame.utils.CaptchaManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The start screens' jobs, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreensTest {

    /**
     * A valid 11-digit mobile; the login test shows that "12345" is rejected.
     */
    private static final String MOBILE = "13800138000";

    /**
     * Robolectric's application, whose shadow records the activities started by every screen in
     * these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Token and configuration, the image ad with its skip button, then the login screen.
    @Test
    public void splashFetchesTokenAndConfigShowsAdThenOpensLogin() throws Exception {
        WelcomActivity splash = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // The user allows the storage that the splash asks for, and then the location that it asks
        // for before it moves on, each in the system's permission dialog.
        shadowOf(app).getNextStartedActivity();
        // Before each grant, the start queued for the permission request is taken off the queue,
        // so waitForStart later sees only the splash's own navigation; the storage request carries
        // code 8211.
        assertEquals(8211, TestApp.allow(splash).requestCode);
        // The location request follows only after storage is granted, so its arrival (code 100) is
        // polled.
        TestApp.waitFor(() -> shadowOf(splash).getLastRequestedPermission().requestCode == 100);
        shadowOf(app).getNextStartedActivity();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, TestApp.allow(splash).requestedPermissions[0]);
        // Only after both grants does the splash fetch what it needs and route on.
        Intent next = waitForStart();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The token from the server reply is saved under "TOKEN".
        assertEquals("a7c31e9f5b2d4c08", SharedPreferencesUtils.get(app, "TOKEN", ""));
        assertNotNull(server.lastRequest("/app/system/get_url"));
        // The ad frame and its skip button are shown before the login screen opens.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.button).getVisibility());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRoutesByTicketAndSecuritySettings() throws Exception {
        // The configuration request fails with error code 1, and the routing below still happens,
        // so it does not depend on that reply.
        server.putError("/app/system/get_url", 1, "");
        // Storage granted on an earlier launch: the splash fetches the token at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferencesUtils.put(app, "ticket", "tk-1");
        // A saved ticket with no security flag routes straight to the main screen.
        assertEquals(MainActivity.class.getName(), routeFromSplash());
        SharedPreferencesUtils.put(app, "security_password", true);
        // The flags accumulate: with only the password flag set, the password screen wins over the
        // ticket.
        assertEquals(PasswordLoginActivity.class.getName(), routeFromSplash());
        SharedPreferencesUtils.put(app, "security_fingerprint", true);
        // With both flags set, the fingerprint screen wins, so fingerprint takes precedence over
        // password.
        assertEquals(FingerprintLoginActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void loginPostsAndOpensMainWithUserSaved() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, MOBILE, "abc123");
        Intent next = waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A login passes updateAttentions 1 so the main screen reloads the members.
        assertEquals(1, next.getIntExtra("updateAttentions", 0));
        JSONObject body = (JSONObject) server.lastRequest("/app/user/login").getJsonBody();
        assertEquals(MOBILE, body.getString("mobile"));
        // The password is posted as its MD5 digest, not as plain text.
        assertEquals(Md5Utils.md5("abc123"), body.getString("password"));
        assertEquals("10086", MainApplication.getCurrentUser().getUserId());
        // The ticket from the reply replaces the saved one, and the user is saved as current.
        assertEquals("tk-3e8d1f60b9a2", SharedPreferencesUtils.get(app, "ticket", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesBadInputAndShowsWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, "12345", "abc123");
        // The malformed mobile is refused locally with a toast, before any request.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        submitLogin(login, MOBILE, "abc");
        // The three-character password is refused before any request too; no login request exists
        // after either attempt.
        assertTrue(server.getRequests("/app/user/login").isEmpty());

        // Resetting the toast shadow makes sure the wait below passes only on the toast for error
        // code 10, not on the earlier one.
        server.putError("/app/user/login", 10, "");
        ShadowToast.reset();
        submitLogin(login, MOBILE, "abc123");
        TestApp.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the error reply, no activity starts and the login screen stays open.
        assertFalse(login.isFinishing());
    }

    // Code (through the picture captcha the server asks for), countdown, registration.
    @Test
    public void registerWithCodeAndCaptchaOpensMain() throws Exception {
        // Two replies are queued: the first, errCode 56, makes the screen ask for the picture
        // captcha; the retry gets the identifier idt-7.
        server.put("/app/sendIdentifyCode", "[{\"errCode\":56,\"errMsg\":\"\"},{\"errCode\":0,\"errMsg\":\"\",\"data\":\"idt-7\"}]");
        server.putData("/app/user/register", "{\"userId\":\"10087\",\"ticket\":\"tk-r\",\"mobile\":\"" + MOBILE + "\"}");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.phone_no)).setText(MOBILE);
        final TextView getCode = regist.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The captcha dialog appears only after the first reply, so it is polled for.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) captcha.getWindow().findViewById(R.id.et_verifyCode)).setText(CaptchaManager.getInstance().getCaptchaText());
        // The text entered is the one CaptchaManager generated, so the retry is sent with isValid
        // true.
        captcha.getWindow().findViewById(R.id.btn_positive).performClick();
        // The countdown starts at 60 only after the code request succeeds.
        TestApp.waitFor(() -> "获取(60)".equals(getCode.getText().toString()));
        assertEquals("true", server.lastRequest("/app/sendIdentifyCode").getParam("isValid"));
        // Registration asks for the code with type "1"; password reset uses "2".
        assertEquals("1", server.lastRequest("/app/sendIdentifyCode").getParam("type"));
        // Waiting for 59 shows that the countdown actually ticks.
        TestApp.waitFor(() -> "获取(59)".equals(getCode.getText().toString()));

        ((EditText) regist.findViewById(R.id.et_verification)).setText("123456");
        ((EditText) regist.findViewById(R.id.password)).setText("abc123");
        regist.findViewById(R.id.regist_btn).performClick();
        Intent next = waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromRegist", false));
        // The identifier from the code reply is posted as content with the registration.
        assertEquals("idt-7", ((JSONObject) server.lastRequest("/app/user/register").getJsonBody()).getString("content"));
        assertEquals("tk-r", SharedPreferencesUtils.get(app, "ticket", ""));

        // The new account's members load as after a login, then the record folder lists the visits.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The record folder may not be inflated yet, so the lookups are null-checked while waiting
        // for its two visits.
        TestApp.waitFor(() -> {
            View folder = main.findViewById(R.id.lv_pulltorefreshlistview);
            ListView visits = folder == null ? null : (ListView) folder.findViewById(android.R.id.list);
            return visits != null && visits.getAdapter() != null && visits.getAdapter().getCount() == 2;
        });
        // The members are loaded for the new account's userId.
        assertEquals("10087", server.lastRequest("/app/user/getAttentions").getParam("userId"));
    }

    @Test
    public void resetPasswordSendsCodeThenNewPasswordThenOpensLogin() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone)).setText(MOBILE);
        final TextView getCode = reset.findViewById(R.id.tv_get_code);
        getCode.performClick();
        TestApp.waitFor(() -> "获取(60)".equals(getCode.getText().toString()));
        assertEquals("2", server.lastRequest("/app/sendIdentifyCode").getParam("type"));

        ((EditText) reset.findViewById(R.id.et_code)).setText("1234");
        ((EditText) reset.findViewById(R.id.et_newPassword)).setText("new456");
        reset.findViewById(R.id.bt_finished).performClick();
        Intent next = waitForStart();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        JSONObject body = (JSONObject) server.lastRequest("/app/user/forget_mobile").getJsonBody();
        assertEquals(MOBILE, body.getString("mobile"));
        assertEquals(Md5Utils.md5("new456"), body.getString("password"));
        // The code is posted as an MD5 digest, like the new password.
        assertEquals(Md5Utils.md5("1234"), body.getString("code"));
        // The mobile is cached as the account once the reset succeeds.
        assertEquals(MOBILE, CacheUtils.getAccount());
    }

    @Test
    public void passwordReloginChecksSavedPasswordAndSwitchesAccount() throws Exception {
        CacheUtils.saveAccount(MOBILE);
        CacheUtils.savePassword("abc123");
        // The stored form contains neither the plain password nor its unsalted SHA-256 hex.
        assertFalse(CacheUtils.getPassword().contains("abc123") || CacheUtils.getPassword().contains(sha256("abc123")));
        PasswordLoginActivity screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        // The cached mobile is masked to its first three and last four digits: "13800138000"
        // becomes "138****8000".
        assertEquals("138****8000", ((TextView) screen.findViewById(R.id.tv_loginName)).getText().toString());
        ((EditText) screen.findViewById(R.id.password)).setText("wrong1");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
        // A wrong password is refused with a toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.password)).setText("abc123");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A cache from before holds the password's SHA-256 digest: it still opens, and is saved again salted.
        SharedPreferencesUtils.put(app, "password", sha256("abc123"));
        // A new screen reads the older unsalted digest written just above.
        screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password)).setText("abc123");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After that login, checkPassword still accepts the password against the value saved
        // again.
        assertTrue(CacheUtils.checkPassword("abc123"));

        screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        screen.findViewById(R.id.tv_switchAccount).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Switching account opens the login screen with "from" naming the password screen.
        assertEquals(PasswordLoginActivity.class.getName(), next.getStringExtra("from"));
    }

    // The system's fingerprint service answers through Robolectric's FingerprintManager.
    @Test
    public void fingerprintLoginOpensMainShowsFailureAndFallsBack() throws Exception {
        // The device must report the feature, detected hardware and one enrolled fingerprint for
        // the screen to start authenticating.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Security providers are global to the JVM, hence the finally block that removes this one.
        Security.addProvider(new AndroidKeyStoreProvider());
        try {
            FingerprintLoginActivity screen = Robolectric.buildActivity(FingerprintLoginActivity.class).setup().get();
            sensor.authenticationFails();
            // Callbacks are posted to the main looper, so it is idled before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("验证失败，请重试", ((TextView) screen.findViewById(R.id.tv_tip)).getText().toString());
            sensor.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Too many failures: the system ends the authentication with an error.
            assertEquals(LoginActivity.class.getName(), fallBackAfterLockout());
            // With the password flag set, the lockout falls back to the password screen instead of
            // the login screen.
            SharedPreferencesUtils.put(app, "security_password", true);
            assertEquals(PasswordLoginActivity.class.getName(), fallBackAfterLockout());
        } finally {
            Security.removeProvider(AndroidKeyStoreProvider.NAME);
        }
    }

    @Test
    public void mainScreenShowsFragmentInRightDrawer() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("updateAttentions", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A one-label fragment is enough to see where the drawer puts it.
        Fragment filter = new LabelFragment();
        main.setRightFragment(filter);
        main.openDrawer(Gravity.END);
        // The drawer only moves while frames are drawn, so its state is read after drawFrames.
        drawFrames(main);
        assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.END));
        // The fragment's view is placed directly inside fl_right_drawer.
        assertEquals(main.findViewById(R.id.fl_right_drawer), filter.getView().getParent());
        assertTrue(filter.getView().isShown());
        // Submitting the filter closes the drawer, again visible only after frames are drawn.
        main.submitFilter();
        drawFrames(main);
        assertFalse(main.getDrawerLayout().isDrawerOpen(Gravity.END));
    }

    public static class LabelFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView label = new TextView(inflater.getContext());
            label.setText("筛选");
            return label;
        }
    }

    /**
     * Builds a new splash and returns the class of the first activity it starts; the caller grants
     * the permissions first so that no permission request comes before the routing.
     */
    private String routeFromSplash() throws Exception {
        Robolectric.buildActivity(WelcomActivity.class).setup();
        return waitForStart().getComponent().getClassName();
    }

    /**
     * Input checks are synchronous, so a toast from refused input can be read right after this
     * returns.
     */
    private void submitLogin(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Opens a new fingerprint screen and reads the callback it registered through reflection on
     * ShadowFingerprintManager's static pendingCallback, then sends it the lockout error, checks
     * the dialog, confirms it and returns the class of the screen opened.
     */
    private String fallBackAfterLockout() throws Exception {
        Robolectric.buildActivity(FingerprintLoginActivity.class).setup();
        FingerprintManager.AuthenticationCallback system =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        system.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "尝试次数过多");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证失败次数过多，请使用密码登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Lets the main looper run until the app has started an activity (the HTTP replies come on other threads). */
    private Intent waitForStart() throws Exception {
        // peekNextStartedActivity leaves the entry in the queue, so the following get returns the
        // same intent and removes it.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Draws the screen frame by frame for a second, as the device does while the drawer slides. */
    private static void drawFrames(Activity activity) {
        // The bitmap takes the decor view's size, so the view must already be laid out;
        // Bitmap.createBitmap throws for a width or height of 0.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each advance the main looper by 960 ms in all, drawing after each
        // step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Gives the lowercase hex of the SHA-256 digest of the UTF-8 bytes: two characters per byte,
     * 64 in all; the mask turns each byte into 0 to 255.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The device's "AndroidKeyStore" JCA provider, which Robolectric lacks: AES keys generated for a
     * KeyGenParameterSpec's alias, read back from the key store under that alias.
     */
    public static class AndroidKeyStoreProvider extends Provider {
        /**
         * The provider is registered and removed under this name.
         */
        static final String NAME = "AndroidKeyStore";
        /**
         * Static and shared by Generator and Store, so a key generated for an alias is the one the
         * store later returns; it is never cleared when the provider is removed.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public AndroidKeyStoreProvider() {
            super(NAME, 1.0, "in-memory stand-in of the Android key store");
            // JCA creates the SPI classes by name through reflection, which is why they are public
            // static nested classes with no-argument constructors.
            put("KeyStore." + NAME, Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            /**
             * Only a KeyGenParameterSpec is accepted; any other spec type throws
             * ClassCastException.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            /**
             * These inits capture no alias, so a key generated after them alone is stored under
             * null, which HashMap allows.
             */
            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            /**
             * Makes 16 random bytes, a 128-bit AES key, and stores it under the alias, replacing
             * any earlier key.
             */
            @Override protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * Only key entries are kept: the certificate methods answer null or false, and load and
         * store do nothing, so KeyStore.load leaves the map as it is.
         */
        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored, and an unknown alias gives null.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            /**
             * Keys given as raw bytes are not stored.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
