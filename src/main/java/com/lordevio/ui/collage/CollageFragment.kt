/*
 * Runs the collage editing screen. It restores a CollageState from the saved bundle, then the
 * project, then a fresh default, and wires the panel's background, grid, radius and distance
 * choices straight into the collage view. Adding items through the gallery result and removing
 * them through the collage close listener both go through updateModels, which rebuilds the grid
 * choices for the new item count. A shared editing flag switches which controls are visible. The
 * Next action goes ahead only when the collage is ready and its background is free or the user is
 * pro; otherwise a premium dialog opens, and its onBuy leads to the subscription screen.
 */
package com.lordevio.ui.collage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.Title
import com.lordevio.ui.collage.enums.BubbleMode
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.provider.GridProvider
import com.lordevio.ui.collage.widget.CollageLayoutChooser
import com.lordevio.ui.collage.widget.CollageTutorialBubble
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.dialog.collage.CollagePremiumDialog
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainBaseFragment
import kotlinx.android.synthetic.main.fragment_collage.*
import stop.motion.app.R

@Back
@Title(R.string.collage_effects)
@Layout(R.layout.fragment_collage)
@HasMenu(R.menu.menu_collage)
class CollageFragment : MainBaseFragment(), CollagePanelInterface, CollagePremiumDialog.CollagePremiumCallback {

    /**
     * Assigned in onViewCreated before initCollage runs, because updateModels reads it during
     * initialisation.
     */
    private lateinit var gridProvider: GridProvider
    /**
     * Both menu items stay null until onPrepareOptionsMenu runs, so the safe calls on them do
     * nothing before the menu exists.
     */
    private var editItem: MenuItem? = null
    private var nextItem: MenuItem? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        gridProvider = GridProvider(context!!)
        App.pushes().initStart()
        val state = savedInstanceState?.getParcelable<CollageState>(KEY_STATE) ?: project?.collageState ?: CollageState()
        initCollage(state)

        // Closing the panel calls canSetBackground with no action, which only opens the premium
        // dialog when a premium background was chosen without pro.
        panel.closeListener = {
            canSetBackground()
            updateNext()
        }
        panel.openListener = {
            updateNext()
        }

        collageBackground.setOnClickListener {
            Tracker.trackCollageOptions(it)
            panel.openBackgrounds()
        }
        collageLayout.setOnClickListener {
            Tracker.trackCollageOptions(it)
            panel.openLayouts()
        }
        collageFilters.setOnClickListener {
            Tracker.trackCollageOptions(it)
            panel.openFilters()
        }
    }

    private fun updateNext() {
        // Next is hidden whenever the panel is expanded or the collage is in editing mode; it
        // shows only when both are false.
        nextItem?.isVisible = !(panel.isExpanded() || collage.isEditing)
    }

    override fun onResume() {
        super.onResume()
        collage.onResume()
    }

    override fun onPause() {
        super.onPause()
        collage.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        collage.onDestroyView()
    }

    override fun onChangeBackground(collageBackground: Any) {
        collage.setCollageBackground(collageBackground)
    }

    override fun onChangeLayout(layout: Grid) {
        collage.setGrid(layout)
    }

    override fun onChangeRadius(radius: Float) {
        collage.radius = radius
    }

    override fun onChangeDistance(distance: Float) {
        collage.distance = distance
    }

    private fun initCollage(state: CollageState) {
        //init
        panel.panelListener = this

        isLoop.isChecked = state.isLoop
        // The checked state is set before this listener exists, so the next line copies it into
        // the collage by hand.
        isLoop.onCheckedListener = { collage.isLoop = it }
        collage.isLoop = isLoop.isChecked

        collage.radius = state.radius
        collage.distance = state.distance
        collage.setCollageBackground(state.background)
        // The saved grid is passed along but is kept only if its cell count matches the number of
        // models.
        updateModels(state.models, state.grid)
        panel.setRadiusCollage(collage.radius)
        panel.setDistanceCollage(collage.distance)

        //edit
        editAdd.isEnabled = collage.itemCount() != Grid.MAX
        editAdd.setOnClickListener {
            // Asks the gallery only for the free slots; with 3 items it requests Grid.MAX - 3.
            router?.openCollageMoreGallery(Grid.MAX - collage.itemCount())
        }

        editApply.setOnClickListener {
            collage.isEditing = false
            updateIsEditing()
        }
        // Editing is restored after the models are set, so the loop visibility computed in
        // updateIsEditing sees any videos.
        collage.isEditing = state.isEditing
        updateIsEditing()

        //models
        collage.closeListener = {
            removeItem(it)
        }
    }

    private fun removeItem(model: CellModel) {
        // A null model list means nothing is removed; removing the last item leaves the screen
        // rather than showing an empty collage.
        val models = collage.models?.minus(model) ?: return
        when (models.isEmpty()) {
            true -> debounceAction {
                router?.back(this)
            }
            false -> {
                collage.removeBlockBy(model)
                updateModels(models)
            }
        }
    }

    private fun updateModels(models: List<CellModel>, grid: Grid? = null) {
        editAdd.isEnabled = models.size != Grid.MAX
        val itemsCount = models.size
        // Layout options depend on the item count, so they are rebuilt on every add or remove.
        val grids = gridProvider.getGrid(itemsCount)
        panel.findViewById<CollageLayoutChooser>(R.id.layoutChooser).initLayouts(grids)
        // For example, a saved 3-cell grid with 3 models is kept; with 4 models the first option
        // for 4 is used instead.
        if (grid != null && grid.cells.size == itemsCount) {
            collage.setGrid(grid)
        } else {
            collage.setGrid(grids[0])
        }
        collage.models = models
        updateLoopState()
    }

    private fun addModels(adding: List<CellModel>) {
        // Items picked in the gallery are dropped if the collage has no model list yet.
        val models = collage.models?.plus(adding) ?: return
        updateModels(models)
    }

    private fun showTutorialZoom() {
        if (CollageTutorialBubble.isShow(BubbleMode.TUTORIAL_ZOOM)) {
            // The bubble removes itself from the layout through this callback when dismissed.
            val tutorialView = CollageTutorialBubble.getBubble(context!!, BubbleMode.TUTORIAL_ZOOM) { view -> layout.removeView(view) }
            layout.addView(tutorialView)
            tutorialView.setConstraints(layout, R.id.collage)
        }
    }

    private fun showTutorialSwap() {
        if (CollageTutorialBubble.isShow(BubbleMode.TUTORIAL_SWAP)) {
            val tutorialView = CollageTutorialBubble.getBubble(context!!, BubbleMode.TUTORIAL_SWAP) { view -> layout.removeView(view) }
            layout.addView(tutorialView)
            tutorialView.setConstraints(layout, R.id.collage)
        }
    }

    //region Menu

    override fun onPrepareOptionsMenu(menu: Menu) {
        // A custom action view gets the click instead of the menu, so it forwards it to
        // onOptionsItemSelected.
        nextItem = menu.findItem(R.id.action_next).apply {
            actionView.setOnClickListener {
                onOptionsItemSelected(this)
            }
        }
        editItem = menu.findItem(R.id.action_edit)?.apply {
            // The edit item is hidden while editing and defaults to visible if the collage view is
            // gone.
            isVisible = collage?.isEditing?.not() ?: true
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                collage.isEditing = true
                updateIsEditing()
            }
            R.id.action_next -> {
                Tracker.trackCollageDone()
                router?.debounce {
                    if (collage.isReady()) {
                        // Runs the transition only when the background is free or the user is pro;
                        // otherwise the premium dialog opens and nothing advances.
                        canSetBackground {
                            Tracker.trackCollageBackgroundApply(collage.collageBackground)
                            router?.next(this, collage.collageData())
                        }
                    }
                }
                // Next consumes the event, while Edit falls through to the superclass.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateIsEditing() {
        val isEdit = isEditing
        editItem?.isVisible = !isEdit
        updateNext()
        when {
            isEdit -> {
                // The panel is collapsed on entering edit mode so it can't cover the add and apply
                // buttons.
                panel.collapse()
                collageBackground.gone()
                collageLayout.gone()
                editAdd.show()
                editApply.show()
                showTutorialSwap()
            }
            else -> {
                collageLayout.show()
                collageBackground.show()
                editAdd.gone()
                editApply.gone()
                showTutorialZoom()
            }
        }
        updateLoopState()
    }

    private val hasVideos get() = collage?.models?.any { it.item.type == MediaType.Video } ?: false
    private val isEditing get() = collage?.isEditing ?: false

    private fun updateLoopState() {
        when {
            // The loop toggle is shown only in editing mode and only when at least one model is a
            // video.
            hasVideos && isEditing -> isLoop?.show()
            else -> isLoop?.gone()
        }
    }

    /**
     * A null make turns this into a check that can only open the premium dialog; a non-null make
     * runs for pro users or free backgrounds.
     */
    private fun canSetBackground(make: (() -> Unit)? = null) {
        when {
            App.purchases().isPro() -> make?.invoke()
            collage.collageBackground.isPremium() -> openStore(collage.collageBackground)
            else -> make?.invoke()
        }
    }

    //endregion

    //region Gallery

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both an OK result and the gallery's request code are required, so results from other
        // screens are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CollageMoreGalleryActivity.REQUEST) {
            val result = CollageMoreGalleryActivity.getResult(data)
            if (!result.isNullOrEmpty()) {
                val adding = result.map { CellModel(item = it) }
                addModels(adding)
            }
        }
    }

    override fun onBuy(collageBackground: CollageBackground) {
        router?.debounce {
            // The billing source records whether an image or a gradient background led to the
            // purchase.
            val billingSource = when {
                collageBackground.isImage() -> Tracker.ProSource.COLLAGE_IMAGES.bundle()
                else -> Tracker.ProSource.COLLAGE_GRADIENTS.bundle()
            }
            router?.openSubscription(billingSource)
        }
    }

    private fun openStore(collageBackground: CollageBackground) {
        CollagePremiumDialog.show(this, collageBackground)
    }

    //endregion

    //region State
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // If the view or its state is null, nothing is saved, and onViewCreated falls back to the
        // project's state or a new one.
        collage?.state?.let { state ->
            outState.putParcelable(KEY_STATE, state)
        }
    }

    companion object {

        const val KEY_STATE = "state_collage"
    }
    //endregion

}
