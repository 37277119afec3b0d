/*
 * Holds an app's label, its package name (used as the selection key) and its icon.
 */
package com.mivoro.shotbridge

import android.graphics.drawable.Drawable

data class SelectableApp(
    val label: String,
    val packageName: String,
    val icon: Drawable,
)
