package com.lordevio.core.utils

/** Transliteration of search queries typed in Cyrillic, so they also match Latin names. */
object LocaleController {

    private val letters = mapOf(
            'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e",
            'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "y", 'к' to "k", 'л' to "l", 'м' to "m",
            'н' to "n", 'о' to "o", 'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
            'ф' to "f", 'х' to "h", 'ц' to "ts", 'ч' to "ch", 'ш' to "sh", 'щ' to "sch", 'ъ' to "",
            'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "yu", 'я' to "ya"
    )

    /** The query in Latin letters, or null when it has no Cyrillic letter. */
    fun getTranslitString(query: String): String? {
        val lower = query.lowercase()
        if (lower.none { letters.containsKey(it) }) return null
        return lower.map { letters[it] ?: it.toString() }.joinToString("")
    }
}
