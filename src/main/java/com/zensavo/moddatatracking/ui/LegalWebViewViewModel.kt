/*
 * Catches the redirect that ends the tracker consent web page and turns it into a UI state.
 * webViewUrl asks the repository for the page URL, giving it the return address to redirect to.
 * shouldOverrideUrlLoading checks every navigation against that same prefix. On a match it decodes
 * the tracker selection from the query, stores it through the repository, and posts a
 * ResultUrlParsing value to currentUrlParsingState for the screen to observe. Both places must use
 * the same return string, or the redirect is never caught.
 */
package com.zensavo.moddatatracking.ui

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.zensavo.modcore.extension.ignoreDisposable
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import java.nio.charset.StandardCharsets
import timber.log.Timber

internal class LegalWebViewViewModel(
    private val legalRepository: LegalRepository) : ViewModel() {

    /**
     * Values are set with postValue, so they can be set from any thread, such as the Rx completion
     * callbacks; if several are posted quickly, observers may only see the latest.
     */
    private val _currentUrlParsingState: MutableLiveData<ResultUrlParsing> by lazy { MutableLiveData<ResultUrlParsing>() }
    val currentUrlParsingState: LiveData<ResultUrlParsing> = _currentUrlParsingState

    val webViewUrl: Single<String>
        get() {
            // This return address is the prefix tested in shouldOverrideUrlLoading.
            return legalRepository.getWebViewUrl("gsmodtracking://selection_done")
        }

    /**
     * **@return** true on intercept [requestUrl] request, false else.
     */
    fun shouldOverrideUrlLoading(requestUrl: Uri): Boolean {
        var result: Boolean

        when (requestUrl.toString().startsWith("gsmodtracking://selection_done")) {
            true -> {
                result = true

                // An error marker anywhere in the URL, in any letter case, takes priority over a
                // selection carried in the same URL.
                if (doesUrlContainError(requestUrl)) {
                    _currentUrlParsingState.postValue(ResultUrlParsing.Error)
                } else {
                    // A null result means the parameter is missing or could not be decoded or
                    // parsed, and the screen is told to go back or quit.
                    when (val userChoices = getUserChoices(requestUrl)) {
                        is TrackerSelectionLite -> {
                            // Saving runs asynchronously after this method has already returned
                            // true. Success or Error is posted only when the Completable ends.
                            storeUserTrackers(userChoices)
                                .subscribeBy(onComplete = { _currentUrlParsingState.postValue(ResultUrlParsing.Success) },
                                             onError = {
                                                 Timber.e(it)
                                                 _currentUrlParsingState.postValue(ResultUrlParsing.Error)
                                             })
                                .ignoreDisposable()
                        }
                        else -> _currentUrlParsingState.postValue(ResultUrlParsing.GoBackOrQuit)
                    }
                }
            }
            else -> {
                // Every navigation that is not intercepted posts DoNothing, so observers get a
                // value on each page load.
                _currentUrlParsingState.postValue(ResultUrlParsing.DoNothing)
                result = false
            }
        }

        return result
    }

    private fun getUserChoices(returnUrl: Uri): TrackerSelectionLite? {
        // Each step yields null if the one before it did. Malformed Base64, bad UTF-8 handling or
        // invalid JSON throws, is logged here and becomes null.
        return try {
            returnUrl.getQueryParameter("trackerSelectionLite")
                ?.let { trackerSelectionEnc ->
                    Base64.decode(trackerSelectionEnc, 0)
                }
                ?.let { trackerSelectionEncDecoded ->
                    String(trackerSelectionEncDecoded, StandardCharsets.UTF_8)
                }
                ?.let { trackerSelectionEncDecodedStringified ->
                    Gson().fromJson(trackerSelectionEncDecodedStringified, TrackerSelectionLite::class.java)
                }
        } catch (exception: Exception) {
            Timber.e(exception)
            null
        }
    }

    private fun storeUserTrackers(trackerLite: TrackerSelectionLite): Completable {
        return legalRepository.updateTrackerSelectionLite(trackerLite)
    }

    private fun doesUrlContainError(url: Uri): Boolean {
        return url.toString().contains("cookie_error", true)
    }
}
