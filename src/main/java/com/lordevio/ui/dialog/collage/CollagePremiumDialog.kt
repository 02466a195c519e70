/*
 * Asks the user whether to buy a premium collage background. show sets the caller as the target
 * fragment and puts the background in the arguments Bundle. onViewCreated reads the background
 * back, and buy passes it to the target through CollagePremiumCallback before dismissing, while
 * later only dismisses.
 */
package com.lordevio.ui.dialog.collage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.dialog.BaseDialog
import stop.motion.app.R

class CollagePremiumDialog : BaseDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.collage_premium_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null when the dialog was created without show's arguments, and buy then only
        // dismisses.
        val background: CollageBackground? = arguments?.getParcelable(KEY_BACKGROUND)

        requireView().findViewById<TextView>(editor.video.motion.fast.slow.R.id.buy).setOnClickListener {
            if (background != null) callback()?.onBuy(background)
            dismiss()
        }
        requireView().findViewById<TextView>(editor.video.motion.fast.slow.R.id.later).setOnClickListener { dismiss() }
    }

    /**
     * Returns null when there is no target fragment or it does not implement
     * CollagePremiumCallback, so onBuy is skipped without an error.
     */
    fun callback() = targetFragment as? CollagePremiumCallback

    companion object {

        private const val KEY_BACKGROUND = "background"

        fun show(target: Fragment, collageBackground: CollageBackground) {
            // If the target is not attached to an activity, no dialog is shown.
            target.activity?.let { activity ->
                val dialog = CollagePremiumDialog()
                dialog.setTargetFragment(target, 0)
                val bundle = Bundle()
                bundle.putParcelable(KEY_BACKGROUND, collageBackground)
                dialog.arguments = bundle
                dialog.show(activity.supportFragmentManager, dialog::class.java.simpleName)
            }
        }
    }

    interface CollagePremiumCallback {

        fun onBuy(collageBackground: CollageBackground)
    }
}
