/*
 * Renders every CollageOption as a title row with exactly one selected entry, which is drawn in
 * colorSelect with its selector shown while the others use colorUnselect. Binding applies these
 * states at once. A tap stores the position, reports the option through callback, then animates
 * the previous holder back to unselected and the tapped one to selected. selectPosition starts at
 * 0, so the first option is selected until the user taps another.
 */
package com.lordevio.ui.collage.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.collage.widget.option.OptionTextView
import stop.motion.app.R

class OptionsAdapter(
    context: Context,
    val callback: (CollageOption) -> Unit
) : BaseRecyclerViewAdapter<CollageOption, OptionsAdapter.OptionViewHolder>() {

    var selectPosition = 0
    private var selectedHolder: OptionViewHolder? = null

    /**
     * Both colors are resolved once from the constructor's context and shared by all holders.
     */
    val colorSelect = ContextCompat.getColor(context, R.color.collage_option_select)
    val colorUnselect = ContextCompat.getColor(context, R.color.collage_option_unselect)


    init {
        models = CollageOption.values().toList()
    }

    /**
     * Reads the option at selectPosition through the base adapter's getItem.
     */
    fun getSelected() = getItem(selectPosition)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.options_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(position)
        holder.setSelectionStatic(position == selectPosition)
        // Kept so that the next tap can animate this row back to the unselected color.
        if (position == selectPosition) selectedHolder = holder

        holder.title.setOnClickListener {
            selectPosition = position
            // Falls back to CollageOption.COLOR if models is null, the same default that bind uses
            // for the title.
            callback(models?.get(position) ?: CollageOption.COLOR)


            selectedHolder?.setSelectionAnimate(false)
            selectedHolder = holder
            selectedHolder?.setSelectionAnimate(true)
        }
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: OptionTextView = itemView.findViewById(R.id.title)

        fun bind(position: Int) {
            val item = models?.get(position) ?: CollageOption.COLOR
            title.text = title.context.getString(item.titleRes)
        }

        /**
         * Used during binding so that recycled rows show their state without animation.
         */
        fun setSelectionStatic(isSelection: Boolean) {
            title.setTextColor(if (isSelection) colorSelect else colorUnselect)
            title.isSelectorShow = isSelection
        }

        fun setSelectionAnimate(isSelection: Boolean) {
            val color = if (isSelection) colorSelect else colorUnselect
            // Animates the text color as ARGB between the current and target color
            val colorAnim = ObjectAnimator.ofInt(
                title, "textColor", title.currentTextColor, color
            ).apply { setEvaluator(ArgbEvaluator()) }
            colorAnim.start()
            // The selector flips immediately; only the text color transitions.
            title.isSelectorShow = isSelection
        }
    }
}
