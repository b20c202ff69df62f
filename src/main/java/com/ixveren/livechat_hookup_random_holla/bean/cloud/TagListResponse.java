/*
 * data.tags lists id and name pairs, with no style block, unlike AnchorDetailResponse's Tags.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class TagListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Tags> tags;

        public static class Tags implements Serializable {
            public int id;
            public String name;
        }
    }
}
