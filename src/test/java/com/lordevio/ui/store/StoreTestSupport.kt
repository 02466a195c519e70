package com.lordevio.ui.store

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.serve
import com.lordevio.ui.main.MainActivity
import com.lordevio.url
import com.lordevio.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

const val FEED_URL = "store.feed.url"

/** Points the store feed at a port where nothing answers. */
fun feedUnreachable() {
    System.setProperty(FEED_URL, serve { }.also { it.stop(0) }.url)
}

/** The main screen, once its pack cards are in. */
fun mainWithCards(): Pair<MainActivity, RecyclerView> {
    val main = launchMain()
    val cards = main.findViewById<RecyclerView>(R.id.store)
    waitFor { (cards.adapter?.itemCount ?: 0) > 0 && cards.childCount > 0 }
    return main to cards
}

/** Taps the card's image and starts the pack screen that it asks for. */
fun openCard(main: MainActivity, cards: RecyclerView, position: Int): PackActivity {
    // The pack preview is a GPUImageView, which asks the device for OpenGL ES 2 (every device the
    // app runs on has it; Robolectric reports none unless told).
    val activityManager = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    cards.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image).performClick()
    idle()
    return Robolectric.buildActivity(PackActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { idle() }
}

/** The card at the position, scrolled into view. */
fun card(cards: RecyclerView, position: Int): View {
    cards.scrollToPosition(position)
    waitFor { cards.findViewHolderForAdapterPosition(position) != null }
    return cards.findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun RecyclerView.titles() = (0 until childCount).map { (getChildAt(it) as ViewGroup).text(R.id.title) }
