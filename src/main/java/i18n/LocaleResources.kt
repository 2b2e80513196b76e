package i18n

import android.content.Context
import java.util.Locale

// Looks up the string resources of context.
class LocaleResources(val context: Context) {
    companion object {
        /**
         * Turns "fr_FR" into the language tag "fr-FR".
         */
        fun localeFor(tag: String): Locale? = Locale.forLanguageTag(tag.replace('_', '-'))
    }
}
