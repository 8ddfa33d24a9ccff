/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.GoodsInfoBean;
import com.bm.zxjy.bean.GoodsList;

import java.util.ArrayList;
import java.util.List;

/** The account's goods: lists by sale state and recommendation, and the off/on sale and recommend actions. */
final class GoodsHandlers {

	private final Store store;

	GoodsHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/goods/get_list", Access.LOGIN, this::getList);
		server.post("/goods/goods_done", Access.LOGIN, this::goodsDone);
	}

	/**
	 * type "onsale" keeps goods on sale, "outsale" those off sale ("" all); a non-empty rec_type
	 * keeps only recommended goods; k keeps names holding it. In id order.
	 */
	private Object getList(ApiRequest r) {
		String type = r.param("type").trim();
		boolean recommendedOnly = !r.param("rec_type").trim().isEmpty();
		String k = r.param("k").trim();
		List<Rows.Goods> found = new ArrayList<Rows.Goods>();
		for (Rows.Goods g : Store.owned(store.data.goods, r.account, x -> x.mid)) {
			boolean onSale = "1".equals(g.is_sale);
			if ((type.isEmpty() || (type.equals("onsale") && onSale) || (type.equals("outsale") && !onSale))
					&& (!recommendedOnly || "1".equals(g.is_rec)) && (k.isEmpty() || g.name.contains(k))) {
				found.add(g);
			}
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
		int p = r.positive("p", 1);
		List<GoodsInfoBean> rows = new ArrayList<GoodsInfoBean>();
		for (Rows.Goods g : BackendServer.page(found, p, r.positive("pagesize", 10))) {
			rows.add(BackendServer.asBean(g, GoodsInfoBean.class));
		}
		GoodsList list = new GoodsList();
		list.count = String.valueOf(found.size());
		list.p = String.valueOf(p);
		list.list = rows.toArray(new GoodsInfoBean[0]);
		return list;
	}

	/** ids (comma-joined, all the account's own) are taken off sale, put on sale or recommended. */
	private Object goodsDone(ApiRequest r) throws ApiException {
		String type = r.param("type").trim();
		if (!type.equals("outsale") && !type.equals("onsale") && !type.equals("rec")) {
			throw ApiException.refused("操作类型错误");
		}
		List<Rows.Goods> chosen = new ArrayList<Rows.Goods>();
		for (String id : r.required("ids", "请选择商品").split(",")) {
			Rows.Goods found = null;
			for (Rows.Goods g : Store.owned(store.data.goods, r.account, x -> x.mid)) {
				if (g.id.equals(id.trim())) {
					found = g;
				}
			}
			if (found == null) {
				throw ApiException.refused("商品不存在");
			}
			chosen.add(found);
		}
		for (Rows.Goods g : chosen) {
			if (type.equals("outsale")) {
				g.is_sale = "0";
			} else if (type.equals("onsale")) {
				g.is_sale = "1";
			} else {
				g.is_rec = "1";
			}
		}
		String info = type.equals("outsale") ? "商品下架成功" : type.equals("onsale") ? "商品上架成功" : "商品推荐成功";
		return new Reply(null, info);
	}
}
