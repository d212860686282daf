/*
 * Robolectric tests of the account screens, each run against a fresh local server from
 * JobTestBase. They walk the screens the way a user would: typing into views found by tag or id,
 * clicking, awaiting toasts, and building each next screen from the intent the current one
 * started. SMS codes are read back from the server. The push, QQ, Weibo and WeChat SDK classes are
 * primed in each test with the user or answer they will give, then reset after it.
 */
package com.zalvalio.chijiet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyTextFlowIndicator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sina.weibo.sdk.auth.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.wxapi.WXEntryActivity;
import com.zalvalio.chijiet_Mine.Mine_Informathion;
import com.zalvalio.chijiet_Mine.Mine_Set;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: splash, tabs, login, sign-in services, register, password, logout. */
public class AccountJobsTest extends JobTestBase {

	/**
	 * A phone other than the seeded PHONE, which the register tests sign up.
	 */
	static final String NEW_PHONE = "13900001111";

	@After
	public void resetStandIns() {
		// Clears what the SDK classes remember between tests, such as the push alias and the next
		// QQ, Weibo or WeChat answer.
		JPushInterface.reset();
		Tencent.reset();
		SsoHandler.setUser(null, null);
		WXAPIFactory.reset();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static User_Model.Verify user() {
		return User_Common.getVerify(app());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A String is looked up as a view tag and anything else as an Integer id; the view found must
	 * be a TextView.
	 */
	static void type(Activity a, Object tagOrId, String value) {
		View v = tagOrId instanceof String ? a.getWindow().getDecorView().findViewWithTag(tagOrId) : a.findViewById((Integer) tagOrId);
		((TextView) v).setText(value);
	}

	/** Whether MainActivity's tab frame shows the view with this id (a view of one tab's layout). */
	static boolean shows(Activity main, int id) {
		// Searches only inside the tab frame, and isShown is false when the view or any parent is
		// hidden, so a view in a hidden tab's fragment counts as not shown.
		View v = main.findViewById(R.id.myFrameLayout).findViewById(id);
		return v != null && v.isShown();
	}

	/** The four digits of the code that the SMS gateway got for this phone. */
	String awaitCode(final String phone) {
		await(new Condition() {
			public boolean done() {
				return server.lastSms(phone) != null;
			}
		});
		// The SMS text must start with non-digits, then four digits and a non-digit; for example
		// "code 4821, valid" gives 4821. Text that does not match comes back whole.
		return server.lastSms(phone).replaceAll("^\\D*(\\d{4})\\D.*$", "$1");
	}

	/** LoginActivity, as Mine's header opens it when no one is logged in. */
	static LoginActivity login() {
		// yema 4 opens the fifth tab, whose header, title_layout, leads to LoginActivity when no
		// user is stored.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("yema", 4));
		click(main, R.id.title_layout);
		return next(main, LoginActivity.class);
	}

	/** Logs in on this LoginActivity and waits for its answer. */
	static void logIn(LoginActivity login, String phone, String password, String answer) {
		type(login, "用户名", phone);
		type(login, "密码", password);
		click(login, "登录");
		// Waits for the toast rather than checking at once, because the login answer lands through
		// the main looper.
		awaitToast(answer);
	}

	/** Register, step 1 for NEW_PHONE, from LoginActivity's 我要注册 to step 2. */
	RegisterActivity_next registerStep1(LoginActivity login) {
		click(login, "我要注册");
		final RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, "获取验证码");
		assertEquals("请输入手机号", toast());
		type(reg, R.id.user_nameID, NEW_PHONE);
		click(reg, "获取验证码");
		String code = awaitCode(NEW_PHONE);
		await(new Condition() {
			public boolean done() {
				return text(reg, R.id.tv_yzm).matches("\\d+s后重新获取");
			}
		});
		assertFalse(reg.findViewById(R.id.tv_yzm).isEnabled());
		// Types a code that surely differs from the real one: 1001 when the real code is 1000,
		// otherwise 1000.
		type(reg, R.id.passwordID, code.equals("1000") ? "1001" : "1000");
		click(reg, "注册");
		assertEquals("请输入正确的验证码", toast());
		type(reg, R.id.passwordID, code);
		click(reg, "注册");
		assertTrue(reg.isFinishing());
		return next(reg, RegisterActivity_next.class);
	}

	@Test
	public void splashOpensMainAfterOneAndAHalfSeconds() {
		Picture splash = open(Picture.class);
		assertTrue(JPushInterface.isResumed());
		// At 1400 ms the splash has started nothing; the next 100 ms reach the 1.5 s mark, where
		// it opens MainActivity and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		assertTrue(shows(next(splash, MainActivity.class), R.id.mylistViewHomeId));
	}

	@Test
	public void tabsShowTheirFragmentsAndBackAsksBeforeExit() {
		MainActivity main = open(MainActivity.class);
		assertTrue(shows(main, R.id.mylistViewHomeId));
		MyTextFlowIndicator tabs = (MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1);
		// A view of each tab's layout: 首页, 咨询, 齿街, 全球购, 我.
		int[] views = {R.id.mylistViewHomeId, R.id.myGridView2, R.id.scrollableLayout3, R.id.myGridViewshopping, R.id.title_layout};
		int shown = 0;
		// Tabs are clicked out of order, and after each click the tab shown before must be hidden;
		// the first one shown is tab 0, the home list.
		for (int tab : new int[] {3, 1, 2, 4, 0}) {
			tabs.getChildView(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shows(main, views[tab]));
			assertFalse(shows(main, views[shown]));
			shown = tab;
		}
		// The second press within 2 s ends the process (System.exit), which a test cannot run.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only one back press is sent: it shows the toast and leaves the activity running.
		assertEquals("再按一次退出应用", toast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void logInWithPhoneAndPassword() {
		LoginActivity login = login();
		click(login, "登录");
		assertEquals("请输入手机号", toast());
		type(login, "用户名", PHONE);
		click(login, "登录");
		assertEquals("请输入密码", toast());
		// A wrong password gets the failure toast, and the same screen then logs in with the right
		// one.
		logIn(login, PHONE, "654321", "登录失败,请重试");
		logIn(login, PHONE, PASSWORD, "登录成功");
		next(login, MainActivity.class);
		assertEquals(PHONE, user().user_name);
		// flg is 1 after a phone login and 0 after a QQ login, as the next test checks.
		assertEquals(1, user().flg);
		// Login sets the push alias to the user name.
		assertEquals(PHONE, JPushInterface.getAlias());
	}

	@Test
	public void logInWithQQAndWeibo() {
		LoginActivity login = login();
		Tencent.setNextUser("qq-openid-1", "小齿", "http://qq.example/a.png");
		click(login, R.id.qq_login);
		awaitToast("登录成功");
		next(login, MainActivity.class);
		assertEquals("小齿", user().nickname);
		assertEquals(0, user().flg);
		assertEquals(user().user_name, JPushInterface.getAlias());
		String qqUser = user().user_name;

		// Resets the toasts so that awaitToast waits for the Weibo login's own success toast, not
		// the QQ one still on record.
		ShadowToast.reset();
		SsoHandler.setUser("weibo-uid-1", "token-1");
		click(login, R.id.weibo);
		awaitToast("登录成功");
		next(login, MainActivity.class);
		// Each service gives its own user name, so the Weibo login replaces the QQ user.
		assertFalse(qqUser.equals(user().user_name));
		assertEquals(user().user_name, JPushInterface.getAlias());
	}

	@Test
	public void weChatSignInLogsInAsTheUserOfWeChatsCode() {
		LoginActivity login = login();
		click(login, R.id.weixin_login);
		// With no WeChat app reported as installed, the screen shows a toast and starts nothing.
		assertEquals("请安装微信客户端", toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// WeChat answers through WXEntryActivity with a code, which WeChat's host (the stand-in) turns into its user.
		WXAPIFactory.setWXAppInstalled(true);
		WXAPIFactory.setNextAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-unknown");
		click(login, R.id.weixin_login);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);
		next(login, WXEntryActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// A code the server does not know logs no one in: after WXEntryActivity handles the
		// answer, no user name is stored.
		assertTrue(CommonUtily.isNull(user().user_name));

		// Registers wx-code-1 on the server with its openid, nickname and avatar, so a login with
		// that code can succeed.
		server.weChatUser("wx-code-1", "wx-openid-1", "微信小齿", server.url() + "/img/avatar.png");
		WXAPIFactory.setNextAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
		click(login, R.id.weixin_login);
		next(login, WXEntryActivity.class);
		awaitToast("登录成功");
		next(login, MainActivity.class);
		// The stored user name is weixin_ followed by the openid, and the nickname is the one the
		// server gave for that code.
		assertEquals("微信小齿 weixin_wx-openid-1", user().nickname + " " + user().user_name);
		final MainActivity mine = open(MainActivity.class, new Intent().putExtra("yema", 4));
		// Frames are played until the Mine tab's name view shows the WeChat nickname.
		frames(mine, () -> "微信小齿".equals(text(mine, R.id.name)));
	}

	@Test
	public void registerStep1SendsACodeToAFreePhone() {
		RegisterActivity_next step2 = registerStep1(login());
		assertEquals(NEW_PHONE, step2.getIntent().getStringExtra("user_name"));
	}

	@Test
	public void registerStep2CreatesTheAccountToLogInWith() {
		LoginActivity login = login();
		RegisterActivity_next step2 = registerStep1(login);
		type(step2, "密码1", "abc123");
		type(step2, "密码2", "abc124");
		click(step2, "完成注册");
		assertEquals("两次输入密码不一样", toast());
		type(step2, "密码2", "abc123");
		type(step2, "推荐人", PHONE);
		click(step2, "完成注册");
		awaitToast("注册成功");
		// Registration closes step 2, and the LoginActivity below it then logs in with the new
		// phone and password.
		assertTrue(step2.isFinishing());
		logIn(login, NEW_PHONE, "abc123", "登录成功");
		assertEquals(NEW_PHONE, user().user_name);
	}

	@Test
	public void resetPasswordBySmsCodeThenLogInWithIt() {
		logIn();
		MainActivity main = open(MainActivity.class, new Intent().putExtra("yema", 4));
		click(main, "个人信息");
		Mine_Informathion profile = next(main, Mine_Informathion.class);
		click(profile, "修改密码");
		final UpdatePassword update = next(profile, UpdatePassword.class);
		type(update, R.id.phone, PHONE);
		click(update, R.id.getyzm);
		String code = awaitCode(PHONE);
		type(update, R.id.et_yzm, code);
		// The code is right but the new password is empty, so the screen asks for the password
		// first.
		click(update, R.id.update_pwd);
		assertEquals("请输入新密码", toast());
		type(update, R.id.et_newpass, "new456");
		click(update, R.id.update_pwd);
		await(new Condition() {
			public boolean done() {
				return update.isFinishing();
			}
		});
		// A password change logs the user out and then opens LoginActivity.
		assertTrue(CommonUtily.isNull(user().user_name));
		LoginActivity again = next(update, LoginActivity.class);
		// The old password no longer works, and the new one does.
		logIn(again, PHONE, PASSWORD, "登录失败,请重试");
		logIn(again, PHONE, "new456", "登录成功");
		// Logged out, the same screen is 忘记密码's.
		click(again, "忘记密码");
		next(again, UpdatePassword.class);
	}

	@Test
	public void logOutClearsTheUserAndThePushAlias() {
		logIn();
		JPushInterface.setAliasAndTags(app(), PHONE, null, null);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("yema", 4));
		click(main, R.id.mine_set);
		Mine_Set set = next(main, Mine_Set.class);
		click(set, R.id.zhuxiao);
		assertTrue(CommonUtily.isNull(user().user_name));
		assertEquals("", JPushInterface.getAlias());
		assertTrue(JPushInterface.isStopped());
		next(set, LoginActivity.class);
	}

	@Test
	public void forgetPasswordScreenShowsItsFields() {
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		assertEquals("找回密码", text(forget, R.id.title));
		assertEquals(View.VISIBLE, forget.findViewById(R.id.user_nameID).getVisibility());
		assertEquals(View.VISIBLE, forget.findViewById(R.id.passwordID).getVisibility());
		click(forget, R.id.left);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void registerRefusesABadOrTakenPhoneAndACodeNeverSent() {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.user_nameID, "12345678901");
		click(reg, "获取验证码");
		assertEquals("请输入正确的手机号", toast());
		type(reg, R.id.user_nameID, PHONE);
		click(reg, "获取验证码");
		awaitToast("该手机号已注册过。");
		// A taken phone gets no SMS, and the code button stays enabled, with no countdown started.
		assertNull(server.lastSms(PHONE));
		assertTrue(reg.findViewById(R.id.tv_yzm).isEnabled());
		// No code was sent: the 0 it starts from is no code.
		type(reg, R.id.user_nameID, NEW_PHONE);
		type(reg, R.id.passwordID, "0");
		click(reg, "注册");
		assertEquals("请输入正确的验证码", toast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registerStep2ChecksThePasswords() {
		RegisterActivity_next step2 = open(RegisterActivity_next.class, new Intent().putExtra("user_name", NEW_PHONE));
		click(step2, "完成注册");
		assertEquals("请输入密码", toast());
		type(step2, "密码1", "abc12");
		click(step2, "完成注册");
		// Five characters are refused; six get as far as the check for the repeated password.
		assertEquals("密码不得少于六位", toast());
		type(step2, "密码1", "abc123");
		click(step2, "完成注册");
		assertEquals("请再次输入密码", toast());
		// the server refuses a phone that is taken
		RegisterActivity_next taken = open(RegisterActivity_next.class, new Intent().putExtra("user_name", PHONE));
		type(taken, "密码1", "abc123");
		type(taken, "密码2", "abc123");
		click(taken, "完成注册");
		// Both passwords pass the screen's own checks, so this refusal comes from the server and
		// shows only as the toast.
		awaitToast("注册失败");
	}

	@Test
	public void updatePasswordNeedsTheSentCodeAndAPasswordOfSixLettersOrDigits() {
		UpdatePassword update = open(UpdatePassword.class);
		type(update, R.id.phone, PHONE);
		type(update, R.id.et_yzm, "1234");
		type(update, R.id.et_newpass, "new456");
		click(update, R.id.update_pwd);
		// With no code sent, any typed code is refused.
		assertEquals("请输入正确的验证码", toast());
		click(update, R.id.getyzm);
		type(update, R.id.et_yzm, awaitCode(PHONE));
		type(update, R.id.et_newpass, "new-456");
		click(update, R.id.update_pwd);
		// A hyphen in the new password is refused even with the right code.
		assertEquals("请输入正确的新密码", toast());
	}
}
