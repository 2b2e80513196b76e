/*
 * Pairs one document with the kind of change it went through.
 */
package core

class DocumentViewChange(val type: DocumentChangeType, val document: Document)
