/*
 * Kinds of change recorded for one document: added, removed, modified or metadata.
 */
package core

enum class DocumentChangeType {
    ADDED,
    REMOVED,
    MODIFIED,
    METADATA,
}
