/*
 * Manages the landscape organizer screen inside a host fragment. It adds, shows, hides and removes
 * a LandscapeOrganizerFragment in the host's child fragment manager, and opens categories and
 * details fragments on top of it. The host subscribes to the organizer view model's LiveData for
 * result, dispose and transition, and to its category event, so the view model decides what
 * happens next. A result closes the organizer, applies the chosen landscape to the current
 * location and may show a wait screen on the app thread. pendingCallback, result and
 * restorePending carry state between calls; after onDestroyView clears hostFragment, every
 * require* accessor throws.
 */
package yo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import engine.core.Log2
import common.core.MainLoop
import common.core.callback.PendingCallback
import common.core.task.WaitScreenTask
import rs.lib.mp.Debug
import rs.lib.mp.Analytics
import rs.lib.mp.event.EventListeners
import rs.lib.mp.locale.LocaleManager
import rs.lib.util.ObjectUtil
import yo.app.R
import yo.host.Host
import yo.host.settings.options.LandscapeOptions
import yo.host.ui.landscape.LandscapeManager
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.card.LandscapeDetailsFragment
import yo.host.ui.landscape.category.CategoryItemsViewModel
import yo.host.ui.landscape.category.LandscapeCategoriesFragment
import yo.host.ui.landscape.viewitem.LandscapeItem
import yo.host.ui.landscape.organizer2.LandscapeOrganizerViewModel
import yo.host.ui.landscape.organizer.transition.LandscapeTransition
import yo.host.ui.landscape.organizer2.model.ui.LandscapeResult
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.location.LocationManager

class LandscapeOrganizerController(private var hostFragment: ActivityHost?) {
    /**
     * Set by openLandscapeOrganizer and called with the result Intent in handleLandscapeResult. It
     * is never cleared, so it stays set until the next open replaces it.
     */
    private var pendingCallback: PendingCallback? = null

    /**
     * Kept as one instance so that re-observing with the same owner does not add a second
     * observer. checkNotNull throws if the view model posts null.
     */
    private val resultObserver = Observer<LandscapeResult> {
        checkNotNull(it)
        handleLandscapeResult(it)
    }

    /**
     * Wait screen task shown while the newly selected landscape is loading.
     */
    lateinit var waitScreenTask: WaitScreenTask

    // Set when the organizer was hidden on restore and has to be shown again on resume.
    var restorePending = false

    /**
     * Throws IllegalStateException when the host was released in onDestroyView or has no activity.
     */
    private val requireActivity: Activity
        get() = checkNotNull(hostFragment?.activity)

    // Result kept until the host fragment is ready to handle it.
    var result: LandscapeResult? = null

    /**
     * The categories fragment lives in the organizer's own child manager, so this returns null
     * whenever the organizer is absent.
     */
    private fun findCategoriesFragment() =
        findOrganizerFragment()?.childFragmentManager?.findFragmentById(yo.app.R.id.landscape_categories_fragment) as LandscapeCategoriesFragment?

    private val requireHostFragment
        get() = checkNotNull(hostFragment)

    private fun findOrganizerFragment() =
        requireHostFragment.childFragmentManager.findFragmentById(yo.app.R.id.landscape_organizer_container) as LandscapeOrganizerFragment?

    private val findOrganizerViewModel
        get() = findOrganizerFragment()?.let { ViewModelProviders.of(it).get(LandscapeOrganizerViewModel::class.java) }

    /**
     * Only a posted true removes the organizer; false is ignored.
     */
    private val removeObserver = Observer<Boolean> {
        checkNotNull(it)
        if (!it) return@Observer
        removeLandscapeOrganizer()
    }

    /**
     * Each emitted transition opens a new details fragment.
     */
    private val transitionObserver = Observer<LandscapeTransition> {
        showDetails(it)
    }

    /**
     * Reuses an existing organizer unless its view model reports that the new params change the
     * landscape. In that case the old fragment is removed and a fresh one is built from the
     * bundle.
     */
    private fun showLandscapeOrganizer(bundle: Bundle) {
        Log2.debug("LandscapeOrganizerController", "showLandscapeOrganizer")
        Analytics.setCurrentScreen(requireActivity, "Landscape Organizer")
        val fm = requireHostFragment.childFragmentManager
        var old = fm.findFragmentById(R.id.landscape_organizer_container)
        var updated = false
        if (old != null) {
            val params = LandscapeManager.fromBundle(bundle)
            updated = ViewModelProviders.of(old).get(LandscapeOrganizerViewModel::class.java).isLandscapeChanged(params)
        }
        if (updated && old != null) {
            // removeLandscapeOrganizer commits synchronously, so the container is already empty
            // before the new add.
            removeLandscapeOrganizer()
            old = null
        }
        val create = old == null
        if (create) {
            val f = LandscapeOrganizerFragment()
            val consent = hostFragment?.mainApp?.adsConsent
            // A missing consent object counts as not allowed, so the flag is false.
            val value = consent != null && consent.isPersonalizedAdsAllowed()
            bundle.putBoolean("enable_personalized_ads", value)
            f.arguments = bundle
            // Observers are attached only when the new fragment fires onReady, not at
            // construction.
            f.onReady.add(EventListeners.create { _: Fragment? -> observeOrganizer(f) })
            val ft = fm.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.add(R.id.landscape_organizer_container, f)
            ft.commit()
        } else {
            // A reused fragment is re-observed and then shown with the bundle loaded into its view
            // model.
            observeOrganizer(old!!)
            showOrganizerFragment(bundle)
        }
    }

    /**
     * removeObservers(owner) drops every observer tied to the host's lifecycle on these three
     * LiveData, not only the ones added here.
     */
    private fun unobserveViewModel() {
        findOrganizerFragment()?.let {
            val vm = ViewModelProviders.of(it).get(LandscapeOrganizerViewModel::class.java)
            vm.resultLive.removeObservers(requireHostFragment)
            vm.disposeLive.removeObservers(requireHostFragment)
            vm.transition.removeObservers(requireHostFragment)
            vm.openCategoryEvent.removeAll()
        }
    }

    /**
     * Calling removeAll first keeps repeated calls from restore, show and showCategories from
     * stacking duplicate listeners. Selections go to the organizer view model, and data changes
     * make it refresh its items.
     */
    private fun observeCategories() {
        findCategoriesFragment()?.let {
            val categoriesViewModel = ViewModelProviders.of(it).get(CategoryItemsViewModel::class.java)
            categoriesViewModel.onItemSelected.removeAll()
            categoriesViewModel.onDataChanged.removeAll()
            categoriesViewModel.onItemSelected.subscribe(EventListeners.create { item: LandscapeItem? ->
                checkNotNull(item)
                selectCategory(item)
            })
            categoriesViewModel.onDataChanged.subscribe(EventListeners.create { _: Any? -> notifyOrganizerViewModel() })
        }
    }

    /**
     * Clears restorePending and the analytics screen even when no visible organizer exists. Only
     * the result observers are detached; dispose and transition stay observed.
     */
    private fun hideLandscapeOrganizer() {
        restorePending = false
        Analytics.setCurrentScreen(requireActivity, null)
        val fm = requireHostFragment.childFragmentManager
        val old = fm.findFragmentById(R.id.landscape_organizer_container)
        if (old == null || !old.isVisible) return
        val ft = fm.beginTransaction()
        ft.hide(old)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        // commitAllowingStateLoss lets hiding proceed without an exception after the host's state
        // has been saved.
        ft.commitAllowingStateLoss()
        val vm = ViewModelProviders.of(old).get(LandscapeOrganizerViewModel::class.java)
        vm.resultLive.removeObservers(requireHostFragment)
    }

    private fun notifyOrganizerViewModel() {
        val vm = findOrganizerViewModel ?: return
        vm.refreshItems()
    }

    /**
     * Runs after recreation: it re-attaches observers to a restored organizer. A restored
     * organizer that is visible is hidden and flagged, so onResume shows it again without
     * reloading.
     */
    fun restoreLandscapeOrganizer() {
        val f = findOrganizerFragment()
        if (f != null) {
            observeOrganizer(f)
            if (!f.isHidden) {
                if (Debug.enabled) {
                    Toast.makeText(requireActivity, "Landscape organizer restored and visible", Toast.LENGTH_LONG).show()
                }
                val ft = requireHostFragment.childFragmentManager.beginTransaction()
                ft.hide(f)
                ft.commitAllowingStateLoss()
                restorePending = true
            }
        }
        if (findCategoriesFragment() != null) {
            observeCategories()
        }
    }

    /**
     * Returns false when no organizer is visible, letting the caller handle back. Otherwise it
     * closes an open categories fragment first, then lets the organizer handle back, and only then
     * closes the organizer.
     */
    fun onBackPressed(): Boolean {
        val f = findOrganizerFragment()
        if (f == null || !f.isVisible) return false
        val fc = findCategoriesFragment()
        if (fc != null) {
            val fm = f.childFragmentManager
            val ft = fm.beginTransaction()
            ft.remove(fc)
            ft.commitAllowingStateLoss()
            return true
        }
        val vm = ViewModelProviders.of(f).get(LandscapeOrganizerViewModel::class.java)
        val data = vm.resultLive
        // The assertion only reports the problem. The next line checks again, so with no observers
        // the organizer's own back handling is skipped and it closes.
        ObjectUtil.assertTrue(data.hasActiveObservers(), "No result observers active!")
        if (data.hasActiveObservers() && f.onBackPressed()) return true
        requireHostFragment.onLandscapeOrganizerClose()
        hideLandscapeOrganizer()
        return true
    }

    fun onDestroyView() {
        Log2.debug("LandscapeOrganizerController", "onDestroyView")
        // Must run before hostFragment is cleared, because unobserveViewModel reads
        // requireHostFragment.
        unobserveViewModel()

        hostFragment = null
    }

    /**
     * Consumes the flag set by restoreLandscapeOrganizer. A null bundle shows the fragment without
     * reloading a landscape.
     */
    fun onResume() {
        if (restorePending) {
            showOrganizerFragment(null)
            restorePending = false
        }
    }

    fun removeLandscapeOrganizer() {
        Log2.warn("LandscapeOrganizerController", "removeLandscapeOrganizer")
        if (findOrganizerFragment() == null) return
        unobserveViewModel()
        val ft = requireHostFragment.childFragmentManager.beginTransaction()
        ft.remove(checkNotNull(findOrganizerFragment()))
        // commitNow removes the fragment synchronously, so a later findOrganizerFragment returns
        // null right away.
        ft.commitNow()
    }

    /**
     * Replays a result stored while the host was not ready. handleLandscapeResult stores it again
     * if the host is still not ready.
     */
    fun deliverPendingResult() {
        result?.let {
            handleLandscapeResult(it)
        }
    }

    /**
     * Does nothing when an organizer exists and is not hidden. The default selectedLandscapeId
     * comes from the selected location; putAll then lets a caller bundle with the same key
     * override it.
     */
    fun openLandscapeOrganizer(bundle: Bundle?, pendingCallback: PendingCallback?) {
        Log2.debug("LandscapeOrganizerController", "openLandscapeOrganizer")
        val fm = findOrganizerFragment()
        if (fm != null && !fm.isHidden) {
            Log2.warn("LandscapeOrganizerController", "openLandscapeOrganizer: skipping. Already opened!")
            return
        }
        this.pendingCallback = pendingCallback
        Analytics.logEvent("open_landscape_organizer", null as Map<String, String>?)
        val model = Host.geti().model
        val locationManager = model.locationManager
        val landscapeId = Host.geti().randomLandscapeController.findLandscapeId(locationManager.selectedId)
        val fragmentArguments = Bundle()
        fragmentArguments.putString("selectedLandscapeId", landscapeId)
        if (bundle != null) {
            fragmentArguments.putAll(bundle)
        }
        requireHostFragment.onLandscapeOrganizerOpen()
        showLandscapeOrganizer(fragmentArguments)
    }

    /**
     * Returns without showing anything when no organizer fragment exists.
     */
    private fun showOrganizerFragment(bundle: Bundle?) {
        val fm = findOrganizerFragment() ?: return
        if (bundle != null) {
            val vm = ViewModelProviders.of(fm).get(LandscapeOrganizerViewModel::class.java)
            vm.loadLandscape(bundle)
        }
        if (findCategoriesFragment() != null) {
            observeCategories()
        }
        val ft = requireHostFragment.childFragmentManager.beginTransaction()
        ft.show(fm)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commit()
    }

    /**
     * Repeated observe calls with the same observer and owner are ignored by LiveData, but
     * openCategoryEvent is a plain listener list, so it is cleared before re-adding.
     */
    private fun observeOrganizer(f: Fragment) {
        val vm = ViewModelProviders.of(f).get(LandscapeOrganizerViewModel::class.java)
        vm.resultLive.observe(requireHostFragment, resultObserver)
        vm.disposeLive.observe(requireHostFragment, removeObserver)
        vm.transition.observe(requireHostFragment, transitionObserver)
        vm.openCategoryEvent.removeAll()
        vm.openCategoryEvent.add(EventListeners.create { bundle: Bundle? ->
            checkNotNull(bundle)
            showCategories(bundle)
        })
    }

    /**
     * Replaces any current categories fragment. executePendingTransactions makes the new fragment
     * findable before observeCategories looks it up.
     */
    private fun showCategories(bundle: Bundle) {
        val f = LandscapeCategoriesFragment()
        f.arguments = bundle
        val fm = checkNotNull(findOrganizerFragment()).childFragmentManager
        val t = fm.beginTransaction()
        t.replace(R.id.landscape_categories_fragment, f)
        t.commitAllowingStateLoss()
        fm.executePendingTransactions()
        observeCategories()
    }

    private fun selectCategory(item: LandscapeItem) {
        val organizerFragment = checkNotNull(findOrganizerFragment())
        val vm = ViewModelProviders.of(organizerFragment).get(LandscapeOrganizerViewModel::class.java)
        vm.onItemSelected(item)
    }

    /**
     * Added to the organizer container and placed on the back stack, so back pops the details
     * fragment first.
     */
    private fun showDetails(landscape: LandscapeTransition) {
        val f = LandscapeDetailsFragment()
        f.arguments = landscape.createArguments()
        val fm = requireHostFragment.childFragmentManager
        val t = fm.beginTransaction()
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        t.add(R.id.landscape_organizer_container, f)
        t.addToBackStack("LandscapeDetailsFragment")
        t.commit()
    }

    /**
     * The organizer is hidden and, if a flag asks for it, removed before the readiness check, so
     * this also happens for a result that is only stored.
     */
    private fun handleLandscapeResult(landscapeResult: LandscapeResult) {
        hideLandscapeOrganizer()
        // Removing here means the next open builds a fresh organizer instead of reusing this one.
        if (landscapeResult.resetRequired || landscapeResult.reloadRequired ||
                landscapeResult.recreateRequired) {
            removeLandscapeOrganizer()
        }
        if (!requireHostFragment.isReady()) {
            result = landscapeResult
            return
        }
        result = null
        requireHostFragment.onLandscapeOrganizerClose()
        val intent = Intent()
        landscapeResult.writeTo(intent)
        pendingCallback?.onResult(intent)
        // This action only forwards to the host and skips applying a landscape.
        if (landscapeResult.action == 11) {
            requireHostFragment.onOrganizerAction(1)
            return
        }
        // These values are read back from the Intent that writeTo filled.
        val landscapeId = intent.getStringExtra("selectedLandscapeId")
        val modified = intent.getBooleanExtra("extra_landscape_modified", false)
        Log2.info("LandscapeOrganizerController", "onLandscapeOrganizerFinish: selectedLandscapeId=%s", landscapeId)
        val unlocked = intent.getBooleanExtra("extra_landscape_unlocked", false)
        val unlockedLandscapeName = intent.getStringExtra("extra_landscape_name")
        val app = requireHostFragment.app
        val model = app.model
        val location = model.location
        if (location != null) {
            val locationManager = location.getLocationManager()
            // The landscape becomes the geo location's own landscape only when geolocation is
            // enabled, the location is HOME and the result asked for it.
            val changeGlobal = locationManager.isGeoLocationEnabled && location.getId() == LocationManager.HOME && intent.getBooleanExtra("extra_select_to_geo_location", false)
            var selectedId = landscapeId
            // With no landscape in the result, the id is derived from the location's resolved id,
            // and it stays null if that is null too.
            if (selectedId == null) {
                val mainId = location.getResolvedId()
                if (mainId != null) {
                    selectedId = Host.geti().randomLandscapeController.findLandscapeId(mainId)
                }
            }
            val cityId = locationManager.resolveCityId(location.getResolvedId())
            val locationInfo = checkNotNull(LocationInfoCollection.geti().get(cityId))
            // In the global case, the city entry stores the "#global" marker and the geo location
            // info holds the real landscape id.
            if (changeGlobal) {
                val geoLocationInfo = locationManager.geoLocationInfo
                locationInfo.landscapeId = "#global"
                geoLocationInfo.landscape = selectedId
            } else {
                locationInfo.landscapeId = selectedId
            }
            locationInfo.apply()
            locationManager.invalidate()
            locationManager.apply()
            if (selectedId != null) {
                // The cast throws if the controller resolves to null.
                val currentLandscapeId = Host.geti().randomLandscapeController.resolveLandscapeId(selectedId) as String
                LandscapeOptions.onLandscapeSelected()
                if (modified) {
                    LandscapeInfoCollection.getInstance().getInfo(currentLandscapeId)?.notifyChanged()
                }
                val appRef = requireHostFragment.app
                // Posted to the app thread, which may run after the app is disposed; hence the
                // check.
                appRef.threadController.post {
                    if (appRef.isDisposed) return@post
                    val oldLandscapeId = appRef.landscapeId
                    val isSame = ObjectUtil.equal(oldLandscapeId, currentLandscapeId)
                    // No wait screen when the same landscape stays and was not modified. Example:
                    // old "a", new "a", modified false returns here.
                    if (isSame && !modified) return@post
                    waitScreenTask = WaitScreenTask()
                    waitScreenTask.start()
                    val appViewController = appRef.viewController
                    appViewController.host.addTask(waitScreenTask, true)
                    // Marks the wait screen done from a main-loop task, posted back to the app
                    // thread.
                    MainLoop.geti().tasks.add {
                        appRef.threadController.post {
                            if (appRef.isDisposed) return@post
                            waitScreenTask.done()
                        }
                    }
                }
            }
            // An unlock shows a toast instead of the post-selection step, which otherwise runs
            // only when no guide is active.
            if (unlocked) {
                Toast.makeText(requireActivity, LocaleManager.translate("Landscape \"{0}\" unlocked.", unlockedLandscapeName), Toast.LENGTH_LONG).show()
            } else {
                val guide = requireHostFragment.guideHost
                if (guide.activeGuide == null) {
                    requireHostFragment.afterLandscapeSelection()
                }
            }
        }
    }
}
