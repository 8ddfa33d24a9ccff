/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;

import com.bm.zxjy.bean.OrderBean;
import com.bm.zxjy.bean.OrderGoodsBean;
import com.bm.zxjy.bean.OrderGoodsItemBean;
import com.bm.zxjy.bean.OrderList;
import com.bm.zxjy.bean.OrderdetailsBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The account's orders: list by state with time sorting, and one order. */
final class OrderHandlers {

	private final Store store;

	OrderHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/order/get_list", Access.LOGIN, this::getList);
		server.post("/order/get_detail", Access.LOGIN, this::getDetail);
	}

	/** status "" takes every order, else orders whose ststus is that number; sorted by time, sort "asc" or "desc". */
	private Object getList(ApiRequest r) throws ApiException {
		String status = r.param("status").trim();
		Integer wanted = null;
		if (!status.isEmpty()) {
			try {
				wanted = Integer.valueOf(status);
			} catch (NumberFormatException e) {
				throw ApiException.refused("订单状态错误");
			}
		}
		List<Rows.Order> found = new ArrayList<Rows.Order>();
		for (Rows.Order o : Store.owned(store.data.orders, r.account, x -> x.mid)) {
			if (wanted == null || o.ststus == wanted) {
				found.add(o);
			}
		}
		boolean ascending = r.param("sort").trim().equals("asc");
		found.sort((a, b) -> ascending ? Long.compare(a.add_time, b.add_time) : Long.compare(b.add_time, a.add_time));
		List<OrderBean> rows = new ArrayList<OrderBean>();
		for (Rows.Order o : BackendServer.page(found, r.positive("p", 1), r.positive("pagesize", 10))) {
			rows.add(BackendServer.asBean(o, OrderBean.class));
		}
		OrderList list = new OrderList();
		list.count = String.valueOf(found.size());
		list.list = rows.toArray(new OrderBean[0]);
		return list;
	}

	/** The order with its goods; each item's pictures joined by ",". */
	private Object getDetail(ApiRequest r) throws ApiException {
		String id = r.required("id", "订单不存在");
		for (Rows.Order o : Store.owned(store.data.orders, r.account, x -> x.mid)) {
			if (o.id.equals(id)) {
				JsonObject tree = BackendServer.GSON.toJsonTree(o).getAsJsonObject();
				tree.remove("items");
				OrderdetailsBean bean = BackendServer.GSON.fromJson(tree, OrderdetailsBean.class);
				List<OrderGoodsItemBean> items = new ArrayList<OrderGoodsItemBean>();
				for (OrderGoodsBean g : o.items == null ? new OrderGoodsBean[0] : o.items) {
					OrderGoodsItemBean item = new OrderGoodsItemBean();
					item.item_id = g.item_id;
					item.item_num = g.item_num;
					item.price = g.price;
					item.order_id = g.order_id;
					item.name = g.name;
					item.pics = g.pics == null ? "" : String.join(",", g.pics);
					items.add(item);
				}
				bean.items = items.toArray(new OrderGoodsItemBean[0]);
				return bean;
			}
		}
		throw ApiException.refused("订单不存在");
	}
}
