/*
 * Supplies the province wheel with the name of each ProvinceEntity, read through getItemData, and
 * gives null text when no entity comes back for the index.
 */
package com.fenretix.spider.city.adapter;

import android.content.Context;

import com.fenretix.spider.city.base.BaseWheelAdapter;
import com.fenretix.spider.city.model.AddressDtailsEntity;

import java.util.List;

/**
 * 类说明：省份列表滚轮adapter
 */
public class ProvinceWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity> {

    public ProvinceWheelAdapter(final Context context, final List<AddressDtailsEntity.ProvinceEntity> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getItemText(int index) {
        final AddressDtailsEntity.ProvinceEntity entity = getItemData(index);
        return entity != null ? entity.name : null;
    }

}
