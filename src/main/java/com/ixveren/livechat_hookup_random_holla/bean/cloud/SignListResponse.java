/*
 * Maps the check-in calendar: each entry in data.checkins has a name, a token_amount and a checked
 * flag, while today_checked covers today. checkins is declared as ArrayList, so it must be parsed
 * into that exact class.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.ArrayList;

public class SignListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public ArrayList<Checkins> checkins;
        public boolean today_checked;

        public boolean isToday_checked() {
            return today_checked;
        }

        public static class Checkins implements Serializable {
            public int token_amount;
            public String name;
            public boolean checked;

            public boolean isChecked() {
                return checked;
            }
        }
    }
}
