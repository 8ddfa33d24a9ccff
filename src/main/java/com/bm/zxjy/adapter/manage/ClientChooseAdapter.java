/*
 * Multi-choice list that marks each row as selected when its position is in currentPosition.
 * Selection is tracked by position, not by item.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.widget.LinearLayout;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户
 */

public class ClientChooseAdapter extends CommonAdapter<String> {

  private Context mContext;
  /**
   * Holds row positions, not item values; it starts empty, meaning nothing is selected.
   */
  private ArrayList<Integer> currentPosition = new ArrayList<>();

  public ClientChooseAdapter(Context context, List<String> mDatas, int itemLayoutId) {
    super(context, mDatas, itemLayoutId);
    mContext = context;
  }

  @SuppressWarnings("deprecation")
  public ArrayList<Integer> getCurrentPosition() {
    return currentPosition;
  }

  /**
   * Copies the given positions instead of keeping the caller's list, so later changes to that list
   * have no effect here. Rows are not redrawn until the adapter is refreshed.
   */
  public void setCurrentPosition(ArrayList<Integer> currentPosition) {
    this.currentPosition.clear();
    this.currentPosition.addAll(currentPosition);
  }

  @Override
  public void convert(ViewHolder helper, final String item) {
    LinearLayout ll_bg = helper.getView(R.id.ll_bg);
    // Both branches set the state, because a recycled row would otherwise keep the selection of
    // the row it last showed.
    if (currentPosition.contains(helper.getPosition())) {
      ll_bg.setSelected(true);
    } else {
      ll_bg.setSelected(false);
    }
  }
}
