/*
 * Forwards each text change in the search field to AppGridAdapter.setQuery, ignoring the before
 * and after callbacks; null text becomes an empty query.
 */
package com.mivoro.shotbridge

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(
    private val adapter: AppGridAdapter,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        adapter.setQuery(s?.toString().orEmpty())
    }
    override fun afterTextChanged(s: Editable?) = Unit
}
