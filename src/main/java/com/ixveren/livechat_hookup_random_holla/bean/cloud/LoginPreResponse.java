/*
 * Carries a single guest flag under data.method. Both objects may be null when the answer omits
 * them, and the flag reads false when absent.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

public class LoginPreResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public Method method;

        public static class Method implements Serializable {
            public boolean guest;

            public boolean isGuest() {
                return guest;
            }
        }
    }
}
