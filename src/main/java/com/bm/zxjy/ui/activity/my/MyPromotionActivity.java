package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.widget.ListView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.my.MyPromotionAdapter;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 我的推广: promotion topics (rows 0-2) and promotion links (row 3), drawn by MyPromotionAdapter
 * with item_promotion; rows 0 and 3 carry the section headers.
 */
public class MyPromotionActivity extends BaseFragmentActivity {

	private ListView listView;
	private MyPromotionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_promotion);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_promote);
		initAdapter();
	}

	@Override
	public void setClick() {

	}

	@Override
	public void initAdapter() {
		// The adapter binds only the section headers; the strings name the rows.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.promotion_title));
		list.add(getString(R.string.promotion_content));
		list.add(getString(R.string.promotion_content));
		list.add(getString(R.string.promotion_title));

		if (adapter == null) {
			adapter = new MyPromotionAdapter(this, list, R.layout.item_promotion);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}
}
