package com.lordevio.ui.base

/** Base of the full-screen sales screens. */
open class LandingBaseFragment : BaseFragment()
