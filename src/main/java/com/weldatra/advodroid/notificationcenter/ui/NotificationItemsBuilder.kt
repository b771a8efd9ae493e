/*
 * Fills a lazy list from a paging source with one notification card per position, dividers between
 * cards, and a spinner while the next page loads. Cards receive the current checkbox, selection
 * and edit-action state. They pass selection changes, with the item count, to onSelectionChanged,
 * and pass clicks, with the context, to the view model. The extension must be called inside a lazy
 * list content lambda with the builder in scope.
 */
package com.weldatra.advodroid.notificationcenter.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.weldatra.advodroid.R
import com.weldatra.advodroid.notificationcenter.NotificationCenterViewModel
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel

internal class NotificationItemsBuilder(
    private val pagingItems: LazyPagingItems<NotificationDataModel>,
    private val contentTypes: ContentTypes,
    private val showCheckboxState: MutableState<Boolean>,
    private val selectedIdsState: State<List<String?>>,
    private val onSelectionChanged: (NotificationDataModel, Boolean, Int) -> Unit,
    private val viewModel: NotificationCenterViewModel,
    private val context: Context,
    private val editActionState: State<Pair<List<String>, EditActionType?>?>
) {
    /**
     * State values are read inside the item lambdas, so rows recompose when checkbox visibility,
     * selection or edit action change.
     */
    fun LazyListScope.buildNotificationItems() {
        items(
            count = pagingItems.itemCount,
            // rows are keyed by their position
            key = { index -> index },
        ) { index ->
            val item = pagingItems[index]
            // Indexing LazyPagingItems can trigger page loading, and it returns null for a
            // placeholder. For a null item, checked is true only if the selection list holds a
            // null id.
            ProvideNotificationCenterCard(
                notificationDataModel = item,
                showCheckbox = showCheckboxState.value,
                checked = selectedIdsState.value.contains(item?.id),
                type = contentTypes,
                onItemSelected = { notification, isSelected ->
                    onSelectionChanged(notification, isSelected, pagingItems.itemCount)
                },
                onItemClicked = { notification ->
                    viewModel.onNotificationClick(notification, context)
                },
                editAction = editActionState.value
            )
            // Each row except the last gets a divider below it. With 3 items, rows 0 and 1 get
            // dividers and row 2 does not.
            if (index < pagingItems.itemCount - 1) {
                HorizontalDivider(
                    color = colorResource(R.color.grey_10)
                )
            }
        }

        // While the next page is loading, one centered spinner item follows the rows. This check
        // runs when the scope is built, not once per row.
        if (pagingItems.loadState.append is LoadState.Loading) {
            item {
                CircularProgressIndicator(
                    modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)
                )
            }
        }
    }
}
