/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.LoginCodeBean;
import com.bm.zxjy.bean.TokenBean;
import com.bm.zxjy.brand.BrandBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.utils.DES;

import java.util.ArrayList;
import java.util.List;

/**
 * Token, login, registration, verification codes, password and mobile changes, logout and the
 * brand list of the registration screen.
 */
final class AccountHandlers {

	private final Store store;

	AccountHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/user/get_token", Access.TOKEN_REQUEST, this::getToken);
		server.post("/user/login", Access.DEVICE, this::login);
		server.post("/user/get_mobile_verify", Access.DEVICE, this::getMobileVerify);
		server.post("/user/register_done", Access.DEVICE, this::registerDone);
		server.post("/user/repwd_down", Access.DEVICE, this::repwdDown);
		server.post("/user/get_brand_list", Access.DEVICE, this::getBrandList);
		server.post("/user/logout", Access.LOGIN, this::logout);
		server.post("/user/passwd_done", Access.LOGIN, this::passwdDone);
		server.post("/user/mobile_done", Access.LOGIN, this::mobileDone);
	}

	/** DES-encrypted with the app's DES_Key, as the app decrypts access_token and code. */
	static String encrypt(String plain) {
		try {
			return DES.encode(ConstantApiUrl.DES_Key, plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object getToken(ApiRequest r) {
		TokenBean bean = new TokenBean();
		bean.access_token = encrypt(store.issueToken());
		bean.expires_in = store.tokenLifetime();
		return bean;
	}

	private Object login(ApiRequest r) throws ApiException {
		String account = r.required("account", "请输入账号");
		String password = r.required("password", "请输入密码");
		LoginCodeBean bean = new LoginCodeBean();
		bean.code = encrypt(store.login(account, password));
		bean.expires_in = String.valueOf(Store.LOGIN_LIFETIME);
		return new Reply(bean, "登录成功");
	}

	/** A code by SMS for mobile, or (e-mail recovery) a code by mail for the account of email. */
	private Object getMobileVerify(ApiRequest r) throws ApiException {
		if (r.has("email") && !r.has("mobile")) {
			store.mailResetCode(r.required("email", "请输入邮箱账号"));
			return new Reply(null, "邮件已发送，请至您的邮箱内查看");
		}
		store.sendSmsCode(r.required("mobile", "请输入手机号"));
		return new Reply(null, "验证码发送成功");
	}

	private Object registerDone(ApiRequest r) throws ApiException {
		String mobile = r.required("mobile", "请输入手机号");
		String verify = r.required("verify", "请输入验证码");
		String password = r.required("password", "请输入密码");
		String name = r.required("name", "请输入姓名");
		store.register(mobile, verify, password, name, r.param("qq").trim(), r.param("weixin").trim(),
				r.param("email").trim(), r.param("brand_id").trim(), r.param("proid").trim());
		return new Reply(null, "注册成功");
	}

	private Object repwdDown(ApiRequest r) throws ApiException {
		String mobile = r.required("mobile", "请输入手机号");
		String verify = r.required("verify", "请输入验证码");
		String newpwd = r.required("newpwd", "请输入密码");
		store.resetPassword(mobile, verify, newpwd);
		return new Reply(null, "密码重置成功");
	}

	private Object getBrandList(ApiRequest r) {
		List<BrandBean> list = new ArrayList<BrandBean>();
		for (Rows.Brand b : store.data.brands) {
			BrandBean bean = new BrandBean();
			bean.id = b.id;
			bean.name = b.name;
			list.add(bean);
		}
		return list;
	}

	/** Ends the login code the request came with. */
	private Object logout(ApiRequest r) {
		store.logout(r.loginCode);
		return new Reply(null, "退出成功");
	}

	private Object passwdDone(ApiRequest r) throws ApiException {
		String oldpwd = r.required("oldpwd", "请输入旧密码");
		String password = r.required("password", "请输入新密码");
		if (!password.equals(r.param("repwd").trim())) {
			throw ApiException.refused("两次密码输入不一致");
		}
		if (!r.account.password.equals(oldpwd)) {
			throw ApiException.refused("旧密码错误");
		}
		r.account.password = password;
		return new Reply(null, "密码修改成功");
	}

	/** The code must be the one sent to the account's current mobile (UpdataTelActivity sends it there). */
	private Object mobileDone(ApiRequest r) throws ApiException {
		String mobile = r.required("mobile", "请输入新手机号");
		String verify = r.required("verify", "请输入验证码");
		Rows.Account other = store.findAccount(mobile);
		if (other != null && other != r.account) {
			throw ApiException.refused("该手机号已被使用");
		}
		store.useCode(r.account.tel, verify);
		r.account.tel = mobile;
		return new Reply(null, "手机号修改成功");
	}
}
