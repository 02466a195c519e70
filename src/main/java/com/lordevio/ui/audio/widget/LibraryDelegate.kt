package com.lordevio.ui.audio.widget

import com.huxq17.download.core.DownloadInfo
import com.lordevio.ui.audio.LibraryAudioPlayer
import com.lordevio.ui.edit.player.PlayerStatus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * What the rows of the library share: the preview player and its status, the download changes
 * (null when the tracks are not downloaded) and where the rows keep their subscriptions.
 */
interface LibraryDelegate {
    fun player(): LibraryAudioPlayer?
    fun status(): Observable<PlayerStatus<String>>?
    fun downloading(): PublishSubject<DownloadInfo>?
    fun dispose(): CompositeDisposable
}
