/*
 * Shows the on-device audio list by giving LocalAudioRepository to the shared AudioBaseFragment
 * logic.
 */
package com.lordevio.ui.audio

import android.os.Bundle
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.AudioRepository
import com.lordevio.ui.audio.library.LocalAudioRepository
import com.lordevio.ui.base.annotations.IsNested
import com.lordevio.ui.base.annotations.Layout
import javax.inject.Inject
import stop.motion.app.R

@Layout(layout = R.layout.fragment_audio_recycler)
@IsNested
class AudioLocalFragment : AudioBaseFragment() {

    @Inject
    lateinit var audioRepository: LocalAudioRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens only after super.onCreate, so repository() called before this throws
        // an uninitialized lateinit error.
        App.appComponent.inject(this)
    }

    override fun repository(): AudioRepository = audioRepository
}
