/*
 * Abstract base that adds mutable transform values to a Property, defaulting to an identity
 * transform: zero translation, pivot and rotation, and scale 1.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId

abstract class MoveProperty<T>(
	key: T,
	start: Float = Property.MIN_SEEK,
	end: Float = Property.MAX_SEEK,
	id: String = uniqueId(),
	var translationX: Float = 0f,
	var translationY: Float = 0f,
	var pivotX: Float = 0f,
	var pivotY: Float = 0f,
	var scaleX: Float = 1f,
	var scaleY: Float = 1f,
	var rotation: Float = 0f
) : Property<T>(key, start, end, id = id), Parcelable
