/*
 * Shows the match tab: three horizontal image strips, the coin balance and the number of anchors
 * online, plus two buttons that open the same GenderDialog. The button that was pressed is kept in
 * hunting. The dialog's sendCharge callback maps the chosen option to a gender and starts the
 * matching screen with the dialog's price string. Balance and online count reload on every resume
 * and whenever the tab is shown again, while the dialog's prices load once in initView.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.enums.UserGender
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter.ImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter.SecondImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter.ThirdImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.match_person.vm.MatchViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.GenderDialog

/**
 * Match tab: balance, anchors online and three decorative strips. "Match" and "Hunt" open
 * GenderDialog with the match prices; the chosen option starts MatchPersonActivity (user match) or
 * MatchPersonOnActivity (hunting match) with "gender" and "selectBalance".
 */
class MatchPersonFragment : ArchFragment<MatchViewModel>() {

    /**
     * Built once in initView; the observers below push the balance and prices into it.
     */
    private lateinit var genderDialog: GenderDialog
    /**
     * Set by the last button pressed, and read when the dialog reports a choice.
     */
    private var hunting = false
    /**
     * The last successful balance; 0 until the first reply.
     */
    private var balance = 0

    companion object {
        fun newInstance(): Fragment = MatchPersonFragment().apply { arguments = Bundle() }
    }

    override fun setContentLayout(): Int = R.layout.match_fragment

    override fun initFragment() {
    }

    override fun initView() {
        val root = requireView()
        // Fixed drawables only, so the strips show no loaded data.
        strip(root.findViewById(R.id.match_first_rc), ImageAdapter(mutableListOf(
            R.drawable.img_place_head, R.drawable.details_girl, R.drawable.girl_white, R.drawable.img_place_head)))
        strip(root.findViewById(R.id.match_second_rc), SecondImageAdapter(mutableListOf(
            R.drawable.details_man, R.drawable.img_place_head, R.drawable.man_white, R.drawable.details_girl)))
        strip(root.findViewById(R.id.match_third_rc), ThirdImageAdapter(mutableListOf(
            R.drawable.girl_white, R.drawable.details_man, R.drawable.img_place_head, R.drawable.man_white)))

        genderDialog = GenderDialog(requireContext())
        genderDialog.setOptionListener(object : GenderDialog.OptionListener {
            override fun sendCharge(type: Int, balance: String) {
                // Option 1 gives FEMALE, 2 gives MALE, and any other value gives NONE.
                val gender = when (type) {
                    1 -> UserGender.FEMALE.gender
                    2 -> UserGender.MALE.gender
                    else -> UserGender.NONE.gender
                }
                val bundle = Bundle()
                bundle.putInt("gender", gender)
                // This balance is the callback's String parameter, which shadows the Int field of
                // the same name.
                bundle.putString("selectBalance", balance)
                genderDialog.dismiss()
                launchActivity(
                    if (hunting) MatchPersonOnActivity::class.java else MatchPersonActivity::class.java, bundle
                )
            }
        })
        root.findViewById<TextView>(R.id.match_start_btn).setOnClickListener { chooseGender(false) }
        root.findViewById<TextView>(R.id.match_hunt_btn).setOnClickListener { chooseGender(true) }

        viewModel.amountData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // A success without data changes nothing; a failure only shows the server message.
                if (it.data != null) {
                    balance = it.data.token
                    root.findViewById<TextView>(R.id.match_balance_tv).text = balance.toString()
                    genderDialog.setBalance(balance)
                }
            } else {
                toastShort(context, it.message)
            }
        })
        viewModel.anchorNum.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // A missing count is shown as 0.
                root.findViewById<TextView>(R.id.match_online_tv).text =
                    getString(R.string.chat_match_online, it.data?.count ?: 0)
            }
        })
        viewModel.iniData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) genderDialog.setData(it.data?.match_price)
        })
        // The prices load only here, unlike the balance and the count.
        viewModel.loadIniData()
    }

    private fun strip(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    private fun chooseGender(hunting: Boolean) {
        this.hunting = hunting
        // The latest balance is pushed in before every show.
        genderDialog.setBalance(balance)
        genderDialog.showDialog()
    }

    private fun load() {
        viewModel.loadAmountData()
        viewModel.getAnchorNumData()
    }

    /**
     * Nothing loads here; load() runs from onResume and onHiddenChanged instead.
     */
    override fun loadData() {
    }

    // MainActivity shows the tabs with hide/show, so the numbers are refreshed whenever the tab
    // comes back or the screen resumes.
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Loads only when the tab becomes visible and its view already exists.
        if (!hidden && view != null) load()
    }
}
