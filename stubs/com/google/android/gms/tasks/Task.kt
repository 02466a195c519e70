// Stand-in for Play services' Task (not available to this build): a task that is already
// complete when it is handed out; listeners run at once.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

class Task<T>(val isSuccessful: Boolean, val result: T?, val exception: Exception?) {

    val isComplete: Boolean
        get() = true

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (isSuccessful) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (!isSuccessful) listener.onFailure(exception ?: IllegalStateException("Task failed"))
        return this
    }
}
