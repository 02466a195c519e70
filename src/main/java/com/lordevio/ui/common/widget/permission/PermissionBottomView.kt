/*
 * Shows a permission request in a bottom sheet in one of two modes, asking for the permission or
 * sending the user to settings. showPermission and showSettings set the mode and its callback,
 * then bind stores the request, sets dismissal from isClosable(), queues the texts and inflates
 * the layout. The action button listener is attached once by the preparing callback and reads the
 * mode at click time, so a later mode switch reuses the same listener. Strings are resolved right
 * away but written to the views through runWhenInflated.
 */
package com.lordevio.ui.common.widget.permission

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import l5.PermissionRequest
import l5.PermissionSheet
import lf.ViewIds
import stop.motion.app.R

class PermissionBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    LazyBottomSheetView(context, attrs, defStyleAttr),
    PermissionSheet {

    private var callback: ((PermissionRequest) -> Unit)? = null
    private var settingsCallback: (() -> Unit)? = null
    /**
     * Read by the click listener and updateTexts to choose between the permission and settings
     * paths.
     */
    private var isPermissionMode = true

    init {
        setPreparingCallback {
            findViewById<TextView>(ViewIds.actionButton).setOnClickListener {
                if (isPermissionMode) {
                    // In permission mode a click with no request set does nothing.
                    request?.let { permissionRequest ->
                        callback?.invoke(permissionRequest)
                    }
                } else {
                    settingsCallback?.invoke()
                }

            }
        }
    }

    override var inflateViewLayout: Int = R.layout.permission_bottom_view_layout

    var request: PermissionRequest? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after super, so attaching leaves the sheet non-hideable even if setClosable(true)
        // ran earlier.
        bottomSheetBehavior?.isHideable = false
    }

    private fun applySettingsTexts() {
        // With no request the views keep their current texts.
        val texts = request?.texts() ?: return
        applyTexts(texts.settingsMessageRes(), texts.settingsButtonRes())
    }

    private fun applyPermissionTexts() {
        val texts = request?.texts() ?: return
        applyTexts(texts.permissionMessageRes(), texts.permissionButtonRes())
    }

    private fun applyTexts(messageRes: Int, buttonRes: Int) {
        val message = context.getString(messageRes)
        val buttonText = context.getString(buttonRes)
        // Before inflation this is stored as the pending action; afterwards it writes the views
        // immediately.
        this.runWhenInflated {
            findViewById<TextView>(ViewIds.messageText).text = message
            findViewById<TextView>(ViewIds.actionButton).text = buttonText
        }
    }

    /**
     * Does nothing while bottomSheetBehavior is null.
     */
    private fun setClosable(closable: Boolean) {
        bottomSheetBehavior?.let {
            it.isHideable = closable
        }
    }

    /**
     * The close listener is replaced every time and reads request when the sheet closes, not when
     * it was set; the sheet is hideable exactly when c is non-null.
     */
    override fun setDismissListener(c: ((PermissionRequest) -> kotlin.Unit)?) {
        setCloseListener {
            request?.let {
                c?.invoke(it)
            }
        }
        if (c != null) {
            setClosable(true)
        } else {
            setClosable(false)
        }
    }

    override fun refreshContent() {
        updateTexts()
        super.refreshContent()
    }

    /**
     * request must be set before updateTexts, which reads it; texts are queued before
     * inflateContent so they apply right after the layout is inflated, or at once on later binds.
     */
    private fun bind(r: PermissionRequest, dismiss: (PermissionRequest) -> Unit) {
        request = r
        if (r.isClosable()) {
            setDismissListener { dismiss(r) }
        } else {
            setDismissListener(null)
        }
        updateTexts()
        inflateContent()
    }

    private fun updateTexts() {
        if (isPermissionMode) {
            applyPermissionTexts()
        } else {
            applySettingsTexts()
        }
    }

    /**
     * The permission callback from an earlier showPermission call is kept, only the mode decides
     * which one a click uses.
     */
    override fun showSettings(request: PermissionRequest, settingsCallback: () -> Unit, dismissCallback: (PermissionRequest) -> Unit) {
        isPermissionMode = false
        this@PermissionBottomView.settingsCallback = settingsCallback
        bind(request, dismissCallback)
    }

    override fun showPermission(request: PermissionRequest, permissionCallback: (PermissionRequest) -> Unit, dismissCallback: (PermissionRequest) -> Unit) {
        isPermissionMode = true
        callback = permissionCallback
        bind(request, dismissCallback)
    }

    /**
     * Closing goes through hide rather than removing the view.
     */
    override fun dismiss() {
        this.hide()
    }

}
