/*
 * Shows a horizontally scrolling strip of playback frames and lists speed properties through
 * SpeedAdapter. init connects the parts: it gives the preview its frames and builds a
 * PropertiesStateBehavior sized to their total width. It mirrors the behavior's offset into the
 * preview's scroll and installs a layout manager that hands horizontal scrolling to the behavior.
 * Adapter events go to the current changeListener. Edge drags become the base view's drag
 * scrolling. Until init runs, most accessors return null, an empty list or 0.
 */
package com.lordevio.ui.speed.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.BaseRecyclerSeekView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.edit.player.OnPlaybackPositionListener
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.widget.PreviewView
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.SegmentMapToFrames
import com.lordevio.ui.edit.widget.model.width
import com.lordevio.ui.edit.widget.property.PropertiesStateBehavior
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.speed.widget.adapter.SpeedAdapter

import io.reactivex.disposables.Disposable

class SpeedSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRecyclerSeekView(context, attrs, defStyleAttr), OnPlaybackPositionListener {

    private val frameMap = SegmentMapToFrames(context, false)
    private var preview: PreviewView? = null
    /**
     * Assigned only in init; because it is lateinit, reading it before init throws.
     */
    private lateinit var disposable: Disposable

    private var behavior: PropertiesStateBehavior? = null
    private var speedAdapter: SpeedAdapter? = null

    private var propertiesView: PropertiesView? = null

    fun getSpeedAdapter(): SpeedAdapter? = speedAdapter

    fun setSpeedAdapter(speedAdapter: SpeedAdapter?) {
        this.speedAdapter = speedAdapter
    }

    private var changeListener: PropertyListener? = null

    fun getChangeListener(): PropertyListener? = changeListener

    fun setChangeListener(changeListener: PropertyListener?) {
        this.changeListener = changeListener
    }

    fun getProperties(): List<Property<*>> = speedAdapter?.properties ?: emptyList()

    /**
     * Has no effect before init, since the adapter is only created there.
     */
    fun setProperties(properties: List<Property<*>>) {
        speedAdapter?.properties = properties
    }

    fun setPropertiesView(propertiesView: PropertiesView?) {
        this.propertiesView = propertiesView
    }

    fun getPropertiesView(): PropertiesView? = speedAdapter?.propertiesView

    fun init(preview: PreviewView, sourceComposite: SourceComposite) {
        this.preview = preview
        // The frames must be set before the behavior is built, because the behavior's width is
        // measured from preview.frames().
        preview.setFrames(frameMap.frames(sourceComposite, 2000L))
        this.behavior = PropertiesStateBehavior(preview.frames().width())
        // Each offset the behavior emits scrolls the preview horizontally to that x, so the
        // preview follows the list's scrolling.
        disposable = behavior!!.offset.subscribe { preview.scrollTo(it, 0) }

        // When a dragged property reaches an edge of the properties view, these callbacks start
        // the inherited drag scrolling, advance it by scrollDx and then stop it.
        val edgeListener = object : PropertiesView.EdgeListener {
            override fun onEdgeStart() {
                startDragging()
            }

            override fun onEdge(scrollDx: Float) {
                scrollBy(scrollDx)
            }

            override fun onEdgeEnd() {
                endDragging()
            }
        }

        speedAdapter =
            SpeedAdapter(context, behavior!!, edgeListener)
                .also {
                    // Each callback reads the changeListener field when it fires, so a listener
                    // set after init still receives events; with none set, events are dropped.
                    it.changeListener = (object : PropertyListener {
                        override fun onRemove(property: Property<*>) {
                            changeListener?.onRemove(property)

                        }

                        override fun onSelect(property: Property<*>?) {
                            changeListener?.onSelect(property)

                        }

                        override fun onDouble(property: Property<*>) {
                            changeListener?.onDouble(property)
                        }

                        override fun onChange(property: Property<*>) {
                            changeListener?.onChange(property)
                        }

                        override fun onHandles(property: Property<*>) {
                            changeListener?.onHandles(property)
                        }
                    })
                }
        // Children are not moved here: scrollHorizontallyBy passes dx to the behavior and reports
        // the value it returns as the distance consumed. Before a behavior exists, nothing
        // scrolls.
        layoutManager = object : LinearLayoutManager(context) {
            override fun scrollHorizontallyBy(
                dx: Int,
                recycler: RecyclerView.Recycler?,
                state: RecyclerView.State?
            ): Int {
                return behavior?.onScroll(dx) ?: 0
            }

            override fun canScrollHorizontally(): Boolean {
                return true
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter = speedAdapter

    }

    fun invalidateProperties() {
        speedAdapter?.invalidateProperties()
    }

    fun unselect() {
        speedAdapter?.unselect()
    }

    override fun frames(): List<FrameModelView>? = preview?.frames()

    /**
     * Returns 0 until init creates the behavior.
     */
    override fun offset(): Int = behavior?.offsetValue ?: 0
}
