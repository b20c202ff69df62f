/*
 * Builds a recorder listener by delegation. The constructor looks up the ChatActivity registered
 * for the consumer and forwards every RecordListener call to a ChatActivityRecordListener for that
 * activity.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.yu.bundles.voice.record.RecordListener

/**
 * The listener of a recording started by RecordPermissionConsumer: ChatActivityRecordListener for
 * the chat screen that made the consumer. The consumer keeps its activity private, so ChatActivity
 * registers the pair in owners when it creates the consumer and removes it in onDestroy.
 */
class RecordCallback(consumer: RecordPermissionConsumer) : RecordListener by ChatActivityRecordListener(
    ChatActivityRecordHandler(RecordCallback.owners.getValue(consumer))
) {

    companion object {
        /**
         * getValue throws for a consumer that is not registered, so a RecordCallback can only be
         * made while its consumer is registered.
         */
        val owners = HashMap<RecordPermissionConsumer, ChatActivity>()
    }
}
