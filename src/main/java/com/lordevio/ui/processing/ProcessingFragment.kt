/*
 * The processing screen that shows a random animated drawable and the combined progress, and
 * reacts to the command's outcome. A codec shutdown error switches the screen to a retry view, and
 * any other error shows a toast and opens main. Success hands the output to the router. Back opens
 * a warning dialog, and it is kept so that success or error can dismiss it.
 */
package com.lordevio.ui.processing

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.bumptech.glide.Glide
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.showAnimate
import com.lordevio.core.extensions.toast
import com.lordevio.core.ffmpeg.entity.ErrorType
import com.lordevio.core.ffmpeg.entity.Id
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.dialog.warning.WarningDialog
import com.lordevio.ui.router.BackListener
import kotlinx.android.synthetic.main.v2_fragment_processing.*
import kotlinx.android.synthetic.main.v2_fragment_processing.gif as gifView
import kotlinx.android.synthetic.main.v2_fragment_processing.title as titleView
import stop.motion.app.R

@Back
@Layout(R.layout.v2_fragment_processing)
@StatusBar(R.color.main_back)
open class ProcessingFragment : ExecuteFragment(), WarningDialog.WarningCallback, BackListener {

    var warningDialog: WarningDialog? = null

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        Glide.with(this)
            .load(gif)
            .into(gifView)
    }

    override fun onProgress(progress: Int, part: Int, countParts: Int) {
        progressBar.progress = DurationUtils.getCombiningProgress(progress, part, countParts) / 100f
    }

    override fun onError(errorMsg: Int) {
        // Errors are matched by message resource id, and only CODEC_SHUT_DOWN is retried.
        if (errorMsg == ErrorType.CODEC_SHUT_DOWN.messageRes) {
            onRetry()
        } else onFinishError(errorMsg)
    }

    private fun onRetry() {
        gifView.gone()
        titleView.gone()
        progressBar.gone()
        retryMessage.show()
        retry.showAnimate(3000L)
        retry.setOnClickListener {
            // The retry gets a fresh id, which is also what onSaveInstanceState stores from now
            // on, and then the normal progress views come back.
            commandId = Id.newId()
            presenter.restart(commandId, project!!)
            gifView.show()
            titleView.show()
            progressBar.show()
            retryMessage.gone()
            retry.gone()
        }
    }

    @CallSuper
    override fun onSuccess(output: String?) {
        // The warning dialog is dismissed so it does not stay over the next screen.
        warningDialog?.dismiss()
        router?.next(this, output)
    }

    @CallSuper
    private fun onFinishError(errorMsg: Int) {
        warningDialog?.dismiss()
        toast(errorMsg)
        router?.openMain()
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes back, so leaving happens only through onWarningYes.
        warningDialog = WarningDialog.showWarning(this)
        return true
    }

    /**
     * Debounced so repeated confirmations do not navigate back more than once.
     * The running command is stopped first.
     */
    override fun onWarningYes() = debounceAction {
        killProcess()
        router?.back(this)
    }
}
