/*
 * Maps a video list. Each entry of data.videos has a cover string and a file block, so a video's
 * url sits one level deeper than its cover.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class VideoListBean extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Videos> videos;

        public static class Videos implements Serializable {
            public FileInfo file;
            public String cover;

            public static class FileInfo implements Serializable {
                public String url;
            }
        }
    }
}
