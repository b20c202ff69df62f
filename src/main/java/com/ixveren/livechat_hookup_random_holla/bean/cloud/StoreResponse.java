/*
 * Maps the store catalogue: data.tokens lists channels, each with a gid, a selected and normal
 * icon pair, and its items. An item has a product code, an int type, a price kept as the server's
 * string, token_amount and original_token_amount.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of token/list: the store's channels (gid 2 Google Play, 3 web) and their offers. */
public class StoreResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Tokens> tokens;

        public static class Tokens implements Serializable {
            public int gid;
            public List<Items> items;
            public Icon icon;

            public static class Items implements Serializable {
                public String code;
                public int type;
                public String price;
                public int token_amount;
                public int original_token_amount;
            }

            public static class Icon implements Serializable {
                public String selected;
                public String normal;
            }
        }
    }
}
