/*
 * Stores a replaceable feature list and turns each feature into a square ImageView sized from a
 * dimension resource. The public listener property receives the feature bound to a card when that
 * card is tapped.
 */
package com.lordevio.v3.main.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Feature
import stop.motion.app.R

/** Cards of the main screen's feature list, one image each; a tap gives the card's feature. */
class FeatureAdapter(private val context: Context, private var features: MutableList<Feature>) :
        RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    /**
     * The default is a no-op, so taps made before a real listener is assigned are simply ignored.
     */
    var listener: (Feature) -> Unit = {}

    fun updateFeatures(features: MutableList<Feature>) {
        // The caller's list is kept by reference, so later edits made to it outside this class
        // appear only after another notify call.
        this.features = features
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val size = context.resources.getDimensionPixelSize(R.dimen.feature_card_size)
        val image = ImageView(context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return FeatureViewHolder(image)
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        val feature = features[position]
        holder.image.setImageResource(feature.imageRes)
        // The feature is captured at bind time; updateFeatures rebinds every row, so the captured
        // value stays matched to its card.
        holder.image.setOnClickListener { listener(feature) }
    }

    class FeatureViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
