/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import backend.BackendServer.Access;
import backend.BackendServer.Reply;

import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.bean.LeavMessageList;

import java.util.ArrayList;
import java.util.List;

/** Messages left for the account: list by channel and reply state, and the reply. */
final class LmsHandlers {

	private final Store store;

	LmsHandlers(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.post("/lms/get_list", Access.LOGIN, this::getList);
		server.post("/lms/reply_done", Access.LOGIN, this::replyDone);
	}

	/**
	 * Newest first. channel "user" or "brand" ("" both); status "1" replied, "0" not replied ("" all);
	 * k keeps messages whose content holds it.
	 */
	private Object getList(ApiRequest r) {
		String channel = r.param("channel").trim();
		String status = r.param("status").trim();
		String k = r.param("k").trim();
		List<Rows.Message> found = new ArrayList<Rows.Message>();
		for (Rows.Message m : Store.owned(store.data.messages, r.account, x -> x.mid)) {
			boolean replied = m.reply_time != 0;
			if ((channel.isEmpty() || channel.equals(m.channel))
					&& (status.isEmpty() || (status.equals("1") && replied) || (status.equals("0") && !replied))
					&& (k.isEmpty() || (m.content != null && m.content.contains(k)))) {
				found.add(m);
			}
		}
		found.sort((a, b) -> Long.compare(b.add_time, a.add_time));
		int p = r.positive("p", 1);
		List<LeavMessageBean> rows = new ArrayList<LeavMessageBean>();
		for (Rows.Message m : BackendServer.page(found, p, r.positive("pagesize", 10))) {
			rows.add(BackendServer.asBean(m, LeavMessageBean.class));
		}
		LeavMessageList list = new LeavMessageList();
		list.count = String.valueOf(found.size());
		list.p = String.valueOf(p);
		list.list = rows.toArray(new LeavMessageBean[0]);
		return list;
	}

	/** Sets the reply of one of the account's customer messages. */
	private Object replyDone(ApiRequest r) throws ApiException {
		String id = r.param("id").trim();
		String reply = r.required("reply", "请输入回复内容");
		for (Rows.Message m : Store.owned(store.data.messages, r.account, x -> x.mid)) {
			if (m.id.equals(id) && "user".equals(m.channel)) {
				m.reply = reply;
				m.reply_time = store.now();
				return new Reply(null, "留言回复成功");
			}
		}
		throw ApiException.refused("留言不存在");
	}
}
