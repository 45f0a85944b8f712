package com.fenretix.spider.city.view.listener;

/**
 * Called with the names of the chosen province, city and district, together with pid.
 */
public interface OnAddressChangeListener {
    /**
     * 地址选择改变后之后回调
     *
     * @param province 选择的省份
     * @param city     选择的城市
     * @param county   选择的县/区
     */
    void onAddressChange(String province, String city, String county, int pid);
}
