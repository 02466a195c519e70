/*
 * A RelativeLayout that holds movable text and sticker overlays, each bound to a property object.
 * update matches children to a property list by id: matched views get the new property, children
 * left unmatched are removed, and new properties are inflated and centred. onSeek shows only the
 * children whose property covers the seek position. Each child's MultiTouchListener reports back
 * through onChangeItem and onRemoveItem, which pass the property on or drop views that have none.
 * savImages draws each child into its own bitmap, stored by property id.
 */
package com.lordevio.ui.tools.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.children
import com.lordevio.core.extensions.drawingRect
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.showAnimate
import com.lordevio.core.extensions.withView
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.Propertable
import com.lordevio.ui.tools.editor.widget.StickerView
import com.lordevio.ui.tools.editor.widget.TextView
import stop.motion.app.R

class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnItemRemoveListener, OnItemChangeListener {

    var onItemClickListener: OnItemClickListener? = null
    var onRemoveListener: ((Property<*>) -> Unit)? = null
    var onChangeListener: ((Property<*>) -> Unit)? = null

    var deleteButton: View? = null
    var deleteBackground: View? = null

    /**
     * Text views are inflated with no parent, so they have no layout params and get fresh
     * wrap-content ones. Stickers are inflated against this layout, so their params can be reused
     * as RelativeLayout params.
     */
    private fun addToCenter(view: View) {
        val params =
            if (view is TextView) RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            else view.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        addView(view, params)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addText(textProperty: TextProperty) {
        val view: TextView = inflate(ViewType.TEXT) as TextView
        view.setProperty(textProperty)
        view.setOnTouchListener(createListener(view))
        addToCenter(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addSticker(stickerProperty: StickerProperty) {
        val view: StickerView = inflate(ViewType.IMAGE) as StickerView
        view.setProperty(stickerProperty)
        // The sticker view is its own click listener, so the shared onItemClickListener is never
        // used for stickers.
        view.setOnTouchListener(createListener(view, view))
        addToCenter(view)
    }

    fun trackStickersReady() {
        children.forEach { view ->
            if (view is StickerView) view.property
        }
    }

    /**
     * The cast is unchecked, so every child must implement Propertable.
     */
    fun onSeek(seek: Float) {
        children.forEach { view ->
            val property = (view as Propertable).property()
            if (property != null && property.isIn(seek)) view.show() else view.hide()
        }
    }

    fun update(list: List<MoveProperty<*>>) {
        val confirm = mutableListOf<View>()
        val add = mutableListOf<MoveProperty<*>>()

        list.forEach { property ->
            val view = findViewBy(property)
            when {
                view != null -> {
                    (view as Propertable).setProperty(property)
                    // A view faded to zero alpha is animated back in when a property matches it
                    // again.
                    if (view.alpha == 0f) view.showAnimate()
                    confirm.add(view)
                }
                else -> {
                    add.add(property)
                }
            }
        }

        // Removal has to run before the additions. New views are not in confirm, so adding them
        // first would remove them straight away.
        val remove = children.toList().filter { !confirm.contains(it) }
        remove.forEach { removeView(it) }
        // Properties that are neither text nor sticker are skipped without a view.
        add.forEach { property ->
            when (property) {
                is TextProperty -> addText(property)
                is StickerProperty -> addSticker(property)
            }
        }
    }

    /**
     * With no children, the storage is not released, so earlier bitmaps stay in place.
     */
    fun savImages(boundView: View?) {
        if (childCount > 0) {
            trackStickersReady()
            saveImages(boundView)
        }
    }

    private fun saveImages(boundView: View?) {
        // The storage is cleared first, so afterwards it holds bitmaps only for the current
        // children.
        App.bitmapStorage().release()

        children.forEach { view ->
            val property = (view as Propertable).property()
            if (property != null) {
                // When boundView is null, the bitmap takes this layout's size, and nothing is
                // drawn into it before it is saved.
                val bitmap = Bitmap.createBitmap(boundView?.width
                    ?: width, boundView?.height
                    ?: height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Flip vertically around the bitmap center
                canvas.scale(1f, -1f, bitmap.width / 2f, bitmap.height / 2f)

                boundView?.let {
                    val origin = RectF(view.drawingRect())
                    val bound = RectF(boundView.drawingRect())
                    // The child is drawn relative to boundView. For example, a child top of 300
                    // and a bound top of 100 place it at y 200 in the bitmap.
                    val top = origin.top - bound.top
                    val left = origin.left - bound.left
                    canvas.withView(left, top, view) { view.draw(canvas) }
                }

                App.bitmapStorage().save(property.id, bitmap)
            }
        }
    }

    private fun findViewBy(property: MoveProperty<*>) = children.find { view ->
        view is Propertable && view.id() == property.id
    }

    /**
     * An explicit click listener takes precedence over onItemClickListener. deleteButton and
     * deleteBackground are read when the listener is created, so they must be set before items are
     * added.
     */
    private fun createListener(view: View, onItemClickListener: OnItemClickListener? = null) =
        MultiTouchListener(context,
            this,
            view,
            deleteButton,
            deleteBackground,
            true,
            this,
            onItemClickListener ?: this.onItemClickListener,
            this)

    /**
     * Any ViewType other than TEXT or IMAGE throws IllegalArgumentException.
     */
    private fun inflate(type: ViewType): View {
        return when (type) {
            ViewType.TEXT -> View.inflate(context, R.layout.v2_layout_editor_text, null)
            ViewType.IMAGE -> LayoutInflater.from(context)
                .inflate(R.layout.v2_layout_editor_sticker_wrapper, this, false)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * A view whose property is null is removed instead of being reported.
     */
    override fun onChangeItem(view: View) {
        val property = (view as Propertable).property()
        if (property == null) removeView(view)
        else onChangeListener?.invoke(property)
    }

    /**
     * This follows the same rule as onChangeItem: a view with no property is removed here, and
     * only real properties reach onRemoveListener.
     */
    override fun onRemoveItem(view: View) {
        val property = (view as Propertable).property()
        if (property == null) removeView(view)
        else onRemoveListener?.invoke(property)
    }

}
