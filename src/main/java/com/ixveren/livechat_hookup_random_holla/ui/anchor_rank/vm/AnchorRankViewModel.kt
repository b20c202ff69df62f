package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel

/**
 * AnchorRankActivity's own view model. Its type differs from the pages' AllBankViewModel, so each rank page keeps a
 * view model of its own and draws only its own replies.
 */
class AnchorRankViewModel : BaseViewModel()
