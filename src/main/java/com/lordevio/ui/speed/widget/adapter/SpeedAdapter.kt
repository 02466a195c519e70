/*
 * Feeds a RecyclerView with exactly one PropertiesView that draws the whole property list. The
 * adapter keeps a reference to the last created view, so property updates, invalidation and
 * deselection reach it directly. onBindViewHolder passes the current list and listeners to it.
 * Each view holder subscribes at creation to the state behavior's offset stream and scrolls its
 * view with every emitted value.
 */
package com.lordevio.ui.speed.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.App
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.widget.property.PropertiesStateBehavior
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.speed.SpeedFragment

import io.reactivex.disposables.Disposable

import stop.motion.app.R

class SpeedAdapter(
    val context: Context,
    val stateBehavior: PropertiesStateBehavior,
    val edgeListener: PropertiesView.EdgeListener?
) : RecyclerView.Adapter<SpeedAdapter.PropertyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Overwritten by each onCreateViewHolder call, so it points to the most recently created view,
     * and it is null before the first one.
     */
    var propertiesView: PropertiesView? = null

    var properties: List<Property<*>> = emptyList()
        set(value) {
            field = value
            propertiesView?.properties = properties
        }

    var changeListener: PropertyListener? = null

    fun invalidateProperties() {
        propertiesView?.invalidate()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val view = inflater.inflate(R.layout.v2_layout_tools_properties, parent, false)

        propertiesView = view as PropertiesView
        // Tutorial handle drawing is switched on only when the preferences' isShowCounted check
        // for the tap-handles key with a count of 2 returns true.
        if (App.uiPreferences().isShowCounted(SpeedFragment.KEY_TUTORIAL_TAP_HANDLES, 2)) {
            propertiesView!!.draw.isTutorialHandles = true
        }
        return PropertyViewHolder(view).apply {
            setWidth(stateBehavior.width)
            subscribe()
        }
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        holder.bind(properties)
    }

    // A single properties view holds all items
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int = TYPE_PROPERTY
    fun unselect() {
        propertiesView?.setSelected(null)
    }

    inner class PropertyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private var disposable: Disposable? = null

        internal val propertyView = view as PropertiesView

        fun bind(properties: List<Property<*>>) {
            propertyView.properties = properties
            // The listeners are read at bind time, so changing changeListener on the adapter
            // afterwards only reaches the view on the next bind.
            propertyView.changeListener = changeListener
            propertyView.edgeListener = edgeListener
        }

        fun setWidth(width: Int) {
            propertyView.setContentWidth(width)
        }

        fun subscribe() {
            // Disposing the previous subscription first keeps repeated calls from stacking several
            // scroll subscriptions on the same view.
            disposable?.dispose()
            // Each emitted offset scrolls the properties with the frames under the cursor.
            disposable = stateBehavior.offset
                .subscribe { offset -> propertyView.setOffsetScroll(offset) }
        }
    }

    companion object {
        const val TYPE_PROPERTY: Int = 0
        const val SIZE_PRE_ITEMS = 1
    }
}
