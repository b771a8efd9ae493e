/*
 * Builds the screen from the view model's flows plus local state for select mode and the selected
 * cards. Searches, tab changes, toolbar clicks and pulls all go to the view model, which reloads
 * or edits the list; the selection is cleared when select mode toggles, on a tab change and after
 * archive or unarchive. NotificationItemsBuilder gets the paged items, the selection, the edit
 * state and the callbacks.
 */
package com.weldatra.advodroid.notificationcenter.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.weldatra.advodroid.R
import com.weldatra.advodroid.notificationcenter.NotificationCenterViewModel
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel

/**
 * The notification center: a bar with the select button and, while selecting, the actions toolbar;
 * the search field; the tabs; and the pull-to-refresh list of the current tab.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationCenterScreen(viewModel: NotificationCenterViewModel = viewModel()) {
    val context = LocalContext.current
    // Collects the view model's cached pages; each reload there replaces these items.
    val pagingItems = viewModel.notifications.collectAsLazyPagingItems()
    val contentType by viewModel.contentType.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // Kept as a State rather than read through by, so it can be handed to the builder as it is and
    // serve as a remember key below.
    val editActionState = viewModel.editAction.collectAsState()
    val showCheckboxState = remember { mutableStateOf(false) }
    // Holds the models themselves, so the toolbar can read their read state after an edit changes
    // them in place.
    val selected = remember { mutableStateListOf<NotificationDataModel>() }
    // Recomputed only when the selection changes; the builder gets it as the list of checked ids.
    val selectedIdsState = remember { derivedStateOf { selected.map { it.id } } }
    val states = if (contentType == ContentTypes.ARCHIVED) UiStates.ARCHIVED else UiStates.DEFAULT

    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(21.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.notification_center_title),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
            if (showCheckboxState.value) {
                // Hands the view model a copy, because the selection may be cleared right after
                // while the edit is still waiting to apply to these cards; read and must keep the
                // selection.
                val onAction = { action: ActionToolbarClickEventsForAction ->
                    viewModel.onToolbarAction(action, selected.toList())
                    // archived and unarchived items leave this tab
                    if (action == ActionToolbarClickEventsForAction.ARCHIVE ||
                        action == ActionToolbarClickEventsForAction.UNARCHIVE) selected.clear()
                }
                // The models change in place, so the edit action keys these to recompute after each edit.
                val readEnabled = remember(editActionState.value, selected.toList()) { selected.any { !it.isRead } }
                // Example: with one read and one unread card selected, both buttons are enabled;
                // with none selected, neither is.
                val mustEnabled = remember(editActionState.value, selected.toList()) { selected.any { it.isRead } }
                Box(Modifier.testTag("read_icons")) { ActionsToolbarReadIcons(readEnabled, mustEnabled, onAction)() }
                Box(Modifier.testTag("archive_icons")) {
                    // Archive works outside the Archived tab and unarchive only inside it, and
                    // neither works without a selection.
                    ActionsToolbarArchiveIcons(
                        states = states,
                        unarchiveEnabled = states == UiStates.ARCHIVED && selected.isNotEmpty(),
                        archiveEnabled = states != UiStates.ARCHIVED && selected.isNotEmpty(),
                        showUnarchiveIcon = false,
                        onClick = onAction
                    )()
                }
            }
            // The selection is cleared on entering and on leaving select mode, so each round
            // starts empty.
            TextButton(onClick = {
                showCheckboxState.value = !showCheckboxState.value
                selected.clear()
            }) {
                Text(stringResource(if (showCheckboxState.value) R.string.notification_center_done else R.string.notification_center_select))
            }
        }
        // Each change stores the query before reloading, because the new paging source reads the
        // query when it is made; in the other order it would load the previous text.
        OutlinedTextField(
            value = query,
            onValueChange = {
                viewModel.updateSearchQuery(it)
                viewModel.reloadNotifications()
            },
            placeholder = { Text(stringResource(R.string.notification_center_search)) },
            singleLine = true,
            trailingIcon = {
                if (query.isNotEmpty()) TextButton(onClick = { ClearSearchAndReload(viewModel).clearSearchAndReload() }) {
                    Text(stringResource(R.string.notification_center_clear))
                }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("search")
        )
        // The tab index is the enum's ordinal, which holds because the tabs are drawn in
        // ContentTypes.entries order.
        TabRow(selectedTabIndex = contentType.ordinal) {
            // Clicking a tab clears the selection before switching, so no card of the old tab is
            // edited from the new one.
            ContentTypes.entries.forEach { type ->
                Tab(
                    selected = type == contentType,
                    onClick = {
                        selected.clear()
                        viewModel.selectContentType(type)
                    },
                    text = { Text(stringResource(type.titleRes)) }
                )
            }
        }
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { ContentListRefresh(viewModel).refreshWithLoading() },
            modifier = Modifier.fillMaxSize().testTag("refresh")
        ) {
            // Made again on each recomposition with the current values. Its selection callback
            // removes a card by id before adding it back when checked, so a card appears once even
            // when a reload has made a new object for it; the third argument is not used.
            val builder = NotificationItemsBuilder(
                pagingItems = pagingItems,
                contentTypes = contentType,
                showCheckboxState = showCheckboxState,
                selectedIdsState = selectedIdsState,
                onSelectionChanged = { item, isSelected, _ ->
                    selected.removeAll { it.id == item.id }
                    if (isSelected) selected.add(item)
                },
                viewModel = viewModel,
                context = context,
                editActionState = editActionState
            )
            LazyColumn(modifier = Modifier.fillMaxSize().testTag("notifications")) {
                with(builder) { buildNotificationItems() }
            }
        }
    }
}
