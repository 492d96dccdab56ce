package com.sollelix.astro.activities

import java.util.Comparator

/**
 * Simple string comparator that ignores case.
 */
internal class CaseInsensitiveComparator : Comparator<String> {
    /**
     * Equal strings that differ only in case compare as 0, so their relative order comes from the
     * sort.
     */
    override fun compare(o1: String, o2: String): Int {
        return o1.compareTo(o2, ignoreCase = true)
    }

    companion object {
        val CASE_INSENSITIVE_ORDER: CaseInsensitiveComparator = CaseInsensitiveComparator()
    }
}
