package fonts

import android.database.Cursor
import android.net.Uri

// Queries a fonts content provider.
interface ProviderQuery {
    /**
     * Gives null when no provider serves the uri.
     */
    fun query(uri: Uri, projection: Array<out String>?, selectionArgs: Array<out String>?): Cursor?

    fun close()
}
