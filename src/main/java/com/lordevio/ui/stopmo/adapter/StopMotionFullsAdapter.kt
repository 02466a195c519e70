/*
 * Pages through image files full-size in a ViewPager, one inflated ImageView per page that is also
 * the page's key object. Assigning images notifies the pager, and since getItemPosition always
 * answers POSITION_NONE, every page is destroyed and rebuilt from the new list.
 */
package com.lordevio.ui.stopmo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.lordevio.core.extensions.Media
import java.io.File
import stop.motion.app.R

class StopMotionFullsAdapter(val context: Context,
                             var list: List<File>)
    : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Pages are read from this property, which starts as the constructor list.
     */
    var images: List<File> = list
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = images.size

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the ImageView that instantiateItem returned.
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val file = images[position]
        // check for 90 or 270 degree rotation
        val rotation = Media.getOrientation(file.path)

        // Inflated unattached; the view is added below and returned as the key that
        // isViewFromObject compares against.
        val view = inflater.inflate(R.layout.fragment_stopmotion_gallery_item_for_pager, container, false) as ImageView
        // center-crop required for 90 or 270 degree rotation
        if (rotation == 90 || rotation == 270) {
            view.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        Glide.with(context)
                .load(file)
                .into(view)
        container.addView(view, 0)
        return view
    }

    /*
     * Makes the pager recreate every page on notifyDataSetChanged
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE
}
