package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

/**
 * The family (babies) part of the profile, sent as the JSON body of the profile save, e.g.
 * {"babies":[{"name":"大宝","birthday":"2018-3-7","gender":"男宝宝"}]}.
 */
public class BabyInfo extends BaseBrickModel {

    private static final long serialVersionUID = 4862376093419526061L;

    public List<BabiesBean> babies;

    public static class BabiesBean extends BaseBrickModel {

        private static final long serialVersionUID = -6094419931727158235L;
        public String name;//大宝、二宝、三宝
        public String birthday;//yyyy-M-d
        public String gender;//男宝宝、女宝宝
    }
}
