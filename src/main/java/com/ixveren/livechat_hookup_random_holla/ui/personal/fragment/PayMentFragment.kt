/*
 * Shows the recharge items of one store channel and sends a tap either to a server order for the
 * web channel (gid 3) or to Google Play billing, whose purchases are posted as gid 2 receipts.
 * Each Google receipt is first kept as a ticket in AppPreferences, a single JSON list holding
 * tickets of any user, each tagged with a user id, so it stays stored until the server accepts it.
 * The view model's recharge LiveData closes the loop: a successful gid 2 answer deletes the
 * matching ticket, and a successful gid 3 answer opens the payment page. The bottom view starts a
 * timer that, through the handler, re-posts the current user's newest ticket every five seconds.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayManager
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.ReChargeListAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonPayViewModel
import com.ixveren.livechat_hookup_random_holla.ui.web.WebActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.ToastUtils
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * Expects a serialized Tokens under the "tokens" argument, which initView reads before anything
 * else.
 */
class PayMentFragment : ArchFragment<PersonPayViewModel>() {

    lateinit var googlePayManager: GooglePayManager
    private lateinit var reChargeListAdapter: ReChargeListAdapter

    /**
     * Repeating retry timer; a bottom-view click cancels the old one before replacing it, and
     * onDestroy cancels it, so at most one schedule runs through this field.
     */
    var orderTimer: Timer? = null
    /**
     * Channel read from the arguments in initView; its gid picks the web path (3) or Google Play
     * (any other value) on a tap, and it filters web results in the observer.
     */
    private var tokens: StoreResponse.Data.Tokens? = null

    companion object {
        fun newInstance(): PayMentFragment {
            val args = Bundle()
            val fragment = PayMentFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Copies the bundle so later changes by the caller don't reach this fragment's arguments.
         */
        fun newInstance(args: Bundle): PayMentFragment {
            val fragment = PayMentFragment()
            fragment.arguments = Bundle(args)
            return fragment
        }

        /**
         * Of the three factories, only this one puts the "tokens" key that initView reads.
         */
        fun newInstance(tokens: StoreResponse.Data.Tokens): PayMentFragment {
            val fragment = PayMentFragment()
            val bundle = Bundle()
            bundle.putSerializable("tokens",tokens)
            fragment.arguments = Bundle(bundle)
            return fragment
        }

    }

    override fun setContentLayout(): Int {
        return R.layout.google_pay_fragment
    }


    override fun initView() {
        tokens = arguments?.getSerializable("tokens") as StoreResponse.Data.Tokens

        requireView().findViewById<RecyclerView>(R.id.money_rc).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.money_rc).setItemAnimator(DefaultItemAnimator())
        googlePayManager = GooglePayManager()

        // Without tokens or items the list gets no adapter and taps are never handled.
        tokens?.let {
            if (it.items != null) {
                val code = it.items
                val gid = it.gid
                reChargeListAdapter = ReChargeListAdapter(code,gid)
                requireView().findViewById<RecyclerView>(R.id.money_rc).setAdapter(reChargeListAdapter)
                reChargeListAdapter.notifyDataSetChanged()
                reChargeListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder?>, view: View, position: Int) {
                            // This code is the product id sent to the server on the web path, or
                            // handed to Google Play as the SKU otherwise.
                            val code = (adapter.getData()[position] as StoreResponse.Data.Tokens.Items).code
                            if (tokens!!.gid == 3){
                                LogUtil.i("//////jump1:"+tokens!!.gid)
                                var jsonObject = JSONObject()
                                jsonObject.put("code",code)
                                val gid1: Int = tokens!!.gid
                                viewModel.postChargeData(jsonObject, gid1, code, false, false)
                            }else {
                                LogUtil.i("//////jump2:"+tokens!!.gid)
                                googlePayManager.initPay(requireActivity(), code)
                                // The receipt posted is {"code": sku, "receipt": {"purchaseToken":
                                // token}}, the same shape that replaceCommit later parses back
                                // from the stored string.
                                googlePayManager.setOnListener { purchase, code ->
                                    var jsonObject = JSONObject()
                                    var purchaseTokenObject = JSONObject()

                                    jsonObject.put("code", purchase.getSku())
                                    purchaseTokenObject.put("purchaseToken", purchase.getPurchaseToken())
                                    jsonObject.put("receipt", purchaseTokenObject)
                                    // The ticket is stored before posting, so an order the server
                                    // never confirms can still be resubmitted by replaceCommit. Google
                                    // receipts go under gid 2, the gid retries send and drop by.
                                    saveRechargeSmallTicketData(2, purchase.getSku(), jsonObject.toString())
                                    var gid2 = 2
                                    var sku2 = purchase.getSku()
                                    viewModel.postChargeData(jsonObject, gid2, sku2, true, false)
                                }

                                // Purchases reported through the history listener take the same
                                // path as new ones: stored as a gid 2 ticket, then posted.
                                googlePayManager!!.setOnHistoryListener { purchase, code ->
                                    var jsonObject = JSONObject()
                                    var purchaseTokenObject = JSONObject()

                                    jsonObject.put("code", purchase.sku)
                                    purchaseTokenObject.put("purchaseToken", purchase.purchaseToken)
                                    jsonObject.put("receipt", purchaseTokenObject)
                                    LogUtil.i("///////json:" + jsonObject.optString("code"))
                                    saveRechargeSmallTicketData(2, purchase.sku, jsonObject.toString())
                                    var gid2 = 2
                                    var sku2 = purchase.sku
                                    viewModel.postChargeData(jsonObject, gid2, sku2, true, false)
                                }

                            }


                    }
                })
            }
        }



        // Example: a click at time t shows the loading dialog and calls replaceCommit at t+1s,
        // t+6s, t+11s and so on, until another click or onDestroy cancels the timer.
        requireView().findViewById<TextView>(R.id.bottom_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoadingDialog()
                orderTimer?.cancel()
                orderTimer = Timer()
                orderTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's own thread, so it only signals the
                        // handler, which does the work on the handler's thread.
                        handler.sendEmptyMessage(1)
                    }
                }, 1000, 5000)
            }

        })

         // One observer receives the answers for web orders, fresh Google receipts and every timer
         // retry, told apart by gid.
         viewModel.getRechargeData().observe(this, Observer {
            if (it.errorCode==(HttpCode.SUCCESS.code)){

                LogUtil.i("//////jump:"+it.gid)

                // gid 3 opens WebActivity with the payment link and its success and failure URLs,
                // from the web channel's fragment only (all payment fragments share this view model).
                if (it.gid==3 && tokens!!.gid==3){
                    var order = it.data
                    if (order!=null){
                        dismissLoadingDialog()
                        val bundle = Bundle()
                        bundle.putString("url", order?.link)
                        bundle.putString("successUrl", order?.success)
                        bundle.putString("failUrl", order?.failed)
                        launchActivity(WebActivity::class.java, bundle)
                    }
                }else if (it.gid==2){
                    // Any successful gid 2 answer, whether from a fresh purchase or a retry,
                    // deletes the stored ticket with the same receipt, code and gid.
                    dropCommitOrder(it.receipt,it.code, it.gid)
                }


            }else {
                // Only gid 2 answers flagged as save events show a toast; other failures stay
                // silent, and the stored ticket stays for the next retry.
                if (it.gid==2&&it.isSaveEvent){
                    ToastUtils.showToast(context, getString(R.string.order_submission_failed))
                }
            }
        })

    }


    /**
     * Puts the new ticket ahead of those already stored, so the list is newest first: stored [A]
     * plus new B becomes [B, A]. Nothing removes duplicates, so saving the same receipt twice
     * stores it twice.
     */
    fun saveRechargeSmallTicketData(gid:Int,code:String,receipt:String) {

        var rechargeTicket = AppPreferences.instance.rechargeSmallTicket
        val bean: RechargeSmallTicketResponse
        if (!rechargeTicket.isNullOrBlank()) {
            bean =
                Gson().fromJson(rechargeTicket, RechargeSmallTicketResponse::class.java)
            val list: MutableList<RechargeSmallTicketResponse.SmallTicket> =
                ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            var smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.instance.userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            list.add(smallTicket)
            if (bean.smallTicket!!.isNotEmpty()) {
                list.addAll(bean.smallTicket!!)
            }
            bean.smallTicket = list
        } else {
            bean = RechargeSmallTicketResponse()
            val list: MutableList<RechargeSmallTicketResponse.SmallTicket> =
                ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            var smallTicket = RechargeSmallTicketResponse.SmallTicket()
            smallTicket.gid = gid
            smallTicket.user_id = AppPreferences.instance.userId
            smallTicket.code = code
            smallTicket.receipt = receipt
            list.add(smallTicket)
            bean.smallTicket = list
        }
        // The whole list, with the tickets of every user, is rewritten as one JSON string.
        AppPreferences.instance.rechargeSmallTicket = Gson().toJson(bean)
    }


    override fun loadData() {

    }

    /**
     * Built without an explicit Looper, so messages are handled on the thread that creates the
     * fragment; only what == 1 does anything.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                //TODO 在这里可以查询订单，如果支付成功，可以在支付页直接跳转到余额
                replaceCommit()
            }
        }
    }

    /**
     * Re-posts one ticket per tick: the first one belonging to the current user, which is the
     * newest given how saves prepend. Tickets of other users are skipped and kept. The loading
     * dialog is dismissed here only when nothing at all is stored; if tickets exist only for other
     * users, no branch dismisses it.
     */
    private fun replaceCommit() {
        //替换漏单成功方案
        var rechargeTicket = AppPreferences.instance.rechargeSmallTicket
        if (!rechargeTicket.isNullOrBlank()){
            var bean = Gson().fromJson(rechargeTicket, RechargeSmallTicketResponse::class.java)
            if (!bean.smallTicket.isNullOrEmpty()){
                for (smalTickets in bean.smallTicket!!){
                    if (smalTickets.user_id== AppPreferences.instance.userId){
                        var jsonObject = JSONObject(smalTickets.receipt)
                        // Posted with the flag pair (false, true), unlike the (true, false) of a
                        // fresh Google purchase, and the receipt string is parsed back into the
                        // JSON object it was saved from.
                        viewModel.postChargeData(jsonObject, 2, smalTickets.code, false, true)
                        break
                    }
                }
            }else dismissLoadingDialog()
        }else dismissLoadingDialog()
    }



    /**
     * Removes every stored ticket whose receipt, code and gid match the answer and whose user id
     * is the current user's; with no match, the list is written back unchanged. Once the list is
     * empty, the next timer tick in replaceCommit dismisses the loading dialog.
     */
    private fun dropCommitOrder(receipt: String, code: String, gid: Int) {
        var rechargeTicket = AppPreferences.instance.rechargeSmallTicket
        if (!rechargeTicket.isNullOrBlank()) {
            var bean = Gson().fromJson(rechargeTicket, RechargeSmallTicketResponse::class.java)
            if (!bean.smallTicket.isNullOrEmpty()) {

                bean.smallTicket!!.removeAll { smalTickets ->
                    smalTickets.receipt == receipt && smalTickets.code == code && smalTickets.gid == gid && smalTickets.user_id == AppPreferences.instance.userId
                }
            } else dismissLoadingDialog()

            AppPreferences.instance.rechargeSmallTicket = Gson().toJson(bean)
        } else dismissLoadingDialog()
    }

    /**
     * Cancelling the timer stops retry ticks once the lifecycle ends, and release frees the
     * billing manager built in initView.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        googlePayManager.release()
        orderTimer?.cancel()
    }


    override fun initFragment() {

    }


}
