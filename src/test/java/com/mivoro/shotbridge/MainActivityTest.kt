package com.mivoro.shotbridge

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val start get() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Before
    fun installApps() {
        installLauncherApp("camera", "org.example.camera")
        installLauncherApp("Notes", "org.example.notes")
    }

    private fun MainActivity.tile(label: String) = grid.getChildAt(gridLabels().indexOf(label)) as ViewGroup

    private fun MainActivity.tap(label: String) = tile(label).performClick()

    private fun MainActivity.checkShown(label: String) =
        (tile(label).getChildAt(0) as ViewGroup).getChildAt(1).visibility == View.VISIBLE

    @Test
    fun gridListsLauncherAppsByLabelAndSearchNarrowsIt() {
        val activity = start.get()
        assertEquals(listOf("camera", "Notes", "ShotBridge"), activity.gridLabels())
        activity.searchField.setText("  NOT ")
        assertEquals(listOf("Notes"), activity.gridLabels())
        activity.searchField.setText("")
        assertEquals(3, activity.gridLabels().size)
    }

    @Test
    fun tapsToggleTheSelectionWhichSurvivesARestart() {
        val first = start
        first.get().tap("Notes")
        first.get().tap("camera")
        assertTrue(first.get().checkShown("Notes"))
        first.get().tap("camera")
        assertEquals(false, first.get().checkShown("camera"))
        first.pause().stop().destroy()
        val again = start.get()
        assertEquals(listOf(true, false), listOf(again.checkShown("Notes"), again.checkShown("camera")))
        again.selectedOnlySwitch.performClick()
        assertEquals(listOf("Notes"), again.gridLabels())
    }

    @Test
    fun checkShowsThePcNameAndLatencyAndKeepsTheNameOnANamelessReply() {
        val pc = PcServerStub("Desk PC", "s3cret")
        val nameless = PcServerStub("", "s3cret")
        val activity = start.get()
        activity.checkPc(pc.address, "s3cret")
        assertEquals("Connected to Desk PC", activity.homeConnectionStatus!!.text)
        assertEquals("PC online", activity.networkChip!!.text)
        assertTrue(activity.latencyValue!!.text.matches(Regex("\\d+ ms")))
        activity.checkPc(nameless.address, "s3cret")
        assertEquals("Connected to Desk PC", activity.homeConnectionStatus!!.text)
        assertEquals(nameless.address, start.get().addressField.text.toString())
        pc.stop()
        nameless.stop()
    }

    @Test
    fun wrongTokenAndEmptyAddressLeaveThePcUnreachable() {
        val pc = PcServerStub("Desk PC", "s3cret")
        val activity = start.get()
        assertEquals("PC not checked yet", activity.homeConnectionStatus!!.text)
        activity.checkPc(pc.address, "wrong")
        assertEquals(listOf("PC not reachable", "PC offline", "—"), labels(activity))
        activity.checkPc(pc.address, "s3cret")
        activity.checkPc("", "s3cret")
        assertEquals(listOf("PC not reachable", "PC offline", "—"), labels(activity))
        pc.stop()
    }

    private fun labels(a: MainActivity) =
        listOf(a.homeConnectionStatus, a.networkChip, a.latencyValue).map { it!!.text.toString() }
}
