/*
 * Checks ShouldShowLegalWebViewUseCase against the tracker selection that LegalRepository stores.
 * The legal page is wanted when there is no selection or an expired one, and not when a valid one
 * is stored. The module runs on Koin with a shared AutoBus. startModule deletes the stored
 * selection, so each test starts with none.
 */
package com.zensavo.moddatatracking

import android.app.Application
import org.robolectric.annotation.Config
import com.orhanobut.hawk.Hawk
import com.zensavo.autobus.AutoBus
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCase
import com.zensavo.moddatatracking.integration.initModDataTracking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegalRepositoryTest {

    private val bus = AutoBus()
    private lateinit var repository: LegalRepository

    @Before
    fun startModule() {
        StandInServer.start().reset()
        startKoin { modules(module { single<IAutoBus<BusPacket>> { bus } }) }
        initModDataTracking(RuntimeEnvironment.getApplication())
        repository = KoinJavaComponent.get(LegalRepository::class.java)
        repository.deleteTrackerSelectionLite().blockingAwait()
    }

    @After
    fun stop() {
        stopKoin()
        if (Hawk.isBuilt()) Hawk.destroy()
    }

    @Test
    fun legalPageIsAskedForOnlyWithoutAValidSelectionAndAnExpiredOneIsDeleted() {
        val shouldShow = KoinJavaComponent.get(ShouldShowLegalWebViewUseCase::class.java)
        assertTrue(shouldShow().blockingGet())

        // Expires 60 000 ms from now, so the selection is still valid.
        repository.updateTrackerSelectionLite(TrackerSelectionLite(emptyList(), System.currentTimeMillis() + 60_000)).blockingAwait()
        assertEquals(false, shouldShow().blockingGet())

        // Expired 60 000 ms ago, so the page is wanted again. expiration then reads 0, because the
        // expired selection has been deleted.
        repository.updateTrackerSelectionLite(TrackerSelectionLite(emptyList(), System.currentTimeMillis() - 60_000)).blockingAwait()
        assertEquals(true, shouldShow().blockingGet())
        assertEquals(0L, repository.expiration.blockingGet())
    }
}
