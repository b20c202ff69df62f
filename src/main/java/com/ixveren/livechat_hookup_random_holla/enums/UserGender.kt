/*
 * Integer codes for user gender, with NONE as 0 for an unset gender.
 */
package com.ixveren.livechat_hookup_random_holla.enums

/**
 * user gender
 */
enum class UserGender(val gender: Int) {
    NONE(0),
    MALE(1),
    FEMALE(2)
}
