package org.lorvorio.srms.netcabinet.adapter;

/** 选择位置侦听器 */
public interface OnSelectedPositionListener {

    /**
     * 当触发选择时触发的方法
     *
     * @param position 选择的位置
     */
    void onSelected(int position);

}
