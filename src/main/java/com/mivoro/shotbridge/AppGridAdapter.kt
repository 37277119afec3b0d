/*
 * Shows a filtered, label-sorted grid of apps in which tapping a cell adds or removes that app's
 * package name in the caller's selection set. Item views are built in code, and each bind reads
 * the set to choose the checkmark, border and colors. setQuery and setSelectedOnly change filter
 * state and then rebuild the visible list from allApps through sortedApps. Taps write straight
 * into the passed-in set, so the caller sees each change at once, but the selected-only filter is
 * reapplied only on the next refresh.
 */
package com.mivoro.shotbridge

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AppGridAdapter(
    private val allApps: List<SelectableApp>,
    private val selectedPackages: MutableSet<String>,
) : RecyclerView.Adapter<AppGridAdapter.AppViewHolder>() {
    /**
     * Stored trimmed and lowercased so it can be matched directly against lowercased labels; blank
     * means no text filter.
     */
    private var query = ""
    private var selectedOnly = false
    /**
     * Declared after query and selectedOnly because initializers run in declaration order and
     * sortedApps reads both.
     */
    private var visibleApps = sortedApps()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // Sizes are given in dp and scaled by density; for example, at density 2.0 the 106 dp row
        // is 212 px tall.
        val density = parent.resources.displayMetrics.density
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (106 * density).toInt(),
            )
            setPadding((4 * density).toInt(), (5 * density).toInt(), (4 * density).toInt(), (5 * density).toInt())
        }
        val iconBox = FrameLayout(parent.context).apply {
            elevation = 1.5f * density
        }
        val iconView = ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val label = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            textSize = 11f
            letterSpacing = 0.08f
            setTextColor(Color.rgb(25, 28, 27))
            setPadding(0, (9 * density).toInt(), 0, 0)
        }
        // The badge starts hidden, and onBindViewHolder shows it only for selected apps.
        val check = TextView(parent.context).apply {
            text = "✓"
            textSize = 12f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            background = circle(Color.rgb(0, 175, 183))
            visibility = View.GONE
        }
        iconBox.addView(iconView, FrameLayout.LayoutParams((42 * density).toInt(), (42 * density).toInt(), Gravity.CENTER))
        // The 24 dp badge sits in the top-right corner over the centered 42 dp icon inside the 60
        // dp box.
        iconBox.addView(check, FrameLayout.LayoutParams((24 * density).toInt(), (24 * density).toInt(), Gravity.TOP or Gravity.END))
        root.addView(iconBox, LinearLayout.LayoutParams((60 * density).toInt(), (60 * density).toInt()))
        root.addView(label, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return AppViewHolder(root, iconBox, iconView, label, check)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // Positions index visibleApps, not allApps, so they shift whenever refresh rebuilds the
        // list.
        val app = visibleApps[position]
        val selected = selectedPackages.contains(app.packageName)
        holder.icon.setImageDrawable(app.icon)
        holder.label.text = app.label
        holder.check.visibility = if (selected) View.VISIBLE else View.GONE
        holder.iconContainer.background = rounded(
            if (selected) Color.rgb(242, 250, 249) else Color.rgb(236, 238, 236),
            selected,
        )
        holder.icon.alpha = 1f
        holder.icon.clearColorFilter()
        holder.label.setTextColor(if (selected) Color.rgb(25, 28, 27) else Color.rgb(60, 73, 74))
        // The set is checked again at click time rather than reusing `selected`, since that value
        // was captured at bind and may be stale.
        holder.itemView.setOnClickListener {
            if (selectedPackages.contains(app.packageName)) {
                selectedPackages.remove(app.packageName)
            } else {
                selectedPackages.add(app.packageName)
            }
            // The position is read at click time because the holder may have moved; it is
            // NO_POSITION once the holder is no longer bound.
            val bindingPosition = holder.bindingAdapterPosition
            if (bindingPosition != RecyclerView.NO_POSITION) {
                // Only this cell is redrawn, so in selected-only mode a deselected app stays
                // visible until setQuery or setSelectedOnly runs.
                notifyItemChanged(bindingPosition)
            }
        }
    }

    override fun getItemCount(): Int = visibleApps.size

    fun setQuery(value: String) {
        // For example, "  Mail " becomes "mail", which matches a label such as "My Mail".
        query = value.trim().lowercase()
        refresh()
    }

    fun setSelectedOnly(value: Boolean) {
        selectedOnly = value
        refresh()
    }

    private fun refresh() {
        visibleApps = sortedApps()
        // The whole list is invalidated because a filter change can add, remove and reorder many
        // rows at once.
        notifyDataSetChanged()
    }

    /**
     * Applies the selection filter, then a case-insensitive substring match, then sorts by
     * lowercased label, returning a new list on each call.
     */
    private fun sortedApps(): List<SelectableApp> =
        allApps.asSequence()
            .filter { !selectedOnly || selectedPackages.contains(it.packageName) }
            .filter { query.isBlank() || it.label.lowercase().contains(query) }
            .sortedBy { it.label.lowercase() }
            .toList()

    class AppViewHolder(
        itemView: LinearLayout,
        val iconContainer: FrameLayout,
        val icon: ImageView,
        val label: TextView,
        val check: TextView,
    ) : RecyclerView.ViewHolder(itemView)

    companion object {
        private fun rounded(color: Int, selected: Boolean): GradientDrawable =
            GradientDrawable().apply {
                setColor(color)
                cornerRadius = 18f
                // The stroke is 3 px when selected and 0 otherwise; the stroke and the 18 px
                // radius are raw pixels, not scaled by density.
                setStroke(if (selected) 3 else 0, Color.rgb(0, 105, 110))
            }

        private fun circle(color: Int): GradientDrawable =
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
    }
}
