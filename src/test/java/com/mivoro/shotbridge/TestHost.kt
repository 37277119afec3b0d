package com.mivoro.shotbridge

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part: registers a launcher app in the shadow PackageManager. */
fun installLauncherApp(label: String, packageName: String) {
    val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packages.installPackage(PackageInfo().apply { this.packageName = packageName })
    val component = ComponentName(packageName, "$packageName.Main")
    packages.addOrUpdateActivity(ActivityInfo().apply {
        this.packageName = packageName
        name = component.className
        nonLocalizedLabel = label
    })
    packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Fills the PC fields, presses Check as a user would, and waits for the check's labels. */
fun MainActivity.checkPc(address: String, token: String) {
    addressField.setText(address)
    tokenField.setText(token)
    checkButton.performClick()
    Thread.getAllStackTraces().keys.filter { it.name == "pc-check" }.forEach { it.join() }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The labels of the tiles the grid shows, in order. */
fun MainActivity.gridLabels(): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until grid.childCount).map { ((grid.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() }
}
