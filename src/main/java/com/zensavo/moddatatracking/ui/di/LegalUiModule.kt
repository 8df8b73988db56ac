package com.zensavo.moddatatracking.ui.di

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Registers the legal WebView ViewModel into the Koin module it is invoked on.
 */
object LegalUiModule : (Module) -> Unit {

    override fun invoke(module : Module): Unit = module.run {

        viewModel { LegalViewModelFactory(this, it) }
    }
}
