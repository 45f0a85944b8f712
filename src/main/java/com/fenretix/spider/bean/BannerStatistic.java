/*
 * Data holder for totals shown with a list of banners, each banner giving its image and link
 * fields. All values are public fields, and the counts are kept as strings.
 */
package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

import java.util.List;

public class BannerStatistic extends BaseBrickModel {

    public String kol_num;
    public String tran_amount;
    public String mission_num;
    public String mission_size;
    public List<BannersBean> banners;

    public static class BannersBean {

        public String banner_link_url;
        public int banner_link_id;
        public String banner_image;
        public String banner_link_model;
        
    }
}
