/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.bean.PlazaClientDemandList;

import java.util.ArrayList;
import java.util.List;

/** The plaza's customer-demand feed (everyone's) and publishing a demand. */
final class NeedHandlers {

	private final Store store;

	NeedHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/need/get_list", Access.LOGIN, this::getList);
		server.post("/need/add_done", Access.LOGIN, this::addDone);
	}

	/** Newest first; upic as an absolute URL. */
	private Object getList(ApiRequest r) {
		List<PlazaClientDemandBean> found = new ArrayList<PlazaClientDemandBean>(store.data.demands);
		found.sort((a, b) -> Long.compare(b.add_time, a.add_time));
		int p = r.positive("p", 1);
		int pagesize = r.positive("pagesize", 10);
		List<PlazaClientDemandBean> rows = new ArrayList<PlazaClientDemandBean>();
		for (PlazaClientDemandBean d : BackendServer.page(found, p, pagesize)) {
			PlazaClientDemandBean bean = BackendServer.asBean(d, PlazaClientDemandBean.class);
			bean.upic = store.url(d.upic);
			rows.add(bean);
		}
		PlazaClientDemandList list = new PlazaClientDemandList();
		list.count = String.valueOf(found.size());
		list.p = String.valueOf(p);
		list.pagesize = String.valueOf(pagesize);
		list.list = rows.toArray(new PlazaClientDemandBean[0]);
		return list;
	}

	/** Adds a demand by the account (its avatar becomes the row's upic). */
	private Object addDone(ApiRequest r) throws ApiException {
		PlazaClientDemandBean d = new PlazaClientDemandBean();
		d.type = r.required("type", "请选择需求类型");
		d.name = r.required("name", "请输入姓名");
		d.tel = r.required("tel", "请输入手机号");
		d.content = r.required("content", "请输入需求内容");
		d.qq = r.param("qq").trim();
		d.province = r.param("province").trim();
		d.city = r.param("city").trim();
		d.county = "";
		d.id = store.nextId();
		d.mid = r.account.mid;
		d.upic = r.account.upic;
		d.add_time = store.now();
		store.data.demands.add(d);
		return new Reply(null, "需求发布成功");
	}
}
