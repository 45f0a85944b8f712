/*
 * Nests provinces, their cities and each city's districts, with a name and an int code at every
 * level.
 */
package com.fenretix.spider.city.model;

import java.util.List;

/**
 * 类说明：地址详情实体类
 */
public class AddressDtailsEntity {

    public Data ProvinceItems;

    /**
     * These are inner, non-static classes, so creating one by hand needs an enclosing instance,
     * such as entity.new Data().
     */
    public class Data {
        public List<ProvinceEntity> province;
    }

    public class ProvinceEntity {
        public String name;
        public int code;
        public List<CityEntity> city;

        public class CityEntity {
            public String name;
            public int code;
            public List<AreaEntity> district;
        }

        public class AreaEntity {
            public String name;
            public int code;
        }


    }
}
