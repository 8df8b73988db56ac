/*
 * Hosts the legal web view screen: it applies the brand theme when one is configured and wraps the
 * base context with the locale service's language and region. On first creation it places the
 * fragment in the container. The fragment reports each outcome to the caller as Activity.RESULT_OK
 * plus a code in EXTRA_RESULT.
 */
package com.zensavo.moddatatracking.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zensavo.modcore.extension.wrap
import com.zensavo.modcore.service.core.brand.GSBrandService
import com.zensavo.modcore.service.core.locale.GSLocaleService
import org.koin.android.ext.android.inject

class LegalWebViewActivity : AppCompatActivity() {

    private val localeService: GSLocaleService by inject()
    private val brandService: GSBrandService by inject()

    companion object {
        // Extra key for one of the three codes below; the fragment's finishOn always pairs it with
        // RESULT_OK, so callers must read this extra to tell outcomes apart.
        const val EXTRA_RESULT = "EXTRA_RESULT"
        const val RESULT_SUCCESS = 10
        const val RESULT_CANCELLED = 11
        const val RESULT_ERROR = 12
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(brandService.isConfigured()) {
            // Set before setContentView so the inflated layout uses the brand theme.
            setTheme(brandService.theme)
        }

        setContentView(R.layout.activity_legal_webview)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            val legalWebViewFragment = LegalWebViewFragment.newInstance()

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_fragment_container, legalWebViewFragment)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        supportActionBar?.hide()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.wrap(localeService.lang, localeService.region))
    }
}
