package com.zensavo.moddatatracking.api.legal.usecase

import io.reactivex.Single

/**
 * Whether the legal page must be shown: true when no selection is stored or it has expired.
 */
interface ShouldShowLegalWebViewUseCase {

    operator fun invoke(): Single<Boolean>
}
