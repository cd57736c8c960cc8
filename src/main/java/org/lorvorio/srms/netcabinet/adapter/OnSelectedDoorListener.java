package org.lorvorio.srms.netcabinet.adapter;

import org.lorvorio.srms.netcabinet.model.Cabinet;

/** 柜门选择侦听器 */
public interface OnSelectedDoorListener {

    /**
     * 当触发选择时触发的方法
     *
     * @param cabinet 非空，选中对象
     */
    void onSelected(Cabinet cabinet);

}
