/*
 * A method call on a channel: the method name and optional arguments.
 */
package flutter

class MethodCall(val method: String, val arguments: Any?)
