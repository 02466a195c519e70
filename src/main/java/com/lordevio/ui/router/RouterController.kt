package com.lordevio.ui.router

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.items.PackItem
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.collage.CollageFragment
import com.lordevio.ui.collage.CollageGalleryFragment
import com.lordevio.ui.collage.CollageMoreGalleryActivity
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.merge.MergeFragment
import com.lordevio.ui.processing.AdProcessingFragment
import com.lordevio.ui.processing.ProcessingFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionFragment
import com.lordevio.ui.stopmo.StopMotionGalleryFragment
import com.lordevio.ui.store.PackActivity
import com.lordevio.ui.tools.ToolsFragment
import stop.motion.app.R
import java.io.File

/**
 * Moves the editing flow from screen to screen inside the host activity. Each screen is put on the
 * back stack under its class name, so backTo can return to it. The processing screen is taken
 * off the stack once its result is in, and the result screen sits right above the first screen.
 */
class RouterController private constructor(
    private val activity: BaseActivity,
    private val mainRouter: MainRouter
) {

    private var lastAction = -1L

    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    /**
     * The container the host put its first screen into.
     */
    private val containerId: Int
        get() = fragmentManager.fragments.firstOrNull { it.id != 0 && it !is DialogFragment }?.id
            ?: R.id.container

    private fun current(): Fragment? = fragmentManager.findFragmentById(containerId)

    /**
     * Runs the action unless another one ran less than DEBOUNCE_MS ago.
     */
    fun debounce(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastAction < 0 || now - lastAction >= DEBOUNCE_MS) {
            lastAction = now
            action()
        }
    }

    /**
     * Gives the shown screen the back press first. Returns true when it consumed it.
     */
    fun onBackPressed(): Boolean = (current() as? BackListener)?.onBackPressed() == true

    fun showGallery(action: Action, project: Project?) {
        val source = project?.currentSource()
        when {
            action == Action.Collage -> open(CollageGalleryFragment())
            action == Action.StopMotion -> open(StopMotionFragment().with(Project(type = Action.StopMotion)))
            // A project that already holds a video skips the gallery.
            source != null -> openEditor(Project(sources = source, type = action))
            else -> open(GalleryFragment().with(Project(type = action)))
        }
    }

    fun openPack(pack: PackItem<*>, bundle: Bundle?) = showGallery(Action.None, null)

    fun showPack(pack: PackModel) {
        if (pack == PackModel.proObject) openSubscription(Tracker.ProSource.MAIN_PRO_CARD.bundle())
        else openStoreCard(pack, Tracker.ProSource.MAIN_PACKS.bundle())
    }

    /**
     * Opens the pack's screen; a pack the app has no screen for is bought at once.
     */
    fun openStoreCard(model: PackModel, bundle: Bundle) {
        if (!PackActivity.launch(activity, model, bundle)) activity.purchase(model.sku, null)
    }

    fun openSubscription(bundle: Bundle) {
        mainRouter.openSubscription(bundle)
    }

    fun openStopMoGallery(project: Project) {
        open(StopMotionGalleryFragment().with(project))
    }

    /**
     * Started from the shown screen, so its onActivityResult gets the picked items.
     */
    fun openCollageMoreGallery(max: Int) {
        val intent = Intent(activity, CollageMoreGalleryActivity::class.java)
            .putExtra(CollageMoreGalleryActivity.KEY_PARAM_MAX_SELECT, max)
        current()?.startActivityForResult(intent, CollageMoreGalleryActivity.REQUEST)
            ?: CollageMoreGalleryActivity.open(activity, max)
    }

    /**
     * Started from the shown screen, so its onActivityResult gets the track.
     */
    fun openLibrary() {
        val intent = Intent(activity, AudioLibraryActivity::class.java)
        current()?.startActivityForResult(intent, AudioLibraryActivity.REQUEST_TRACK)
            ?: AudioLibraryActivity.open(activity)
    }

    /**
     * Shown as a child of the shown screen, so the dialog can reach it as its parent fragment.
     */
    fun openDialog(dialog: DialogFragment) {
        dialog.show(current()?.childFragmentManager ?: fragmentManager, dialog.javaClass.simpleName)
    }

    fun openMain() {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun back(fragment: BaseFragment) {
        if (fragmentManager.backStackEntryCount > 0) fragmentManager.popBackStack()
        else activity.finish()
    }

    fun backTo(tag: String) {
        fragmentManager.popBackStack(tag, 0)
    }

    /**
     * data is what the screen hands on: the picked sources, the edited sources, the speed ranges,
     * the tools data, the collage data or the processing output path.
     */
    fun next(fragment: BaseFragment, data: Any? = null) {
        val project = (fragment as? MainBaseFragment)?.project
        when (fragment) {
            is ProcessingFragment -> onProcessed(project!!, data as String?)
            is GalleryFragment -> openEditor(Project(sources = data as SourceComposite, type = project?.type ?: Action.None))
            is CollageGalleryFragment -> {
                val state = data as CollageGalleryState
                val collage = CollageState(models = state.selected.map { CellModel(item = it) }, isLoop = state.isLoop)
                open(CollageFragment().with(Project(collageState = collage, type = Action.Collage)))
            }
            is CollageFragment -> process(
                (project ?: Project(type = Action.Collage))
                    .copy(collageProcessing = data as CollageProcessingData, processing = Project.Processing.Collage)
            )
            is StopMotionFragment, is StopMotionGalleryFragment ->
                process(Project(type = Action.StopMotion, processing = Project.Processing.StopMotion))
            is CutFragment -> onCut(project!!, (data as SourceComposite).optimize())
            is MergeFragment -> {
                val source = (data as SourceComposite).optimize()
                if (source.isSimple()) afterCut(project!!.copy(sources = source))
                else process(project!!.copy(cutProcessing = source, processing = Project.Processing.Merge))
            }
            is SpeedFragment -> {
                val properties = (data as List<*>).filterIsInstance<SpeedProperty>()
                if (properties.isEmpty()) openTools(project!!)
                else process(project!!.copy(speedProcessing = properties, processing = Project.Processing.Speed))
            }
            is ToolsFragment -> process(
                project!!.copy(toolsProcessing = data as ToolsProcessingData, processing = Project.Processing.Tools)
            )
        }
    }

    private fun openEditor(project: Project) {
        if (project.type == Action.Merge) open(MergeFragment().with(project))
        else open(CutFragment().with(project))
    }

    /**
     * An uncut source needs no processing, except for reverse.
     */
    private fun onCut(project: Project, source: SourceComposite) {
        val simple = source.isSimple()
        when {
            project.type == Action.Reverse -> process(
                project.copy(
                    cutProcessing = source,
                    processing = if (simple) Project.Processing.Reverse else Project.Processing.CutReverse
                )
            )
            simple -> afterCut(project)
            else -> process(project.copy(cutProcessing = source, processing = Project.Processing.Cut))
        }
    }

    private fun afterCut(project: Project) {
        when (project.type) {
            Action.Slow, Action.Fast, Action.SlowFast, Action.Merge, Action.StopMotion -> open(SpeedFragment().with(project))
            else -> openTools(project)
        }
    }

    private fun openTools(project: Project) {
        open(ToolsFragment().with(project))
    }

    private fun process(project: Project) {
        open((if (Flavor.hasAds()) AdProcessingFragment() else ProcessingFragment()).with(project))
    }

    /**
     * Keeps the output under the field of the step that made it and opens the following screen in
     * place of the processing one.
     */
    private fun onProcessed(project: Project, output: String?) {
        val uri = output?.let { Uri.fromFile(File(it)) }
        fragmentManager.popBackStack()
        when (project.processing) {
            Project.Processing.Cut, Project.Processing.Merge -> afterCut(project.copy(cutResult = uri))
            Project.Processing.Reverse, Project.Processing.CutReverse -> openTools(project.copy(reverseResult = uri))
            Project.Processing.Speed -> openTools(project.copy(speedResult = uri))
            Project.Processing.StopMotion -> afterCut(project.copy(stopResult = uri))
            Project.Processing.Collage ->
                if (project.collageProcessing?.isImage == true) openCompleted(project.copy(collageImageResult = uri))
                else openTools(project.copy(cutResult = uri))
            Project.Processing.Tools -> openCompleted(project.copy(toolsResult = uri))
            Project.Processing.None -> openCompleted(project)
        }
    }

    /**
     * The result screen goes right above the first screen, so leaving it returns there.
     */
    private fun openCompleted(project: Project) {
        openMain()
        open(CompletedFragment().with(project))
    }

    private fun open(fragment: Fragment) {
        val tag = fragment.javaClass.simpleName
        fragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    companion object {
        private const val DEBOUNCE_MS = 500L

        fun getInstance(activity: BaseActivity, mainRouter: MainRouter) = RouterController(activity, mainRouter)
    }
}
