/*
 * Holds the home banner response: data carries a SpreadInfo summary with totalAmount and custom,
 * plus a list of ActiveInfo banners.
 */
package com.talreza.bean;

import java.util.List;

//轮播图的实体类
public class CMBannerInfoBean {
    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{
        public SpreadInfo spreadInfo;
        public class SpreadInfo{
            public String totalAmount;
            public String custom;
        }

        public List<ActiveInfo> activeInfo;
        /**
         * One banner: its title, image address and target url, plus productCode, SN and type as
         * the server sends them.
         */
        public class ActiveInfo{

            public String bannerTitle;
            public String imageURL;
            public String url;
            public String productCode;
            public String SN;
            public String type;
        }

    }
}
