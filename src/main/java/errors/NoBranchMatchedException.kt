/*
 * Unchecked exception the tests expect from updateState when no branch matches.
 */
package errors

class NoBranchMatchedException : RuntimeException()
