/*
 * Binds one PackModel into a store card: a title, a rounded preview image and a free or price
 * label, and it passes taps on the image to callback. bind picks one of three label states. An
 * empty look.thumb shows proDescription and the pro_image drawable with no label. Otherwise, when
 * App.purchases().isAvailable is false, a GIFT pack shows free and any other kind shows its price.
 * When the pack is available, no label is shown. setRoundedImage does the image loading through
 * Glide.
 */
package com.lordevio.ui.store.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.setShadow
import com.lordevio.core.extensions.show
import com.lordevio.core.utils.ResourcesUtils
import com.lordevio.ui.App
import com.lordevio.ui.base.extensions.dimenInt

import stop.motion.app.R

class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The adapter sets this after bind. It is invoked with the bound model when the image is
     * tapped; when it is null, taps do nothing.
     */
    var callback: ((PackModel) -> Unit)? = null
    val image: ImageView = view.findViewById(R.id.image)
    val title: TextView = view.findViewById(R.id.title)
    val free: TextView = view.findViewById(R.id.free)
    val price: TextView = view.findViewById(R.id.price)
    val proDescription: ConstraintLayout = view.findViewById(R.id.proDescription)

    /**
     * Inside with(collection), bare names such as look, sku and purchase_kind refer to the model.
     * In the click lambda, this is the model, not the holder.
     */
    fun bind(collection: PackModel) = with(collection) {
        title.text = ResourcesUtils.findString(title.context, look.title)
        val context = image.context
        // A non-empty thumb name means a pack card with its own preview; an empty one falls
        // through to the pro card branch.
        if (look.thumb.isNotEmpty()) {
            proDescription.gone()
            setRoundedImage(context, ResourcesUtils.id(context, look.thumb, "preview_"))
            // Labels only apply to packs that are not yet available. A GIFT pack shows free, and
            // every other purchase kind shows the price string looked up by sku.
            if (!App.purchases().isAvailable(collection)) {
                if (purchase_kind == PurchaseType.GIFT) {
                    free.show()
                    price.gone()
                } else {
                    free.gone()
                    price.show()
                    price.text = App.purchases().getPrice(sku)
                    price.setShadow()
                }
            } else {
                // A pack that is already available shows neither free nor price.
                free.gone()
                price.gone()
            }

        } else {
            proDescription.show()
            free.gone()
            price.gone()
            setRoundedImage(context, R.drawable.pro_image)
        }
        title.setShadow()
        // The listener is set again on every bind, so a recycled holder reports the newly bound
        // model. callback is read at click time, so assigning it after bind still takes effect.
        image.setOnClickListener { callback?.invoke(this) }
    }

    /**
     * img is a drawable resource id. MultiTransformation applies CenterCrop first and then
     * RoundedCorners with the R.dimen.big radius, so the corners are cut from the cropped bitmap.
     * The main_back colour is shown until the load finishes.
     */
    private fun setRoundedImage(context: Context, img: Int) {
        Glide.with(context).load(img)
            .apply(
                RequestOptions
                    .bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(context.dimenInt(R.dimen.big))))
                    .placeholder(R.color.main_back)
            )
            .into(image)
    }

}
