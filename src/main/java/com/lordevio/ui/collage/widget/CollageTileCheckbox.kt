/*
 * Wraps a title, a subtitle and a checkbox from an inflated layout into one checkable tile, and
 * the inner checkbox holds the only checked state. Construction inflates the children, applies XML
 * attributes, then marks title or subtitle as selected to match that state. Click and change
 * listeners exist only while the view is attached. Tapping either text toggles the box, and each
 * change re-syncs selection and reaches onCheckedListener. Changes made while detached update
 * neither selection nor the listener.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import stop.motion.app.R
import editor.video.motion.fast.slow.R as EditorR

class CollageTileCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    CompoundButton.OnCheckedChangeListener,
    Checkable {

    /**
     * Called with the new state after selection has been re-synced, on every checkbox change made
     * while attached.
     */
    var onCheckedListener: ((check: Boolean) -> Unit)? = null

    /**
     * Inflation must come first because the attribute step looks up the inflated children. The
     * selection sync runs last so an XML checked value is reflected, since no change listener
     * exists yet to do it.
     */
    init {
        inflateView()
        initAttributes(context, attrs, defStyleAttr)
        updateColors()
    }

    private fun inflateView() {
        inflate(context, R.layout.collage_tile_layout, this)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        // Without attributes, the texts and state from the layout stay as they are.
        if (attrs == null) return
        context.theme.obtainStyledAttributes(attrs, EditorR.styleable.CollageTileCheckbox, defStyleAttr, defStyleRes) .apply {
            try {
                val title = getString(EditorR.styleable.CollageTileCheckbox_tileTitle)
                val subtitle = getString(EditorR.styleable.CollageTileCheckbox_tileSubtitle)
                // An absent checked attribute means unchecked, and an absent enabled attribute
                // means enabled.
                val checked = getBoolean(EditorR.styleable.CollageTileCheckbox_android_checked, false)
                val enabled = getBoolean(EditorR.styleable.CollageTileCheckbox_android_enabled, true)
                if (title != null) findViewById<TextView>(EditorR.id.title).text = title
                if (subtitle != null) findViewById<TextView>(EditorR.id.subtitle).text = subtitle
                findViewById<AppCompatCheckBox>(EditorR.id.checkbox).isChecked = checked
                // This goes through the setEnabled override below, so the children are enabled or
                // disabled too.
                isEnabled = enabled
            } finally {
                // The finally block returns the TypedArray even when one of the reads throws.
                recycle()
            }
        }
    }

    /**
     * Listeners are tied to the attach lifecycle, so a detached tile holds no references to itself
     * in its children.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeListeners()
    }

    /**
     * Runs only while attached, because that is the only time this is registered on the checkbox.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateColors()
        onCheckedListener?.invoke(isChecked)
    }

    private fun initListeners() {
        findViewById<TextView>(EditorR.id.title).setOnClickListener {
            findViewById<AppCompatCheckBox>(EditorR.id.checkbox).toggle()
        }
        findViewById<TextView>(EditorR.id.subtitle).setOnClickListener {
            findViewById<AppCompatCheckBox>(EditorR.id.checkbox).toggle()
        }
        findViewById<AppCompatCheckBox>(EditorR.id.checkbox).setOnCheckedChangeListener(this)
    }

    private fun removeListeners() {
        findViewById<TextView>(EditorR.id.title).setOnClickListener(null)
        findViewById<TextView>(EditorR.id.subtitle).setOnClickListener(null)
        findViewById<AppCompatCheckBox>(EditorR.id.checkbox).setOnCheckedChangeListener(null)
    }

    /**
     * Exactly one text is selected at any time: a checked box selects the title, and an unchecked
     * box selects the subtitle.
     */
    private fun updateColors() {
        val isChecked = findViewById<AppCompatCheckBox>(EditorR.id.checkbox).isChecked
        findViewById<TextView>(EditorR.id.title).isSelected = isChecked
        findViewById<TextView>(EditorR.id.subtitle).isSelected = !isChecked
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Only direct children are updated, so deeper descendants keep their own enabled state.
        for (index in 0 until childCount) {
            getChildAt(index).isEnabled = enabled
        }
    }

    /**
     * Each Checkable method delegates to the inner checkbox rather than keeping a separate field.
     */
    override fun isChecked(): Boolean {
       return findViewById<AppCompatCheckBox>(EditorR.id.checkbox).isChecked
    }

    override fun toggle() {
        findViewById<AppCompatCheckBox>(EditorR.id.checkbox).toggle()
    }

    override fun setChecked(checked: Boolean) {
        findViewById<AppCompatCheckBox>(EditorR.id.checkbox).isChecked = checked
    }
}
