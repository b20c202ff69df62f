/*
 * Integer codes for chat message kinds; each constant's type field holds the wire value.
 */
package com.ixveren.livechat_hookup_random_holla.enums

/**
 * messageType
 */
enum class MessageType(val type: Int) {
    TEXT(0),
    IMAGE(1),
    AUDIO(2),
    CALL(3),
    VIDEO(4),
    LOCATION(5),
    GIFT(6),
    SYSTEM(7)
}
