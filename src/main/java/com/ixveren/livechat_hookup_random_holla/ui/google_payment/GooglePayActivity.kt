/*
 * Runs a recharge screen that shows the user's balance, lets them pick a payment group and then an
 * item in that group, and charges through either a web checkout or Google billing. initView starts
 * two loads on PayViewModel and observes their results. The store result fills a two-column grid
 * of groups and a horizontal list of the chosen group's items. The selected group's gid is kept in
 * rechargeGid and decides which path an item click takes. Google receipts are saved in
 * AppPreferences before they are posted, and they are removed again once the charge result comes
 * back with gid 2.
 */
package com.ixveren.livechat_hookup_random_holla.ui.google_payment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.vm.PayViewModel
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.ReChargeAdapter
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter.PaymentAdapter
import com.ixveren.livechat_hookup_random_holla.ui.web.WebActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import org.json.JSONObject

class GooglePayActivity: ArchActivity<PayViewModel>() {
    /**
     * Read from the "isShow" intent extra; it only decides whether the recharge tip text is
     * visible.
     */
    private var isShow = false
    var storeBean: StoreResponse? = null
    /**
     * Backing list shared with paymentAdapter, so group changes clear and refill it in place
     * instead of replacing it.
     */
    private val dataList = arrayListOf<StoreResponse.Data.Tokens.Items>()

    override fun setContentLayout(): Int {
        return R.layout.activity_pay_ment
    }

    override fun initView() {

        immersiveStyle()
        hideToolbar()
        // The launching intent must carry extras, or the !! throws here; a missing "isShow" key
        // reads as false.
        isShow = intent.extras!!.getBoolean("isShow")
        if (isShow) {
            findViewById<TextView>(R.id.recharge_tip).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.recharge_tip).visibility= View.GONE
        }

        findViewById<ImageView>(R.id.close_charge_btn).setOnClickListener {
            finish()
        }
        viewModel.loadAmountData()
        viewModel.loadStoreData()
        // Assigned here because onDestroy calls release on this lateinit field.
        googlePayManager = GooglePayManager()

        viewModel.amountData.observe(this) {
            if (it.errorCode == HttpCode.SUCCESS.code){
                // A successful response with null data leaves the balance text unchanged.
                it.data ?: return@observe
                val token = it.data?.token
                findViewById<TextView>(R.id.account_tv).text = token.toString()
            } else {
                toastShort(message = it.message,context = this)
            }
        }

        viewModel.storeData.observe(this) {
            if (it.errorCode == HttpCode.SUCCESS.code) {

                storeBean = it
                if (storeBean != null && storeBean!!.data != null && storeBean!!.data!!.tokens != null) {
                    reChargeAdapter = ReChargeAdapter(storeBean!!.data!!.tokens)
                    // With fewer than two groups, the group grid is hidden, but the first group's
                    // items are still listed below.
                    if (storeBean!!.data!!.tokens.size < 2){
                        findViewById<RecyclerView>(R.id.pay_method_band_rc).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.pay_method_band_rc).visibility = View.VISIBLE
                    }
                    // A repeated store response starts from an empty list, so the new first
                    // group's items are not added onto the old ones.
                    if (dataList.isNotEmpty()) {
                        dataList.clear()
                    }
                    findViewById<RecyclerView>(R.id.pay_method_band_rc).layoutManager = GridLayoutManager(this,2)
                    findViewById<RecyclerView>(R.id.pay_method_band_rc).itemAnimator = DefaultItemAnimator()
                    findViewById<RecyclerView>(R.id.pay_method_band_rc).adapter = reChargeAdapter
                    // Selecting a group refills the shared item list and passes the group's gid to
                    // the adapter, then records that gid so later item clicks take this group's
                    // payment path.
                    reChargeAdapter.setOnItemClickListener { adapter, view, position ->
                        val data = adapter.data[position] as StoreResponse.Data.Tokens
                        dataList.clear()
                        dataList.addAll(data.items)
                        paymentAdapter.setType(data.gid)
                        paymentAdapter.notifyDataSetChanged()
                        rechargeGid = data.gid
                        reChargeAdapter.selectItem(position)

                    }
                    // The first group is selected by default. For example, tokens [gid 3, gid 2]
                    // list the gid 3 items and set rechargeGid to 3, so item clicks go to the web
                    // checkout until the user picks the other group.
                    if (storeBean!!.data!!.tokens != null && storeBean!!.data!!.tokens.isNotEmpty()){
                        dataList.addAll(storeBean!!.data!!.tokens[0].items)
                        paymentAdapter = PaymentAdapter(dataList)
                        paymentAdapter.setType(storeBean!!.data!!.tokens[0].gid)
                        rechargeGid = storeBean!!.data!!.tokens[0].gid
                        // Must run after paymentAdapter is assigned above, because it binds that
                        // lateinit adapter to the item list.
                        getChargeCode()
                    }
                }
            } else {
                toastShort(message = it.message,context = this)
            }
        }

        (viewModel as PayViewModel).rechargeMoneyData.observe(this) {
            if (it.errorCode == HttpCode.SUCCESS.code){
                if ( it == null || it.data == null ) {
                    return@observe
                }
                // Web channel: hands the checkout link and the success and failure URLs to
                // WebActivity, then closes this screen.
                if (it.gid == 3){
                    LogUtil.i("========================>it.gid:" + it.gid)
                    val bundle = Bundle()
                    bundle.putString("url",it.data!!.link)
                    bundle.putString("successUrl",it.data!!.success)
                    bundle.putString("failUrl",it.data!!.failed)
                    launchActivity(WebActivity::class.java, bundle)
                    finish()
                }else if (it.gid == 2) {
                    // Google channel: the charge came back, so saved tickets matching this
                    // receipt, code and gid are removed.
                    dropCommitOrder(it.receipt, it.code, it.gid)
                }
            }
        }

    }

    /**
     * Binds the item list to paymentAdapter and routes each item click by rechargeGid. The value 3
     * posts only the item code; any other value starts Google billing for that code.
     */
    private fun getChargeCode() {
        findViewById<RecyclerView>(R.id.pay_method_rc).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.pay_method_rc).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.pay_method_rc).adapter = paymentAdapter
        paymentAdapter.setOnItemClickListener { adapter, view, position ->
            val code = (adapter.data[position] as StoreResponse.Data.Tokens.Items).code
            if (rechargeGid == 3 ) {
                // web payment channel
                val jsonObject = JSONObject()
                jsonObject.put("code", code)
                viewModel.postChargeData(jsonObject, rechargeGid, code)
                showLoadingDialog()
            } else {
                // Google payment: receipts go under gid 2, the gid retries send and drop by.
                googlePayManager.initPay(this@GooglePayActivity,code)
                // Builds {"code": code, "receipt": {"purchaseToken": token}}, stores it locally
                // first and then posts it under gid 2, so the ticket stays on the device until a
                // gid 2 result removes it.
                googlePayManager.setOnListener { purchase, code ->
                    val jsonObject = JSONObject()
                    val receiptJO = JSONObject()
                    jsonObject.put("code", code)
                    receiptJO.put("purchaseToken", purchase.purchaseToken)
                    jsonObject.put("receipt", receiptJO)
                    saveRechargeSmallTicketData(2, code, jsonObject.toString())
                    viewModel.postChargeData(jsonObject, 2, code)
                }
                // Purchases reported as history take the same save-then-post route, so they are
                // resent under gid 2 as well.
                googlePayManager.setOnHistoryListener { record, code ->
                    val jsonObject = JSONObject()
                    val receiptJO = JSONObject()
                    jsonObject.put("code", code)
                    receiptJO.put("purchaseToken", record.purchaseToken)
                    jsonObject.put("receipt", receiptJO)
                    saveRechargeSmallTicketData(2, code, jsonObject.toString())
                    viewModel.postChargeData(jsonObject, 2, code)
                }
            }
        }
    }

    /**
     * Gid of the selected group. It is 0 until the store data loads, and 0 takes the Google path.
     */
    private var rechargeGid = 0
    /**
     * Adds a ticket for the current user to the JSON list kept in AppPreferences. The new ticket
     * goes to the front: stored [A] plus new B gives [B, A]. Nothing is deduplicated, so the same
     * purchase saved twice appears twice.
     */
    private fun saveRechargeSmallTicketData(
        gid: Int,
        code: String,
        receipt: String
    ) {
        val rechargeSmallTicket = AppPreferences.instance.rechargeSmallTicket
        var rechargeSmallTicketEntity: RechargeSmallTicketResponse? = null
        // A blank stored value starts a fresh entity holding only the new ticket.
        if (rechargeSmallTicket.isNotBlank()) {
            // local existing data
            rechargeSmallTicketEntity = Gson().fromJson(rechargeSmallTicket, RechargeSmallTicketResponse::class.java)
            val durList = ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            val tempTicket = RechargeSmallTicketResponse.SmallTicket()
            tempTicket.gid = gid
            tempTicket.user_id = AppPreferences.instance.userId
            tempTicket.code = code
            tempTicket.receipt = receipt
            durList.add(tempTicket)
            if (rechargeSmallTicketEntity.smallTicket.isNotEmpty()) {
                durList.addAll(rechargeSmallTicketEntity.smallTicket)
            }
            rechargeSmallTicketEntity.smallTicket = durList
        } else {
            // create new
            rechargeSmallTicketEntity = RechargeSmallTicketResponse()
            val durList = ArrayList<RechargeSmallTicketResponse.SmallTicket>()
            val tempTicket = RechargeSmallTicketResponse.SmallTicket()
            tempTicket.gid = gid
            tempTicket.user_id = AppPreferences.instance.userId
            tempTicket.code = code
            tempTicket.receipt = receipt
            durList.add(tempTicket)
            rechargeSmallTicketEntity.smallTicket = durList
        }
        // The whole list is serialized and written back, replacing the previous preference value.
        AppPreferences.instance.rechargeSmallTicket = Gson().toJson(rechargeSmallTicketEntity)
    }

    /**
     * Removes the locally saved ticket of a confirmed order
     */
    private fun dropCommitOrder(
        receipt: String,
        code: String,
        gid: Int
    ) {
        // A ticket matches only if its receipt string equals the given receipt exactly and its
        // code, gid and user id also match. Every matching ticket is removed.
        val rechargeSmallTicket = AppPreferences.instance.rechargeSmallTicket
        if (!rechargeSmallTicket.isNullOrBlank()) {
            val rechargeSmallTicketEntity = Gson().fromJson(rechargeSmallTicket, RechargeSmallTicketResponse::class.java)
            LogUtil.i("/////smallTicket1:" + Gson().toJson(rechargeSmallTicketEntity.smallTicket))
            if (rechargeSmallTicketEntity.smallTicket != null && rechargeSmallTicketEntity.smallTicket.isNotEmpty()
            ) {
                try {
                    // Worked example: with tickets [X, Y, Y2], where Y and Y2 match, i=0 skips X.
                    // At i=1, Y is removed and n becomes 2. Y2 shifts to index 1, matches, and is
                    // removed, so n becomes 1 and the loop ends with [X].
                    var i = 0
                    var n = rechargeSmallTicketEntity.smallTicket.size
                    while (i < n) {
                        val smallTicket = rechargeSmallTicketEntity.smallTicket[i]
                        if (smallTicket.receipt == receipt &&
                            smallTicket.code == code &&
                            smallTicket.gid == gid &&
                            smallTicket.user_id == AppPreferences.instance.userId) {
                            LogUtil.i("/////smallTicket2:" + smallTicket)
                            // The next ticket moves into place i, so i is checked again
                            rechargeSmallTicketEntity.smallTicket.removeAt(i)
                            n--
                        } else {
                            i++
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.i("/////下标越界了")
                }
            }
            // Written back even when nothing matched or the loop threw, because serialization
            // happens after the try block.
            AppPreferences.instance.rechargeSmallTicket = Gson().toJson(rechargeSmallTicketEntity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the billing manager created in initView.
        googlePayManager.release()
    }

    /**
     * The manager is assigned in initView. paymentAdapter is assigned only once a store response
     * has at least one group, and reChargeAdapter only when tokens are non-null.
     */
    private lateinit var googlePayManager: GooglePayManager
    private lateinit var paymentAdapter: PaymentAdapter
    private lateinit var reChargeAdapter: ReChargeAdapter
}
