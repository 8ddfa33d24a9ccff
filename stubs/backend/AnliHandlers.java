/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.CaseImgBean;

import java.util.ArrayList;
import java.util.List;

/** The account's cases: list, and add, edit or delete (one path, /anli/ae_done). */
final class AnliHandlers {

	private final Store store;

	AnliHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/anli/get_list", Access.LOGIN, this::getList);
		server.post("/anli/ae_done", Access.LOGIN, this::aeDone);
	}

	/** Newest first; the answer's data is the array itself. */
	private Object getList(ApiRequest r) {
		List<CaseBean> found = Store.owned(store.data.cases, r.account, x -> x.mid);
		found.sort((a, b) -> Long.compare(b.add_time, a.add_time));
		List<CaseBean> rows = new ArrayList<CaseBean>();
		for (CaseBean c : BackendServer.page(found, r.positive("p", 1), r.positive("pagesize", 10))) {
			rows.add(BackendServer.asBean(c, CaseBean.class));
		}
		return rows;
	}

	private CaseBean own(ApiRequest r, String caseid) throws ApiException {
		for (CaseBean c : Store.owned(store.data.cases, r.account, x -> x.mid)) {
			if (c.caseid.equals(caseid)) {
				return c;
			}
		}
		throw ApiException.refused("案例不存在");
	}

	/**
	 * act "del" deletes caseid; otherwise an empty caseid adds a case and a known one is edited.
	 * picurl and picdes are comma-joined and matched by position.
	 */
	private Object aeDone(ApiRequest r) throws ApiException {
		String caseid = r.param("caseid").trim();
		if (r.param("act").trim().equals("del")) {
			store.data.cases.remove(own(r, caseid));
			return new Reply(null, "删除成功");
		}
		String title = r.required("title", "请输入标题");
		String name = r.required("name", "请输入姓名");
		CaseBean c;
		if (caseid.isEmpty()) {
			c = new CaseBean();
			c.caseid = store.nextId();
			c.mid = r.account.mid;
			c.add_time = store.now();
			c.water = "";
			store.data.cases.add(c);
		} else {
			c = own(r, caseid);
		}
		c.title = title;
		c.name = name;
		c.age = r.param("age").trim();
		c.sex = r.param("sex").trim();
		c.statement = r.param("statement").trim();
		c.method = r.param("method").trim();
		c.analyse = r.param("analyse").trim();
		c.conclude = r.param("conclude").trim();
		c.feel = r.param("feel").trim();
		List<CaseImgBean> pics = new ArrayList<CaseImgBean>();
		String picurl = r.param("picurl").trim();
		if (!picurl.isEmpty()) {
			String[] urls = picurl.split(",", -1);
			String[] descriptions = r.param("picdes").split(",", -1);
			for (int i = 0; i < urls.length; i++) {
				if (urls[i].trim().isEmpty()) {
					continue;
				}
				CaseImgBean pic = new CaseImgBean();
				pic.id = store.nextId();
				pic.caseid = c.caseid;
				pic.picurl = urls[i].trim();
				pic.picdes = i < descriptions.length ? descriptions[i] : "";
				pics.add(pic);
			}
		}
		c.list_pics = pics.toArray(new CaseImgBean[0]);
		return new Reply(null, "案例编辑成功");
	}
}
