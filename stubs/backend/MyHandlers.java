/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.BankBean;
import com.bm.zxjy.bean.PromotionRecordBean;

import java.math.BigDecimal;

/**
 * VIP prices (no purchase path exists), banks, and the promotion figures with the withdrawal that
 * WithdrawActivity posts to the same path.
 */
final class MyHandlers {

	private final Store store;

	MyHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/pay/get_vip_price", Access.DEVICE, r -> store.data.vip_prices);
		server.post("/get/bank_list", Access.DEVICE, r -> store.data.banks);
		server.post("/promotion/get_count", Access.LOGIN, this::promotion);
	}

	/** A withdrawal when money or sn is sent, else the figures; amout_surplus is the account's money. */
	private Object promotion(ApiRequest r) throws ApiException {
		if (r.has("money") || r.has("sn")) {
			return withdraw(r);
		}
		PromotionRecordBean bean = BackendServer.asBean(r.account.promo, PromotionRecordBean.class);
		bean.amout_surplus = r.account.money;
		return bean;
	}

	/** Records the withdrawal and lowers the account's money; refused above the money held. */
	private Object withdraw(ApiRequest r) throws ApiException {
		String sn = r.required("sn", "请输入银行卡号");
		String bank = r.param("bank").trim();
		boolean knownBank = false;
		for (BankBean b : store.data.banks) {
			knownBank |= b.chr.equals(bank);
		}
		if (!knownBank) {
			throw ApiException.refused("请选择银行");
		}
		String name = r.required("name", "请输入姓名");
		String id = r.required("id", "请输入身份证号");
		BigDecimal money = Store.amount(r.required("money", "请输入提现金额"));
		if (money == null || money.signum() <= 0) {
			throw ApiException.refused("请输入正确的提现金额");
		}
		BigDecimal balance = Store.amount(r.account.money);
		if (balance == null || money.compareTo(balance) > 0) {
			throw ApiException.refused("可提现余额不足");
		}
		Rows.Withdrawal w = new Rows.Withdrawal();
		w.mid = r.account.mid;
		w.name = name;
		w.sn = sn;
		w.id = id;
		w.tel = r.param("tel").trim();
		w.money = Store.money(money);
		w.bank = bank;
		w.add_time = store.now();
		store.withdrawals.add(w);
		r.account.money = Store.money(balance.subtract(money));
		return new Reply(null, "提现提交成功");
	}
}
