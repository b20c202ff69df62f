/*
 * data.region is a list of api and im address pairs, and data.last names the newest version with
 * its link. Because region is a list, a reader must pick one entry, and an empty or null list
 * leaves no address to use.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of init: the API and socket endpoints and the latest app version. */
public class SettingResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Region> region;
        public Last last;

        public static class Region implements Serializable {
            public String api;
            public String im;
        }

        public static class Last implements Serializable {
            public String version;
            public String link;
        }
    }
}
