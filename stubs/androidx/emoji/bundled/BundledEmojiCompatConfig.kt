// Stand-in for androidx.emoji's bundled font config (not available to this build).
package androidx.emoji.bundled

import android.content.Context
import androidx.emoji.text.EmojiCompat

class BundledEmojiCompatConfig(context: Context) : EmojiCompat.Config()
