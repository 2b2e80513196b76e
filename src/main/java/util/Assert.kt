/*
 * Throws an AssertionError with a prefixed, formatted message, so it never returns normally.
 */
package util

object Assert {
    fun fail(format: String, vararg args: Any?): AssertionError {
            throw AssertionError("INTERNAL ASSERTION FAILED: " + String.format(format, *args))
        }
    }
