// Marker for the fragments whose layout may hold a bottom banner ad (no members).
package com.sollelix.astro

/**
 * Declares no methods, so implementing it adds no code to a fragment.
 */
interface AdAware
