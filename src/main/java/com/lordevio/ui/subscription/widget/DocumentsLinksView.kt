/*
 * Builds a text view that shows five subscription-terms strings followed by two document link
 * labels, and sends taps on those links to a listener. The init block assembles the whole text
 * during construction, so onDocumentsListener can be set afterwards and is only read when a link
 * is tapped.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lordevio.core.extensions.setLinks
import stop.motion.app.R

class DocumentsLinksView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    /**
     * Receives the label of the tapped link. While it is null, taps do nothing.
     */
    var onDocumentsListener: ((String) -> Unit)? = null

    init {
        val viewContext = this.context
        val texts = arrayOf(
            viewContext.getString(R.string.subscription_terms_1),
            viewContext.getString(R.string.subscription_terms_2),
            viewContext.getString(R.string.subscription_terms_3),
            viewContext.getString(R.string.subscription_terms_4),
            viewContext.getString(R.string.subscription_terms_5)
        )
        // Punctuated terms are joined with spaces, otherwise each goes on its own line
        val delimiter = if (texts[0].endsWith(".") || texts[0].startsWith(".")) " " else "\n"
        val main = texts.joinToString(separator = delimiter)
        val links = listOf(
            viewContext.getString(R.string.terms_of_use_premium),
            viewContext.getString(R.string.privacy_policy_premium)
        )
        // A blank line separates the terms from the links, and the two labels are joined as "first
        // | second".
        val all = main + "\n\n" + links.joinToString(separator = " | ")
        // The callback gets an index and turns it back into its label through links, so the index
        // must be 0 or 1.
        setLinks(all, links) { index -> onDocumentsListener?.invoke(links[index]) }
    }

}
