/*
 * Integer codes for user roles; CUSTOMERSERVICE jumps to 9 instead of following on at 3.
 */
package com.ixveren.livechat_hookup_random_holla.enums

/**
 * user role
 */
enum class UserRole(val role: Int) {
    GUSET(0),
    USER(1),
    ANCHOR(2),
    CUSTOMERSERVICE(9)
}
