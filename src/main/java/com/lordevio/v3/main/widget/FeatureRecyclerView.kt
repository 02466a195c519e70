/*
 * Shows a horizontal scrolling row of feature cards. At construction the adapter is filled from
 * featureList. That getter rebuilds the list on every read from the Feature enum, keeping Promo
 * only when remote config enables it. SpacingItemDecoration puts a gap to the right of each card,
 * refreshFeatures pushes a freshly filtered list into the adapter, and featureListener hands click
 * handling to the adapter.
 */
package com.lordevio.v3.main.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.core.items.Feature
import com.lordevio.ui.App

import com.lordevio.ui.base.extensions.dimenInt as dimensionPixels

import stop.motion.app.R

class FeatureRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * featureList has no backing field, so reading it here, before its declaration, still runs the
     * getter and returns the current filtered list.
     */
    private val featureAdapter = FeatureAdapter(context, featureList)

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        addItemDecoration(SpacingItemDecoration(context.dimensionPixels(R.dimen.medium)))
        adapter = featureAdapter
    }

    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        /**
         * Every child whose adapter position is below the item count, the last card included, gets
         * spacing pixels on its right; with spacing 16 and three cards there is a 16px gap after
         * each card.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            val position: Int = parent.getChildAdapterPosition(view)
            if (spacing == 0) {
                outRect.setEmpty()
                return
            }
            if (position < state.itemCount) {
                outRect.set(0, 0, spacing, 0)
            } else {
                outRect.setEmpty()
            }
        }
    }

    private val featureList: MutableList<Feature>
        get() {
            return Feature.values().filter {
                when (it) {
                    Feature.Promo -> App.remoteConfig().isPromoEnabled()
                    // the Pro card is hidden once premium is owned
                    Feature.Pro -> !App.purchases().isPro()
                    else -> true
                }
            }.toMutableList()
        }

    fun refreshFeatures() {
        // Reads remote config and purchase state again, so Promo and Pro can appear or vanish
        // without rebuilding the view.
        featureAdapter.updateFeatures(featureList)
    }


    var featureListener: (Feature) -> Unit
        get() = featureAdapter.listener
        set(listener) {
            featureAdapter.listener = listener
        }
}
