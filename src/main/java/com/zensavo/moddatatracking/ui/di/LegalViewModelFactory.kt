/*
 * Builds LegalWebViewViewModel for Koin, taking LegalRepository from the calling scope. The
 * definition parameters are unused, and creation fails unless a loaded module provides the
 * repository.
 */
package com.zensavo.moddatatracking.ui.di

import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.ui.LegalWebViewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LegalViewModelFactory : (Scope, DefinitionParameters) -> LegalWebViewViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): LegalWebViewViewModel {
        return LegalWebViewViewModel(legalRepository = scope.get<LegalRepository>())
    }
}
