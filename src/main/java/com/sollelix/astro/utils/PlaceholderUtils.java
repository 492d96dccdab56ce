/*
 * Empty class with no members and no behaviour to call.
 */
package com.sollelix.astro.utils;

public final class PlaceholderUtils {
}
