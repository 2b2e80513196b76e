/*
 * Holds the token of an auth result, which may be null.
 */
package auth

class TokenResult(val token: String?)
