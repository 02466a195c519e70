/*
 * Shows a full-screen dialog for editing a TextProperty's text and style, then passes the edited
 * property to a listener when the dialog is dismissed. The property comes in as a Parcelable
 * argument set by with(). onViewCreated fills the input from saved state, or from that argument if
 * there is none. Each control replaces input.style with a modified copy, and updateState redraws
 * the alignment and fill icons to match. The hosting activity becomes the listener in onAttach,
 * and a parent fragment that implements the interface replaces it later.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.extensions.hideKeyboard
import com.lordevio.core.extensions.showKeyboard
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.FontAdapter
import com.lordevio.ui.tools.editor.widget.text.Style
import kotlinx.android.synthetic.main.v2_fragment_edit_dialog_text.*
import stop.motion.app.R

class DialogEditText : DialogFragment() {
    private var listener: TextEditorListener? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(MATCH_PARENT, MATCH_PARENT)
            // A transparent window background lets the inflated layout supply the whole look
            // instead of the default dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_fragment_edit_dialog_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onAttachFragment()
        val property = this.property
        // Saved state is checked first, so edits survive recreation instead of being reset to the
        // original argument.
        input.style = savedInstanceState?.getParcelable<Style>(STATE_STYLE) ?: property.style
        input.setText(savedInstanceState?.getString(STATE_TEXT) ?: property.value)
        input.onBackListener = {
            hideKeyboard(input)
            dismiss()
        }
        done.setOnClickListener {
            hideKeyboard(input)
            dismiss()
        }
        showKeyboard(input)
        initFonts()
        // Marks the swatch that matches the current style's selectColor before any user choice.
        colors.selectColor(input.style.selectColor)
        colors.setListener {
            input.style = input.style.copy(color = it)
        }
        // Cycles alignment: start -> center -> end -> start
        alignment.setOnClickListener {
            val style = input.style
            // An alignment outside these three leaves the style unchanged, though updateState
            // still runs.
            when (style.alignment) {
                View.TEXT_ALIGNMENT_TEXT_START -> input.style = style.copy(alignment = View.TEXT_ALIGNMENT_CENTER)
                View.TEXT_ALIGNMENT_TEXT_END -> input.style = style.copy(alignment = View.TEXT_ALIGNMENT_TEXT_START)
                View.TEXT_ALIGNMENT_CENTER -> input.style = style.copy(alignment = View.TEXT_ALIGNMENT_TEXT_END)
            }
            updateState()
        }
        fill.setOnClickListener {
            // Flips the fill setting; updateState then swaps the icon to match.
            if (input.style.isFilled) input.style = input.style.copy(isFill = false)
            else input.style = input.style.copy(isFill = true)
            updateState()
        }
        // Called once at setup so the icons reflect the initial style, not the layout defaults.
        updateState()
    }

    private fun updateState() {
        when (input.style.alignment) {
            View.TEXT_ALIGNMENT_TEXT_START -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_left)
            View.TEXT_ALIGNMENT_TEXT_END -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_right)
            View.TEXT_ALIGNMENT_CENTER -> alignment.setImageResource(R.drawable.ic_edit_text_alignment_center)
        }
        if (input.style.isFilled) fill.setImageResource(R.drawable.ic_edit_text_fill_filled)
        else fill.setImageResource(R.drawable.ic_edit_text_fill_none)
    }

    private fun initFonts() {
        fonts.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Choosing a font stores only its id in the style.
        fonts.adapter = FontAdapter {
            input.style = input.style.copy(font = it.id)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideKeyboard(input)
        // The listener is called only if one was found; the argument property receives the current
        // text and style before delivery.
        input?.let {
            listener?.apply {
                val property = this@DialogEditText.property
                property.value = it.text.toString()
                property.style = it.style
                onFinishEditText(property)
            }
        }
    }

    private fun onAttachFragment() {
        // This runs from onViewCreated, after onAttach, so a listening parent fragment takes
        // precedence over a listening activity.
        if (parentFragment is TextEditorListener) listener = parentFragment as TextEditorListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is TextEditorListener) listener = activity as TextEditorListener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_STYLE, input.style)
        // Stores an empty string when the text is null, so restoring never falls back to the
        // argument value.
        outState.putString(STATE_TEXT, input.text?.toString() ?: "")
    }

    /**
     * Reads the argument each time it is accessed; the cast fails if the fragment was not built
     * with with().
     */
    private val property: TextProperty
        get() = arguments?.getParcelable<TextProperty>(KEY_TEXT_MODEL) as TextProperty

    interface TextEditorListener {
        fun onFinishEditText(textProperty: TextProperty)
    }

    companion object {
        private const val KEY_TEXT_MODEL = "text_model"
        private const val STATE_STYLE = "style"
        private const val STATE_TEXT = "text"

        /**
         * Stores the property under KEY_TEXT_MODEL, the key the property getter reads.
         */
        fun with(textProperty: TextProperty): DialogEditText = DialogEditText().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_TEXT_MODEL, textProperty)
            }
        }
    }
}
