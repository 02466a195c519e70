/*
 * Builds localized tag strings from string resources and maps free text or names to resource
 * identifiers. The three tag builders pick tag resources by Action; getRemindTags wraps its text
 * in bold HTML tinted with the accent color. findString normalizes its text with convertToKey
 * before looking up a string resource, and falls back to the original text when no match exists.
 * id looks up drawables by a prefixed name. All lookups go through Resources.getIdentifier in the
 * app's own package.
 */
package com.lordevio.core.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.lordevio.ui.router.Action
import stop.motion.app.R
import java.util.Locale

object ResourcesUtils {

    /**
     * The accent color goes into the font tag as its integer value; a null or unmatched action
     * gets the general app-name tag.
     */
    fun getRemindTags(context: Context, type: Action?): String {
        val color = ContextCompat.getColor(context, R.color.accent)

        return when (type) {
            Action.Slow -> " <b><font color='$color'>" +
                    context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_slow) +
                    "</font></b>"
            Action.Fast -> " <b><font color='$color'>" +
                    context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_fast) +
                    "</font></b>"
            Action.StopMotion -> " <b><font color='$color'>" +
                    context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_stop) +
                    "</font></b>"
            Action.Reverse -> " <b><font color='$color'>" +
                    context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_reverse) +
                    "</font></b>"
            else -> " <b><font color='$color'>" +
                    context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_name_app) +
                    "</font></b>"
        }
    }

    /**
     * Same tag text as getRemindTags, without the HTML wrapping or color.
     */
    fun getPureRemindTags(context: Context, type: Action?): String {
        return when (type) {
            Action.Slow -> context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_slow)
            Action.Fast -> context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_fast)
            Action.StopMotion -> context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_stop)
            Action.Reverse -> context.getString(R.string.tag_name) + " " +
                    context.getString(R.string.tag_reverse)
            else -> context.getString(R.string.tag_name) + "  " +
                    context.getString(R.string.tag_name_app)
        }
    }

    /**
     * Joins five tags with single spaces: the action tag, its short form, app name, video and
     * general name; null and other actions get the same string as Slow.
     */
    fun getCompleteTags(context: Context, type: Action?): String {
        return when (type) {
            Action.Slow -> context.getString(R.string.tag_slow) + " " +
                    context.getString(R.string.tag_slow_tiny) + " " +
                    context.getString(R.string.tag_name_app) + " " +
                    context.getString(R.string.tag_name_video) + " " +
                    context.getString(R.string.tag_name)
            Action.Fast -> context.getString(R.string.tag_fast) + " " +
                    context.getString(R.string.tag_fast_tiny) + " " +
                    context.getString(R.string.tag_name_app) + " " +
                    context.getString(R.string.tag_name_video) + " " +
                    context.getString(R.string.tag_name)
            Action.StopMotion -> context.getString(R.string.tag_stop) + " " +
                    context.getString(R.string.tag_stop_tiny) + " " +
                    context.getString(R.string.tag_name_app) + " " +
                    context.getString(R.string.tag_name_video) + " " +
                    context.getString(R.string.tag_name)
            Action.Reverse -> context.getString(R.string.tag_reverse) + " " +
                    context.getString(R.string.tag_reverse_tiny) + " " +
                    context.getString(R.string.tag_name_app) + " " +
                    context.getString(R.string.tag_name_video) + " " +
                    context.getString(R.string.tag_name)
            else -> context.getString(R.string.tag_slow) + " " +
                    context.getString(R.string.tag_slow_tiny) + " " +
                    context.getString(R.string.tag_name_app) + " " +
                    context.getString(R.string.tag_name_video) + " " +
                    context.getString(R.string.tag_name)
        }
    }

    /**
     * getIdentifier returns 0 when no resource matches, so unknown text comes back unchanged; for
     * example "Don't Stop" is looked up as "dont_stop".
     */
    fun findString(context: Context, string: String): String {
        val resId = context.resources.getIdentifier(convertToKey(string, null), "string", context.packageName)
        return if (resId != 0) context.getString(resId) else string
    }


    /**
     * A null prefix counts as empty, so id(ctx, "icon", "ic_") looks up drawable "ic_icon"; the
     * result is 0 when no drawable exists.
     */
    fun id(context: Context, id: String, prefix: String?): Int {
        val key = prefix ?: ""
        return context.resources.getIdentifier(key + id, "drawable", context.packageName)
    }

    /**
     * Produces a snake_case key: lowercase letters, "_" before a new run of capitals, and other
     * characters turned into separators that collapse into one underscore. Trace "Don't Stop":
     * apostrophe removed, "dont", space kept, "_" before S, giving "dont _stop", then "dont_stop".
     */
    private fun convertToKey(string: String, prefix: String?): String {
        var string = string.trim()
        // Removes straight and left single quotes, so contractions stay as one word.
        string = string.replace(Regex("['\u2018]"), "")
        string = string.replace("&", "and")

        val out = StringBuilder(string.length)
        var upper = false

        for (i in 0 until string.length) {
            val c = string[i]
            if (out.length > 0) {
                if (Character.isLetter(c)) {
                    // Only ASCII letters are kept; letters outside the range A to z are dropped
                    // without leaving a separator.
                    if ('A' <= c && 'z' >= c) {
                        if (Character.isUpperCase(c)) {
                            // An underscore is added only at the start of a capital run, so
                            // "HDVideo" becomes "hdvideo" rather than splitting each capital.
                            if (!upper) {
                                out.append("_")
                            }
                            upper = true
                        } else {
                            upper = false
                        }
                        out.append(Character.toLowerCase(c))
                    }
                } else if (Character.isDigit(c)) {
                    out.append(c)
                } else {
                    out.append(" ")
                }

            } else {
                // The first character gets the optional lowercased prefix and seeds the
                // capital-run state.
                if (prefix != null) {
                    out.append(prefix.lowercase(Locale.getDefault()))
                    out.append("_")
                }
                upper = Character.isUpperCase(c)
                // A leading digit gets an underscore in front of it, so "3D" becomes "_3_d".
                if (Character.isDigit(c)) {
                    out.append("_")
                }
                out.append(Character.toLowerCase(c))
            }
        }

        // Spaces from separators become underscores, and runs of underscores collapse into one.
        return out.toString()
            .trim()
            .replace("\\s+".toRegex(), "_").replace("_+".toRegex(), "_")
    }

}
