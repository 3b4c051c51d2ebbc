/*
 * Walks the login, registration and password-reset screens, reached through the home screen's user
 * centre, against the replacement server. Each step types into fields, clicks, and waits for the
 * toast that the answer produces. Only then does it compare the app's session with the server's
 * accounts. Accounts are made directly on the server where a test needs one, not through signIn,
 * because the login itself is what is under test.
 */
package com.evrolio.android.account;

import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.ForgetPasswordActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.RegisterActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, log in and reset the password, from the user centre's login entry. */
public class LoginTest extends AppTest {

    /** Home, the user centre tab, its login entry: the login screen. */
    static NewLoginActivity openLogin(HomeActivity home) {
        // The user centre tab is selected first and then its login entry; next() asserts that the
        // login screen was started and builds it. SettingTest reuses this helper.
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_login_text).performClick();
        return next(home, NewLoginActivity.class);
    }

    /**
     * Setting text directly skips any key events; the screens only read the fields when a button
     * is clicked.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void toastAfterClick(android.app.Activity activity, int id, String toast) {
        // Clearing earlier toasts means the wait can only be met by one shown after this click.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Answers come back on other threads, so this runs the main looper until the toast text
        // matches, up to AppTest's 30-second limit.
        waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInWithPhoneAndPasswordShowsTheUserInTheUserCentre() {
        // The account exists before the screen opens, so only the password decides the outcome.
        Accounts.Account account = server.accounts.create("13800000021", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NewLoginActivity login = openLogin(home);
        // The number is typed with spaces; the later successful login shows the screen still sends
        // the right number.
        type(login, R.id.login_fragment_mobile, "138 0000 0021");
        type(login, R.id.login_fragment_password, "wrong12");
        // A wrong password gives an error toast and leaves no session.
        toastAfterClick(login, R.id.login_fragment_login, "手机号或密码错误");
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(login, R.id.login_fragment_password, "secret1");
        toastAfterClick(login, R.id.login_fragment_login, "登录成功");
        assertTrue(login.isFinishing());
        // The app keeps the very token the server issued for this account.
        assertEquals(account.token, UserManager.getInstance().getUserToken());
        // The user centre refreshes after the login screen closes, so the wait polls until the
        // name field holds the account's nickname.
        waitUntil("user centre shows the user", () -> account.nickname.equals(
                ((TextView) home.findViewById(R.id.user_name)).getText().toString()));
    }

    @Test
    public void registerWithSmsCodeRefusesAWrongCode() {
        NewLoginActivity login = openLogin(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // Registration is reached from the login screen, not from home.
        login.findViewById(R.id.login_fragment_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_fragment_mobile, "13800000022");
        toastAfterClick(register, R.id.register_fragment_get_sms_code, "验证码发送成功，请注意查收");
        // Requests another code after the screen's own request, so the server now expects this
        // one. Its leading 0 must survive the code field for registration to succeed.
        String code = codeWithLeadingZero("13800000022", "register");
        type(register, R.id.register_fragment_password, "pass1234");
        // The register button stays disabled until a code is typed.
        assertFalse("no code, no register", register.findViewById(R.id.register_fragment_register).isEnabled());
        // Picks a code that cannot be the right one: if the real code were "1111", "2222" is typed
        // instead.
        type(register, R.id.register_fragment_sms_code, code.equals("1111") ? "2222" : "1111");
        toastAfterClick(register, R.id.register_fragment_register, "验证码错误");
        // A wrong code creates no account.
        assertNull(server.accounts.byMobile("13800000022"));

        type(register, R.id.register_fragment_sms_code, code);
        toastAfterClick(register, R.id.register_fragment_register, "注册成功");
        Accounts.Account account = server.accounts.byMobile("13800000022");
        // The password stored is the one typed on the screen.
        assertEquals("pass1234", account.password);
        // Registering also logs the app in with the new account's token.
        assertEquals(account.token, UserManager.getInstance().getUserToken());
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        Accounts.Account account = server.accounts.create("13800000023", "secret1");
        NewLoginActivity login = openLogin(Robolectric.buildActivity(HomeActivity.class).setup().get());
        login.findViewById(R.id.login_fragment_forget).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        // An unregistered number is refused when a code is requested.
        type(forget, R.id.register_fragment_mobile, "13800000099");
        toastAfterClick(forget, R.id.register_fragment_get_sms_code, "该手机号未注册");
        type(forget, R.id.register_fragment_mobile, "13800000023");
        toastAfterClick(forget, R.id.register_fragment_get_sms_code, "验证码发送成功，请注意查收");
        type(forget, R.id.register_fragment_password, "newpass1");
        // Fetched after the screen's request, this code replaces the one sent before; its leading
        // 0 has to survive the field for the reset to succeed.
        type(forget, R.id.register_fragment_sms_code, codeWithLeadingZero("13800000023", "forget"));
        toastAfterClick(forget, R.id.register_fragment_register, "重置密码成功，请重新登录");
        // The server's account now holds the new password.
        assertEquals("newpass1", account.password);
        assertTrue(forget.isFinishing());
        assertNotNull(login);
    }
}
