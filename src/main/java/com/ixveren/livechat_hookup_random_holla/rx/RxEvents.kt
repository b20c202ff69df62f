/*
 * Declares plain event classes with no behaviour of their own. RxBus.receive selects posted
 * objects by class, so each class works as an event key. The fields, where a class has any, carry
 * the data.
 */
package com.ixveren.livechat_hookup_random_holla.rx

import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BalanceUpdateResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiveGiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.HangUpResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchToUserResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse

object RxEvents {
    /**
     * A no-arg class like this carries no data, so a subscriber reacts to its type alone.
     */
    class Logout()
    class AppUpdate(val url: String)
    class Login()
    class LoginSuccess()
    class BindData(val client_id: String)
    /**
     * NewCallData and InCallData wrap the same response type, so only the wrapper class tells a
     * subscriber which of the two was posted.
     */
    class NewCallData(val newCallBean: NewCallResponse)
    class InCallData(val newCallBean: NewCallResponse)
    class HangUpData(val hangUpBean: HangUpResponse)
    class AnswerData(val answerResponse: AnswerResponse)
    class UpdateBalanceData(val balanceUpdateResponse: BalanceUpdateResponse)
    /**
     * SendSuccess and SendFail take the same values in different parameter orders, so positional
     * construction must follow each declaration.
     */
    class SendSuccess(val message_id: Long, val message: String,val fileName:String, val duration: Long)
    class SendFail(val message: String, val fileName: String, val duration: Long, val message_id: Long)
    class VideoMessage(val msg: MessageResponse)
    class RefreshUI()
    class UpdateMessageList()

    /**
     * UploadImageSuccess carries a file name, while UploadFileSuccess carries a path plus a
     * duration, so the two are not interchangeable.
     */
    class UploadImageSuccess(val mediaId:String,val fileName:String,val message_id:Long)

    class UploadFileSuccess(val mediaId:String,val filePath: String,val duration:Long,val message_id:Long)

    class DownImageSuccess(val fileName:String)
    class ReciveNotify(val json:String)
    class ShowRechargeDialog()
    class UpdateAmount()
    class ShowAppComment()
    class UpdateMessageNum()
    class ConnectOut();
    class GiveGift(val giveGiftResponse: GiveGiftResponse)
    class UpdateUserInfo()


    class MatchToUserInfo(val matchToUserBean: MatchToUserResponse)
    class GetAgoraToken()
    class OtherAgree()
    class OtherRefuse()
    class SignRefuse()
}
