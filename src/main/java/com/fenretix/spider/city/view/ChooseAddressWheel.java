/*
 * Shows three linked wheels in a bottom popup and reports the chosen province, city and district.
 * setProvince installs the province list, then updateCities builds the city adapter from the
 * current province and updateDistricts builds the district adapter from the current city. A change
 * on the province or city wheel reruns that cascade through onChanged. confirm reads the three
 * current items, calls the listener and dismisses. The constructor starts with an empty list so
 * all three adapters exist before any callback.
 */
package com.fenretix.spider.city.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenretix.spider.R;
import com.fenretix.spider.city.adapter.AreaWheelAdapter;
import com.fenretix.spider.city.adapter.CityWheelAdapter;
import com.fenretix.spider.city.adapter.ProvinceWheelAdapter;
import com.fenretix.spider.city.model.AddressDtailsEntity;
import com.fenretix.spider.city.view.listener.OnAddressChangeListener;
import com.fenretix.spider.city.view.wheelview.MyOnWheelChangedListener;
import com.fenretix.spider.city.view.wheelview.MyWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：省市区三级联动选择，从底部弹出；换省份时城市和县/区回到第一项，换城市时县/区回到第一项
 */
public class ChooseAddressWheel implements MyOnWheelChangedListener {

    private static final int VISIBLE_ITEMS = 5;

    private final Activity context;
    private final PopupWindow popupWindow;
    private final MyWheelView provinceWheel;
    private final MyWheelView cityWheel;
    private final MyWheelView districtWheel;

    private ProvinceWheelAdapter provinceAdapter;
    private CityWheelAdapter cityAdapter;
    private AreaWheelAdapter areaAdapter;

    private OnAddressChangeListener onAddressChangeListener;

    public ChooseAddressWheel(Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choose_address_wheel, null);
        provinceWheel = (MyWheelView) view.findViewById(R.id.wv_province);
        cityWheel = (MyWheelView) view.findViewById(R.id.wv_city);
        districtWheel = (MyWheelView) view.findViewById(R.id.wv_district);
        provinceWheel.setVisibleItems(VISIBLE_ITEMS);
        cityWheel.setVisibleItems(VISIBLE_ITEMS);
        districtWheel.setVisibleItems(VISIBLE_ITEMS);
        // The district wheel gets no listener because no other wheel depends on it.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);

        view.findViewById(R.id.tv_address_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned further down; a click can only arrive after the
                // constructor has finished.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_address_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // The popup spans the screen width and its content height. Being focusable, with a
        // background and outside touches enabled, lets a tap outside or the back key dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);

        setProvince(new ArrayList<AddressDtailsEntity.ProvinceEntity>());
    }

    public void setProvince(List<AddressDtailsEntity.ProvinceEntity> province) {
        provinceAdapter = new ProvinceWheelAdapter(context, province);
        provinceWheel.setViewAdapter(provinceAdapter);
        updateCities();
    }

    public void setOnAddressChangeListener(OnAddressChangeListener onAddressChangeListener) {
        this.onAddressChangeListener = onAddressChangeListener;
    }

    public void show() {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        }
    }

    private void updateCities() {
        // A null province, or one without cities, yields an empty city list, e.g. while the
        // province list is still empty.
        AddressDtailsEntity.ProvinceEntity province = provinceAdapter.getItemData(provinceWheel.getCurrentItem());
        List<AddressDtailsEntity.ProvinceEntity.CityEntity> cities = new ArrayList<>();
        if (province != null && province.city != null) {
            cities = province.city;
        }
        // A new adapter makes MyWheelView.setViewAdapter reset the city wheel to item 0 without
        // firing its change listeners, which is why updateDistricts is called directly next.
        cityAdapter = new CityWheelAdapter(context, cities);
        cityWheel.setViewAdapter(cityAdapter);
        updateDistricts();
    }

    private void updateDistricts() {
        AddressDtailsEntity.ProvinceEntity.CityEntity city = cityAdapter.getItemData(cityWheel.getCurrentItem());
        List<AddressDtailsEntity.ProvinceEntity.AreaEntity> districts = new ArrayList<>();
        if (city != null && city.district != null) {
            districts = city.district;
        }
        // The same reset happens for the district wheel. E.g. moving to a province whose first
        // city has no districts leaves an empty district wheel.
        areaAdapter = new AreaWheelAdapter(context, districts);
        districtWheel.setViewAdapter(areaAdapter);
    }

    /**
     * 回调选中的省、市、县/区名称和编码；没有县/区时县/区为空，编码取城市的
     */
    private void confirm() {
        AddressDtailsEntity.ProvinceEntity province = provinceAdapter.getItemData(provinceWheel.getCurrentItem());
        if (province != null && onAddressChangeListener != null) {
            AddressDtailsEntity.ProvinceEntity.CityEntity city = cityAdapter.getItemData(cityWheel.getCurrentItem());
            AddressDtailsEntity.ProvinceEntity.AreaEntity area = areaAdapter.getItemData(districtWheel.getCurrentItem());
            // The reported code is the most specific one available: a city with no districts gives
            // the city's code, and a province with no cities gives the province's code.
            int code = area != null ? area.code : city != null ? city.code : province.code;
            onAddressChangeListener.onAddressChange(province.name,
                    city != null ? city.name : "", area != null ? area.name : "", code);
        }
        // The popup closes even when no province is selected or no listener is set.
        popupWindow.dismiss();
    }
}
