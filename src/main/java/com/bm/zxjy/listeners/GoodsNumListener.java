package com.bm.zxjy.listeners;

/**
 * 设置商品数量监听
 *
 */
public interface GoodsNumListener {
    /**
     * 参数分别为：商品数量，商品在集合中的index
     *
     * @param goodsNum
     * @param index
     */
    public void setGoodsNum(int goodsNum, int index);
}
