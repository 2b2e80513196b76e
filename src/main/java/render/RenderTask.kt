/*
 * Marker type for render work that runs as a Runnable.
 */
package render

interface RenderTask : Runnable
