/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.AboutBean;
import com.bm.zxjy.bean.AboutBrandBean;
import com.bm.zxjy.bean.AuthInfoBean;
import com.bm.zxjy.bean.InfoBean;
import com.bm.zxjy.bean.ManageCountBean;
import com.bm.zxjy.bean.NameCardTemplateBean;
import com.bm.zxjy.bean.UploadImgBean;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The account's own data: profile, dashboard counts, profile edits, story, uploads, business
 * cards, certification and the brand's about page.
 */
final class ProfileHandlers {

	/** get_authinfo's type texts for the app's two document kinds (the app compares the first with R.string.my_authentication_card). */
	static final String TYPE_ID_CARD = "身份证";
	static final String TYPE_LICENCE = "直销证";

	private final Store store;

	ProfileHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/user/get_user_info", Access.LOGIN, this::getUserInfo);
		server.post("/user/get_count", Access.LOGIN, this::getCount);
		server.post("/user/info_done", Access.LOGIN, this::infoDone);
		server.post("/user/story_done", Access.LOGIN, this::storyDone);
		server.post("/user/upload_img", Access.DEVICE, this::uploadImg);
		server.post("/user/get_card_temp", Access.LOGIN, this::getCardTemp);
		server.post("/user/card_done", Access.LOGIN, this::cardDone);
		server.post("/user/get_authinfo", Access.LOGIN, this::getAuthinfo);
		server.postSignedByDeviceAndTime("/user/auth_done", Access.LOGIN, this::authDone);
		server.post("/user/get_about", Access.LOGIN, this::getAbout);
	}

	/** data.info = the profile JSON (UserBean), DES-encrypted, as MyFragment decrypts it. */
	private Object getUserInfo(ApiRequest r) {
		InfoBean bean = new InfoBean();
		bean.info = AccountHandlers.encrypt(BackendServer.GSON.toJson(store.profile(r.account)));
		return bean;
	}

	/**
	 * The dashboard figures named in type (all six when it is empty): to orders, cc confirmed
	 * orders, ym amount of yesterday's orders not cancelled, ct customers (distinct order phones),
	 * ug goods, cm messages from customers.
	 */
	private Object getCount(ApiRequest r) {
		Set<String> wanted = new HashSet<String>(Arrays.asList(r.param("type").split(",")));
		boolean all = r.param("type").trim().isEmpty();
		List<Rows.Order> orders = Store.owned(store.data.orders, r.account, x -> x.mid);
		ZoneId zone = ZoneId.systemDefault();
		long todayStart = LocalDate.ofInstant(Instant.ofEpochSecond(store.now()), zone).atStartOfDay(zone)
				.toEpochSecond();
		long yesterdayStart = todayStart - 24 * 3600;
		int confirmed = 0;
		BigDecimal yesterday = BigDecimal.ZERO;
		Set<String> customers = new HashSet<String>();
		for (Rows.Order o : orders) {
			if (o.ststus == 5) {
				confirmed++;
			}
			if (o.ststus != 2 && o.add_time >= yesterdayStart && o.add_time < todayStart) {
				BigDecimal amount = Store.amount(o.amount);
				yesterday = amount == null ? yesterday : yesterday.add(amount);
			}
			customers.add(o.tel);
		}
		int messages = 0;
		for (Rows.Message m : Store.owned(store.data.messages, r.account, x -> x.mid)) {
			if ("user".equals(m.channel)) {
				messages++;
			}
		}
		ManageCountBean bean = new ManageCountBean();
		bean.to = all || wanted.contains("to") ? String.valueOf(orders.size()) : null;
		bean.cc = all || wanted.contains("cc") ? String.valueOf(confirmed) : null;
		bean.ym = all || wanted.contains("ym") ? Store.money(yesterday) : null;
		bean.ct = all || wanted.contains("ct") ? String.valueOf(customers.size()) : null;
		bean.ug = all || wanted.contains("ug")
				? String.valueOf(Store.owned(store.data.goods, r.account, x -> x.mid).size()) : null;
		bean.cm = all || wanted.contains("cm") ? String.valueOf(messages) : null;
		return bean;
	}

	/** Name, QQ, WeChat, e-mail, region and site (the domain); the phone changes only by mobile_done. */
	private Object infoDone(ApiRequest r) throws ApiException {
		String name = r.required("name", "请输入姓名");
		String qq = r.required("qq", "请输入QQ");
		String email = r.required("email", "请输入邮箱");
		String city = r.required("city", "请选择所在地");
		Rows.Account a = r.account;
		a.name = name;
		a.qq = qq;
		a.email = email;
		a.city = city;
		a.province = r.param("province").trim();
		a.weixin = r.param("weixin").trim();
		if (!r.param("site").trim().isEmpty()) {
			a.domain = r.param("site").trim();
		}
		a.up_time = String.valueOf(store.now());
		return new Reply(null, "信息修改成功");
	}

	private Object storyDone(ApiRequest r) throws ApiException {
		r.account.story = r.required("content", "内容不能为空！");
		return new Reply(null, "提交成功");
	}

	/**
	 * Keeps the file part "file" and answers its URL on this server. Sent with a login code (only
	 * the avatar screen does so) the picture becomes the account's avatar.
	 */
	private Object uploadImg(ApiRequest r) throws ApiException {
		ApiRequest.Upload upload = r.file("file");
		if (upload == null || upload.bytes.length == 0) {
			throw ApiException.refused("请选择图片");
		}
		String original = upload.filename == null ? "" : upload.filename;
		String extension = ".png";
		int dot = original.lastIndexOf('.');
		if (dot >= 0 && original.substring(dot).toLowerCase().matches("\\.(png|jpg|jpeg|gif)")) {
			extension = original.substring(dot).toLowerCase();
		}
		String name = store.saveFile("upload_", extension, upload.bytes);
		if (r.account != null) {
			r.account.upic = "/files/" + name;
		}
		UploadImgBean bean = new UploadImgBean();
		bean.status = "done";
		bean.name = original;
		bean.url = store.fileUrl(name);
		return new Reply(bean, "上传成功");
	}

	private Object getCardTemp(ApiRequest r) {
		List<Rows.Template> templates = new ArrayList<Rows.Template>(store.data.card_templates);
		templates.sort((a, b) -> Integer.compare(Integer.parseInt(a.sort), Integer.parseInt(b.sort)));
		List<NameCardTemplateBean> list = new ArrayList<NameCardTemplateBean>();
		for (Rows.Template t : templates) {
			NameCardTemplateBean bean = new NameCardTemplateBean();
			bean.id = t.id;
			bean.sort = t.sort;
			bean.card_url = store.fileUrl(Store.templateFile(t));
			list.add(bean);
		}
		return list;
	}

	/** Draws the card PNG from the template and the fields, keeps it and answers its URL. */
	private Object cardDone(ApiRequest r) throws ApiException {
		Rows.Template template = null;
		for (Rows.Template t : store.data.card_templates) {
			if (t.id.equals(r.param("temp_id"))) {
				template = t;
			}
		}
		if (template == null) {
			throw ApiException.refused("名片模板不存在");
		}
		String name = r.required("name", "请输入姓名");
		String tel = r.required("tel", "请输入手机号");
		Rows.Brand brand = store.brand(r.account.brand_id);
		byte[] png = Painter.card(template, name, tel, r.param("qq").trim(), r.param("address").trim(),
				brand == null ? "" : brand.name);
		String file = store.saveFile("card_", ".png", png);
		UploadImgBean bean = new UploadImgBean();
		bean.status = "done";
		bean.name = file;
		bean.url = store.fileUrl(file);
		return new Reply(bean, "名片生成成功");
	}

	private AuthInfoBean auth(Rows.Account a) {
		for (AuthInfoBean auth : store.data.auths) {
			if (auth.mid.equals(a.mid)) {
				return auth;
			}
		}
		return null;
	}

	private Object getAuthinfo(ApiRequest r) throws ApiException {
		AuthInfoBean auth = auth(r.account);
		if (auth == null) {
			throw ApiException.refused("暂无认证信息");
		}
		return BackendServer.asBean(auth, AuthInfoBean.class);
	}

	/**
	 * Records a certification for review (status 0) and sets is_auth 1; refused while one is
	 * pending or approved. Pictures are kept by file name (the app shows PATH_AUTH + name).
	 */
	private Object authDone(ApiRequest r) throws ApiException {
		String name = r.required("name", "请输入姓名");
		String head = r.required("head", "请选择免冠照片");
		String type = r.param("type").trim();
		String cardImg;
		if (type.equals("id")) {
			String zm = r.required("zm", "请选择身份证正面照片");
			String fm = r.required("fm", "请选择身份证反面照片");
			cardImg = fileName(zm) + "," + fileName(fm);
		} else if (type.equals("card")) {
			cardImg = fileName(r.required("card", "请选择直销证照片"));
		} else {
			throw ApiException.refused("请选择证件类型");
		}
		AuthInfoBean auth = auth(r.account);
		if (auth != null && auth.status == 0) {
			throw ApiException.refused("认证审核中，请勿重复提交");
		}
		if (auth != null && auth.status == 1) {
			throw ApiException.refused("您已通过认证");
		}
		if (auth == null) {
			auth = new AuthInfoBean();
			auth.id = store.nextId();
			auth.mid = r.account.mid;
			store.data.auths.add(auth);
		}
		auth.type = type.equals("id") ? TYPE_ID_CARD : TYPE_LICENCE;
		auth.name = name;
		auth.head_img = fileName(head);
		auth.card_img = cardImg;
		auth.status = 0;
		auth.ps = "";
		auth.add_time = store.now();
		auth.auth_time = 0;
		r.account.is_auth = 1;
		return new Reply(null, "提交成功");
	}

	private static String fileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private Object getAbout(ApiRequest r) {
		AboutBean bean = new AboutBean();
		Rows.Brand brand = store.brand(r.account.brand_id);
		if (brand != null) {
			bean.brand = new AboutBrandBean();
			bean.brand.about = brand.about;
			bean.brand.pic = store.url(brand.pic);
		}
		return bean;
	}
}
