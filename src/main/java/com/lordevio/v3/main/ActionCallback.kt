/*
 * Deferred home-screen action that opens the gallery for its action with the fragment's current
 * project, then clears that project from the parent fragment.
 */
package com.lordevio.v3.main

import com.lordevio.ui.router.Action

class ActionCallback(private val action: Action, private val fragment: MainFragment) : () -> Unit {
    override fun invoke() = performAction()

    fun performAction() {
        if (action == Action.StopMotion) {
            fragment.router?.showGallery(action, fragment.currentProject())
            fragment.attachProject(null)
        } else {
            fragment.router?.showGallery(action, fragment.currentProject())
            fragment.attachProject(null)
        }
    }
}
