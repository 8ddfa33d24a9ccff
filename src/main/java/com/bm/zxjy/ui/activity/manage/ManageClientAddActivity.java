/*
 * Client form whose four rows open the state, source, category and rank screens. It works in add
 * mode when the intent has no extras and in details mode otherwise; details mode also shows a
 * right-hand title text that opens the follow-up details screen.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bm.zxjy.R;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.Tools;

public class ManageClientAddActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout rl_state, rl_source, rl_cat,rl_rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addChildView(R.layout.activity_manage_client_add);
    }

    @Override
    public void initView() {
        rl_state=(RelativeLayout)findViewById(R.id.rl_one);
        rl_source=(RelativeLayout) findViewById(R.id.rl_two);
        rl_cat=(RelativeLayout) findViewById(R.id.rl_three);
        rl_rank=(RelativeLayout)findViewById(R.id.rl_four);

        setClick();

        initData();

        initAdapter();
    }

    @Override
    public void initData() {

        // Only null extras mean add mode; any extras, even an empty bundle, switch to details
        // mode.
        if(getIntent().getExtras()==null){//新添加
            setTitle(R.string.client_add_title);
        }else{//详情
            setTitle(R.string.client_details_title);
            setTitleRight(R.string.client_follow_title);
        }
    }

    @Override
    public void setClick() {
        rl_state.setOnClickListener(this);
        rl_source.setOnClickListener(this);
        rl_cat.setOnClickListener(this);
        rl_rank.setOnClickListener(this);
        // The listener is attached in both modes, but the right-hand text is set only in details
        // mode.
        tvRightView.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_one:
                Tools.T_Intent.startActivity(this, ClientStateActivity.class, null);
                break;
            case R.id.rl_two:
                Tools.T_Intent.startActivity(this, ClientSourceActivity.class, null);
                break;
            case R.id.rl_three:
                Tools.T_Intent.startActivity(this, ClientCategoryActivity.class, null);
                break;
            case R.id.rl_four:
                Tools.T_Intent.startActivity(this, ClientRankActivity.class, null);

                break;
            case R.id.tv_right_text_one:
                Tools.T_Intent.startActivity(this,ClientFollowDetailsActivity.class,null);
                break;
        }
    }
}
