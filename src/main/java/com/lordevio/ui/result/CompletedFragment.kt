/*
 * Shows the finished result of a project after processing succeeds. The output is added to the
 * media library, then played in a player view or, for collage photos, shown as an image. The uri
 * property is derived from the shared project on each read, and it feeds media saving, the preview
 * and the share buttons. Player lifecycle calls are forwarded from onResume, onPause and
 * onDestroyView.
 */
package com.lordevio.ui.result

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lordevio.core.extensions.addToMedia
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.toHtml
import com.lordevio.core.extensions.toast
import com.lordevio.core.storage.FileUtils
import com.lordevio.core.utils.Flavor
import com.lordevio.core.utils.ResourcesUtils
import com.lordevio.core.utils.Share
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.main.MainBaseFragment

import java.io.File

import kotlinx.android.synthetic.main.v2_fragment_completed.*

import stop.motion.app.R

@Layout(R.layout.v2_fragment_completed)
@StatusBar(color = R.color.main_effect_back)
class CompletedFragment : MainBaseFragment() {

    /**
     * Recomputed on every read: the current source's single URI if present, otherwise the collage
     * image result, and the assertion throws if that is null too.
     */
    private val uri: Uri
        get() = project?.currentSource()?.singleUri() ?: project?.collageImageResult!!

    override val title: String?
        get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initPlayer; both read uri, so the project must already be set when the view
        // is created.
        saveToMedia()
        initPlayer()

        App.remoteConfig().trackSuccess()
        App.pushes().run {
            cleanStart()
            initPro(App.purchases().isPro())
        }
        newButton.setOnClickListener {
            Tracker.newVideo()
            close()
        }
        close.setOnClickListener {
            Tracker.shareCloseButton()
            close()
        }
        buttonSave.setOnClickListener {
            Tracker.saveToGallery()
            // Nothing is written here, because saveToMedia already registered the file. This only
            // reports the location: the hint plus the display form of the URI path, or a generic
            // hint when the URI has no path.
            uri.path?.run { toast("${getString(R.string.action_hint_saved_in)}\n${FileUtils.displayPath(this)}") }
                    ?: toast(R.string.action_hint_saved)
        }

        // A null saved state means first creation, so the success is counted once and not again
        // after a restore.
        if (savedInstanceState == null) {
            App.preferences().onProcessingSuccess()
        }

        initBanner()
        initShareButtons()
        setRemindHashtags()
        if (App.purchases().isPro()) {
            initBanner()
        }
    }


    private fun saveToMedia() {
        uri.path?.run {
            // The URI path is used as a file path; a URI without a path is skipped.
            addToMedia(File(this), context!!)
        }
    }

    private fun initPlayer() {
        val uri = uri
        if (project!!.isCollagePhoto()) {
            player.gone()
            play.gone()
            imageResult.show()
            imageResult.setImageURI(uri)
        } else {
            // The player reports colors for the system bars and drives the separate play view.
            player.statusBarColorListener = { setSystemBarColor(it) }
            player.setPlayView(play)
            player.setSource(uri)
        }
    }

    private fun close() {
        debounceAction {
            activity?.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        player.onResume()
    }

    override fun onPause() {
        // The player is paused before the superclass call, and in onDestroyView it is released
        // before the view goes.
        player.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        player.onDestroyView()
        super.onDestroyView()
    }

    private fun setRemindHashtags() {
        if (context != null) {
            // Only these two flavors make the hint and copy button visible. Elsewhere the text and
            // listener are still set, but visibility stays as the layout defines it.
            if (Flavor.isLordevio() || Flavor.isChinaLordevio()) {
                textRemind?.show()
                buttonCopy?.show()
            }
            // The shown text is the reminder string followed by the type's tags, rendered as HTML.
            // The copy button copies the plain tag list instead.
            val remind = "${resources.getString(R.string.processing_remind)}${ResourcesUtils.getRemindTags(context!!, project!!.type)}"
            textRemind?.setText(remind.toHtml(), TextView.BufferType.SPANNABLE)

            buttonCopy?.setOnClickListener {
                Tracker.copyHashtags()
                toast(R.string.hashtags_copied)
                val text = ResourcesUtils.getPureRemindTags(context!!, project!!.type)
                (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip = ClipData.newPlainText("tags", text)
            }
        }
    }

    private fun initBanner() {
        // The banner is shown only to non-pro users on the Lordevio flavor. Every other case hides
        // it.
        if (!App.purchases().isPro() && Flavor.isLordevio()) {
            banner?.show()
            banner?.setOnClickListener {
                router?.openSubscription(Tracker.ProSource.SHARE.bundle())
            }
        } else {
            banner?.gone()
        }
    }

    private fun initShareButtons() {
        // Captured once, so every click shares the URI and type from setup time.
        val uri = uri
        val type = project!!.type

        instagram.setOnClickListener {
            debounceAction {
                Tracker.share(Tracker.Share.INSTAGRAM)
                // Each handler tracks the target, then calls a Share extension with the URI and
                // the complete tags; it does nothing once the fragment is detached from its
                // activity.
                activity?.let { with(Share) { it.shareInstagramVideo(uri, ResourcesUtils.getCompleteTags(it, type)) } }
            }
        }
        facebook.setOnClickListener {
            debounceAction {
                Tracker.share(Tracker.Share.FACEBOOK)
                activity?.let { with(Share) { it.shareFacebookVideo(uri, ResourcesUtils.getCompleteTags(it, type)) } }
            }
        }
        youtube.setOnClickListener {
            debounceAction {
                Tracker.share(Tracker.Share.YOUTUBE)
                activity?.let { with(Share) { it.shareYoutubeVideo(uri, ResourcesUtils.getCompleteTags(it, type)) } }
            }
        }
        more.setOnClickListener {
            debounceAction {
                Tracker.share(Tracker.Share.MORE)
                activity?.let { with(Share) { it.shareCommonVideo(uri, ResourcesUtils.getCompleteTags(it, type)) } }
            }
        }
    }
}
