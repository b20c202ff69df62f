/*
 * A centered dialog lists the token packages of the first store group and shows an amount, and a
 * tapped package's code goes to the listener together with that group's gid. setData and setAmount
 * store their values for onCreate, so setData must be called before the dialog is created to have
 * any effect. onCreate filters the first group's items into storeBeans, builds the adapter over
 * that list and wires item clicks. After creation, setAmount also writes straight to the text
 * view.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.adapter.InsuffcientChargeListAdapter
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class InsuffcvientChargeDialog(context: Context) : AbstractCenterDialog(context) {

    private var storeBeans:MutableList<StoreResponse.Data.Tokens.Items> = mutableListOf()
    private lateinit var chargeListAdapter: InsuffcientChargeListAdapter
    private var listener: ((String, Int) -> Unit)?=null
    private var stores:MutableList<StoreResponse.Data.Tokens> = mutableListOf()
    private var amount = 0

    fun setOnListener(listener: (String, Int)->Unit){
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<AppCompatTextView>(R.id.no_thank_btn).setOnClickListener {
            dismiss()
        }
        // The list is cleared first so that another run of onCreate rebuilds it rather than
        // appending the same items again.
        storeBeans.clear()
        findViewById<AppCompatTextView>(R.id.my_d_tv).text = amount.toString()
        findViewById<RecyclerView>(R.id.recharge_rc).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recharge_rc).itemAnimator = DefaultItemAnimator()
        LogUtil.i("==================>stores:"+ Gson().toJson(stores))
        if (stores.isNotEmpty()){
            if (stores[0].items!=null && stores[0].items!!.isNotEmpty()){
                stores[0].items!!.forEach {
                    // Items of type 2 are skipped, so a group with items of types 1, 2 and 3
                    // yields two rows.
                    if (it.type!=2){
                        storeBeans.add(it)
                    }
                }
            }
           // The adapter is created only when stores is non-empty, so with no stores the list has
           // no adapter and shows nothing.
           chargeListAdapter = InsuffcientChargeListAdapter(storeBeans)
            findViewById<RecyclerView>(R.id.recharge_rc).adapter = chargeListAdapter
            chargeListAdapter.notifyDataSetChanged()
            chargeListAdapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position] as StoreResponse.Data.Tokens.Items
                // The gid always comes from the first group, the same group whose items fill the
                // list.
                listener?.invoke(item.code, stores[0].gid)
                chargeListAdapter.setSelectItem(position)
            }
        }

    }

    override fun setContentLayout(): Int {
        return R.layout.insuffcvient_recharge_dialog
    }


    fun setData(stores:List<StoreResponse.Data.Tokens>){
        this.stores.clear()
        this.stores.addAll(stores)
    }

    fun setAmount(amount:Int){
        this.amount = amount
        // The text view is updated here only if findViewById finds it; otherwise the stored amount
        // is written to it by onCreate.
        if (findViewById<AppCompatTextView>(R.id.my_d_tv)!=null){
            findViewById<AppCompatTextView>(R.id.my_d_tv).text = amount.toString()
        }
    }


}
