/*
 * Hosts a toolbar layout inflated into itself, with a title, a back button, an optional actions
 * layout and a search field that stays in a ViewStub until it is first needed. Attributes are read
 * in init before setupViews, because the views built there depend on them. focusSearchField swaps
 * the title and actions for the search field and calls onSearchStart. showSearch, reached from
 * Enter or the back button, does the reverse and reports the query through onSearchChanged.
 */
package com.lordevio.ui.common.widget.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.animation.LayoutTransition
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.hideKeyboard
import com.lordevio.core.extensions.show
import com.lordevio.ui.base.extensions.dimenInt
import stop.motion.app.R

class LazyToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * When set, onTouchEvent declines every touch on the toolbar itself. Its children still
     * receive their own touches.
     */
    private var touchDisabled: Boolean = false
    private var applyInsets = false
    private var title: String = ""
    private var hint: String = ""
    private var actionsLayoutId: Int = 0

    /**
     * A title of only whitespace counts as none, so the layout's own title text is left in place.
     */
    private val hasTitle get() = !title.isBlank()
    /**
     * 0 is never a valid resource id, so here it means there is no actions layout.
     */
    private val hasActions get() = actionsLayoutId != 0

    var searchListener: SearchListener? = null

    // Inflates the search views on first use.
    private fun ensureSearchViews() {
        // An inflated ViewStub leaves the hierarchy, so after the first call this check is false
        // and the body is skipped. The hint is applied only at this point.
        if (findViewById<ViewStub>(R.id.searchStub) != null) {
            findViewById<ViewStub>(R.id.searchStub)?.inflate()
            findViewById<AppCompatEditText>(R.id.searchEdit).hint = hint
            // Only key-down of Enter closes the search, passing the current text. Returning false
            // lets the EditText handle the key as well.
            findViewById<AppCompatEditText>(R.id.searchEdit).setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    showSearch(findViewById<AppCompatEditText>(R.id.searchEdit).text)
                }
                return@setOnKeyListener false
            }
            findViewById<ImageView>(R.id.searchClear).setOnClickListener {
                // Empties the field but leaves the search open.
                findViewById<AppCompatEditText>(R.id.searchEdit).setText("")
            }
        }
    }

    interface SearchListener {
        fun onSearchStart()
        /**
         * The empty default means implementers need only onSearchStart.
         */
        fun onSearchChanged(query: CharSequence?) {}
    }

    init {
        context.resources.getDimensionPixelOffset(R.dimen.toolbar_padding_horizontal).let {
            // Top padding starts at 0 and may be replaced by the insets listener in setupViews.
            setPadding(it, 0, it, 0)
        }
        readAttributes(context, attrs, defStyleAttr)
        setupViews()
    }

    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) {
        if (attrs != null) {
            context.theme
                .obtainStyledAttributes(attrs, R.styleable.LazyToolbar, defStyleAttr, 0)
                .apply {
                    try {
                        // A missing attribute keeps the current default.
                        title = getString(R.styleable.LazyToolbar_toolbarTitle) ?: title
                        hint = getString(R.styleable.LazyToolbar_searchHint) ?: hint
                        touchDisabled = getBoolean(R.styleable.LazyToolbar_touchDisabled, touchDisabled)
                        actionsLayoutId = getResourceId(R.styleable.LazyToolbar_actionsLayout, actionsLayoutId)
                        applyInsets = getBoolean(R.styleable.LazyToolbar_applyInsets, applyInsets)
                    } finally {
                        recycle()
                    }
                }
        }
    }

    private fun setupViews() {
        if (applyInsets) {
            // Sets top padding to the system window top inset and keeps the horizontal padding
            // from init.
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                v.updatePadding(top = insets.systemWindowInsetTop)
                insets
            }
        }
        // Attaches the toolbar layout's views to this view. Every findViewById below depends on
        // this step.
        View.inflate(context, R.layout.toolbar, this)
        if (hasTitle) setTitle(title)
        if (hasActions) {
            View.inflate(context, actionsLayoutId, findViewById<LinearLayout>(R.id.actions))
        }
        // Animates views added to or removed from the actions container.
        findViewById<LinearLayout>(R.id.actions).layoutTransition = LayoutTransition()
        findViewById<CircleActionButton>(R.id.backButton)
            .setOnClickListener {
                // While the search is open, back only closes it. Otherwise the activity of the
                // enclosing fragment handles back, and findFragment throws if the toolbar is not
                // inside a fragment.
                if (isSearchShown) {
                    showSearch()
                } else {
                    FragmentManager.findFragment<Fragment>(this).requireActivity().onBackPressed()
                }
            }
    }

    private val isSearchShown: Boolean
        get() = findViewById<ConstraintLayout>(R.id.searchField)?.visibility == View.VISIBLE


    /**
     * Despite its name, this closes the search. It reports the query (null from the back button,
     * the field's text from Enter), clears the field, and shows the title and actions again. The
     * listener is called before the field is cleared.
     */
    fun showSearch(query: CharSequence? = null) {
        ensureSearchViews()
        hideKeyboard()
        searchListener?.onSearchChanged(query)
        findViewById<AppCompatEditText>(R.id.searchEdit).setText("")
        findViewById<LinearLayout>(R.id.actions).show()
        findViewById<TextView>(R.id.title).show()
        findViewById<ConstraintLayout>(R.id.searchField).hide()
    }

    fun hideKeyboard() {
        // Before the stub is inflated, searchEdit is null and nothing happens.
        findViewById<AppCompatEditText>(R.id.searchEdit)?.apply {
            hideKeyboard(this)
        }
    }


    /**
     * Pads a list under the toolbar. For example, a gallery padding of 16 and a status bar of 24
     * give a top of 40. A normal of 16 and a recycler height of 100 give a bottom of 2*16 + 100 +
     * 24 = 156. When applyInsets is set, the system insets are added on top of these values.
     */
    fun applyBottomPadding(activity: FragmentActivity, viewGroup: ViewGroup) {
        val galleryPaddingVertical = activity.dimenInt(R.dimen.gallery_padding_vertical)
        // getIdentifier returns 0 when the dimen is absent, and the status bar height then counts
        // as 0.
        val statusBarHeight = activity.resources.getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) activity.resources.getDimensionPixelSize(it) else 0 }
        val top = galleryPaddingVertical + statusBarHeight
        val bottom = activity.dimenInt(R.dimen.normal)
        val bottomRecyclerHeight = activity.dimenInt(R.dimen.bottom_choose_recycler_height)
        val height = bottom * 2 + bottomRecyclerHeight + statusBarHeight
        if (applyInsets) {
            ViewCompat.setOnApplyWindowInsetsListener(viewGroup) { v, insets ->
                v.updatePadding(top = insets.systemWindowInsetTop + top, bottom = insets.systemWindowInsetBottom + height)
                insets
            }
        } else {
            viewGroup.updatePadding(top = top, bottom = height)
        }

        (viewGroup as? RecyclerView)?.clipToPadding = false
    }

    fun getSearchEdit(): EditText {
        // Inflates the stub first, so the lookup below finds the field.
        ensureSearchViews()
        return findViewById<AppCompatEditText>(R.id.searchEdit)
    }

    fun hasSearchEdit(): Boolean {
        // Does not inflate anything, so this stays false until search views are first needed.
        return findViewById<AppCompatEditText?>(R.id.searchEdit) != null
    }

    fun focusSearchField() {
        ensureSearchViews()
        searchListener?.onSearchStart()
        findViewById<TextView>(R.id.title).hide()
        findViewById<LinearLayout>(R.id.actions).hide()
        findViewById<ConstraintLayout>(R.id.searchField).show()
        // Puts the cursor at the start of any text left in the field before it takes focus.
        findViewById<AppCompatEditText>(R.id.searchEdit).setSelection(0)
        findViewById<AppCompatEditText>(R.id.searchEdit).requestFocus()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (touchDisabled) false else super.onTouchEvent(event)
    }

    fun setTitle(text: String) {
        findViewById<TextView>(R.id.title).text = text
    }
}
