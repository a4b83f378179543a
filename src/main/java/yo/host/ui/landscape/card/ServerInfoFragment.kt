/*
 * Shows a landscape's server statistics, its likes and downloads, and lets the user like or unlike
 * it. On view creation the downloads row reflects any cached server info, then loadServerInfo
 * fetches fresh data on the IO dispatcher and binds it on the main thread. The fetch and each like
 * toggle run as single coroutines tracked in serverInfoJob and likeJob, with the controls
 * unclickable while they run, and onDestroyView cancels both. Every lookup goes through loadItem,
 * which ties the argument item to the shared LandscapeInfo, so results written there reach other
 * holders.
 */
package yo.host.ui.landscape.card

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import app.ui.base.BaseFragment
import core.android.coroutines.CoroutineSupport
import core.android.ui.view.util.ViewUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rs.lib.mp.Debug
import rs.lib.util.CountFormat
import yo.app.R
import yo.host.ui.landscape.viewitem.LandscapeItem
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.landscape.api.common.LandscapeWebClient
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo
import yo.lib.model.server.LandscapeServer

class ServerInfoFragment : BaseFragment() {
    /**
     * Non-null only while a like or dislike request runs; onLikeChanged requires it to be null on
     * entry.
     */
    private var likeJob: Job? = null
    private var serverInfoJob: Job? = null
    /**
     * Set in createContentView; every view getter reads it, so none may run before that.
     */
    private lateinit var rootView: ViewGroup
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.landscape_card_server_info_fragment, container, false)
        rootView = view as ViewGroup
        // Shows the downloads row at once from cached server info, before the fetch below
        // finishes.
        ViewUtil.setVisible(getDownloadsSection(), isDownloadsAvailable())
        loadServerInfo()
        return rootView
    }

    private fun updateLikeCountVisibility(showProgress: Boolean) {
        ViewUtil.setVisible(getLikesCountView(), !showProgress)
        ViewUtil.setVisible(getLikesCountStub(), showProgress)
    }

    private fun getDownloadsCountView(): TextView {
        return getDownloadsSection().findViewById<TextView>(R.id.downloads_count)!!
    }

    private fun getDownloadsLoadingView(): View {
        return getDownloadsSection().findViewById<View>(R.id.downloads_count_loading)!!
    }

    private fun getDownloadsSection(): View {
        return rootView.findViewById<View>(R.id.downloads)!!
    }

    // Reads the item from the arguments and attaches the shared landscape info to it
    private fun loadItem(): LandscapeItem {
        val arguments = arguments
        // Throws IllegalStateException when the arguments or the item are missing, as when the
        // fragment was not built through createInstance.
        val item = checkNotNull(arguments?.getParcelable<LandscapeItem>("item"))
        // The first call for an id creates and registers the info; later calls return that same
        // object, so changes written to it are seen by every holder.
        var info = LandscapeInfoCollection.getInstance().getInfo(item.id)
        if (info == null) {
            info = LandscapeInfo(item.id)
            LandscapeInfoCollection.getInstance().addInfo(info)
        }
        item.info = info
        return item
    }

    private fun getLikeButtonView(): ToggleButton {
        return rootView.findViewById<ToggleButton>(R.id.like_button)!!
    }

    private fun getLikesCountView(): TextView {
        return getLikesSection().findViewById<TextView>(R.id.like_count)!!
    }

    private fun getLikesCountStub(): View {
        return getLikesSection().findViewById<View>(R.id.like_count_stub)!!
    }

    private fun getLikesProgressView(): View {
        return getLikesSection().findViewById<View>(R.id.progress)!!
    }

    private fun getLikesSection(): View {
        return rootView.findViewById<View>(R.id.likes_section)!!
    }

    private fun isDownloadsAvailable(): Boolean {
        val info = loadItem().info
        checkNotNull(info)
        // For example, cached server info with a non-network id shows downloads, while missing
        // server info hides them whatever the id.
        return info.serverInfo != null && !LandscapeInfo.isNetworkId(loadItem().id)
    }

    private fun loadServerInfo() {
        // Runs once per created view; a second call while a fetch is pending fails here.
        check(serverInfoJob == null)
        serverInfoJob = GlobalScope.launch(CoroutineSupport.baseContext + Dispatchers.Main) {
            updateLikeCountVisibility(true)
            updateDownloadsVisibility(true)
            setControlsClickable(false)
            val item = loadItem()
            // A null result leaves the cached info untouched, but the views are still rebound from
            // it below.
            val landscapeInfo: ServerLandscapeInfo? = withContext(Dispatchers.IO) {
                val webClient = LandscapeWebClient()
                webClient.getInfo(LandscapeServer.getShortId(item.landscapeId))
            }
            updateLikeCountVisibility(false)
            updateDownloadsVisibility(false)
            setControlsClickable(true)
            if (landscapeInfo != null) {
                val info = item.info
                checkNotNull(info)
                info.serverInfo = landscapeInfo
                // Notifying lets other observers of this shared info pick up the new counts.
                info.notifyChanged()
            }
            bindInfoViews()
            serverInfoJob = null
        }
    }

    private fun bindLikes() {
        val activity = activity
        checkNotNull(activity)
        // The section is visible only when Debug.enabled is set, though it is still bound so its
        // state stays current.
        getLikesSection().let { ViewUtil.setVisible(it, Debug.enabled) }
        if (Build.VERSION.SDK_INT < 23) {
            getLikeButtonView().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart_selector))
        }
        val info = loadItem().info
        checkNotNull(info)
        // The listener is detached while the state is restored so no request is sent
        getLikeButtonView().setOnCheckedChangeListener(null)
        getLikeButtonView().setChecked(info.isActive)
        getLikeButtonView().setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            public override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
                onLikeChanged(checked)
            }
        })
        // Tapping anywhere in the section toggles the button, which goes through the listener
        // above and so sends a request.
        getLikesSection().setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                getLikeButtonView().setChecked(!getLikeButtonView().isChecked())
            }
        })
        val serverInfo = info.serverInfo
        // With no server info yet the count reads 0.
        val likes = if (serverInfo != null) serverInfo.likesCount else 0L
        getLikesCountView().setText(CountFormat.shortCount.format(likes))
    }

    private fun bindInfoViews() {
        bindLikes()
        val info = loadItem().info
        checkNotNull(info)
        val serverInfo = info.serverInfo
        val downloadsSection = rootView.findViewById<View>(R.id.downloads)!!
        ViewUtil.setVisible(downloadsSection, isDownloadsAvailable())
        if (serverInfo != null) {
            val downloadsCountView = downloadsSection.findViewById<TextView>(R.id.downloads_count)!!
            downloadsCountView.setText(CountFormat.shortCount.format(serverInfo.downloadsCount))
        }
    }

    public override fun onDestroyView() {
        // Cancelling stops a pending coroutine at its IO call, so it does not touch views after
        // they are gone.
        likeJob?.cancel()
        likeJob = null
        serverInfoJob?.cancel()
        serverInfoJob = null
        super.onDestroyView()
    }

    private fun updateDownloadsVisibility(showProgress: Boolean) {
        ViewUtil.setVisible(getDownloadsLoadingView(), showProgress)
        ViewUtil.setVisible(getDownloadsCountView(), !showProgress)
    }

    private fun setControlsClickable(clickable: Boolean) {
        getLikesSection().setClickable(clickable)
        getLikeButtonView().setClickable(clickable)
    }

    private fun onLikeChanged(checked: Boolean) {
        // Controls stay unclickable while a request runs, so a second toggle cannot reach here
        // before likeJob is cleared.
        check(likeJob == null)
        likeJob = GlobalScope.launch(CoroutineSupport.baseContext + Dispatchers.Main) {
            ViewUtil.setVisible(getLikesProgressView(), true)
            ViewUtil.setVisible(getLikeButtonView(), false)
            setControlsClickable(false)
            val item = loadItem()
            val landscapeInfo: ServerLandscapeInfo? = withContext(Dispatchers.IO) {
                val webClient = LandscapeWebClient()
                // True sends a like and false a dislike, both by the landscape's short id.
                if (checked) webClient.like(LandscapeServer.getShortId(item.landscapeId)) else webClient.dislike(LandscapeServer.getShortId(item.landscapeId))
            }
            if (landscapeInfo != null) {
                val info = item.info
                checkNotNull(info)
                // The local like state changes only when the server answered; on a null result the
                // rebind below restores the previous checked state.
                if (checked) info.activate() else info.deactivate()
                val serverInfo = info.serverInfo ?: ServerLandscapeInfo()
                serverInfo.likesCount = landscapeInfo.likesCount
                info.notifyChanged()
            }
            ViewUtil.setVisible(getLikesProgressView(), false)
            ViewUtil.setVisible(getLikeButtonView(), true)
            setControlsClickable(true)
            // This runs before likeJob is cleared, which is fine because bindLikes detaches the
            // listener before restoring the checked state, so no new request starts.
            bindLikes()
            likeJob = null
        }
    }

    companion object {
        /**
         * Stores the item under the "item" key that loadItem reads.
         */
        public fun createInstance(item: LandscapeItem): ServerInfoFragment {
            val fragment = ServerInfoFragment()
            val args = Bundle()
            args.putParcelable("item", item)
            fragment.setArguments(args)
            return fragment
        }
    }
}
