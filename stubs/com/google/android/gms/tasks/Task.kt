// Stand-in for the Play services task (not served by any registry here): a finished task.
package com.google.android.gms.tasks

class Task<TResult>(private val value: TResult, private val failure: Exception? = null) {
    // Reading the result of a failed task throws.
    val result: TResult
        get() {
            if (failure != null) {
                throw RuntimeException(failure)
            }
            return value
        }
}
