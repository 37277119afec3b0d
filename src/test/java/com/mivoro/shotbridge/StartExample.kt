package com.mivoro.shotbridge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a phone would, with the PC stand-in from stubs/, and draws its screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartExample {
    @Test
    fun start() {
        installLauncherApp("Camera", "org.example.camera")
        installLauncherApp("Gallery", "org.example.gallery")
        installLauncherApp("Notes", "org.example.notes")
        installLauncherApp("Browser", "org.example.browser")
        val pc = PcServerStub("Studio PC", "demo-token")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.checkPc(pc.address, "demo-token")
        pc.stop()
        with(activity) { println(listOf(homeConnectionStatus, networkChip, latencyValue, bitrateValue).map { it?.text }) }
        println("grid: ${activity.gridLabels()}")
        val root = activity.window.decorView
        val exactly = View.MeasureSpec.EXACTLY
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png")
    }
}
