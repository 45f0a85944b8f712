/*
 * Shows a province's cities on a wheel picker, labelled by name.
 */
package com.fenretix.spider.city.adapter;

import android.content.Context;

import com.fenretix.spider.city.base.BaseWheelAdapter;
import com.fenretix.spider.city.model.AddressDtailsEntity;

import java.util.List;

/**
 * 类说明：城市列表滚轮adapter
 */
public class CityWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity.CityEntity> {

    public CityWheelAdapter(final Context context, final List<AddressDtailsEntity.ProvinceEntity.CityEntity> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getItemText(int index) {
        // getItemData returns null for an index outside the list, such as 3 on a three-city list,
        // so that case yields no text instead of throwing.
        final AddressDtailsEntity.ProvinceEntity.CityEntity entity = getItemData(index);
        return entity != null ? entity.name : null;
    }

}
