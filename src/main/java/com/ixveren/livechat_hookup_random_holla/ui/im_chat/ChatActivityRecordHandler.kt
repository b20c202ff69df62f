package com.ixveren.livechat_hookup_random_holla.ui.im_chat

/**
 * Gives ChatActivityRecordListener the chat screen it updates.
 */
class ChatActivityRecordHandler(val activity: ChatActivity)
