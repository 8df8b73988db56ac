/*
 * Registers the legal screen's ViewModel with Koin, handing its construction to
 * LegalViewModelFactory; legalUiModule applies this registration to a new module.
 */
package com.zensavo.moddatatracking.ui.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object LegalUiModule : (Module) -> Unit {

    override fun invoke(module : Module): Unit = module.run {

        viewModel { LegalViewModelFactory(this, it) }
    }
}

/**
 * The Koin module of the legal screen.
 */
val legalUiModule = module { LegalUiModule(this) }
