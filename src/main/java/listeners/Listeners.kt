/*
 * Callbacks reporting a chosen cache option, and a changed or cancelled stream selection with its
 * stream, category and list.
 */
package listeners

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import items.CacheOption

interface OptionSelectListener {
    fun onOptionSelected(optionValue: CacheOption)
}

interface StreamSelectListener {
    fun onSelectionChanged(streamData: StreamDataModel?, category: CategoryModel?, list: ArrayList<StreamDataModel>, isCancel: Boolean)
    fun onCancel()
}
