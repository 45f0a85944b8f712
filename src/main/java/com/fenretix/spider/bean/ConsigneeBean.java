/*
 * List response whose items each hold a name and phone, plus an address split into province, city
 * and district names, a street, and an int district_code. tel is typed Object, so its value stays
 * untyped.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class ConsigneeBean extends BaseBrickModel {

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean {

        public String district_name;
        public int updated_at;
        public String phone;
        public Object tel;
        public String street;
        public String city_name;
        public String name;
        public int id;
        public String type;
        public int created_at;
        public int district_code;
        public String province_name;
    }
}
