/*
 * Keeps subclass view state across view destruction by storing it in the fragment arguments under
 * KEY_STATE when the view is destroyed. When no system-saved state exists, that stored bundle is
 * used instead. Subclasses write and read the bundle through onSaveState and onRestoreState, and
 * receive the chosen bundle in the one-argument onViewCreated.
 */
package com.lordevio.ui.main

import android.os.Bundle
import android.view.View
import com.lordevio.ui.base.BaseFragment

abstract class ArgumentStatedFragment : BaseFragment() {

    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The system's saved state wins; otherwise the bundle stored by the last onDestroyView is
        // used, which is null on first creation.
        onViewCreated(savedInstanceState ?: argumentState())
    }

    open fun onViewCreated(savedInstanceState: Bundle?) {}

    override fun onDestroyView() {
        saveToArgument()
        super.onDestroyView()
    }

    // Keeps the view state in the arguments so it survives view recreation without a saved instance state
    private fun saveToArgument() {
        val args = arguments ?: return
        val bundle = Bundle()
        onSaveState(bundle)
        args.putBundle(KEY_STATE, bundle)
    }

    private fun argumentState(): Bundle? {
        return arguments?.getBundle(KEY_STATE)
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This is the same choice as in onViewCreated, so onRestoreState runs only when one of the
        // two bundles exists.
        val state = savedInstanceState ?: argumentState()
        state?.let { onRestoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveState(outState)
    }

    open fun onSaveState(outState: Bundle) {}

    open fun onRestoreState(savedInstanceState: Bundle) {}

    companion object {
        const val KEY_STATE = "state_argument"
    }
}
