/*
 * Keeps the notification center's state and sends its edits. A Pager makes a
 * NotificationPagingSource from the current tab and query whenever the previous source is
 * invalidated, so a change to either shows only after reloadNotifications. Edits reach the server
 * first; only when it accepts them are the card models changed and editAction published for the
 * screen.
 */
package com.weldatra.advodroid.notificationcenter

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.weldatra.advodroid.api.ApiService
import com.weldatra.advodroid.api.NotificationActionRequest
import com.weldatra.advodroid.deeplinking.DeeplinkHandler
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel
import com.weldatra.advodroid.notificationcenter.models.applyEditAction
import com.weldatra.advodroid.notificationcenter.ui.ActionToolbarClickEventsForAction
import com.weldatra.advodroid.notificationcenter.ui.ContentTypes
import com.weldatra.advodroid.notificationcenter.ui.EditActionType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The notification center's state: the paged list of the current tab and search query, the
 * refresh flag, and the edits (read, must, archive, unarchive) sent to the server.
 */
@HiltViewModel
class NotificationCenterViewModel @Inject constructor(private val api: ApiService) : ViewModel() {

    val isRefreshing = MutableStateFlow(false)
    val contentType = MutableStateFlow(ContentTypes.MESSAGES)
    val searchQuery = MutableStateFlow("")

    /** The last edit the server applied: the ids and the type the cards show it with. */
    val editAction = MutableStateFlow<Pair<List<String>, EditActionType?>?>(null)

    /**
     * The source the Pager made last, so reloadNotifications invalidates the one in use; null
     * before the first load.
     */
    private var pagingSource: NotificationPagingSource? = null

    /**
     * initialLoadSize matches pageSize because load sends loadSize as page_size along with a page
     * number: with Paging's default first load of three pages, and a server that counts pages of
     * page_size items, page 1 would hold 30 items and page 2, at 10 a page, would repeat items 11
     * to 20. cachedIn keeps the loaded pages in the view model for new collectors.
     */
    val notifications: Flow<PagingData<NotificationDataModel>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) {
            // The factory reads the tab and query when it runs, on the first load and after each
            // invalidate.
            NotificationPagingSource(api, contentType.value, searchQuery.value) { isRefreshing.value = false }
                .also { pagingSource = it }
        }.flow.cachedIn(viewModelScope)

    fun selectContentType(type: ContentTypes) {
        contentType.value = type
        reloadNotifications()
    }

    fun updateSearchQuery(query: String) {
        searchQuery.value = query
    }

    /** Loads the list again from its first page, for the current tab and query. */
    fun reloadNotifications() {
        pagingSource?.invalidate()
    }

    /** Pull to refresh: isRefreshing is lowered when the new first page has loaded. */
    fun refreshNotifications() = reloadNotifications()

    /**
     * Opens the link, if any, through MainActivity, then marks the card read on the server whether
     * or not it had a link.
     */
    fun onNotificationClick(notification: NotificationDataModel, context: Context) {
        notification.link?.let { link ->
            context.startActivity(DeeplinkHandler.createMainActivityIntent(context).setData(Uri.parse(link)))
        }
        applyOnServer(listOf(notification), EditActionType.READ)
    }

    fun onToolbarAction(action: ActionToolbarClickEventsForAction, selected: List<NotificationDataModel>) =
        applyOnServer(selected, action.editAction)

    private fun applyOnServer(items: List<NotificationDataModel>, type: EditActionType) {
        val ids = items.map { it.id }
        viewModelScope.launch {
            // A non-2xx status gives isSuccessful false and a network failure gives IOException;
            // either way the cards stay as they were.
            val applied = try {
                api.applyNotificationAction(NotificationActionRequest(ids, type.name)).isSuccessful
            } catch (e: IOException) {
                false
            }
            if (!applied) return@launch
            items.forEach { applyEditAction(it, type) }
            editAction.value = ids to type
            // archived items leave their tab, unarchived ones leave the Archived tab
            if (type == EditActionType.ARCHIVE || type == EditActionType.UNARCHIVE) reloadNotifications()
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}

/** Pages of one tab and query; page numbers start at 1 and end at meta.totalPages. */
internal class NotificationPagingSource(
    private val api: ApiService,
    private val type: ContentTypes,
    private val query: String,
    private val onRefreshEnd: () -> Unit
) : PagingSource<Int, NotificationDataModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NotificationDataModel> {
        val page = params.key ?: 1
        return try {
            // An empty query goes out as null, which Retrofit leaves out of the URL.
            val response = api.getNotifications(type.apiName, page, params.loadSize, query.ifEmpty { null })
            // With meta.totalPages 3, page 3 gets nextKey null and loading stops; with 0 pages the
            // first page is the last.
            LoadResult.Page(
                data = response.data.map(NotificationDataModel::from),
                prevKey = null,
                nextKey = if (page < response.meta.totalPages) page + 1 else null
            )
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        } finally {
            // Runs after failures too, so the refresh indicator is lowered either way; appends
            // leave it alone.
            if (params is LoadParams.Refresh) onRefreshEnd()
        }
    }

    // a reload starts again at the first page
    override fun getRefreshKey(state: PagingState<Int, NotificationDataModel>): Int? = null
}
