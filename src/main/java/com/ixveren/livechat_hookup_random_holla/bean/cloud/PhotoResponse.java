/*
 * data.photos is a list of photo strings, null when the answer has none.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class PhotoResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<String> photos;
    }
}
