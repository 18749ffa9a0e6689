/*
 * Cleanup result for a Compose DisposableEffect that unregisters a lifecycle observer.
 */
package com.cymero.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    
    override fun dispose() {
        // Removes the exact observer instance given at construction, so it stops getting events
        // once the effect is disposed.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
