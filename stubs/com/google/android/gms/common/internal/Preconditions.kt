// Stand-in for the Play services argument checks (not served by any registry here).
package com.google.android.gms.common.internal

object Preconditions {
    // Throws NullPointerException for null.
    fun <T> h(reference: T?): T {
            if (reference == null) {
                throw NullPointerException("null reference")
            }
            return reference
        }

    // Throws IllegalArgumentException for a null or empty string.
    fun e(s: String?): String {
            if (s.isNullOrEmpty()) {
                throw IllegalArgumentException("Given String is empty or null")
            }
            return s
        }
    }
