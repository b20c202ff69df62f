/*
 * Fills in each gift's drawable icon and .svga file name from its numeric id and returns the list
 * it was given. Items are changed in place, so the returned list is the argument itself, not a
 * copy, and the change is seen through every reference to it. Ids 1 to 20 each have a fixed pair;
 * any other id leaves both fields as they were.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse

object GiftController{
    fun getGiftList(list: List<GiftResponse.Data.Gifts>):List<GiftResponse.Data.Gifts>{
        list.forEachIndexed {  index, item ->
            when(item.id){
                // For ids 1 to 16 the drawable numbers do not follow id order: id 1 maps to gift3
                // and id 8 to gift1. Each of gift1 to gift16 is used exactly once, so check the
                // whole table when editing one branch.
                1 ->{
                    item.giftIcon = R.drawable.gift3
                    item.svagaPath = "ice_cream.svga"
                }
                2 ->{
                    item.giftIcon = R.drawable.gift4
                    item.svagaPath = "lollipop.svga"
                }
                3 ->{
                    item.giftIcon = R.drawable.gift5
                    item.svagaPath = "rose.svga"
                }
                4 ->{
                    item.giftIcon = R.drawable.gift6
                    item.svagaPath = "kiss.svga"
                }
                5 ->{
                    item.giftIcon = R.drawable.gift10
                    item.svagaPath = "high_heels.svga"
                }
                6 ->{
                    item.giftIcon = R.drawable.gift13
                    item.svagaPath = "diamond.svga"
                }
                7 ->{
                    item.giftIcon = R.drawable.gift16
                    item.svagaPath = "luxury_car.svga"
                }
                8 ->{
                    item.giftIcon = R.drawable.gift1
                    item.svagaPath = "hand_clap.svga"
                }
                9 ->{
                    item.giftIcon = R.drawable.gift2
                    // Id 9 is the only id that sets svagaPath to an empty string instead of an
                    // .svga name.
                    item.svagaPath = ""
                }
                10 ->{
                    item.giftIcon = R.drawable.gift7
                    item.svagaPath = "banana.svga"
                }
                11 ->{
                    item.giftIcon = R.drawable.gift8
                    item.svagaPath = "lucky_clover.svga"
                }
                12 ->{
                    item.giftIcon = R.drawable.gift9
                    item.svagaPath = "Starfall.svga"
                }
                13 ->{
                    item.giftIcon = R.drawable.gift11
                    item.svagaPath = "perfume.svga"
                }
                14 ->{
                    item.giftIcon = R.drawable.gift12
                    item.svagaPath = "love_bubble.svga"
                }
                15 ->{
                    item.giftIcon = R.drawable.gift14
                    item.svagaPath = "crystal.svga"
                }
                16 ->{
                    item.giftIcon = R.drawable.gift15
                    item.svagaPath = "golden_cart.svga"
                }
                17 ->{
                    // Ids 17 to 20 draw from the separate vip_gift1 to vip_gift4 drawables, in id
                    // order.
                    item.giftIcon = R.drawable.vip_gift1
                    item.svagaPath = "flower.svga"
                }
                18 ->{
                    item.giftIcon = R.drawable.vip_gift2
                    item.svagaPath = "heart.svga"
                }
                19 ->{
                    item.giftIcon = R.drawable.vip_gift3
                    item.svagaPath = "cash_gun.svga"
                }
                20 ->{
                    item.giftIcon = R.drawable.vip_gift4
                    item.svagaPath = "cruise.svga"
                }
            }
        }
        return list
    }
}
