/*
 * An empty BaseViewModel subclass that serves as WebActivity's view model type and adds no state.
 */
package com.ixveren.livechat_hookup_random_holla.ui.web

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel

class WebViewModel : BaseViewModel()
