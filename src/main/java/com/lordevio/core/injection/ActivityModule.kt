/*
 * Dagger module that provides the BaseActivity it was built with, scoped with PerActivity.
 */
package com.lordevio.core.injection

import com.lordevio.ui.base.BaseActivity

import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: BaseActivity) {

    @PerActivity
    @Provides
    internal fun activity() = activity

}
