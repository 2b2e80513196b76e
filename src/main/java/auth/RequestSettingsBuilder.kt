/*
 * Builder that RequestSettings takes in its constructor; it holds no state.
 */
package auth

class RequestSettingsBuilder
