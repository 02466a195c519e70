/*
 * Turns app actions into named analytics events and hands each one to the MyTracker library, with
 * every parameter converted to a string first. Public methods take app objects such as enums,
 * items, screens, speed settings or media lists, pick an event name from Event, and build a small
 * parameter map. All of them end in one of the three track overloads, which call
 * MyTracker.trackEvent. ProSource, PackSource and WatermarkSource also store their ordinal in a
 * Bundle, so one screen can record where a flow started and a later screen can read it back and
 * report it.
 */
package com.lordevio.ui.base.analytics

import android.os.Bundle
import android.view.View
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.extensions.toLow
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.Item
import com.lordevio.core.items.Sticker
import com.lordevio.core.utils.Dev
import com.lordevio.ui.App
import com.lordevio.ui.collage.enums.CollageGradient
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.watermark.WatermarkBetterDialog
import com.lordevio.ui.dialog.watermark.WatermarkCloseDialog
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.SpeedType
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.refferal.ReferralActivity
import com.lordevio.ui.main.MainFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.settings.SettingsFragment
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionFragment
import com.lordevio.ui.stopmo.StopMotionGalleryFragment
import com.lordevio.ui.tools.ToolsFragment
import com.my.tracker.MyTracker
import java.util.Locale
import stop.motion.app.R

/**
 * The object keeps no mutable state, so its methods can be called in any order. Each call sends
 * its events right away.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused", "FunctionName")
object Tracker {

    /**
     * The string values are sent exactly as written, so changing one changes the event name that
     * is recorded. The naming styles are mixed (spaces, snake_case, upper case) and are kept as
     * they are.
     */
    class Event {
        companion object {

            const val CHOOSE_EFFECT = "choose effect"
            const val SETTINGS = "settings"
            const val LAUNCH_FIRST = "launch first time"
            const val SESSION_START = "session start"
            const val CARD_OPEN = "card open"
            const val CARD_VIEW = "card view"
            const val PACK_SWIPE = "pack swipe"
            const val LOCALE_NOTIFICATION_SEND = "locale notification send"
            const val LOCALE_NOTIFICATION_OPEN = "locale notification open"
            const val GET_VIDEO = "get video"
            const val TRIM = "trim"
            const val EFFECTS_SPEED = "effects slow speed"
            const val EFFECTS_SLOW_FRAGMENT = "effects slow fragment"
            const val EFFECTS_FAST_FRAGMENT = "effects fast fragment"
            const val QUALITY = "quality"

            const val MULTISCREEN_FILTERS_TAP = "multiscreen filters tap"
            const val MULTISCREEN_STICKER_TAP = "multiscreen stickers tap"
            const val MULTISCREEN_FRAMES_TAP = "multiscreen frames tap"
            const val MULTISCREEN_TEXT_TAP = "multiscreen text tap"
            const val MULTISCREEN_MUSIC_TAP = "multiscreen music tap"

            const val MULTISCREEN_FILTERS_APPLY = "multiscreen filters apply"
            const val MULTISCREEN_STICKER_APPLY = "multiscreen stickers apply"
            const val MULTISCREEN_FRAMES_APPLY = "multiscreen frames apply"
            const val MULTISCREEN_TEXT_APPLY = "multiscreen text apply"
            const val MULTISCREEN_MUSIC_APPLY = "multiscreen music apply"

            const val MULTISCREEN_SOUND = "multiscreen sound"


            const val SHARE = "share"
            const val COPY_HASHTAGS = "copy hashtags"

            const val SAVE_TO_GALLERY = "save to gallery"
            const val SHARE_CLOSE_BUTTON = "share close button"

            const val NEW_VIDEO = "new video"
            const val RATE = "rate"

            const val OPEN = "open"
            const val OPEN_SCREEN_PRO = "open pro screen"
            const val PRIVACY_POLICY_ACCEPT = "privacy policy agree"
            const val INVITE_SENT = "invite sent"
            const val TAP_BAR = "tap bar"
            const val STORE_TAB = "store tab"
            const val SEE_MORE = "see more"

            /**
             * These are the purchase-funnel event names. Each one is sent with a single "name"
             * parameter by the matching buy or tap method further down.
             */
            const val _1_PACK_BUY_PACK = "01. pack [buy pack]"
            const val _2_MULTISCREEN_BUY_PACK = "02. pack [multiscreen buy pack]"
            const val _3_PRO_BUY_PRO = "03. pro [buy pro]"
            const val _4_PRO_BUY_PRO_PACKS = "04. pro [buy pro, packs]"
            const val _4_1_PRO_BUY_PRO_MAIN = "04.1 pro [buy pro, packs, main"
            const val _4_2_PRO_BUY_PRO_MULTISCREEN = "04.2 pro [buy pro, packs, multiscreen]"
            const val _5_PRO_MULTISCREEN_BUY_PACKS = "05. pro [multiscreen buy packs]"
            const val _6_PRO_BUY_LORDEVIO_PRO = "06. pro [buy lordevio pro]"
            const val _7_WATERMARK_CLOSE_WM_TAP_BUY = "07. watermark [close wm tap, buy]"
            const val _8_WATERMARK_EVEN_BETTER_WITHOUT_WM_BUY = " 08. watermark [even better without wm, buy]"
            const val _9_WATERMARK_FROM_WHERE_BUY = "09. watermark [from where, buy]"


            const val STORE_FEED_VIEW = "STORE_FEED_VIEW"
            const val STORE_PACK_VIEW = "STORE_PACK_VIEW"
            const val STORE_PACK_PURCHASE = "STORE_PACK_PURCHASE"

            const val COLLAGE_OPTIONS = "collage_options"
            const val COLLAGE_COUNT_PHOTO_VIDEO = "collage_count_photo_video"
            const val COLLAGE_COUNT_PHOTO = "collage_count_photo"
            const val COLLAGE_COUNT_VIDEO = "collage_count_video"
            const val COLLAGE_TYPE = "collage_type"

            const val COLLAGE_BACKGROUND_TAP = "collage_background_tap"
            const val COLLAGE_GRADIENT_TAP = "collage_gradient_tap"
            const val COLLAGE_IMAGE_TAP = "collage_image_tap"
            const val COLLAGE_IMAGE_APPLY = "collage_image_apply"
            const val COLLAGE_GRADIENT_APPLY = "collage_gradient_apply"
            const val COLLAGE_BACKGROUND_APPLY = "collage_background_apply"

            const val COLLAGE_DONE = "collage_done"
        }
    }


    const val KEY = "tracker_data"
    const val KEY_PACK = "pack"
    const val KEY_PACK_PREDICT_ID = "pack_predict_id"

    /**
     * The event value becomes the "name" parameter of the SETTINGS event in settingsTap.
     */
    enum class Settings(val event: String) {
        INSTAGRAM("social_instagram"),
        VK("social_vk"),
        FACEBOOK("social_facebook"),
        CONTACT_US("contact us"),
        PRIVACY("privacy policy"),
        SHARE("share the app"),
        CONTROL_PRO("change plan"),
        CONTROL_SUB("subscription control")
    }

    /** Video duration buckets in milliseconds. */
    enum class Length(val begin: Long, val end: Long) {
        /**
         * getVideo checks both bounds inclusively. A size between 20001 and 20999, or between
         * 119001 and 119999, falls in no bucket and is reported as NONE.
         */
        NONE(0L, 0L),
        SHORT(0L, 20000L),
        MEDIUM(21000L, 119000L),
        LONG(120000L, Long.MAX_VALUE)
    }

    /**
     * The constant name is passed through toLow and sent as the "source" parameter of GET_VIDEO.
     */
    enum class Source {
        CAMERA,
        GALLERY
    }

    /**
     * This is the only public overload and sends an event with no parameters. The private
     * overloads below add parameters.
     */
    fun track(event: String) {
        MyTracker.trackEvent(event)
    }

    private fun track(event: String, params: Map<String, String>) {
        MyTracker.trackEvent(event, params)
    }

    /**
     * Wraps a single key/value pair in a one-entry map, so collage calls can pass a Pair directly.
     */
    private fun track(event: String, param: Pair<String, String>) {
        MyTracker.trackEvent(event, mapOf(param))
    }

    fun chooseEffect(type: Action) {
        // The parameter is the Action's enum name passed through toLow.
        track(Event.CHOOSE_EFFECT, mapOf("name" to type.name.toLow()))
    }

    fun settingsTap(item: Settings) {
        track(Event.SETTINGS, mapOf("name" to item.event))
    }

    fun firstLaunch() {
        track(Event.LAUNCH_FIRST)
    }

    fun launch() {
        track(Event.SESSION_START)
    }

    fun openCard(id: String) {
        track(Event.CARD_OPEN, mapOf("name" to id))
    }

    fun viewCard(id: String) {
        track(Event.CARD_VIEW, mapOf("name" to id))
    }

    fun packSwipe(id: String) {
        track(Event.PACK_SWIPE, mapOf("name" to id))
    }

    fun localeNotifySend() {
        track(Event.LOCALE_NOTIFICATION_SEND)
    }

    fun localeNotifyOpen() {
        track(Event.LOCALE_NOTIFICATION_OPEN)
    }

    /**
     * The size is treated as a duration in milliseconds. A size of zero or less skips the bucket
     * search and stays NONE. Otherwise every bucket is checked and the last match wins; NONE can
     * only match 0, which is already excluded. For example, 45000 matches only MEDIUM, so "length"
     * is MEDIUM through toLow.
     */
    fun getVideo(source: Source, size: Long) {
        var length = Length.NONE
        if (size > 0) {
            Length.values().forEach { if (it.begin <= size && size <= it.end) length = it }
        }
        track(Event.GET_VIDEO, mapOf(
                "source" to source.name.toLow(),
                "length" to length.name.toLow()))
    }

    fun trim(skip: Boolean) {
        // The flag is inverted: skip=false sends "yes" and skip=true sends "no".
        track(Event.TRIM, mapOf("apply" to if (!skip) "yes" else "no"))
    }

    /**
     * A null list sends nothing. Each entry sends its own EFFECTS_SPEED event. Only a list with
     * exactly one entry also sends a fragment event, so a two-entry list gives two speed events
     * and no fragment event.
     */
    fun effectsSpeed(speedList: List<SpeedProperty>?) {
        speedList ?: return
        speedList.forEach { track(Event.EFFECTS_SPEED, mapOf("speed" to it.value.toString())) }
        if (speedList.size == 1) effectsFragment(speedList[0])
    }

    private fun effectsFragment(speedProperty: SpeedProperty) {
        // Any key other than SpeedType.Slow is reported as the fast fragment. "all video" needs
        // start exactly 0f and end exactly 1f; for example, start 0f and end 0.5f is sent as
        // "partially".
        val name = if (speedProperty.key == SpeedType.Slow) Event.EFFECTS_SLOW_FRAGMENT else Event.EFFECTS_FAST_FRAGMENT
        val type = if (speedProperty.start == 0f && speedProperty.end == 1f) "all video" else "partially"
        track(name, mapOf("type" to type))
    }

    fun quality(quality: String) {
        track(Event.QUALITY, mapOf("type" to quality))
    }

    /** PRO */

    enum class ProSource(val key: String) {
        SHARE("share"),
        GALLERY("gallery"),
        MAIN_PRO_CARD("main pro card"),
        LOCALE_NOTIFICATION("locale notification"),
        SETTINGS("settings"),
        COLLAGE_GRADIENTS("collage_gradients"),
        COLLAGE_IMAGES("collage_images"),
        MAIN_PACKS("main packs"),
        EFFECTS("multiscreen effects"),
        WATERMARK_CLOSE("watermark close"),
        WATERMARK_EVEN_BETTER("watermark even better"),
        MAIN_POPUP("main popup"),
        MAIN_POPUP_SALE("main popup sale");

        /**
         * Stores the ordinal under "pro_source", not the key. Reordering or inserting constants
         * therefore changes which source a stored number maps back to.
         */
        fun set(bundle: Bundle) {
            bundle.putInt("pro_source", ordinal)
        }

        fun bundle(): Bundle {
            val bundle = Bundle()
            set(bundle)
            return bundle
        }

        companion object {
            /**
             * A null bundle or a missing key (read as -1) gives null. The inner return null exits
             * get itself, not just run. Any other stored number is used directly as an index into
             * values().
             */
            fun get(bundle: Bundle?): ProSource? {
                return bundle?.run {
                    val id = getInt("pro_source", -1)
                    if (id == -1) return null else values()[id]
                }
            }
        }
    }

    enum class SubscriptionType(val key: String) {
        MONTH("month"),
        YEAR("year"),
        FOREVER("forever")
    }

    enum class ButtonInWatermark(val key: String) {
        REMOVE_WATERMARK("remove watermark"),
        BUY_PRO("buy pro")
    }

    /**
     * Each key becomes the "name" parameter of SHARE. Note that FACEBOOK is reported as "share".
     */
    enum class Share(val key: String) {
        FACEBOOK("share"),
        INSTAGRAM("instagram"),
        YOUTUBE("youtube"),
        MORE("more")
    }

    enum class PackSource(val key: String) {
        MAIN("main"),
        MULTISCREEN("multiscreen"),
        MULTISCREEN_MINI_STORE("multiscreenStore");

        /**
         * Uses the same ordinal-in-Bundle scheme as ProSource, under the key "pack_source".
         */
        fun set(bundle: Bundle) {
            bundle.putInt("pack_source", ordinal)
        }

        fun bundle(): Bundle {
            val bundle = Bundle()
            set(bundle)
            return bundle
        }

        companion object {
            fun get(bundle: Bundle?): PackSource? {
                return bundle?.run {
                    val id = getInt("pack_source", -1)
                    if (id == -1) return null else values()[id]
                }
            }
        }
    }

    enum class WatermarkSource(val key: String) {
        WATERMARK_CLOSE("close wm"),
        WATERMARK_EVEN_BETTER("without wm even better");

        /**
         * Uses the same ordinal-in-Bundle scheme as ProSource, under the key "watermark_source".
         */
        fun set(bundle: Bundle) {
            bundle.putInt("watermark_source", ordinal)
        }

        fun bundle(): Bundle {
            val bundle = Bundle()
            set(bundle)
            return bundle
        }

        companion object {
            fun get(bundle: Bundle?): WatermarkSource? {
                return bundle?.run {
                    val id = getInt("watermark_source", -1)
                    if (id == -1) return null else values()[id]
                }
            }
        }
    }

    fun buyPackFromPack(from: PackSource) {
        track(Event._1_PACK_BUY_PACK, mapOf("name" to from.key))
    }

    /**
     * Sends the filter's name, not a PackSource key.
     */
    fun buyPackFromMultiscreen(source: Filter) {
        track(Event._2_MULTISCREEN_BUY_PACK, mapOf("name" to source.name))
    }

    fun buyProFrom(proSource: ProSource) {
        track(Event._3_PRO_BUY_PRO, mapOf("name" to proSource.key))
    }

    fun buyProFromPack(packName: String) {
        // The "type" value comes from App.predictRepository() at call time, so the application's
        // repository must already be available.
        track(Event._4_PRO_BUY_PRO_PACKS, mapOf("name" to packName, "type" to App.predictRepository().type()))
    }

    fun buyProFromMain(packName: String) {
        track(Event._4_1_PRO_BUY_PRO_MAIN, mapOf("name" to packName, "type" to App.predictRepository().type()))
    }

    fun buyProFromMultiscreen(packName: String) {
        track(Event._4_2_PRO_BUY_PRO_MULTISCREEN, mapOf("name" to packName))
    }

    fun buyProFromFilter(filter: Filter?) {
        // A null filter is sent as the literal text "null", not left out.
        track(Event._5_PRO_MULTISCREEN_BUY_PACKS, mapOf("name" to (filter?.name ?: "null")))
    }

    fun buyProType(type: SubscriptionType) {
        track(Event._6_PRO_BUY_LORDEVIO_PRO, mapOf("name" to type.key))
    }

    fun tapWatermarkClose(button: ButtonInWatermark) {
        track(Event._7_WATERMARK_CLOSE_WM_TAP_BUY, mapOf("name" to button.key))
    }

    fun tapWatermarkInBetter(button: ButtonInWatermark) {
        track(Event._8_WATERMARK_EVEN_BETTER_WITHOUT_WM_BUY, mapOf("name" to button.key))
    }

    fun buyWatermarkFrom(source: WatermarkSource?) {
        // A null source returns before tracking, so no event is sent.
        track(Event._9_WATERMARK_FROM_WHERE_BUY, mapOf("name" to (source ?: return).key))
    }


    /** END PRO */


    fun multiscreenTap(item: Item) {
        // Filters and frames report their name, while stickers report their key. Any other Item
        // subtype sends nothing.
        when (item) {
            is Filter -> track(Event.MULTISCREEN_FILTERS_TAP, mapOf("name" to item.name))
            is Frame -> track(Event.MULTISCREEN_FRAMES_TAP, mapOf("name" to item.name))
            is Sticker -> track(Event.MULTISCREEN_STICKER_TAP, mapOf("name" to item.key))
        }
    }

    fun multiscreenTextTap() {
        track(Event.MULTISCREEN_TEXT_TAP)
    }

    fun multiscreenMusicTap() {
        track(Event.MULTISCREEN_MUSIC_TAP)
    }


    /**
     * Sends one apply event per applied item, then exactly one MULTISCREEN_SOUND event. Music and
     * text apply events carry no parameters, so only their count is recorded. For example, two
     * filters, one text and mute=false send two filter-apply events, one text-apply event and
     * sound "on".
     */
    fun multiscreenDataApply(data: ToolsProcessingData) {
        data.filters.forEach { track(Event.MULTISCREEN_FILTERS_APPLY, mapOf("name" to it.key.name)) }
        data.frames.forEach { track(Event.MULTISCREEN_FRAMES_APPLY, mapOf("name" to it.key.name)) }
        data.stickers.forEach { track(Event.MULTISCREEN_STICKER_APPLY, mapOf("name" to it.key.name)) }
        data.tracks.forEach {
            track(Event.MULTISCREEN_MUSIC_APPLY)
        }
        data.texts.forEach {
            track(Event.MULTISCREEN_TEXT_APPLY)
        }

        track(Event.MULTISCREEN_SOUND, mapOf("sound" to if (data.mute) "off" else "on"))
    }
    /** END MULTISCREEN */

    fun share(to: Share) {
        track(Event.SHARE, mapOf("name" to to.key))
    }

    fun copyHashtags() {
        track(Event.COPY_HASHTAGS)
    }

    fun saveToGallery() {
        track(Event.SAVE_TO_GALLERY)
    }

    fun shareCloseButton() {
        track(Event.SHARE_CLOSE_BUTTON)
    }

    fun newVideo() {
        track(Event.NEW_VIDEO)
    }

    fun rate(num: Int) {
        // Values outside 1..5 are dropped without any event.
        if (num in 1..5) emitRate(num.toString())
    }

    fun rateLater() {
        emitRate("later")
    }

    fun rateNever() {
        emitRate("never")
    }

    private fun emitRate(type: String) {
        track(Event.RATE, mapOf("type" to type))
    }

    fun open(screen: Any) {
        // Maps a screen object to its reported name; any object not listed gives null and sends
        // nothing. For SpeedFragment, project must be non-null because of the !!. Actions other
        // than those listed also give null.
        val name = when (screen) {
            is SettingsFragment -> "settings"
            is GalleryFragment -> "gallery"
            is MainFragment -> "main screen"
            is CutFragment -> "trim"
            is SpeedFragment -> when (screen.project!!.type) {
                Action.Fast -> "fast"
                Action.Slow -> "slow"
                Action.SlowFast, Action.StopMotion, Action.Merge -> "slow+fast"
                else -> null
            }
            is ToolsFragment -> "multiscreen"
            is StopMotionFragment -> "stop"
            is StopMotionGalleryFragment -> "stop gallery"
            is QualityDialog -> "quality"
            is CompletedFragment -> "share"
            is WatermarkCloseDialog -> "watermark close button"
            is WatermarkBetterDialog -> "watermark even better without"
            is ReferralActivity -> "referral"
            else -> null
        }
        name ?: return
        track(Event.OPEN, mapOf("name" to name))
    }

    fun openProFrom(source: ProSource) {
        track(Event.OPEN_SCREEN_PRO, mapOf("name" to source.key))
    }

    fun privacyAccepted() {
        track(Event.PRIVACY_POLICY_ACCEPT)
    }

    fun trackInvite() {
        track(Event.INVITE_SENT)
    }

    fun multiscreenRecordTap() {

    }

    /**
     * Packs with predict_id -1 are removed before indexing, so the indices are dense. For example,
     * ids [5, -1, 9] become order_0=5 and order_1=9, plus "type". The parameters are also passed
     * to Dev.e before sending.
     */
    fun storeFeedView(order: List<PackModel>) {
        val map = mutableMapOf<String, String>()
        order.filter { it.predict_id != -1 }.withIndex()
                .forEach { map["order_${it.index}"] = "${it.value.predict_id}" }
        val params = map.toMap() + mapOf("type" to App.predictRepository().type())
        Dev.e(params)
        track(Event.STORE_FEED_VIEW, params)
    }

    /**
     * Records the same CARD_OPEN event as openCard, with the title as the name.
     */
    fun trackPackClick(title: String) = openCard(title)

    /** A card of the main screen's feature list; no title means the pro card. */
    fun trackPack(title: String? = null) = openCard(title ?: "pro")

    /**
     * The tab position is sent as a decimal string.
     */
    fun trackStoreTab(position: Int) {
        track(Event.STORE_TAB, mapOf("position" to position.toString()))
    }

    fun storePackView(predictId: Int) {
        track(Event.STORE_PACK_VIEW, mapOf("id" to predictId.toString(), "type" to App.predictRepository().type()))
    }

    fun storePackPurchase(predictId: Int) {
        track(Event.STORE_PACK_PURCHASE, mapOf("id" to predictId.toString(), "type" to App.predictRepository().type()))
    }

    /**
     * Only Image and Video items are counted. A list with neither sends nothing at all. Otherwise
     * two events are sent: a count and a type. For example, two images and one video send
     * COLLAGE_COUNT_PHOTO_VIDEO with count 3 and type "photo+video".
     */
    fun trackCollageSelect(items: List<MediaItem>) {
        val imagesCount = items.count { it.type == MediaType.Image }
        val videosCount = items.count { it.type == MediaType.Video }

        when {
            imagesCount > 0 && videosCount == 0 -> {
                track(Event.COLLAGE_COUNT_PHOTO, "count" to imagesCount.toString())
                track(Event.COLLAGE_TYPE, "type" to "photo")
            }
            imagesCount == 0 && videosCount > 0 -> {
                track(Event.COLLAGE_COUNT_VIDEO, "count" to videosCount.toString())
                track(Event.COLLAGE_TYPE, "type" to "video")
            }
            imagesCount > 0 && videosCount > 0 -> {
                track(Event.COLLAGE_COUNT_PHOTO_VIDEO, "count" to (imagesCount + videosCount).toString())
                track(Event.COLLAGE_TYPE, "type" to "photo+video")
            }
        }
    }

    fun trackCollageOptions(view: View) {
        when (view.id) {
            // Only these three view ids are reported; a click from any other view sends nothing.
            R.id.collageBackground -> track(Event.COLLAGE_OPTIONS, "type" to "background")
            R.id.collageLayout -> track(Event.COLLAGE_OPTIONS, "type" to "layout")
            R.id.collageFilters -> track(Event.COLLAGE_OPTIONS, "type" to "filters")
        }
    }

    fun trackCollageBackgroundTap(option: CollageOption) {
        // Locale.ENGLISH keeps the lowercasing the same on every device locale. Underscores become
        // spaces, so a constant named A_B is sent as "a b".
        track(Event.COLLAGE_BACKGROUND_TAP, "type" to option.name.lowercase(Locale.ENGLISH).replace('_', ' ', true))
    }

    /**
     * Uses the same name formatting as the tap event but records it as COLLAGE_BACKGROUND_APPLY.
     */
    fun trackCollageBackgroundDone(option: CollageOption) {
        track(Event.COLLAGE_BACKGROUND_APPLY, "type" to option.name.lowercase(Locale.ENGLISH).replace('_', ' ', true))
    }

    fun trackCollageImage(image: CollageImage) {
        track(Event.COLLAGE_IMAGE_TAP, "index" to image.index.toString())
    }

    fun trackCollageGradient(gradient: CollageGradient) {
        // The ordinal is shifted by one so the first gradient reports "1". Reordering the
        // CollageGradient constants changes the reported index.
        track(Event.COLLAGE_GRADIENT_TAP, "index" to (gradient.ordinal + 1).toString())
    }

    fun trackCollageBackgroundApply(background: CollageBackground) {
        // The inner background value decides the event. Images report their own index and
        // gradients report ordinal+1, matching the tap events. Any other type sends nothing.
        background.background.run {
            when (this) {
                is CollageImage -> track(Event.COLLAGE_IMAGE_APPLY, "index" to index.toString())
                is CollageGradient -> track(Event.COLLAGE_GRADIENT_APPLY, "index" to (ordinal + 1).toString())
            }
        }
    }

    fun trackCollageDone() {
        track(Event.COLLAGE_DONE)
    }
}
