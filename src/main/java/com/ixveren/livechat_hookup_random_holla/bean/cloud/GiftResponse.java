/*
 * Maps the gift catalogue: data.gifts gives each gift's id, name and int price. Until the local
 * step runs, giftIcon is 0 and svagaPath is null, so nothing drawn from them should be used before
 * then.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of gift/list; giftIcon and svagaPath are filled in locally by GiftController. */
public class GiftResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Gifts> gifts;

        public static class Gifts implements Serializable {
            public int id;
            public String name;
            public int price;
            public int giftIcon;
            public String svagaPath;
        }
    }
}
