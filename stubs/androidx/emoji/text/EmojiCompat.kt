// Stand-in for androidx.emoji's EmojiCompat (androidx.emoji is not available to this build; the
// system's own emoji font is used).
package androidx.emoji.text

class EmojiCompat private constructor(val config: Config) {

    abstract class Config

    companion object {
        private var instance: EmojiCompat? = null

        @JvmStatic
        fun init(config: Config): EmojiCompat = instance ?: EmojiCompat(config).also { instance = it }

        @JvmStatic
        fun get(): EmojiCompat = checkNotNull(instance) { "EmojiCompat is not initialized" }
    }
}
