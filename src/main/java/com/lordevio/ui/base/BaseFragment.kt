/*
 * Base fragment that reads class annotations to pick its layout, options menu, title, status bar
 * color and back/nested flags, and connects itself to the host activity. When the view is created
 * it subscribes a debounced action stream, colors the status bar, asks the hosting BaseActivity to
 * resolve the toolbar, and tracks an open event only on first creation. All subscriptions go into
 * one CompositeDisposable, which is cleared when the view and the fragment are destroyed. Purchase
 * calls are forwarded to the host when it is a BaseActivity, and on each resume the watermark view
 * is shown or hidden according to purchase state.
 */
package com.lordevio.ui.base

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lordevio.core.extensions.debounceLast
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.IsNested
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.base.annotations.Title
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.dialog.rate.RateDialog
import com.lordevio.ui.dialog.watermark.WatermarkCloseDialog
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.RouterController
import com.lordevio.ui.settings.SettingsActivity
import com.lordevio.ui.store.PackActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import stop.motion.app.R

open class BaseFragment : Fragment(), WatermarkCloseDialog.WatermarkCloseCallback {

    /**
     * Set to WATERMARK_CLOSE just before the watermark item is purchased from the close dialog.
     */
    var sourceWatermark: Tracker.WatermarkSource? = null

    /**
     * Receives actions from debounceAction; the subscription made in onCreateView invokes whatever
     * passes debounceLast, and an error is printed and ends that subscription.
     */
    private val subjectAction = PublishSubject.create<() -> Unit>()
    /**
     * clear() disposes the current subscriptions but leaves the container usable, so a recreated
     * view can add new ones.
     */
    var disposable = CompositeDisposable()
    /**
     * For example, EditorFragment yields "Editor"; a class name without the suffix is returned
     * unchanged.
     */
    open val nameScreen: String
        get() = this::class.java.simpleName.removeSuffix("Fragment")

    /**
     * Null when the fragment is detached or the host is none of these three activities, so callers
     * must use router?.
     */
    val router: RouterController?
        get() = when (val hostActivity = activity) {
            is MainActivity -> hostActivity.router
            is SettingsActivity -> hostActivity.router
            is PackActivity -> hostActivity.router
            else -> null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // menu is 0 when @HasMenu is absent, and then no options menu is requested.
        if (menu != 0) {
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(layoutId, container, false)
        // This runs on every view creation and is cleared in onDestroyView; a PublishSubject does
        // not replay, so actions sent while no view exists are dropped.
        subscribe(subjectAction.debounceLast().withSchedulers()
            .subscribe({ it.invoke() }, { it.printStackTrace() }))
        return inflate
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers subscriptions added after the view was destroyed; clearing an empty container
        // does nothing.
        disposable.clear()
    }

    fun subscribe(disposable: Disposable) {
        this.disposable.add(disposable)
    }

    fun debounceAction(action: () -> Unit) {
        subjectAction.onNext(action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSystemBarColorRes(systemBarColor)

        (activity as BaseActivity).resolveToolbar(this)
        // A null bundle means a fresh creation rather than a restore, so the open event is not
        // tracked again after recreation.
        if (savedInstanceState == null) {
            Tracker.open(this)
        }
    }

    val toolbar: Toolbar?
        get() = view?.findViewById(R.id.toolbar)

    val layoutId: Int
        get() {
            // A subclass without @Layout fails here, and therefore in onCreateView.
            val layout = javaClass.getAnnotation(Layout::class.java) ?: throw IllegalStateException(
                "Please override " +
                        "getLayoutId() " +
                        "or set @Layout annotation to Fragment"
            )
            return layout.layout
        }

    val menu: Int
        get() = javaClass.getAnnotation(HasMenu::class.java)?.menu ?: 0

    open val title: String?
        get() {
            val title = javaClass.getAnnotation(Title::class.java)
            return if (title != null) {
                getString(title.title)
            } else ""
        }

    open val systemBarColor: Int?
        get() = javaClass.getAnnotation(StatusBar::class.java)?.color

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (this.menu != 0) {
            inflater.inflate(this.menu, menu)
        }
    }

    open val isBack: Boolean
        get() = javaClass.isAnnotationPresent(Back::class.java)
    val isNested: Boolean
        get() = javaClass.isAnnotationPresent(IsNested::class.java)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setSystemBarColor(@ColorInt color: Int) {
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.window.statusBarColor = color
            }
        }
    }

    fun showReview() {
        activity?.let { RateDialog.show(it as AppCompatActivity) }
    }

    /**
     * Like the purchase methods below, this does nothing when the host is not a BaseActivity.
     */
    fun addPurchaseListener(listener: PurchaseListener) {
        (activity as? BaseActivity)?.setFragmentPurchaseListener(listener)
    }

    fun removePurchaseListener() {
        (activity as? BaseActivity)?.setFragmentPurchaseListener(null)
    }

    fun purchase(inApp: InApp, oldInApp: InApp? = null) {
        (activity as? BaseActivity)?.purchase(inApp, oldInApp)
    }

    fun purchase(sku: String, oldSku: String? = null) {
        (activity as? BaseActivity)?.purchase(sku, oldSku)
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with removal in onStop, so a listener fragment receives
        // results only while started.
        if (this is PurchaseListener) {
            (activity as? BaseActivity)?.setFragmentPurchaseListener(this)
        }
    }

    override fun onStop() {
        if (this is PurchaseListener) {
            (activity as? BaseActivity)?.removeFragmentPurchaseListener(this)
        }
        super.onStop()
    }

    private fun checkWatermark() {
        // With a watermark, a tap opens the close dialog on the Lordevio flavor and the
        // subscription screen otherwise; without one, the view is hidden.
        if (App.purchases().hasWatermark()) {
            // The lookup is null-safe, so a layout without a watermark view is simply skipped.
            requireView().findViewById<LinearLayout>(editor.video.motion.fast.slow.R.id.watermark)?.show()
            requireView().findViewById<LinearLayout>(editor.video.motion.fast.slow.R.id.watermark)?.setOnClickListener {
                if (Flavor.isLordevio()) {
                    WatermarkCloseDialog.show(this@BaseFragment)
                } else {
                    router?.openSubscription(Tracker.ProSource.WATERMARK_CLOSE.bundle())
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(editor.video.motion.fast.slow.R.id.watermark)?.gone()
        }
    }

    override fun onWatermarkClosePro() {
        router?.openSubscription(Tracker.ProSource.WATERMARK_CLOSE.bundle())
    }

    override fun onWatermarkClosePurchase() {
        // The source is recorded before purchase is called.
        sourceWatermark = Tracker.WatermarkSource.WATERMARK_CLOSE
        purchase(InApps.WATERMARK)
    }

    /**
     * Dismissing the dialog leaves the watermark and the purchase state unchanged.
     */
    override fun onWatermarkCloseClose() {

    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so the watermark reflects purchases made while the fragment
        // was paused.
        checkWatermark()
    }

    /**
     * A null id or a detached fragment means no change; otherwise the resource is resolved to a
     * color int against the activity.
     */
    fun setSystemBarColorRes(@ColorRes id: Int?) {
        id?.let { colorRes ->
            activity?.let {
                setSystemBarColor(ContextCompat.getColor(it, colorRes))
            }
        }
    }
}
