/*
 * Binds each BrandBean in the list to a row that shows only its name.
 */
package com.bm.zxjy.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.brand.BrandBean;

import java.util.List;

public class BrandListAdapter extends CommonAdapter<BrandBean> {

    public BrandListAdapter(Context context, List<BrandBean> mDatas,
            int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void convert(ViewHolder helper, BrandBean item) {

        // The row layout must contain R.id.tv_name, or getView finds no view to fill.
        TextView name = helper.getView(R.id.tv_name);

        name.setText(item.name);

    }


}
