/*
 * Shows each category name in a row, marks the row whose id matches the selected category, and
 * passes clicks to OnItemClickListener.
 */
package categories

import android.content.Context
import com.velbevel.devplayer.models.CategoryModel
import helpers.SimpleAdapter
import helpers.row

/**
 * With selectedCategory null, the right side of the comparison is null, so a row whose categoryId
 * is also null is marked selected.
 */
class CategoryAdapter(categories: List<CategoryModel>, context: Context, type: String, selectedCategory: CategoryModel?, listener: OnItemClickListener, isSeries: Boolean) :
    SimpleAdapter<CategoryModel>(categories, bind = { view, category, _ ->
        view.row(category.categoryName).isSelected = category.categoryId == selectedCategory?.categoryId
        view.setOnClickListener { listener.onItemClick(category) }
    }) {
    interface OnItemClickListener {
        fun onItemClick(selected: CategoryModel)
    }
}
