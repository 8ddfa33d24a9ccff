/*
 * Lets the user pick a country from a list read out of a bundled JSON asset and returns that pick
 * to the caller. initView wires the row click and calls initData. initData makes a fresh list,
 * fills it from the asset with Gson and then builds the adapter, all on the calling thread. An
 * unreadable asset leaves the list empty instead of failing the screen.
 */
package com.bm.zxjy.country;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 国家/地区选择: lists the countries shipped in assets/countries.json; a row click returns the
 * SortModel as extra "name".
 */
public class CountryListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private CountryAdapter adapter;
	private ArrayList<SortModel> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_country_list);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.country_lvcountry);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.country);
		// Each initData call makes a new list; if an adapter already exists, refresh switches it
		// to this new list.
		list = new ArrayList<SortModel>();
		loadCountryData();
		initAdapter();
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		if (adapter == null) {
			adapter = new CountryAdapter(this, list, R.layout.contact_item);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The starting intent goes back as the result, so the caller's own extras return along
		// with the chosen SortModel.
		Intent intent = getIntent();
		SortModel bean = (SortModel) parent.getItemAtPosition(position);
		intent.putExtra("name", bean);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void loadCountryData() {
		Gson gson = new Gson();
		Reader reader = null;
		try {
			reader = new InputStreamReader(this.getAssets().open("countries.json"), "utf-8");
			// Gson fills SortModel's public fields by matching JSON keys to field names, so the
			// asset's keys must read Country_name_CN and DialingCode.
			SortModel[] countries = gson.fromJson(reader, SortModel[].class);
			if (countries != null) {
				list.addAll(Arrays.asList(countries));
			}
		} catch (IOException e) {
			// 国家数据读取失败时保持列表为空
		} finally {
			// Closing the reader also closes the asset stream it wraps, and a failure to close is
			// ignored.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Binds each country's name into the row's name TextView.
	 */
	private static class CountryAdapter extends CommonAdapter<SortModel> {

		public CountryAdapter(Context context, List<SortModel> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, SortModel item) {
			TextView name = helper.getView(R.id.name);
			// Only Country_name_CN appears in the row; DialingCode is not shown.
			name.setText(item.Country_name_CN);
		}
	}
}
