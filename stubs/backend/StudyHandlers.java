/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;

import com.bm.zxjy.bean.ZxSchoolBean;
import com.bm.zxjy.bean.ZxSchoolList;

import java.util.ArrayList;
import java.util.List;

/** Study articles: lists by category (tid), sub-category (classid) and keyword, and one article. */
final class StudyHandlers {

	private final Store store;

	StudyHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/study/get_list", Access.LOGIN, this::getList);
		server.post("/study/get_detail", Access.LOGIN, this::getDetail);
	}

	/**
	 * Newest first. An empty classid takes every sub-category; k keeps the articles whose name or
	 * description holds it; cid stands for tid (LeaveMessageReplyActivity sends it so). Rows
	 * leave out content.
	 */
	private Object getList(ApiRequest r) {
		String tid = r.has("tid") ? r.param("tid").trim() : r.param("cid").trim();
		String classid = r.param("classid").trim();
		String k = r.param("k").trim();
		List<Rows.Article> found = new ArrayList<Rows.Article>();
		for (Rows.Article a : store.data.articles) {
			if ((tid.isEmpty() || tid.equals(a.tid)) && (classid.isEmpty() || classid.equals(a.classid))
					&& (k.isEmpty() || a.name.contains(k) || (a.description != null && a.description.contains(k)))) {
				found.add(a);
			}
		}
		found.sort((a, b) -> Long.compare(b.add_time, a.add_time));
		int p = r.positive("p", 1);
		List<ZxSchoolBean> rows = new ArrayList<ZxSchoolBean>();
		for (Rows.Article a : BackendServer.page(found, p, r.positive("pagesize", 10))) {
			ZxSchoolBean bean = BackendServer.asBean(a, ZxSchoolBean.class);
			bean.content = null;
			rows.add(bean);
		}
		ZxSchoolList list = new ZxSchoolList();
		list.count = String.valueOf(found.size());
		list.p = String.valueOf(p);
		list.list = rows.toArray(new ZxSchoolBean[0]);
		return list;
	}

	private Object getDetail(ApiRequest r) throws ApiException {
		String id = r.required("id", "文章不存在");
		for (Rows.Article a : store.data.articles) {
			if (a.id.equals(id)) {
				return BackendServer.asBean(a, ZxSchoolBean.class);
			}
		}
		throw ApiException.refused("文章不存在");
	}
}
