/*
 * Runs a store screen. It asks the view model for the store's token packages and the account
 * balance, shows a loading dialog until the first reply arrives, and fills a two-column grid with
 * the packages. Each package gets its own PayMentFragment. Tapping a grid item marks it selected
 * and swaps which fragment is visible in one shared container. A bus event for balance updates
 * triggers a fresh balance load.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.ReChargeAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.PayMentFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonPayViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import io.reactivex.disposables.Disposable

class PersonPayActivity : ArchActivity<PersonPayViewModel>() {

    lateinit var reChargeAdapter: ReChargeAdapter
    /**
     * This is the same list instance the adapter was built with, so it is cleared and refilled in
     * place before notifyDataSetChanged.
     */
    var tokenList = arrayListOf<StoreResponse.Data.Tokens>()
    /**
     * Holds one fragment per token, in the same order, so grid position N shows fragmentList[N].
     */
    var fragmentList = arrayListOf<Fragment>()
    /**
     * Holds the fragment now shown in the container; it is null until the first switch.
     */
    private var currentFragment: Fragment? = null

    override fun setContentLayout(): Int {
        return R.layout.activity_first_recharge
    }

    override fun initView() {
        //设置状态栏透明
        immersiveStyle()
        hideToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.store)
        findViewById<ImageView>(R.id.store_back).setOnClickListener {
            finish()
        }
        viewModel.loadStoreData()
        viewModel.loadAmountData()
        showLoadingDialog()
        reChargeAdapter = ReChargeAdapter(tokenList)
        findViewById<RecyclerView>(R.id.pay_method_rc).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.pay_method_rc).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.pay_method_rc).adapter = reChargeAdapter
        //充值数据
        viewModel.getStoreData().observe(this, Observer {
            // Both observers dismiss the dialog, so it closes on whichever response comes first.
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null && it.data.tokens != null) {
                    var data = it.data.tokens
                    tokenList.clear()
                    tokenList.addAll(data)
                    reChargeAdapter.notifyDataSetChanged()
                    // With fewer than two packages there is nothing to choose between, so the grid
                    // is hidden. For example, with one token the grid is GONE but fragmentList[0]
                    // is still shown below.
                    if (it.data.tokens.size < 2) {
                        findViewById<RecyclerView>(R.id.pay_method_rc).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.pay_method_rc).visibility = View.VISIBLE
                    }
                    fragmentList.clear()
                    for (item in data) {
                        val fragment = PayMentFragment.newInstance(item)
                        fragmentList.add(fragment)
                    }
                    if (fragmentList.isNotEmpty()) {
                        // The first package's fragment is shown by default, before any tap.
                        switchFragment(fragmentList[0])
                    }
                    reChargeAdapter.setOnItemClickListener { _, _, position ->
                        if (position >= fragmentList.size) return@setOnItemClickListener
                        reChargeAdapter.selectItem(position)
                        switchFragment(fragmentList[position])
                    }
                }

            } else if (it.errorCode != HttpCode.SUCCESS.code) {
                toastShort(this@PersonPayActivity, it.message)
            }
        })
        //金币数量
        viewModel.getAmountData().observe(this, Observer {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    var balance = it.data.token
                    findViewById<TextView>(R.id.my_account).text = balance.toString()
                }

            } else if (it.errorCode != HttpCode.SUCCESS.code) {
                toastShort(this@PersonPayActivity, it.message)
            }
        })

        // The bus callback is not assumed to be on the main thread, so the reload is posted to the
        // UI thread.
        val updateAccountDisposable: Disposable = RxBus.receive(RxEvents.UpdateAmount::class.java)
            .subscribe {
                // Reload the balance on the UI thread
                this@PersonPayActivity.runOnUiThread {
                    viewModel.loadAmountData()
                }
            }
        subscribeEvent(updateAccountDisposable)
    }

    //切换Fragment
    fun switchFragment(target: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        //判断目标Fragment是否已经添加
        if (!target.isAdded) {
            if (currentFragment != null) transaction.hide(currentFragment!!)
            transaction.add(R.id.charge_content, target, target.javaClass.name)
            transaction.commit()
        } else {
            transaction.hide(currentFragment!!).show(target).commitAllowingStateLoss()
        }
        currentFragment = target
    }

    // Intentionally saves no state, so fragments are not restored
    override fun onSaveInstanceState(outState: Bundle) {
    }
}
