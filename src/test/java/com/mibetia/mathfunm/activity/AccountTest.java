/*
 * Drives password, phone-code and visitor login, registration, password reset and password change
 * through their activities against a MockServer, checking the exact paths, bodies and headers sent
 * and the toasts, dialogs, started activities and Prefs values that follow. Each test gets a fresh
 * server from setUp, which answers the home screen's start requests, and tearDown shuts it down.
 * Fields are filled through type before an activity's handler is called with a null view, as a
 * click would, and results of asynchronous calls are awaited on an observable effect.
 */
package com.mibetia.mathfunm.activity;

import static com.mibetia.mathfunm.MockServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.mathfunm.MockServer;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, register, reset and change the password, each from the screen that leads to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Login answer shared by several tests; the assertions expect its token, userId, nickName and
     * headIcon to land in Prefs.
     */
    private static final String USER = "{\"token\":\"t1\",\"userId\":\"u1\",\"userName\":\"xiaoming\","
            + "\"nickName\":\"小明\",\"headIcon\":\"http://x/h.png\"}";
    private MockServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockServer();
        // Answers the chapter list and version requests the home screen is expected to make when a
        // test starts it.
        server.ok("/mid/chapter/list", "[]").ok("/moocapi/version/getLast", "null");
        // The tab index is static, so it is reset here; the password login test expects it to
        // become 4, and a value left from another test would otherwise carry over.
        App.checkedPosition = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the me tab while logged out, accepts the dialog that appears, and builds LoginActivity
     * from the intent HomeActivity started, so the login screen receives that intent's extras.
     */
    private LoginActivity loginFromMeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.main_me_ll).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Confirms the newest dialog and lets pending work settle, so an activity that navigates on
     * confirmation has done so before the next assertion.
     */
    private static void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MockServer.settle();
    }

    @Test
    public void passwordLoginShowsServerMessageThenStoresUserAndOpensMeTab() throws Exception {
        LoginActivity login = loginFromMeTab();
        // The first attempt fails, and its message must surface as a toast word for word.
        server.fail("/user/checkLogin", "密码错误");
        type(login, R.id.login_account, "xiaoming");
        type(login, R.id.login_pwd, "wrong");
        login.login(null);
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Switching the route to success lets the same activity retry without being rebuilt.
        server.ok("/user/checkLogin", USER);
        login.login(null);
        until(login::isFinishing);
        Prefs prefs = Prefs.getPrefs();
        assertEquals("t1", prefs.getAccessToken());
        assertEquals("u1", prefs.getUserId());
        assertEquals("小明", prefs.getNickName());
        assertEquals("http://x/h.png", prefs.getPhoto());
        // 4 is the me tab's index, which a successful login is expected to select.
        assertEquals(4, App.checkedPosition);
        // The last recorded request is the successful login, and its JSON body must carry the
        // typed account.
        assertTrue(server.requests.get(server.requests.size() - 1).getBody().readUtf8().contains("\"account\":\"xiaoming\""));
    }

    @Test
    public void phoneCodeLoginSendsCodeThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.ok("/moocapi/user/send/phone/", "true").ok("/moocapi/user/login/phone/", USER);
        type(login, R.id.login_phone, "13800138000");
        login.sendCode(null);
        // The phone number and type 1 go in the path and productType 3 in the query; waiting on
        // the exact path also checks that format.
        until(() -> server.request("/moocapi/user/send/phone/13800138000/type/1?productType=3") != null);
        type(login, R.id.login_code, "123456");
        login.loginByCode(null);
        until(login::isFinishing);
        assertTrue(server.request("/moocapi/user/login/phone/13800138000/code/123456") != null);
        assertEquals("t1", Prefs.getPrefs().getAccessToken());
    }

    @Test
    public void visitorLogsInWithTheVisitorAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.ok("/user/checkLogin", USER);
        login.visitorLogin(null);
        until(login::isFinishing);
        String body = server.request("/user/checkLogin").getBody().readUtf8();
        // Visitor login reuses /user/checkLogin with the fixed credentials from RequestUrl instead
        // of any typed fields.
        assertTrue(body.contains("\"account\":\"" + RequestUrl.VISITOR_ACC + "\""));
        assertTrue(body.contains("\"password\":\"" + RequestUrl.VISITOR_PWD + "\""));
    }

    @Test
    public void registerSendsEmailCodeThenRegistersAndGoesToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.toRegister(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        server.ok("/moocapi/user/send/email/", "true").ok("/moocapi/user/register/", "{\"userId\":\"u9\"}");
        type(register, R.id.register_user, "new@example.com");
        register.sendVerCode(null);
        // The send button's text ending in the seconds suffix shows the resend countdown has
        // started.
        until(() -> ((TextView) register.findViewById(R.id.register_send_code_btn)).getText().toString().endsWith("秒"));
        // The email sits URL-encoded in the query, so @ appears as %40.
        assertTrue(server.request("/moocapi/user/send/email/type/2?email=new%40example.com&productType=3") != null);
        // Dismisses the dialog shown after the code was sent, so the dialog awaited later is the
        // registration result.
        okDialog();
        type(register, R.id.register_vercode_et, "123456");
        type(register, R.id.register_pwd, "abcdef");
        type(register, R.id.register_pwd_again, "abcdef");
        register.register(null);
        until(() -> server.request("/moocapi/user/register/") != null && MockServer.dialogShowing());
        // Account, code and type go in the path while the email, password and registerFrom go in
        // the query.
        assertEquals("/moocapi/user/register/account/code/123456/type/2?phoneOrEmail=new%40example.com&password=abcdef&registerFrom=2",
                server.request("/moocapi/user/register/").getPath());
        okDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerChecksItsFieldsBeforeSending() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row is account, code, password, repeated password and the expected dialog message:
        // an empty account, passwords that differ, and a three-character password against the 6 to
        // 16 length rule.
        String[][] cases = {{"", "123456", "abcdef", "abcdef", "请检查信息是否填写完整！"},
                {"a@b.cn", "123456", "abcdef", "abcdeg", "请确认两次输入密码相同！"},
                {"a@b.cn", "123456", "abc", "abc", "密码长度为6-16位！"}};
        for (String[] c : cases) {
            type(register, R.id.register_user, c[0]);
            type(register, R.id.register_vercode_et, c[1]);
            type(register, R.id.register_pwd, c[2]);
            type(register, R.id.register_pwd_again, c[3]);
            register.register(null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[4], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Closing the dialog leaves none open when the next case runs.
            dialog.dismiss();
        }
        // "12345" is neither an email nor an 11-digit mobile, so sending a code must be refused on
        // the device.
        type(register, R.id.register_user, "12345");
        register.sendVerCode(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请检查您输入的邮箱或手机号是否正确！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        MockServer.settle();
        // No request under /moocapi/user/ reached the server, so all four refusals happened before
        // any network call.
        assertTrue(server.requests.stream().noneMatch(r -> r.getPath().startsWith("/moocapi/user/")));
    }

    @Test
    public void forgottenPasswordIsResetThroughTheCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.toForgetPwd(null);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The reset flow validates the account, then sends the phone code, then checks the code to
        // obtain a key for the next screen.
        server.ok("/moocapi/user/valid/account", "{}").ok("/moocapi/user/send/phone/", "true")
                .ok("/moocapi/user/valid/code/", "{\"key\":\"k1\"}");
        type(forget, R.id.forget_account, "13800138000");
        forget.sendVerCode(null);
        // Type 3 in the send path marks a reset code, where phone login used type 1.
        until(() -> server.request("/moocapi/user/send/phone/13800138000/type/3") != null);
        assertTrue(server.request("/moocapi/user/valid/account?accountPhoneEmail=13800138000") != null);
        type(forget, R.id.forget_code, "654321");
        forget.next(null);
        until(() -> shadowOf(forget).peekNextStartedActivity() != null);
        assertTrue(server.request("/moocapi/user/valid/code/654321/ctype/3/pe/petype/1?phoneOrEmail=13800138000") != null);
        Intent next = shadowOf(forget).getNextStartedActivity();
        // The key from the code check travels to ResetPwdActivity as an extra and must come back
        // in the reset body.
        assertEquals("k1", next.getStringExtra(ResetPwdActivity.KEY_DATA));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        // Three characters fail the length check before the two fields are compared.
        type(reset, R.id.reset_pwd_one, "abc");
        type(reset, R.id.reset_pwd_two, "abc");
        reset.resetCommit(null);
        assertEquals("密码长度不能少于6位！", ShadowToast.getTextOfLatestToast());
        // Setting field two before field one leaves both at six characters but different, so this
        // commit fails only the equality check.
        type(reset, R.id.reset_pwd_two, "abcdef");
        type(reset, R.id.reset_pwd_one, "abcdeg");
        reset.resetCommit(null);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        // Neither refusal may have reached the server.
        assertNull(server.request("/moocapi/user/reset/password"));

        type(reset, R.id.reset_pwd_one, "abcdef");
        // An HTTP 500 must lead to the generic network-failure toast, the same text a transport
        // error gives.
        server.status("/moocapi/user/reset/password", 500);
        reset.resetCommit(null);
        until(() -> "网络请求失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        // The body here is given as a whole envelope with code 0 and a message.
        server.answer("/moocapi/user/reset/password", "{\"code\":0,\"message\":\"成功\"}");
        reset.resetCommit(null);
        until(() -> MockServer.dialogShowing());
        // The JSON body carries the new password, the account typed on the earlier screen and the
        // key k1, in this exact field order.
        assertEquals("{\"password\":\"abcdef\",\"phoneEmail\":\"13800138000\",\"key\":\"k1\"}",
                server.request("/moocapi/user/reset/password").getBody().readUtf8());
        okDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordSendsOldAndNewAndShowsServerMessage() {
        // Logs in as u1, whose token the Authorization check below expects.
        MockServer.login("u1");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        server.fail("/moocapi/user/updatePassword", "原密码错误");
        type(change, R.id.change_pwd_old, "123456");
        type(change, R.id.change_pwd_new, "abcdef");
        type(change, R.id.change_pwd_again, "abcdef");
        change.commit(null);
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Old and new passwords travel as query parameters in this order.
        assertEquals("/moocapi/user/updatePassword?oldPassword=123456&newPassword=abcdef",
                server.request("/moocapi/user/updatePassword").getPath());
        // The stored token is sent in the bearer form.
        assertEquals("bearer token-u1", server.request("/moocapi/user/updatePassword").getHeader("Authorization"));
        // Passwords in the address and tokens in answers stay out of the device log.
        assertTrue(ShadowLog.getLogsForTag("okhttp").isEmpty());
        server.ok("/moocapi/user/updatePassword", "\"ok\"");
        change.commit(null);
        until(change::isFinishing);
    }
}
