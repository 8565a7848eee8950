/*
 * Records the app's on-screen views as replay events and hands them to an upload pipeline.
 * Curtains root-view notifications attach each window's decor view, and every pre-draw, global
 * layout or touch on it asks for a debounced snapshot. captureSnapshot checks the recording gates
 * on the calling thread and builds a view tree under a synthetic root sized to the screen. It then
 * passes the tree to a background executor, where processSnapshot chooses between a full snapshot
 * and an incremental diff against the previous tree. replayState, the image-id list and the
 * snapshot sequence counter carry state from one capture to the next. The constructor starts
 * everything through startup, and shutdown undoes the registrations and stops the pipeline.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RemoteConfigServer
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.google.gson.Gson
import curtains.Curtains
import curtains.OnRootViewsChangedListener
import curtains.TouchEventInterceptor
import curtains.onDecorViewReady
import curtains.phoneWindow
import curtains.windowAttachCount
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * All activity lifecycle callbacks are no-ops, and of the component callbacks only onTrimMemory
 * reacts. context must be an Application, because the initializer of application casts it, and any
 * other context type throws ClassCastException while the object is being built.
 */
open class SessionReplay(
    val apiKey: String,
    val context: Context,
    private var deviceId: String,
    private var sessionId: Long,
    var optOut: Boolean = false,
    var sampleRate: Number = 0.0,
    private var logger: Logger? = ConsoleLogger(),
    enableRemoteConfig: Boolean = true,
    var serverZone: ServerZone = ServerZone.US,
    private var serverUrl: String? = null,
    bandwidthLimitBytes: Int? = null,
    storageLimitMB: Int? = null,
    val internalOptions: InternalOptions = InternalOptions(),
    privacyConfig: PrivacyConfig = PrivacyConfig(),
    val library: String = "session-replay-android/0.18.0",
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, CoroutineScope {
    /**
     * A null argument falls back to 10,000,000 bytes, and this resolved value is what
     * BandwidthThrottler receives.
     */
    private var bandwidthLimitBytes: Int = bandwidthLimitBytes ?: 10_000_000
    /**
     * The limit never drops below 94,371,840 bytes. With storageLimitMB null, 100 * 1,000,000 =
     * 100,000,000 wins. With 50, 50,000,000 loses and the floor of 94,371,840 applies.
     */
    var storageLimitBytes: Long = maxOf(
        94_371_840L,
        (storageLimitMB ?: 100) * 1_000_000L,
    )
    /**
     * Starts true and is then overwritten by remote configuration in onConfigChangedHandler. When
     * false, shouldRecord and flush both stop work.
     */
    var captureEnabled = true
    /**
     * Image ids whose CSS has already been emitted. fullSnapshot clears the list so that every
     * image is emitted again, and incrementalSnapshot emits only ids missing from it. Both run on
     * the background executor.
     */
    private var existingImageIdentifiers = mutableListOf<String>()
    /**
     * Built as "deviceId/sessionId", so deviceId "abc" with sessionId 42 gives "abc/42". It must
     * be rebuilt whenever either part changes, as setDeviceId, setSessionId and startup do.
     */
    private var sessionReplayId: String = getSessionReplayId()
    val sessionReplayLogger =
        SessionReplayLogger(logger)
    /**
     * Collects the many view-update callbacks into SubmitTask runs. submitSnapshot is the only
     * place in this class that feeds it.
     */
    private val debouncer = Debouncer(this, sessionReplayLogger)
    private val viewCache = ViewCache(privacyConfig, sessionReplayLogger)

    /**
     * Created on first use, which is the first snapshot, flush, config change, trim or background
     * store.
     */
    @Suppress("MagicNumber")
    private val backgroundProcessor: ScheduledExecutorService by lazy {
        BackgroundExecutors.create()
    }
    /**
     * Shared with SnapshotCreator, so web views found while capturing are handled by this same
     * manager.
     */
    private val webViewManager: WebViewManager =
        WebViewManager(WebViewCallback(this), sessionReplayLogger, context)
    private var isCapturePaused: Boolean = false
    val gson = Gson()
    /**
     * Used here only to print event payloads when both logPayloads and pack are set.
     */
    val prettyGson: Gson = Gson().newBuilder().setPrettyPrinting().create()
    val replayState = ReplayState()
    /**
     * Each event takes the next number. A full snapshot uses two (meta, then full) and an
     * incremental snapshot uses one. A diff with no changes uses none.
     */
    val snapshotSequence = AtomicLong()
    private val snapshot: SnapshotCreator =
        SnapshotCreator(
            sessionReplayLogger,
            viewCache,
            webViewManager,
        )
    private val packer: Packer = Packer()
    /**
     * Chosen once at construction. Changing internalOptions.pack afterwards does not switch the
     * pack function.
     */
    val packFn: (SessionEvent) -> String = if (internalOptions.pack) {
        PackFunction(packer)
    } else {
        JsonPackFunction(this)
    }
    /**
     * Replaced in onConfigChangedHandler when remote configuration supplies a sample rate.
     */
    var sampler = Sampler(sampleRate)
    private val transformer = Transformer()
    /**
     * Both lateinit fields are set in attachNetworkListener during startup. detachNetworkListener
     * depends on that having run.
     */
    private lateinit var unmeteredConnectivityChecker: UnmeteredConnectivityChecker
    private lateinit var unmeteredNetworkListener: UnmeteredNetworkListener
    val storage = Storage(this, context, sessionReplayLogger)
    /**
     * Gets the resolved bandwidth limit from above. Its isMetered flag is first set from the
     * connectivity check in attachNetworkListener.
     */
    val bandwidthThrottler =
        BandwidthThrottler(this.bandwidthLimitBytes, storage, sessionReplayLogger)
    private val sessionReplayDispatchers = SessionReplayDispatchers()
    private val uploadPipeline =
        UploadPipeline(
            this,
            storage,
            sessionReplayDispatchers,
            sessionReplayLogger,
            bandwidthThrottler,
        )
    val sessionReplayServer = SessionReplayServer(sessionReplayLogger)
    private val remoteConfigServer =
        RemoteConfigServer(serverZone, sessionReplayLogger)
    /**
     * Seeded with the local opt-out, captureEnabled (true at this point) and the constructor
     * sample rate converted to a double, as the baseline that remote configuration is compared
     * against.
     */
    private val configManager =
        ConfigManager(
            apiKey,
            optOut,
            enableRemoteConfig,
            SessionReplayConfig(
                privacyConfig,
                SamplingConfig(captureEnabled, sampleRate.toDouble()),
            ),
            remoteConfigServer,
            storage,
            sessionReplayDispatchers,
            sessionReplayLogger,
        )
    /**
     * Changed only by checkMemory. While true, shouldRecord refuses to record.
     */
    private var lowMemoryMode = false
    /**
     * Held weakly so this object does not keep the Application reachable. Every use goes through
     * get() and a null check.
     */
    private val application =
        WeakReference(context as Application)
    /**
     * Routes Curtains notifications. Attached roots go to rootViewAdded and detached roots go to
     * rootViewRemoved.
     */
    private val onRootViewsChangedListener = OnRootViewsChangedListener { view, isAttached ->
        if (isAttached) {
            rootViewAdded(view)
        } else {
            rootViewRemoved(view)
        }
    }
    private val windowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    companion object {
        const val DEBOUNCER_DELAY_MS = 100L
        /**
         * Used as both the viewId and the className of the synthetic root that captureSnapshot
         * builds around all windows.
         */
        const val SR_ROOT = "sr_root"
        const val Library = "session-replay-android"
        const val Version = "0.18.0"

        /**
         * Replaces whatever tag the view already had. The same holds for unmask and block.
         */
        fun mask(view: View) {
            view.tag = "amp-mask"
        }

        fun unmask(view: View) {
            view.tag = "amp-unmask"
        }

        fun block(view: View) {
            view.tag = "amp-block"
        }
    }

    /**
     * Runs after every property initializer above, because startup reads most of them. A property
     * declared below this block would still be uninitialized while startup runs.
     */
    init {
        warmUpReflectionUtils()
        startup()
    }

    /**
     * Reads the current metered state before registering the listener, so the throttler is correct
     * before any network callback arrives.
     */
    private fun attachNetworkListener() {
        unmeteredConnectivityChecker = UnmeteredConnectivityChecker(context, sessionReplayLogger)
        bandwidthThrottler.isMetered = !unmeteredConnectivityChecker.isUnmetered()
        unmeteredNetworkListener = UnmeteredNetworkListener(context, sessionReplayLogger)
        unmeteredNetworkListener.setCallback(
            UnmeteredCallback(this),
        )
        unmeteredNetworkListener.register()
    }

    /**
     * Each decor view gets pre-draw and global-layout listeners that both call
     * onViewUpdatedHandler, plus a touch interceptor, all bundled with the window in replayState.
     */
    fun attachToView(
        decorView: View,
        window: Window,
    ) {
        sessionReplayLogger.debug(AttachViewEvent(decorView))
        replayState.addView(
            decorView,
            ScreenViewInfo(
                ViewTreeObserver.OnPreDrawListener { onViewUpdatedHandler() },
                ViewTreeObserver.OnGlobalLayoutListener { onViewUpdatedHandler() },
                getOnTouchEventListener(),
                window,
            ),
        )
    }

    fun captureSnapshot() {
        // The gate is checked on the calling thread, so a capture that would be dropped never
        // walks the view tree.
        if (!shouldRecord()) {
            return
        }
        val start = System.currentTimeMillis()
        val screenSize = getScreenDimensions()
        // Only windows that ViewFilter accepts are snapshotted, in replayState order, and that
        // order becomes the order of the root's children.
        val windows =
            replayState.views
                .filter { ViewFilter.isCapturable(it) }
        val nodeResults =
            windows
                .map { window ->
                    snapshot.createViewNodeSnapshot(window)
                }

        // One failing window abandons the whole capture. Instead it schedules another debounced
        // submit, so a retry follows rather than a partial tree.
        val failedNode =
            nodeResults
                .firstOrNull { it.isFailure }

        if (failedNode != null) {
            val timeToCapture = System.currentTimeMillis() - start
            sessionReplayLogger.debug(
                SnapshotFailedEvent(failedNode, timeToCapture),
            )
            submitSnapshot()
            return
        }
        // At this point every result succeeded, so mapNotNull keeps all windows. The root's size
        // is the screen size measured at the start of this capture.
        val rootNode =
            ViewNode(
                id = ElementNode.rootId(),
                viewId = SR_ROOT,
                className = SR_ROOT,
                width = screenSize.x,
                height = screenSize.y,
                subviews =
                nodeResults.mapNotNull {
                    it.getOrNull()
                },
            )
        val endTS = System.currentTimeMillis()
        val timeToCapture = endTS - start
        // Statistics are collected only while the debug-stats logger has DEBUG enabled.
        if (ReplayDebugStats.logger?.isEnabled(Logger.Level.DEBUG) == true) {
            ReplayDebugStats.totalCaptureMs += timeToCapture.toFloat()
            ReplayDebugStats.captureCount++
        }
        Diagnostics.trackCaptureMs(timeToCapture)
        sessionReplayLogger.debug(
            CaptureMsEvent(
                timeToCapture,
            ),
        )
        // start is passed as the timestamp, so processSnapshot measures how long the tree waited
        // in the queue. Throwables are caught so that one bad snapshot does not reach the
        // executor.
        backgroundProcessor.submit {
            try {
                processSnapshot(rootNode, start, screenSize)
            } catch (ex: Throwable) {
                Diagnostics.trackError(ex, "submitSnapshot")
                sessionReplayLogger.error(ex, ProcessSnapshotFailedEvent(ex))
            }
        }
    }

    /**
     * Low memory is read from ActivityManager.MemoryInfo. If the Application or the service is
     * gone (UNKNOWN), the previous mode is kept rather than reset.
     */
    private fun checkMemory() {
        val application = application.get()
        val activityManager = application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val suggestLowMemoryMode: MemoryStatus =
            if (activityManager == null) {
                MemoryStatus.UNKNOWN
            } else {
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                if (memoryInfo.lowMemory) MemoryStatus.LOW else MemoryStatus.OK
            }

        lowMemoryMode =
            when (suggestLowMemoryMode) {
                MemoryStatus.UNKNOWN -> lowMemoryMode
                MemoryStatus.LOW -> true
                MemoryStatus.OK -> false
            }
    }

    fun eventToJson(sessionEvent: SessionEvent): String = gson.toJson(sessionEvent)

    /**
     * Emits a meta event followed by a full snapshot event, then marks the snapshot as sent, so
     * the next capture can be incremental.
     */
    private fun fullSnapshot(
        viewNodeTree: ViewNode,
        screenSize: Point,
        timestamp: Long,
    ) {
        sessionReplayLogger.debug(FullSnapshotStartEvent)

        val metaEvent =
            MetaEvent(
                width = screenSize.x,
                height = screenSize.y,
                timestamp = timestamp,
                href = "android://${context.packageName}",
                snapshotSequence = snapshotSequence.incrementAndGet(),
            )
        sessionReplayLogger.debug(FullSnapshotMetaEvent(this, metaEvent))
        // Clearing the list here makes this snapshot carry CSS for every image in it. Image
        // entries that repeat an id within the tree still produce one CSS rule.
        existingImageIdentifiers.clear()

        val imageEntries = mutableListOf<ImageEntry>()

        val body = transformer.transformViewNode(viewNodeTree, imageEntries)
        val css =
            imageEntries
                .mapNotNull { entry ->
                    if (existingImageIdentifiers.contains(entry.id)) {
                        null
                    } else {
                        existingImageIdentifiers.add(entry.id)
                        transformer.imageCss(entry.image, entry.id)
                    }
                }.joinToString("\n")

        // The style element takes the fixed styleId and the body takes the fixed bodyId. That lets
        // incrementalSnapshot add image CSS under styleId and parentless nodes under bodyId
        // without looking either one up.
        val tree =
            if (internalOptions.transform) {
                // Ids are taken from the inner nodes outwards
                val styleText =
                    TextNode(
                        id = HtmlNodeIds.next(),
                        textContent = css,
                        isStyle = true,
                    )
                val style =
                    ElementNode(
                        id = ElementNode.styleId(),
                        tagName = "style",
                        childNodes = listOf(styleText),
                    )
                val head =
                    ElementNode(
                        id = HtmlNodeIds.next(),
                        tagName = "head",
                        childNodes = listOf(style),
                    )
                val bodyElement =
                    ElementNode(
                        id = ElementNode.bodyId(),
                        tagName = "body",
                        childNodes = listOf(body),
                    )
                ElementNode(
                    id = HtmlNodeIds.next(),
                    tagName = "html",
                    childNodes = listOf(head, bodyElement),
                )
            } else {
                viewNodeTree
            }
        // offset takes the next id from HtmlNodeIds after all the tree's ids have been assigned.
        val fullSnapshotEvent =
            FullSnapshotEvent(
                data =
                tree,
                timestamp = timestamp,
                snapshotSequence = snapshotSequence.incrementAndGet(),
                offset = HtmlNodeIds.next(),
            )

        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(prettyGson.toJson(fullSnapshotEvent))
        }

        // Storing the events and updating lastSnapshotSent and the screen size happen under one
        // lock on replayState, so they change together.
        synchronized(replayState)
        {
            val events: List<SessionEvent> = listOf(metaEvent, fullSnapshotEvent)
            storeEventsForSession(events, sessionId)
            replayState.lastSnapshotSent = true
            replayState.lastCapturedWindowScreenSize = screenSize
        }
    }

    private fun getOnTouchEventListener(): TouchEventInterceptor =
        TouchEventListener(this)

    /**
     * A configured serverUrl wins for every zone. Otherwise EU selects the EU endpoint and every
     * other zone uses the default endpoint.
     */
    fun getServerUrl(serverZone: ServerZone): String =
        serverUrl ?: if (serverZone == ServerZone.EU) {
            "https://api-sr.eu.amplitude.com/sessions/v2/track"
        } else {
            "https://api-sr.amplitude.com/sessions/v2/track"
        }

    private fun incrementalSnapshot(
        viewNodeTree: ViewNode,
        timestamp: Long,
    ) {
        // Without a previous tree there is nothing to diff against, so the call does nothing.
        // processSnapshot sends a full snapshot in that case.
        val lastCapturedViewNodeTree = replayState.lastCapturedViewNodeTree ?: return
        val imageEntries: MutableList<ImageEntry> = mutableListOf()

        sessionReplayLogger.debug(IncrementalStartEvent)
        val (adds, removes, updates) =
            Diff.compute(listOf(lastCapturedViewNodeTree), listOf(viewNodeTree))

        // An unchanged tree produces no event and uses no sequence number.
        if (adds.isEmpty() && removes.isEmpty() && updates.isEmpty()) {
            sessionReplayLogger.debug(NoChangesEvent)
            return
        }

        val domAdds =
            adds.map {
                AddedNode(
                    node =
                    if (internalOptions.transform) {
                        transformer.transformViewNode(it, imageEntries)
                    } else {
                        it
                    },
                    parentId = it.parentId ?: ElementNode.bodyId(),
                    nextId = it.nextId,
                )
            }
        val domRemoves =
            removes.map {
                RemovedNode(
                    id = it.id,
                    parentId = it.parentId,
                )
            }
        // Each update is an old/new pair, and the attributes come from the new node (second).
        val domUpdates =
            updates.map {
                val updatedNode = it.second
                AttributeNode(
                    id = updatedNode.id,
                    attributes =
                    transformer.transformAttributes(
                        updatedNode,
                        imageEntries,
                    ),
                )
            }

        // Images that are new since the last full snapshot become style text nodes appended under
        // the style element. Ids already emitted are skipped, so each image's CSS is sent once per
        // full snapshot.
        val finalizedAdds =
            imageEntries
                .mapNotNull { entry ->
                    if (existingImageIdentifiers.contains(entry.id)) {
                        null
                    } else {
                        existingImageIdentifiers.add(entry.id)
                        AddedNode(
                            node =
                            TextNode(
                                id = HtmlNodeIds.next(),
                                textContent = transformer.imageCss(entry.image, entry.id),
                                isStyle = true,
                            ),
                            parentId = ElementNode.styleId(),
                            nextId = null,
                        )
                    }
                }
        val mutationData =
            MutationData(
                adds = domAdds + finalizedAdds,
                removes = domRemoves,
                attributes = domUpdates,
                source = MutationSource.Mutation.value,
                texts = emptyList(),
                isAttachIframe = null,
            )
        val incrementalSnapshotEvent =
            IncrementalEvent(
                data =
                mutationData,
                timestamp = timestamp,
                snapshotSequence = snapshotSequence.incrementAndGet(),
            )

        if (internalOptions.logPayloads && internalOptions.pack) {
            logger?.debug(prettyGson.toJson(incrementalSnapshotEvent))
        }

        val events: List<SessionEvent> = listOf(incrementalSnapshotEvent)
        storeEventsForSession(events = events, sessionId = sessionId)
    }

    /**
     * Walks the tree depth first, parent before children. Recursion depth equals tree depth.
     */
    private fun postProcessSnapshot(viewNodeTree: ViewNode) {
        viewNodeTree.postProcess(viewCache, sessionReplayLogger)

        viewNodeTree.subviews.forEach {
            postProcessSnapshot(it)
        }
    }

    private fun processSnapshot(
        viewNodeTree: ViewNode,
        timestamp: Long,
        screenSize: Point,
    ) {
        // timestamp is the capture start time. A tree captured at 1000 ms and processed at 1600 ms
        // waited 600 ms, which exceeds 500, so it is dropped. lastCapturedViewNodeTree is then
        // left unchanged, and the next diff uses the older tree.
        val timeToProcess = System.currentTimeMillis() - timestamp
        sessionReplayLogger.debug(ProcessTimeEvent(timeToProcess))

        if (timeToProcess > 500) {
            // Drop snapshots that waited too long since capture
            sessionReplayLogger.debug(
                SlowSnapshotEvent(timeToProcess),
            )
            return
        }

        postProcessSnapshot(viewNodeTree)

        if (ReplayDebugStats.logger?.isEnabled(Logger.Level.DEBUG) == true) {
            ReplayDebugStats.record(viewNodeTree)
            ReplayDebugStats.processCount++
            if (ReplayDebugStats.processCount % 50 == 0) {
                val sortedStats =
                    ReplayDebugStats.stats.values
                        .sortedWith(DebugStatComparator())
                ReplayDebugStats.logger?.debug(DebugStatsEvent)
                sortedStats
                    .subList(0, minOf(5, sortedStats.size))
                    .map { stat -> stat to stat.totalMs / stat.count }
                    .forEach { (stat, averageMs) ->
                        ReplayDebugStats.logger?.debug(
                            DebugStatEvent(stat, averageMs),
                        )
                    }
            }
        }

        // A full snapshot is needed when there is no previous tree, when the last full snapshot
        // was not marked sent, or when the screen size differs from the last full snapshot's, for
        // example after a rotation. Otherwise a diff is sent.
        if (replayState.lastCapturedViewNodeTree == null ||
            !replayState.lastSnapshotSent ||
            replayState.lastCapturedWindowScreenSize != screenSize
        ) {
            fullSnapshot(viewNodeTree, screenSize, timestamp)
        } else {
            incrementalSnapshot(viewNodeTree, timestamp)
        }

        // Stored after either branch, including a diff with no changes, so the next diff compares
        // against this tree.
        replayState.lastCapturedViewNodeTree = viewNodeTree
    }

    /**
     * Detaching is keyed by the decor view, the same key attachToView used. Roots without a phone
     * window or decor view are ignored.
     */
    private fun rootViewRemoved(rootView: View) {
        val peekDecorView =
            rootView.phoneWindow?.peekDecorView()
                ?: return
        detachFromView(peekDecorView)
    }

    private fun rootViewAdded(rootView: View) {
        val window = rootView.phoneWindow
        if (window != null) {
            // A count of 0 means the root has not been attached yet, so attaching waits until the
            // decor view is ready. An already attached root uses its current decor view, if one
            // exists.
            if (rootView.windowAttachCount == 0) {
                window.onDecorViewReady { decorView ->
                    attachToView(decorView, window)
                }
            } else {
                val peekDecorView = window.peekDecorView()
                if (peekDecorView != null) {
                    attachToView(peekDecorView, window)
                }
            }
        }
    }

    private fun getSessionReplayId(): String = "$deviceId/${sessionId}"

    /**
     * Checks run in a fixed order and stop at the first failure: paused, low memory, capture
     * disabled, opted out, invalid session, sampled out. An opted-out session with an invalid id
     * returns false without logging either event.
     */
    fun shouldRecord(): Boolean {
        if (isCapturePaused) {
            sessionReplayLogger.debug(
                CapturePausedEvent(this),
            )
            return false
        }

        // in low memory state, don't record
        if (lowMemoryMode) {
            sessionReplayLogger.debug(
                LowMemoryEvent(this),
            )
            return false
        }
        // Remote captureEnabled turned off
        if (!captureEnabled) {
            sessionReplayLogger.debug(
                CaptureDisabledEvent(this),
            )
            return false
        }
        // Session OptedOut
        if (optOut) {
            if (isSessionIdValid()) {
                sessionReplayLogger.debug(
                    OptedOutEvent(this),
                )
            }
            return false
        }

        // Session invalid
        if (!isSessionIdValid()) {
            sessionReplayLogger.warn(InvalidSessionEvent)
            return false
        }

        // Failed Sampling
        val isSampledIn = sampler.isSampledIn(sessionId)
        if (!isSampledIn) {
            sessionReplayLogger.debug(
                SampledOutEvent(this),
            )
            return false
        }

        return true
    }

    /**
     * Any id of zero or below counts as no session, and recording stays off.
     */
    private fun isSessionIdValid(): Boolean =
        sessionId > 0

    /**
     * The order matters here. Configuration fetch, the startup block and the pipeline start come
     * before the root-view listener is added. Roots that already exist are attached after that,
     * because Curtains reports only later changes. Registration failures are logged, not thrown.
     */
    private fun startup() {
        sessionReplayId = getSessionReplayId()
        attachNetworkListener()
        configManager.fetchRemoteConfig(
            context,
            library,
            RemoteConfigCallback(this),
        )
        sessionReplayDispatchers.launch(
            StartupBlock(this, null),
        )
        uploadPipeline.start()
        Curtains.onRootViewsChangedListeners.add(this.onRootViewsChangedListener)
        Curtains.rootViews.forEach {
            rootViewAdded(
                rootView = it,
            )
        }
        try {
            application.get()?.registerActivityLifecycleCallbacks(this)
            application.get()?.registerComponentCallbacks(this)
        } catch (ex: Throwable) {
            Diagnostics.trackError(ex, "startup")
            sessionReplayLogger.warn(
                StartupFailedEvent(
                    ex,
                ),
            )
        }
    }

    /**
     * Each event is written to the pipeline separately and in list order.
     */
    fun storeEventsForSession(
        events: List<SessionEvent>,
        sessionId: Long,
    ) {
        events.forEach {
            uploadPipeline.write(it)
        }
    }

    private fun submitSnapshot() {
        debouncer.debounce(SubmitTask(this))
    }

    /**
     * Any Throwable from the flush is recorded and logged here, so the background task never
     * fails.
     */
    private fun uploadReplayEvents() {
        try {
            uploadPipeline.flush()
        } catch (ex: Throwable) {
            Diagnostics.trackError(ex, "uploadReplayEvents")
            sessionReplayLogger.error(
                ex,
                UploadFailedEvent(
                    ex,
                ),
            )
        }
    }

    fun getLogger(): Logger? =
        logger

    fun setLogger(value: Logger?) {
        logger = value
    }

    /**
     * The network listener is unregistered outside the try block. The pipeline is stopped after
     * the try, so it stops even when unregistering the callbacks throws.
     */
    fun shutdown() {
        sessionReplayLogger.debug("shutdown")
        detachNetworkListener()

        try {
            Curtains.onRootViewsChangedListeners.remove(this.onRootViewsChangedListener)

            replayState.reset()

            application.get()?.unregisterComponentCallbacks(
                this,
            )
            application.get()?.unregisterActivityLifecycleCallbacks(
                this,
            )
        } catch (ex: Throwable) {
            Diagnostics.trackError(ex, "shutdown")
        }
        uploadPipeline.stop()
    }

    private fun detachFromView(decorView: View) {
        sessionReplayLogger.debug(DetachViewEvent(decorView))
        replayState.remove(
            decorView,
        )
    }

    private fun detachNetworkListener() {
        unmeteredNetworkListener.unregister()
    }

    fun getBackgroundProcessor(): ScheduledExecutorService = backgroundProcessor

    override val coroutineContext: CoroutineContext
        get() =
            SupervisorJob() +
                Dispatchers.Main

    /**
     * On API 30 and above, the bounds of the current window metrics are used. Older versions use
     * the default display's real size. The result sizes the synthetic root and feeds the
     * screen-size test for full snapshots.
     */
    private fun getScreenDimensions(): Point {
        val point = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.getCurrentWindowMetrics().bounds
            point.x = bounds.width()
            point.y = bounds.height()
        } else {
            val display = windowManager.defaultDisplay
            display.getRealSize(point)
        }
        return point
    }

    /**
     * A change in mask level updates the view cache and evicts it on the background executor, so
     * nodes cached under the old level are not reused. A null sampling field leaves the current
     * value as it is.
     */
    fun onConfigChangedHandler(
        oldConfig: SessionReplayConfig,
        newConfig: SessionReplayConfig,
    ) {
        newConfig.privacyConfig?.let {
            if (oldConfig.privacyConfig?.maskLevel !=
                it.maskLevel
            ) {
                backgroundProcessor.submit {
                    viewCache.updatePrivacyConfig(it)
                    viewCache.cache.evictAll()
                }
            }
        }
        newConfig.samplingConfig?.let { samplingConfig ->
            samplingConfig.sampleRate?.let {
                sampleRate = it
                sampler = Sampler(it)
            }
            samplingConfig.captureEnabled?.let {
                captureEnabled = it
            }
        }
    }

    /**
     * Returning true lets the pre-draw go ahead. An OnPreDrawListener that returns false cancels
     * the draw.
     */
    private fun onViewUpdatedHandler(): Boolean {
        submitSnapshot()
        return true
    }

    /**
     * Returns an empty map whenever shouldRecord is false, so the replay id is attached only to
     * sessions that are being recorded.
     */
    fun getSessionReplayProperties(): Map<String, Any?> {
        val properties =
            mutableMapOf<String, Any?>()

        if (shouldRecord()) {
            properties["[Amplitude] Session Replay ID"] = sessionReplayId
        }

        return properties.toMap()
    }

    fun getDeviceId(): String = deviceId

    fun getSessionId(): Long = sessionId

    override fun onActivityCreated(
        activity: Activity,
        bundle: Bundle?,
    ) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        bundle: Bundle,
    ) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onConfigurationChanged(configuration: Configuration) = Unit

    override fun onLowMemory() = Unit

    /**
     * Does nothing if low-memory mode is already on or the level is below
     * TRIM_MEMORY_RUNNING_CRITICAL. If checkMemory then confirms low memory, the view cache is
     * evicted on the background executor.
     */
    override fun onTrimMemory(level: Int) {
        if (lowMemoryMode) {
            return
        }
        // only react once memory is running critically low
        if (level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            return
        }
        // Run the check and see if the low memory has been updated
        checkMemory()
        if (!lowMemoryMode) {
            return
        }
        sessionReplayLogger.info(
            MemoryTrimEvent,
        )
        backgroundProcessor.submit {
            viewCache.cache.evictAll()
        }
    }

    /**
     * Pausing only affects shouldRecord. Listeners stay attached, and every capture returns early
     * until resume is called.
     */
    fun pause() {
        isCapturePaused = true
    }

    fun resume() {
        isCapturePaused = false
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
        sessionReplayId = getSessionReplayId()
    }

    fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    /**
     * Setting the same id again does nothing. Otherwise, the remote configuration fetch and the
     * storage-cleanup launch happen before sessionId is replaced, and only then are the replay id
     * rebuilt and the session-change block launched.
     */
    fun setSessionId(value: Long) {
        if (value == sessionId) {
            return
        }

        if (lowMemoryMode) {
            // re-check memory and log when low memory mode has ended
            checkMemory()
            if (!lowMemoryMode) {
                sessionReplayLogger.info(
                    SessionChangeEvent,
                )
            }
        }
        configManager.fetchRemoteConfig(
            context,
            library,
            SessionConfigCallback(this),
        )
        storageCleanup()
        sessionId = value
        sessionReplayId = getSessionReplayId()
        sessionReplayDispatchers.launch(
            SessionChangeBlock(this, null),
        )
    }

    /**
     * The gate is checked on the calling thread. sessionId is read when the task runs, so a
     * session change in between sends the events under the new id.
     */
    fun storeEventsForSessionInBackgroundQueue(events: List<SessionEvent>) {
        if (!shouldRecord()) {
            return
        }
        backgroundProcessor.submit {
            storeEventsForSession(events, sessionId)
        }
    }

    /**
     * Only opt-out and capture-disabled stop a flush. Pause, low memory and the session checks do
     * not.
     */
    fun flush() {
        if (optOut ||
            !captureEnabled
        ) {
            return
        }
        backgroundProcessor.submit {
            uploadReplayEvents()
        }
    }

    private fun storageCleanup() {
        sessionReplayDispatchers.launch(StorageCleanupBlock(this, null))
    }

    /**
     * Runs asynchronously on Dispatchers.Default inside this scope, so the constructor does not
     * wait for the warm-up.
     */
    private fun warmUpReflectionUtils() {
        launch(Dispatchers.Default) {
            InflatableViewClass.warmUpReflectionUtils()
        }
    }
}
