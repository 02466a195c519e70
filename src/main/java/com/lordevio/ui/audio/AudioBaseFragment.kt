/*
 * Base screen for an audio library: it loads download entries from the repository a subclass
 * supplies, shows them in a searchable list, and reacts to taps by playing, pausing, downloading
 * or returning a chosen file to the hosting activity. onViewCreated builds the adapter and, once
 * any storage permission is granted, calls startLoading. A non-empty load stores the entries in
 * items, attaches the click listeners and starts the search field pipeline, which filters items
 * off the text typed. The adapter's state moves from Loading to Search, Empty or Error depending
 * on the load result.
 */
package com.lordevio.ui.audio

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText

import com.crashlytics.android.Crashlytics
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.utils.LocaleController
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.AudioRepository
import com.lordevio.ui.audio.library.entries.DownloadEntry
import com.lordevio.ui.audio.widget.LibraryAdapter
import com.lordevio.ui.audio.widget.LibraryDelegate
import com.lordevio.ui.audio.widget.LibraryRecyclerView
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.adapter.SearchRecyclerViewAdapter
import com.lordevio.ui.base.annotations.IsNested
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.extensions.requestStorage
import com.lordevio.ui.edit.player.PlayerStatus
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo

import editor.video.motion.fast.slow.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

@IsNested
@Layout(stop.motion.app.R.layout.fragment_audio_recycler)
abstract class AudioBaseFragment : BaseFragment() {

    /**
     * Supplies the entries and the two flags that decide whether storage permission is requested
     * and whether download progress is wired in.
     */
    abstract fun repository(): AudioRepository

    /**
     * Stays null until the first non-empty load, so filter yields an empty list before then.
     */
    var items: List<DownloadEntry>? = null
    /**
     * Created in onViewCreated; startLoading and updateSearchResult must not run before that.
     */
    lateinit var adapter: LibraryAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Player, status stream, download subject and disposable are read once here, so the
        // delegate hands the adapter these fixed values rather than looking them up on every call.
        val player = player()
        val observable = status()
        // Download progress is only exposed to the adapter when the repository needs downloading;
        // otherwise the delegate returns null.
        val subject = if (repository().isNeedDownloading()) App.downloadRepository().downloading else null
        val subscription = disposable

        adapter = LibraryAdapter(object : LibraryDelegate {
            override fun player(): LibraryAudioPlayer? {
                return player
            }

            override fun status(): Observable<PlayerStatus<String>>? {
                return observable
            }

            override fun downloading(): PublishSubject<DownloadInfo>? {
                return subject
            }

            override fun dispose(): CompositeDisposable {
                return subscription
            }
        })
        // Retry taps are passed through debounceAction, so repeated taps do not each start a new
        // load.
        adapter.setOnRetryListener {
            debounceAction {
                startLoading()
            }
        }


        if (repository().isNeedStoragePermission()) {
            requestStorage({
                // The grant callback may arrive after the fragment is detached, so loading only
                // starts while a context is still present.
                if (context != null) {
                    startLoading()
                }
            })
        } else {
            startLoading()
        }
    }

    private fun updateSearchResult(result: List<DownloadEntry>) {
        adapter.setItems(result)
    }

    // Matches the query and its transliteration against artist and title.
    fun filter(query: String): List<DownloadEntry> = items?.run {
        // A blank query returns every loaded item unchanged.
        if (query.isBlank()) return this
        val localeQuery = LocaleController.getTranslitString(query)
        // When transliteration yields nothing usable only the raw query is tried, so an item
        // matches if either form occurs in its artist or title.
        val queries = if (localeQuery.isNullOrBlank()) arrayOf(query) else arrayOf(query, localeQuery)
        val result = mutableListOf<DownloadEntry>()
        forEach { item ->
            val entry = item.entry
            // The inner query shadows the outer one; each candidate is compared against the
            // lower-cased artist first, then the lower-cased title.
            queries.any { query ->
                val artist = entry.artist.toLowerCase(Locale.ENGLISH)
                if (artist.contains(query)) true
                else {
                    entry.title.toLowerCase(Locale.ENGLISH).contains(query)
                }
            }.takeIf { it }?.also {
                result.add(item)
            }
        }
        result
    } ?: emptyList()

    internal fun initSearchField() {
        // Each text change is pushed into the emitter, then lower-cased and trimmed, so typing
        // "Rock " and "rock" gives the same key and distinctUntilChanged skips the second filter
        // run.
        subscribe(Observable.create<String> {
            requireView().findViewById<AppCompatEditText>(R.id.searchField)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                        }

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            it.onNext(s.toString())
                        }
                    })
        }.map { it.toLowerCase(Locale.ENGLISH).trim() }
                .debounce(250, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .map { filter(it) }
                .withSchedulers()
                .subscribe({ result ->
                    updateSearchResult(result)
                }, { error -> error.printStackTrace() }))
    }

    fun player() =
            (activity as? AudioLibraryActivity)?.player

    fun status() = (activity as? AudioLibraryActivity)?.statusPlayer

    private val onStatusClickListener: (entry: DownloadEntry) -> Unit = { entry ->
        val downloadInfo = entry.downloadInfo
        if (downloadInfo != null) {
            when (downloadInfo.status) {
                // Stopped, paused and failed downloads resume on tap, a running one pauses, and a
                // finished one returns its file.
                DownloadInfo.Status.STOPPED, DownloadInfo.Status.PAUSED, DownloadInfo.Status.FAILED -> {
                    Pump.resume(downloadInfo.id)
                }
                DownloadInfo.Status.RUNNING -> Pump.pause(downloadInfo.id)
                DownloadInfo.Status.FINISHED -> closeWith(downloadInfo.filePath)
                else -> {
                }
            }
        } else {
            // Entries with no download info are either local and returned directly, or remote and
            // submitted as a new Pump request.
            if (entry.isLocale()) {
                closeWith(entry.entry.url)
            } else {
                Pump.newRequest(entry.entry.url)
                        .disableBreakPointDownload()
                        .submit()
            }
        }
    }

    private fun closeWith(pathFile: String) {
        val file = File(pathFile)
        // Only an existing file is returned to the activity; a missing path is logged to
        // Crashlytics and a short error toast is shown if a context is available.
        if (file.exists()) {
            val fileUri = Uri.fromFile(file)
            (activity as AudioLibraryActivity).closeWithResult(fileUri)
        } else {
            Crashlytics.logException(IllegalArgumentException("File not exists $pathFile"))
            context?.run {
                Toast.makeText(this, stop.motion.app.R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val onTrackClickListener: (entry: DownloadEntry) -> Unit = {
        player()?.run {
            val source = source
            val url = it.url()
            val downloaded = it.downloaded()
            // The track counts as current when the player's source equals either its remote URL or
            // its downloaded path, so tapping a playing track pauses it and any other tap starts
            // playUrl.
            val sameSource = source != null && (source == url || source == downloaded)
            if (playWhenReady && sameSource) {
                pause()
            } else {
                play(it.playUrl())
            }
        }
    }

    internal fun startLoading() {
        // The adapter is reattached in the Loading state, so a retry also clears any earlier Empty
        // or Error state.
        adapter.setState(SearchRecyclerViewAdapter.State.Loading)
        requireView().findViewById<LibraryRecyclerView>(R.id.recycler).setAdapter(adapter)
        subscribe(repository().downloadEntries()
                .withSchedulers()
                .subscribe({ result ->
                    if (result.isNotEmpty()) {
                        // UI work runs in a post on the recycler; items is set before
                        // initSearchField so filter sees the loaded list.
                        requireView().findViewById<LibraryRecyclerView>(R.id.recycler).post {
                            requireView().findViewById<AppCompatEditText>(R.id.searchField).show()
                            items = result
                            initSearchField()
                            adapter.setItems(result)
                            adapter.setState(SearchRecyclerViewAdapter.State.Search)
                            adapter.setOnTrackClickListener(onTrackClickListener)
                            adapter.setOnStatusClickListener(onStatusClickListener)
                            // Downloads are restarted only after the listeners are attached, for
                            // repositories that need downloading.
                            if (repository().isNeedDownloading()) {
                                App.downloadRepository().restartDownloading()
                            }
                        }
                    } else {
                        requireView().findViewById<LibraryRecyclerView>(R.id.recycler).post {
                            adapter.setState(SearchRecyclerViewAdapter.State.Empty)
                        }
                    }
                }, {
                    // Any load failure switches the list to the Error state, which offers the
                    // retry listener set in onViewCreated.
                    it.printStackTrace()
                    adapter.setState(SearchRecyclerViewAdapter.State.Error)
                }))
    }
}
