/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import com.bm.zxjy.bean.AuthInfoBean;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.bean.UserBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The data held in memory, seeded from the class-path resource backend/seed.json, and the rules of
 * accounts and sessions: tokens, login codes, verification codes (handed to the SMS and e-mail
 * stand-in: printed and kept in the outbox), passwords and uploaded files. The handlers keep the
 * rules of their own lists. All methods lock the store; the server runs each request under the
 * same lock.
 */
public class Store {

	public static final int DEFAULT_TOKEN_LIFETIME = 7200;
	/** Seconds a login code stays valid (sent as the login answer's expires_in). */
	public static final long LOGIN_LIFETIME = 30L * 24 * 3600;

	private static final class Session {
		final String mid;
		final long expiresAt;

		Session(String mid, long expiresAt) {
			this.mid = mid;
			this.expiresAt = expiresAt;
		}
	}

	final Rows.Seed data;
	final List<Rows.Withdrawal> withdrawals = new ArrayList<Rows.Withdrawal>();

	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Last code sent for each mobile. */
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final List<String> outbox = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private long clockOffset;
	private int tokenLifetime = DEFAULT_TOKEN_LIFETIME;
	private int sequence = 1000;
	private String baseUrl = "";

	private Store(Rows.Seed data) {
		this.data = data;
	}

	/** A store filled from backend/seed.json, with its pictures and card previews drawn. */
	public static Store seeded() {
		InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
		if (in == null) {
			throw new IllegalStateException("backend/seed.json is not on the class path");
		}
		Rows.Seed seed;
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = BackendServer.GSON.fromJson(reader, Rows.Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Store store = new Store(seed);
		store.settle();
		return store;
	}

	/** Turns the seed's relative times into absolute ones and draws the seeded pictures. */
	private void settle() {
		for (Rows.Article a : data.articles) {
			a.add_time = at(a.add_time);
		}
		for (PlazaClientDemandBean d : data.demands) {
			d.add_time = at(d.add_time);
		}
		for (Rows.Order o : data.orders) {
			o.add_time = at(o.add_time);
			o.finish_time = at(o.finish_time);
			o.cancel_time = at(o.cancel_time);
		}
		for (Rows.Message m : data.messages) {
			m.add_time = at(m.add_time);
			m.reply_time = at(m.reply_time);
		}
		for (CaseBean c : data.cases) {
			c.add_time = at(c.add_time);
		}
		for (AuthInfoBean a : data.auths) {
			a.add_time = at(a.add_time);
			a.auth_time = at(a.auth_time);
		}
		for (Rows.Picture p : data.pictures) {
			files.put(p.name, Painter.picture(p));
		}
		for (Rows.Template t : data.card_templates) {
			files.put(templateFile(t), Painter.card(t, "Name", "000 0000 0000", "00000000", "Address", ""));
		}
	}

	private long at(long seedTime) {
		return seedTime < 0 ? now() + seedTime : seedTime;
	}

	// ------------------------------------------------------------------ clock

	/** Seconds since the epoch, moved on by advanceClock. */
	public synchronized long now() {
		return System.currentTimeMillis() / 1000L + clockOffset;
	}

	/** Moves the store's clock forward (tests use it to expire tokens). */
	public synchronized void advanceClock(long seconds) {
		clockOffset += seconds;
	}

	/** Lifetime of tokens issued from now on, in seconds. */
	public synchronized void setTokenLifetime(int seconds) {
		tokenLifetime = seconds;
	}

	synchronized int tokenLifetime() {
		return tokenLifetime;
	}

	// ------------------------------------------------------------------ tokens and sessions

	synchronized String issueToken() {
		String token = randomHex(16);
		tokens.put(token, now() + tokenLifetime);
		return token;
	}

	synchronized boolean tokenValid(String token) {
		Long expiresAt = tokens.get(token);
		return expiresAt != null && now() < expiresAt;
	}

	/** Checks account (account name or mobile) and password; returns a new login code. */
	synchronized String login(String account, String password) throws ApiException {
		Rows.Account row = findAccount(account);
		if (row == null) {
			throw ApiException.refused("账号不存在");
		}
		if (!row.password.equals(password)) {
			throw ApiException.refused("密码错误");
		}
		String code = randomHex(8);
		sessions.put(code, new Session(row.mid, now() + LOGIN_LIFETIME));
		return code;
	}

	/** The account of a login code, or null when the code is unknown, logged out or expired. */
	synchronized Rows.Account sessionAccount(String code) {
		Session session = sessions.get(code);
		if (session == null || now() >= session.expiresAt) {
			return null;
		}
		return accountById(session.mid);
	}

	synchronized void logout(String code) {
		sessions.remove(code);
	}

	// ------------------------------------------------------------------ verification codes

	/** Makes a 6-digit code for mobile and hands it to the SMS stand-in. */
	synchronized String sendSmsCode(String mobile) {
		String code = newCode(mobile);
		deliver("SMS to " + mobile + ": 您的验证码是" + code + "，请勿告诉他人。");
		return code;
	}

	/**
	 * Password recovery by e-mail: mails the account of email a code for its mobile, which the
	 * reset screen takes with that mobile.
	 */
	synchronized void mailResetCode(String email) throws ApiException {
		Rows.Account row = null;
		for (Rows.Account a : data.accounts) {
			if (email.equalsIgnoreCase(a.email)) {
				row = a;
			}
		}
		if (row == null) {
			throw ApiException.refused("该邮箱未绑定账号");
		}
		String code = newCode(row.tel);
		deliver("MAIL to " + email + ": 您的账号" + row.account + "正在找回密码，手机号" + row.tel
				+ "的验证码是" + code + "。");
	}

	private String newCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		verifyCodes.put(mobile, code);
		return code;
	}

	private void deliver(String message) {
		System.out.println("[backend outbox] " + message);
		outbox.add(message);
	}

	/** Refuses unless verify is the last code sent for mobile; a matching code is used up. */
	synchronized void useCode(String mobile, String verify) throws ApiException {
		String code = verifyCodes.get(mobile);
		if (code == null || !code.equals(verify)) {
			throw ApiException.refused("验证码错误");
		}
		verifyCodes.remove(mobile);
	}

	/** Every SMS and mail handed to the stand-in, newest last. */
	public synchronized List<String> outbox() {
		return new ArrayList<String>(outbox);
	}

	// ------------------------------------------------------------------ accounts

	/** The account whose account name or mobile is given, or null. */
	public synchronized Rows.Account findAccount(String accountOrMobile) {
		for (Rows.Account a : data.accounts) {
			if (accountOrMobile.equals(a.account) || accountOrMobile.equals(a.tel)) {
				return a;
			}
		}
		return null;
	}

	synchronized Rows.Account accountById(String mid) {
		for (Rows.Account a : data.accounts) {
			if (a.mid.equals(mid)) {
				return a;
			}
		}
		return null;
	}

	synchronized Rows.Account accountByProid(String proid) {
		for (Rows.Account a : data.accounts) {
			if (proid.equalsIgnoreCase(a.proid)) {
				return a;
			}
		}
		return null;
	}

	/** Creates an account whose account name is its mobile; the SMS code must match. */
	synchronized Rows.Account register(String mobile, String verify, String password, String name, String qq,
			String weixin, String email, String brandId, String proid) throws ApiException {
		if (findAccount(mobile) != null) {
			throw ApiException.refused("该手机号已注册");
		}
		if (brand(brandId) == null) {
			throw ApiException.refused("请选择品牌");
		}
		Rows.Account referrer = null;
		if (!proid.isEmpty()) {
			referrer = accountByProid(proid);
			if (referrer == null) {
				throw ApiException.refused("推荐码不存在");
			}
		}
		useCode(mobile, verify);
		Rows.Account a = new Rows.Account();
		a.mid = nextId();
		a.account = mobile;
		a.tel = mobile;
		a.password = password;
		a.name = name;
		a.qq = qq;
		a.weixin = weixin;
		a.email = email;
		a.brand_id = brandId;
		a.province = "";
		a.city = "";
		a.proid = newProid();
		a.add_time = String.valueOf(now());
		a.up_time = a.add_time;
		a.score = "0";
		a.money = "0.00";
		a.is_secret = "0";
		a.upic = "";
		a.domain = mobile;
		a.bonus = "0.00";
		a.promo.amout_income = "0.00";
		a.promo.amout_promo = "0.00";
		a.promo.amout_reg = "0";
		a.promo.amout_today = "0.00";
		a.promo.amout_vip = "0";
		data.accounts.add(a);
		if (referrer != null) {
			referrer.promo.amout_reg = String.valueOf(Integer.parseInt(referrer.promo.amout_reg) + 1);
		}
		return a;
	}

	private String newProid() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(letters.charAt(random.nextInt(letters.length())));
			}
			if (accountByProid(sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	/** Sets a new password for the account of mobile; the SMS code must match. */
	synchronized void resetPassword(String mobile, String verify, String newpwd) throws ApiException {
		Rows.Account a = findAccount(mobile);
		if (a == null || !mobile.equals(a.tel)) {
			throw ApiException.refused("该手机号未注册");
		}
		useCode(mobile, verify);
		a.password = newpwd;
	}

	/** The profile as get_user_info answers it: VIP fields as stored, brand fields from the brand. */
	synchronized UserBean profile(Rows.Account a) {
		UserBean user = BackendServer.asBean(a, UserBean.class);
		Rows.Brand brand = brand(a.brand_id);
		user.brand_name = brand == null ? "" : brand.name;
		user.brand_logo = brand == null ? "" : url(brand.logo);
		user.upic = url(a.upic);
		return user;
	}

	/** Test hook: the review of a submitted certification (1 approved, 2 rejected). */
	public synchronized void reviewAuth(String account, int status, String ps) {
		Rows.Account a = findAccount(account);
		for (AuthInfoBean auth : data.auths) {
			if (auth.mid.equals(a.mid)) {
				auth.status = status;
				auth.ps = ps;
				auth.auth_time = now();
			}
		}
	}

	/** The plaza's demands as stored, in the order added (tests may read and add rows). */
	public synchronized List<PlazaClientDemandBean> demands() {
		return data.demands;
	}

	/** The study articles as stored (tests may read, add and remove rows). */
	public synchronized List<Rows.Article> articles() {
		return data.articles;
	}

	/** The goods as stored (tests may read them and add rows). */
	public synchronized List<Rows.Goods> goods() {
		return data.goods;
	}

	/** The orders as stored (tests may read them and add rows). */
	public synchronized List<Rows.Order> orders() {
		return data.orders;
	}

	/** The messages left for the accounts as stored (tests may read and add rows). */
	public synchronized List<Rows.Message> messages() {
		return data.messages;
	}

	/** The cases as stored (tests may read, add and remove rows). */
	public synchronized List<CaseBean> cases() {
		return data.cases;
	}

	/** Withdrawals recorded so far, oldest first. */
	public synchronized List<Rows.Withdrawal> withdrawals() {
		return new ArrayList<Rows.Withdrawal>(withdrawals);
	}

	synchronized Rows.Brand brand(String id) {
		for (Rows.Brand b : data.brands) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ files and URLs

	void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** value as an absolute URL when it is a path on this server ("/files/..."), else as it is. */
	synchronized String url(String value) {
		return value != null && value.startsWith("/") ? baseUrl + value : value;
	}

	/** Keeps bytes under a new name ending with extension; returns the name. */
	synchronized String saveFile(String prefix, String extension, byte[] bytes) {
		String name = prefix + nextId() + extension;
		files.put(name, bytes);
		return name;
	}

	/** The absolute URL of a kept file. */
	synchronized String fileUrl(String name) {
		return baseUrl + "/files/" + name;
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	static String templateFile(Rows.Template t) {
		return "card_temp_" + t.id + ".png";
	}

	// ------------------------------------------------------------------ helpers

	synchronized String nextId() {
		return String.valueOf(++sequence);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** A money text with two decimals; null when text is not a number. */
	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Removes the rows owned by someone else from a copy of rows. */
	static <T> List<T> owned(List<T> rows, Rows.Account a, Function<T, String> owner) {
		List<T> mine = new ArrayList<T>(rows);
		for (Iterator<T> it = mine.iterator(); it.hasNext();) {
			if (!a.mid.equals(owner.apply(it.next()))) {
				it.remove();
			}
		}
		return mine;
	}
}
