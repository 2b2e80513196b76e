/*
 * A document, known only by its key string.
 */
package core

class Document(val key: String)
