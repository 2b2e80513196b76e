// Stand-in for the Play services task continuation (not served by any registry here).
package com.google.android.gms.tasks

interface Continuation<TResult, TContinuationResult> {
    fun then(task: Task<TResult>): TContinuationResult
}
