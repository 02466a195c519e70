package com.lordevio.ui.tools.widget.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.property.PropertiesStateBehavior
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.edit.widget.property.PropertyView
import io.reactivex.disposables.CompositeDisposable

/**
 * The tools timeline: one PropertyView row per property, at the property's index. Rows follow the
 * shared horizontal offset and selection of zoomState, so only one property is selected at a time.
 */
class ToolsAdapter(
    val context: Context,
    private val zoomState: PropertiesStateBehavior,
    val frames: List<FrameModelView>,
    private val edgeListener: PropertiesView.EdgeListener
) : BaseRecyclerViewAdapter<Property<*>, ToolsAdapter.PropertyViewHolder>() {

    private var changeListener: PropertyListener? = null

    /** True while rows are brought in step with zoomState, whose own events are not reported. */
    private var isSyncing = false

    /** Forwards every row's events to listener; a row's selection also becomes the shared one. */
    private val rowListener = object : PropertyListener {
        override fun onSelect(property: Property<*>?) {
            if (isSyncing) return
            this@ToolsAdapter.onSelect(property)
            changeListener?.onSelect(property)
        }

        override fun onChange(property: Property<*>) {
            changeListener?.onChange(property)
        }

        override fun onDouble(property: Property<*>) {
            changeListener?.onDouble(property)
        }

        override fun onRemove(property: Property<*>) {
            changeListener?.onRemove(property)
        }

        override fun onHandles(property: Property<*>) {
            changeListener?.onHandles(property)
        }

        override fun onSettings(property: Property<*>) {
            changeListener?.onSettings(property)
        }
    }

    fun setChangeListener(listener: PropertyListener) {
        changeListener = listener
    }

    fun onSelect(property: Property<*>?) {
        zoomState.onSelect(property)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val view = PropertyView(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getDp(ROW_HEIGHT_DP).toInt()
            )
            setContentWidth(zoomState.width)
            changeListener = rowListener
            edgeListener = this@ToolsAdapter.edgeListener
        }
        return PropertyViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewAttachedToWindow(holder: PropertyViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.subscribe()
    }

    override fun onViewDetachedFromWindow(holder: PropertyViewHolder) {
        holder.unsubscribe()
        super.onViewDetachedFromWindow(holder)
    }

    inner class PropertyViewHolder(val view: PropertyView) : RecyclerView.ViewHolder(view) {

        private val disposables = CompositeDisposable()

        fun bind(property: Property<*>) {
            view.property = property
            // The setter keeps an equal old object: the row takes this copy, the one that is saved
            // and exported, and its selection follows zoomState's below.
            isSyncing = true
            view.properties = listOf(property)
            isSyncing = false
            select(zoomState.selectedPropertyValue)
        }

        private fun select(selected: Property<*>?) {
            isSyncing = true
            view.setSelected(view.property?.takeIf { it.id == selected?.id })
            isSyncing = false
        }

        fun subscribe() {
            disposables.clear()
            disposables.add(zoomState.offset.subscribe { view.setOffsetScroll(it) })
            disposables.add(zoomState.selectProperty.subscribe { select(it.value) })
        }

        fun unsubscribe() {
            disposables.clear()
        }
    }

    companion object {
        private const val ROW_HEIGHT_DP = 44f
    }
}
