/*
 * A horizontal list in which the user chooses one number by bringing it to the center. The XML
 * pickerType attribute chooses both the value list and the label formatter. A snap helper settles
 * scrolling on a single item, and the picker layout manager reports the centered position, which
 * is mapped back to its Float for valueListener. Tapping an item smooth-scrolls it to the center,
 * and confirmed single taps seen in onTouchEvent go to emptyTapListener.
 */
package com.lordevio.ui.speed.widget.picker

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDisplayWidth
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign
import stop.motion.app.R

class ValuesPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * 1.25 to 10 gives 36 values, stored as 1.2, 1.5, 1.7, 2.0 and so on up to 10.0.
         */
        fun generateFastValues(): List<Float> = generateRange(1.25f, 10f)

        /**
         * -1.25 to -5 gives 16 values; flooring moves -1.25 to -1.3 and -1.75 to -1.8.
         */
        fun generateSlowValues(): List<Float> = generateRange(-1.25f, -5f)

        fun generateStopValues(): List<Float> = (1..10).map { it.toFloat() }

        // steps of 0.25 away from zero, each value cut down to one decimal
        private fun generateRange(start: Float, end: Float): List<Float> {
            val list = mutableListOf<Float>()
            var i = start
            while (abs(i) <= abs(end)) {
                list.add(floor(i.toDouble() * 10f).toFloat() / 10f)
                i += i.sign * 0.25f
            }
            return list
        }
    }

    private val pickerLayoutManager = PickerLayoutManager(context)
    private val gestureDetectorCompat: GestureDetectorCompat

    /**
     * Must be assigned before initLayoutManager reads it, which is why initAttributes runs first
     * in init.
     */
    lateinit var pickerAdapter: ValuesPickerAdapter

    /**
     * The layout manager clears its own copy after the next layout, so this field can still hold a
     * callback that has already run.
     */
    var layoutCallback: (() -> Unit)? = null
        set(value) {
            field = value
            pickerLayoutManager.layoutCallback = value
        }
    var valueListener: ((Float) -> Unit)? = null

    var emptyTapListener: (() -> Unit)? = null

    init {
        initAttributes(context, attrs, defStyleAttr, 0)
        initLayoutManager()
        initPadding(context)
        addOnItemTouchListener(
            RecyclerItemClickListener(
                context,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        smoothScrollToPosition(position)
                    }
                })
        )
        gestureDetectorCompat = GestureDetectorCompat(context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    emptyTapListener?.invoke()
                    return true
                }
            }
        )
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                attrs,
                editor.video.motion.fast.slow.R.styleable.ValuesPickerView,
                defStyleAttr,
                defStyleRes
            )
            try {
                // The picker type defaults to SLOW.
                val typeCode = array.getInt(editor.video.motion.fast.slow.R.styleable.ValuesPickerView_pickerType, PickerType.SLOW.code)
                val type = PickerType.get(typeCode)
                // SLOW and FAST share the speed formatter and differ only in their value list.
                pickerAdapter = when (type) {
                    PickerType.SLOW -> ValuesPickerAdapter(context, PickerFormatter.speedFormatter)
                    PickerType.FAST -> ValuesPickerAdapter(context, PickerFormatter.speedFormatter)
                    PickerType.STOP -> ValuesPickerAdapter(context, PickerFormatter.stopFormatter)
                }
                // Runs after the adapter is assigned, because setType writes into the adapter's
                // models.
                setType(type)
            } finally {
                array.recycle()
            }
        } else {
            // Without attributes the picker takes the attribute's default type, SLOW.
            pickerAdapter = ValuesPickerAdapter(context, PickerFormatter.speedFormatter)
            setType(PickerType.SLOW)
        }
    }

    private fun setType(type: PickerType) {
        when (type) {
            PickerType.SLOW -> setModels(generateSlowValues())
            PickerType.FAST -> setModels(generateFastValues())
            PickerType.STOP -> setModels(generateStopValues())
        }
    }

    private fun setModels(values: List<Float>) {
        pickerAdapter.models = values
    }

    /**
     * Matches by exact Float equality, so the value must be one the generated list holds, such as
     * 1.2 rather than 1.25.
     */
    fun setValue(value: Float) {
        pickerAdapter.models?.let { scrollToPosition(it.indexOf(value)) }
    }

    fun setValueSmooth(value: Float) {
        pickerAdapter.models?.let { smoothScrollToPosition(it.indexOf(value)) }
    }

    private fun initPadding(context: Context) {
        val widthScreen = context.getDisplayWidth()
        val widthItem = context.dimenInt(R.dimen.edit_speed_value_width)
        clipToPadding = false
        // For a 1080 px display and a 200 px item, this is 440 px on each side, so the first and
        // last values can reach the center. With clipToPadding off, items inside the padding still
        // draw.
        val pad = widthScreen / 2 - widthItem / 2
        setPadding(pad, 0, pad, 0)
    }

    private fun initLayoutManager() {
        layoutManager = pickerLayoutManager
        // Positions come from the layout manager's fade pass, so this runs during layout and
        // scrolling, and only when the centered position changes.
        pickerLayoutManager.selectPositionListener = { position ->
            valueListener?.invoke(pickerAdapter.getItem(position))
        }
        adapter = pickerAdapter
        LinearSnapHelper().attachToRecyclerView(this)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Every event reaches the gesture detector first, and its result is ignored, so normal
        // scrolling and flinging still happen.
        gestureDetectorCompat.onTouchEvent(e)
        return super.onTouchEvent(e)
    }
}
