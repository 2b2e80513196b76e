package flowinternal

// Stands in for null where a holder cannot keep null.
object NullSurrogate {
    /**
     * Matched only by identity.
     */
    val NULL = Any()
}
