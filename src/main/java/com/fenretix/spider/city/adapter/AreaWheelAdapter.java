/*
 * Supplies a county or district wheel with the name of each AreaEntity in its list. It reads the
 * entity through getItemData and gives null text when no entity comes back for the index.
 */
package com.fenretix.spider.city.adapter;

import android.content.Context;

import com.fenretix.spider.city.base.BaseWheelAdapter;
import com.fenretix.spider.city.model.AddressDtailsEntity;

import java.util.List;

/**
 * 类说明：县/区列表滚轮adapter
 */
public class AreaWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity.AreaEntity> {

    public AreaWheelAdapter(final Context context, final List<AddressDtailsEntity.ProvinceEntity.AreaEntity> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getItemText(int index) {
        final AddressDtailsEntity.ProvinceEntity.AreaEntity entity = getItemData(index);
        return entity != null ? entity.name : null;
    }

}
