/*
 * Builds the content view of a debug snackbar: a grid RecyclerView with buttons that override
 * premium state and experiment variants, plus optional tool actions. The init block gathers
 * Sections, flattens them into one item list with a parallel list of grid span sizes, and hands
 * both to SettingsAdapter and SpanSizeLookup. A click runs the item's action and then dismisses
 * the dialog. While attached, the view listens to LifecycleTracker premium changes and to the
 * experiments change stream. Either event rebinds the items with the matching PromoKey, so each
 * onBind binder recomputes that button's enabled state.
 */
package com.lordevio.ui.debug

import a6.DebugSnackbar
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.App
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.ContentViewCallback
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import d5.ItemsAdapter
import g5.LifecycleTracker
import g5.PremiumListener
import g5.PremiumProducts
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import k5.DimensionUtils
import q4.DonationPromoExperiment
import q4.Experiment
import q4.SubscriptionsExperiment
import s4.Logger
import stop.motion.app.R
import u3.applySchedulers
import u3.applySingleSchedulers
import u3.copyToBuffer
import u3.share
import u3.toast
import w4.DebugConfig

/**
 * Implements ContentViewCallback with no-op animations, so the snackbar shows this content without
 * extra motion. Implements PremiumListener so it can be registered with LifecycleTracker while
 * attached.
 */
class DebugSnackbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ContentViewCallback, PremiumListener {


    /**
     * The premium action classes read this store through their view reference. The variant binders
     * and OverrideAction call App.debugStore() themselves.
     */
    private val store = App.debugStore()
    private val adapter: SettingsAdapter

    /**
     * The dismiss lambda reads this at click time, so it can be assigned after construction; while
     * it is null, clicks run their action without dismissing.
     */
    var dialog: DebugSnackbar? = null
    /**
     * Read only by "Share logs"; if it is null when a log file exists, nothing is shared and no
     * toast is shown.
     */
    var activity: Activity? = null
    /**
     * Set in onAttachedToWindow and disposed in onDetachedFromWindow.
     */
    var promoDisposable: Disposable? = null

    init {
        val sections = mutableListOf<Section>()

        // Both values are captured once at construction, so the On action and the Clear binder
        // keep using this active id even if the current product changes later.
        val allPremiumVariants = PremiumProducts.allIds()
        val activePremiumVariant = PremiumProducts.current().id()

        sections.add(
            Section(
                "Change Premium",
                listOf(
                    ButtonItem(
                        text = "On",
                        action = PremiumOnAction(allPremiumVariants, this, activePremiumVariant, context)::applyPremiumOn,
                        key = PromoKey.Premium,
                        onBind = PremiumEnabledBinder::applyEnabled
                    ),
                    ButtonItem(
                        text = "Off",
                        action = PremiumOffAction(allPremiumVariants, this, context)::applyPremiumOff,
                        key = PromoKey.Premium,
                        onBind = PremiumOffBinder::applyEnabled
                    ),
                    ButtonItem(
                        text = "Clear",
                        action = PremiumClearAction(allPremiumVariants, this, context)::clearPremium,
                        key = PromoKey.Premium,
                        onBind = OverrideEnabledBinder(activePremiumVariant)::applyEnabled
                    )
                )
            )
        )
        // Each variant section holds one button per variant plus a Clear button, so its size
        // depends on the experiment.
        if (DebugConfig.isVariantsEnabled()) {
            sections.add(buildVariantSection(DonationPromoExperiment, "Variant Donation Promo", PromoKey.Promo))
            sections.add(buildVariantSection(SubscriptionsExperiment, "Variant Subscriptions", PromoKey.Subscriptions))
        }

        // Product of the distinct button counts, so every section's buttons split a row evenly
        val columnCount = sections.map(Section::buttons).map(List<ButtonItem>::size).distinct().fold(1) { product, size -> product * size }

        // These two lists must grow in lockstep, because SpanSizeLookup indexes spans by adapter
        // position; every items.add below is paired with one spans entry.
        val items = mutableListOf<Item>()
        val spans = mutableListOf<Int>()

        // Tool actions each take half a row, so two sit side by side. With columnCount 12 each
        // spans 6; with columnCount 3 each spans 1, so three fit in a row.
        if (DebugConfig.isToolsEnabled()) {
            items.add(ActionItem(
                text = "Reset settings",
                action = ResetSettingsAction(context)::resetSettings
            ))
            spans.add(columnCount / 2)

            // "Share logs" is added only when file logging is on, so the number of tool items can
            // be three or four.
            if (Logger.isLogFileEnabled()) {
                items.add(ActionItem(
                    text = "Share logs",
                    action = {
                        val file = Logger.logFile()
                        if (file != null) {
                            activity?.share(file, "Share log", "Logs file")
                        } else {
                            context.toast("Log file is not created")
                        }
                    }
                ))
                spans.add(columnCount / 2)
            }

            items.add(ActionItem(
                text = "AdId",
                action = AdIdAction(context)::loadAdId
            ))
            spans.add(columnCount / 2)

            items.add(
                ActionItem(
                    text = "Firebase Token",
                    action = FirebaseTokenAction(context)::copyFirebaseToken
                )
            )
            spans.add(columnCount / 2)

        }
        // Each section becomes a full-width header, its buttons, and a full-width divider between
        // sections.
        for ((index, section) in sections.withIndex()) {
            items.add(HeaderItem(section.title))
            spans.add(columnCount)
            items.addAll(section.buttons)
            // With columnCount 12, a 3-button section gives each button span 4 and a 4-button
            // section gives span 3, so each section fills exactly one row.
            spans.addAll(List(section.buttons.size) { columnCount / section.buttons.size })
            // The last section gets no trailing divider.
            if (index != sections.size - 1) {
                items.add(DividerItem())
                spans.add(columnCount)
            }
        }

        val recyclerView = RecyclerView(context)
        // If dialog is still null when a button is clicked, this does nothing.
        val dismiss: () -> Unit = { dialog?.s() }
        adapter = SettingsAdapter(context, items, dismiss)
        val padding = DimensionUtils.dimen(context, R.dimen.normal)
        recyclerView.setPadding(padding, padding, padding, padding)
        // Lets items scroll into the padding area instead of being clipped at its edge.
        recyclerView.clipToPadding = false
        val layoutManager = GridLayoutManager(context, columnCount)
        // The lookup reads the span list built above, so the adapter's items must not be reordered
        // or changed in count without rebuilding spans.
        layoutManager.spanSizeLookup = SpanSizeLookup(spans)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        addView(recyclerView)
    }

    /**
     * Creates one button per variant, labelled by nameOf(index, variant), and a trailing Clear
     * button, all tagged with key so they can be refreshed together. Variants ["a", "b"] give
     * buttons "a", "b", "Clear".
     */
    private fun buildVariantSection(
        experiment: Experiment,
        title: String,
        key: Any,
        nameOf: (Int, String) -> String = DefaultVariantMapper::identity
    ): Section {
        // Each variant button is disabled while that variant is the current one (see
        // VariantEnabledBinder), and clicking it stores an override for it.
        val buttons = experiment.variants().indices.map { index ->
            val variant = experiment.variants()[index]
            ButtonItem(
                text = nameOf(index, variant),
                key = key,
                onBind = VariantEnabledBinder(experiment, variant)::applyEnabled,
                action = OverrideAction(experiment, variant, this)::applyOverride
            )
        }
        // Clear writes a null override, which re-disables this button on its next bind through
        // OverrideClearBinder. The message is logged to the experiments log and also shown as a
        // toast.
        val clearButton = ButtonItem(
            text = "Clear",
            key = key,
            onBind = OverrideClearBinder(experiment)::applyEnabled,
            action = {
                store.setVariantOverride(experiment, null)
                val message = "override ${experiment.name()} is clean"
                App.experiments().log(message)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        )
        return Section(title, buttons + clearButton)
    }

    /**
     * Called through LifecycleTracker after any premium action; rebinding the Premium items
     * updates which of On, Off and Clear is enabled.
     */
    override fun onPremiumChanged() {
        adapter.refreshItemsByKey(PromoKey.Premium)
    }

    /**
     * Registration and subscription are tied to the window, so the view gets callbacks only while
     * it is visible in the hierarchy.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        LifecycleTracker.addListener(this)

        // Every emission of the change stream rebinds both variant sections; errors are only
        // printed.
        promoDisposable = App.experiments()
            .changes()
            .applySchedulers()
            .subscribe(this::resetPromos, this::logError)
    }

    /**
     * Tears down in reverse order of setup, before the superclass detaches, so no callback reaches
     * a detached view.
     */
    override fun onDetachedFromWindow() {
        LifecycleTracker.removeListener(this)

        promoDisposable?.dispose()

        super.onDetachedFromWindow()
    }

    override fun animateContentIn(event: Int, dir: Int) {}
    override fun animateContentOut(event: Int, dir: Int) {}

    /**
     * The emitted value is ignored; only the fact of a change matters.
     */
    private fun resetPromos(any: Any?) {
        adapter.refreshItemsByKey(PromoKey.Promo)
        adapter.refreshItemsByKey(PromoKey.Subscriptions)
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * The key groups items for refreshItemsByKey. Headers, actions and dividers keep a null key
     * and are never refreshed.
     */
    abstract class Item(val key: Any? = null)
    class Section(val title: String, val buttons: List<ButtonItem>)
    class HeaderItem(val text: String) : Item()
    class ButtonItem(
        val text: String,
        key: Any,
        val onBind: ((MaterialButton) -> Unit)?,
        val action: () -> Unit
    ) : Item(key)

    class ActionItem(val text: String, val action: () -> Unit) : Item()
    class DividerItem : Item()

    /**
     * Returns the precomputed span for each position; a position outside spans throws
     * IndexOutOfBoundsException.
     */
    private class SpanSizeLookup(private val spans: List<Int>) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = spans[position]
    }

    enum class PromoKey {
        None, Premium, Promo, Subscriptions
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo is a blocking call, so it is wrapped in
     * Single.fromCallable to run at subscription under the schedulers that applySingleSchedulers
     * sets up.
     */
    private class AdIdAction(private val context: Context) {
        fun loadAdId() {
            Single
                .fromCallable<String> { fetchAdId(context) }
                .applySingleSchedulers()
                .applySingleSchedulers()
                .subscribe({ adId -> copyAdId(context, adId) }, { error -> reportAdIdError(context, error) })
        }

        private fun fetchAdId(context: Context): String? =
            AdvertisingIdClient.getAdvertisingIdInfo(context)?.id

        private fun copyAdId(context: Context, adId: String) {
            context.copyToBuffer("AdId", adId)
            context.toast("AdId is copied")
        }

        private fun reportAdIdError(context: Context, error: Throwable) {
            context.toast("Error copy of AdId")
            Logger.report(error)
        }
    }

    /**
     * Asks Firebase for the instance id asynchronously; the listeners either copy the token to the
     * clipboard or toast and report the failure.
     */
    private class FirebaseTokenAction(private val context: Context) {
        fun copyFirebaseToken() {
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { result -> onTokenCopied(context, result) }
                .addOnFailureListener { error -> onTokenError(context, error) }
        }

        private fun onTokenCopied(context: Context, result: InstanceIdResult) {
            val token = result.token
            context.copyToBuffer("Firebase Token", token)
            context.toast("Token is copied")
        }

        private fun onTokenError(context: Context, it: Exception) {
            context.toast("Error copy of Firebase Token")
            Logger.report(it)
        }
    }

    /**
     * Turns premium on by first writing false for every product id and then true for the captured
     * active id only, so at most one override is true.
     */
    private class PremiumOnAction(
        private val variants: List<String>,
        private val view: DebugSnackbarView,
        private val activeVariant: String,
        private val context: Context
    ) {
        fun applyPremiumOn() {
            variants.forEach { purchaseId -> view.store.setPremiumOverride(purchaseId, false) }
            view.store.setPremiumOverride(activeVariant, true)

            // The purchase notification goes before the general change notification, so listeners
            // see the purchase before any rebind.
            LifecycleTracker.onPremiumPurchased(activeVariant)
            LifecycleTracker.onPremiumChanged()

            Toast.makeText(context, "Premium On", Toast.LENGTH_SHORT).show()
        }
    }

    private class PremiumOffAction(
        private val  variants: List <String> ,
        private val view: DebugSnackbarView,
        private val context: Context
    ) {
        /**
         * Writes false for every product id, so every product is overridden to off, unlike Clear,
         * which removes the overrides.
         */
        fun applyPremiumOff() {
            variants.forEach { purchaseId -> view.store.setPremiumOverride(purchaseId, false) }

            LifecycleTracker.onPremiumChanged()

            Toast.makeText(context, "Premium Off", Toast.LENGTH_SHORT).show()
        }
    }

    private class PremiumClearAction(
        private val  variants: List <String> ,
        private val view: DebugSnackbarView,
        private val context: Context
    ) {
        fun clearPremium() {
            // Null removes each override; after this, OverrideEnabledBinder disables the premium
            // Clear button because the active id has no override.
            variants.forEach { purchaseId -> view.store.setPremiumOverride(purchaseId, null) }


            LifecycleTracker.onPremiumChanged()

            Toast.makeText(context, "Premium Clear", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the chosen variant as the override, logs "override <name> = <value>" to the
     * experiments log and toasts the same text.
     */
    private class OverrideAction(private val setting: Experiment, private val value: String, private val view: DebugSnackbarView) {
        fun applyOverride() {
            App.debugStore().setVariantOverride(setting, value)
            val message = "override ${setting.name()} = $value"
            App.experiments().log(message)
            Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Enables the variant Clear button only while an override is stored for the experiment.
     */
    private class OverrideClearBinder(private val setting: Experiment) {
        fun applyEnabled(button: MaterialButton) {
            button.isEnabled = App.debugStore().variantOverride(setting) != null
        }
    }

    /**
     * Enables the premium Clear button only while the active id captured at construction has a
     * stored override, true or false.
     */
    private class OverrideEnabledBinder(private val variant: String) {
        fun applyEnabled(button: MaterialButton) {
            button.isEnabled = App.debugStore().premiumOverride(variant) != null
        }
    }

    /**
     * "On" is enabled only while billing reports no premium, and "Off" (next binder) only while it
     * does, so exactly one of the two is enabled at bind time.
     */
    private class PremiumEnabledBinder {
        companion object {
            fun applyEnabled(button: MaterialButton) {
                button.isEnabled = !App.billing().isPremium()
            }
        }
    }

    private class PremiumOffBinder {
        companion object {
            fun applyEnabled(button: MaterialButton) {
                button.isEnabled = App.billing().isPremium()
            }
        }
    }

    private class ResetSettingsAction(private val context: Context) {
        fun resetSettings() {
            App.resetSettings()
            context.toast("Reset settings")
        }
    }

    /**
     * Disables the button of the variant currently in effect, so only switching to another variant
     * is offered.
     */
    private class VariantEnabledBinder(private val setting: Experiment, private val value: String) {
        fun applyEnabled(button: MaterialButton) {
            button.isEnabled = App.experiments().currentVariant(setting) != value
        }
    }

    /**
     * Ignores the index and uses the raw variant string as the button label.
     */
    private object DefaultVariantMapper {
        fun identity(index: Int, variant: String): String = variant
    }

    /**
     * Renders the flat item list with four view types. Button clicks run the item's action and
     * then call dismiss.
     */
    class SettingsAdapter(
        private val context: Context,
        private val items: List<Item>,
        val dismiss: () -> Unit
    ) : ItemsAdapter<Item, RecyclerView.ViewHolder>() {

        private val spacing = DimensionUtils.dimen(context, R.dimen.medium)
        private val dividerHeight = DimensionUtils.dpToPx(1)
        private val dividerColor = ContextCompat.getColor(context, R.color.settings_divider)
        /**
         * Preset auto-size steps from 5 to 14 sp, so a one-line label shrinks to fit narrow spans.
         */
        private val autoSizeSteps = (5..14).toList().toIntArray()

        init {
            setData(items)
        }

        /**
         * View types: 0 header, 1 toggle button, 2 divider, 3 action button. Any other Item
         * subclass throws.
         */
        override fun getItemViewType(position: Int) = when (getItem(position)) {
            is HeaderItem -> 0
            is ButtonItem -> 1
            is DividerItem -> 2
            is ActionItem -> 3
            else -> throw IllegalArgumentException()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> TitleViewHolder(AppCompatTextView(context).apply {
                layoutParams = RecyclerView.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                setTextColor(Color.WHITE)
                setPadding(0, 0, 0, spacing)
            })
            // ButtonItem and ActionItem share one MaterialButton holder, so a recycled holder can
            // switch between the two kinds.
            1, 3 -> ButtonViewHolder(MaterialButton(context).apply {
                layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                maxLines = 1
                TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(this, autoSizeSteps, TypedValue.COMPLEX_UNIT_SP)
                setPadding(0, 0, 0, 0)
            })
            // A 1 px line with equal medium margins above and below it.
            2 -> DividerViewHolder(View(context).apply {
                setBackgroundColor(dividerColor)
                layoutParams = RecyclerView.LayoutParams(WRAP_CONTENT, dividerHeight).apply {
                    bottomMargin = spacing
                    topMargin = spacing
                }
            })
            else -> throw IllegalArgumentException()
        }

        /**
         * Holder and item kinds are matched together; an unmatched pair is left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            when {
                holder is TitleViewHolder && item is HeaderItem -> {
                    holder.titleView.text = item.text
                }
                holder is ButtonViewHolder && item is ButtonItem -> {
                    holder.buttonView.let { button ->
                        button.text = item.text
                        button.setOnClickListener { onButtonClick(item) }
                        // With no binder the button is re-enabled explicitly, because a recycled
                        // holder may still be disabled from an earlier binding.
                        item.onBind?.let { it(button) } ?: item.run { button.isEnabled = true }
                    }
                }
                holder is ButtonViewHolder && item is ActionItem -> {
                    holder.buttonView.let { button ->
                        button.text = item.text
                        button.setOnClickListener { onActionClick(item) }
                    }
                }
            }
        }

        /**
         * Returns early when the adapter has no data. Items do not override equals, so indexOf
         * finds each item by identity, and each matching item is notified at its own position.
         */
        fun refreshItemsByKey(key: Any) {
            val list = getData() ?: return
            list.filter { it.key == key }
                .forEach { item -> notifyItemChanged(list.indexOf(item)) }
        }

        /**
         * The action runs before dismiss, so its toasts and store writes happen even though the
         * panel then closes.
         */
        private fun onButtonClick(item: ButtonItem) {
            item.action()
            dismiss()
        }

        private fun onActionClick(item: ActionItem) {
            item.action()
            dismiss()
        }

        class TitleViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)
        class DividerViewHolder(divider: View) : RecyclerView.ViewHolder(divider)
        class ButtonViewHolder(val buttonView: MaterialButton) : RecyclerView.ViewHolder(buttonView)
    }

    companion object
}
