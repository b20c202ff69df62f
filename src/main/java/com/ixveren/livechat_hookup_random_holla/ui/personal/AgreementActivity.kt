/*
 * Shows the terms-of-service screen: initView applies immersive styling, shows the toolbar and
 * sets its title, while setContentLayout supplies the activity_terms layout.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonViewModel
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar

/**
 * 服务协议
 */
class AgreementActivity : ArchActivity<PersonViewModel>() {

    override fun initView() {
        immersiveStyle()
        showToolbar()
        // The toolbar is looked up after showToolbar, and its title comes from the terms string
        // resource.
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.terms)
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_terms
    }
}
