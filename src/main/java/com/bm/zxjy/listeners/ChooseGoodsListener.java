package com.bm.zxjy.listeners;

/**
 * 选择完成监听
 *
 */
public interface ChooseGoodsListener {
    /**
     * json格式化选择商品信息
     *
     * @param json
     */
    public void chooseGoods(String json);
}
