// Kotlin entry points to the application's component (getComponent(), component, Injector); all delegate to AppComponentKt.
@file:JvmName("ComponentAccess")

package com.sollelix.astro.di

fun getComponent(): AppComponent = AppComponentKt.getComponent()

/**
 * Without this JvmName the getter would be getComponent(), which the function above already uses
 * on the JVM.
 */
@get:JvmName("component")
val component: AppComponent
    get() = AppComponentKt.getComponent()

object Injector {
    fun getComponent(): AppComponent = AppComponentKt.getComponent()
}
