/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import com.bm.zxjy.bean.AuthInfoBean;
import com.bm.zxjy.bean.BankBean;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.GoodsInfoBean;
import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.bean.NameCardTemplateBean;
import com.bm.zxjy.bean.OrderBean;
import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.bean.PromotionRecordBean;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.bean.VipPriceBean;
import com.bm.zxjy.bean.ZxSchoolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows the store keeps, in the shape of seed.json. Most are the app's beans plus the fields
 * only the store needs (owner "mid", hidden flags); answers copy them back into the plain beans.
 * Times are seconds; in seed.json a negative time means that many seconds before start.
 */
public final class Rows {

	private Rows() {
	}

	/** The whole seed file. */
	public static class Seed {
		public List<Account> accounts = new ArrayList<Account>();
		public List<Brand> brands = new ArrayList<Brand>();
		public List<BankBean> banks = new ArrayList<BankBean>();
		public List<VipPriceBean> vip_prices = new ArrayList<VipPriceBean>();
		public List<Template> card_templates = new ArrayList<Template>();
		public List<Picture> pictures = new ArrayList<Picture>();
		public List<Article> articles = new ArrayList<Article>();
		public List<PlazaClientDemandBean> demands = new ArrayList<PlazaClientDemandBean>();
		public List<Goods> goods = new ArrayList<Goods>();
		public List<Order> orders = new ArrayList<Order>();
		public List<Message> messages = new ArrayList<Message>();
		public List<CaseBean> cases = new ArrayList<CaseBean>();
		public List<AuthInfoBean> auths = new ArrayList<AuthInfoBean>();
	}

	/**
	 * An account: the profile the app reads (UserBean; brand_name and brand_logo come from the
	 * brand) plus its id, password, story and promotion figures (amout_surplus is the money).
	 */
	public static class Account extends UserBean {
		public String mid;
		public String password;
		public String story = "";
		public PromotionRecordBean promo = new PromotionRecordBean();
	}

	public static class Brand {
		public String id;
		public String name;
		/** Picture URLs: a value starting with "/" is a path on this server. */
		public String logo;
		public String pic;
		/** HTML with &lt; and &gt; written as entities, as the app un-escapes it. */
		public String about;
	}

	/** A study article of one category (tid) and sub-category (classid). */
	public static class Article extends ZxSchoolBean {
		public String tid;
		public String classid;
	}

	/** A goods row; is_rec "1" marks a recommended one. */
	public static class Goods extends GoodsInfoBean {
		public String mid;
		public String is_rec = "0";
	}

	/** An order; ststus 0 to confirm, 5 confirmed, 2 cancelled. */
	public static class Order extends OrderBean {
		public String mid;
	}

	/** A message left for the account ("user") or by its brand ("brand"). */
	public static class Message extends LeavMessageBean {
		public String mid;
		public String channel = "user";
	}

	/** A card template; its preview /files/card_temp_ID.png is drawn at start. */
	public static class Template extends NameCardTemplateBean {
		public String color = "#1f4e79";
		public String text_color = "#ffffff";
	}

	/** A picture drawn at start and served as /files/NAME. */
	public static class Picture {
		public String name;
		public String text = "";
		public String color = "#888888";
		public int w = 200;
		public int h = 200;
	}

	/** A withdrawal posted by WithdrawActivity. */
	public static class Withdrawal {
		public String mid;
		public String name;
		public String sn;
		public String id;
		public String tel;
		public String money;
		public String bank;
		public long add_time;
	}
}
