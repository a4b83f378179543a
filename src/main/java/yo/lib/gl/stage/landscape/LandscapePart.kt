/*
 * Builds a tree of landscape parts, where each part binds a display object. The object is looked
 * up by path in its parent's container, or made by createDob when the lookup finds nothing. The
 * life cycle runs init, then update, then attach and detach, then dispose. init sets the
 * landscape, calls doInit and makes a preload task. update starts the part and attaches it under
 * an attached parent, then starts its children. addChildAt brings a new child up to the stage its
 * parent has reached. Parts share a z value inherited from ancestors and cached per part, and an
 * offset recorded at attach that doRelocate adds to and detach restores.
 */
package yo.lib.gl.stage.landscape

import app.stage.LandscapeStage
import app.core.time.StageChanges
import app.core.time.YoStageModel
import lib.app.display.DynamicContainer
import rs.lib.mp.event.Signal
import app.render.sound.EffectSource
import rs.lib.gl.control.DisplayUtil
import rs.lib.mp.ErrorReporter as Errors
import engine.core.Log2
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Stage
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.CompositeTask
import rs.lib.util.MathUtil

/**
 * Base class for any active landscape "part" (dob, model, ...)
 * Can do any update logic.
 * Can be embedded into other parts, which forms tree.
 * Can create display objects directly or add them as children into other parts.
 */
@Suppress("LeakingThis")
open class LandscapePart(landscape: LandscapeBase?, @JvmField protected var path: String?, private val anchor: String? = null) {
    /**
     * Set either from the constructor argument or, in initWithLandscape, from the parent, so
     * reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var landscape: LandscapeBase
        protected set
    /**
     * Assigned by addChildAt and cleared by removeChild and dispose; many methods call
     * checkNotNull on it, so a parentless part fails in update, findDob, hideDob and getContainer.
     */
    @JvmField
    var parent: LandscapePart? = null
    /**
     * Copied from the landscape in initWithLandscape.
     */
    lateinit var stageModel: YoStageModel
    /**
     * Non-null exactly while a display object is bound: doAttachDob sets it and detachDob clears
     * it, and attachDob refuses to bind a second one.
     */
    @JvmField
    var displayObject: DisplayObject? = null
    /**
     * When set, getContainer returns it ahead of displayObject, so children attach into this
     * container.
     */
    @JvmField
    protected var contentContainer: DisplayObjectContainer? = null
    /**
     * Holds the object made by createDob when nothing was found at path; removeFallbackDob takes
     * it out of its display parent on detach.
     */
    @JvmField
    protected var fallbackDob: DisplayObject? = null
    @JvmField
    var name: String? = null
    private var preloadTask: AsyncTask? = null
    @JvmField
    var isDisposed: Boolean = false
    private var initialized: Boolean = false
    /**
     * Set by startShallow; update, layout and addChildAt read it to avoid starting a part twice.
     */
    @JvmField
    var started: Boolean = false
    /**
     * Set at the start of attachNode and cleared first in detach; updateTree, setPlay, layout and
     * markReady skip children where it is false.
     */
    @JvmField
    var attached: Boolean = false
    private var isReady: Boolean = false
    /**
     * True when no object was found at path, or when the bound object is a plain container other
     * than DynamicContainer and has no children.
     */
    private var dobMissing: Boolean = false
    /**
     * When true, a found non-container object is moved into a new DisplayObjectContainer that
     * takes its place and index.
     */
    @JvmField
    var wrapNonContainer: Boolean = false
    /**
     * Position of the bound object at attach time; doRelocate adds to it and detachDob writes it
     * back.
     */
    private var offset: Point? = null
    /**
     * Height of the bound object at attach time, used as the denominator of the vertical stretch
     * in doRelocate.
     */
    private var baseScale: Float = 0f
    /**
     * childrenHaveZ fills these two fields; once childrenReadyCached is true, the stored answer is
     * returned without walking the tree.
     */
    private var childrenReady: Boolean = false
    private var childrenReadyCached: Boolean = false
    @JvmField
    val detachSignal = Signal<Any?>()
    /**
     * Resolved lazily up the parent chain and cached after the first read; a part whose chain ends
     * without an override of view fails checkNotNull.
     */
    open val view: LandscapeView by lazy { checkNotNull(parent).view }
    @JvmField
    var myChildren: ArrayList<LandscapePart> = ArrayList()
    @JvmField
    var xMeters: Float = Float.NaN
    @JvmField
    var yMeters: Float = Float.NaN
    /**
     * Read by doAttachDob as the object's height in meters, which is multiplied by view.zoom; NaN
     * leaves the height unchanged.
     */
    @JvmField
    protected var widthMeters: Float = Float.NaN
    /**
     * The stored value is converted by view.zoom. For example, pseudoZ 100 with zoom 2 calls
     * transformDeltaX(50). While detached the value is only stored, and attach applies it.
     */
    var pseudoZ: Float = Float.NaN
        set(value) {
            field = value
            if (!attached) {
                return
            }
            val pixelsPerMeter = view.zoom
            check(!pixelsPerMeter.isNaN()) { "LandscapePart.set-pseudoZ(), pixelsPerMeter is null, path=" + path }
            transformDeltaX(field / pixelsPerMeter)
        }
    private var visible: Boolean = true
    private var zCached: Boolean = false
    /**
     * When false, getContainer requires contentContainer, and attach skips onStageAdded and
     * attachChildren.
     */
    @JvmField
    protected var ownsContainer: Boolean = true
    /**
     * NaN means the part inherits z from the nearest ancestor in getZ.
     */
    @JvmField
    protected var zMeters: Float = Float.NaN
    /**
     * When set, doRelocate takes the object's y from the scaled point of this value instead of
     * from z.
     */
    @JvmField
    protected var pivotMeters: Float = Float.NaN
    /**
     * When set, doRelocate stretches scaleY by the vertical distance between this value's scaled
     * point and the base point.
     */
    private var offsetMeters: Float = Float.NaN
    private var cachedZ: Float = Float.NaN

    /**
     * This constructor passes no landscape, so initialization waits for init() or for addChildAt
     * into an initialized parent.
     */
    @JvmOverloads
    constructor(path: String? = null, anchor: String? = null): this(null, path, anchor){
    }

    init {
        // With a landscape given, init runs from the base constructor, so overrides of doInit and
        // createPreloadTask run before a subclass's own property initializers.
        if(landscape != null) initWithLandscape(landscape)
    }

    /**
     * Attach display object to landscape structure.
     */
    private fun attachDob() {
        var ob = this.displayObject
        if (ob != null) {
            Log2.error("LandscapePart.attachDob(), sprite is already attached")
            return
        }
        doAttachDob()
    }

    /**
     * Marks the part attached, binds its object and runs onAttachShallow; children are marked
     * ready only if this part was already ready.
     */
    private fun attachNode() {
        if (attached) {
            Log2.error("LandscapePart.attachShallow(), second call")
            return
        }
        attached = true
        this.attachDob()
        this.onAttachShallow()
        for(c in myChildren) {
            if(!isReady) continue
            c.markReady()
        }
    }

    private fun detachDob() {
        // Requires a bound object; detach calls this only when displayObject is non-null.
        val ob = checkNotNull(this.displayObject)
        this.removeFallbackDob()
        // Restores the position that was recorded in recordOffset during doAttachDob. The display object
        // goes back to where it was found before any relocation offsets were added.
        val offset = this.offset
        if(offset != null) {
            ob.setX(offset.getX())
            ob.setY(offset.getY())
        }
        this.displayObject = null
    }

    open fun findDob(name: String): DisplayObject? {
        // The base class does no lookup itself, so the call climbs the parent chain until a
        // subclass overrides it.
        val parent = checkNotNull(this.parent)
        return parent.findDob(name)
    }

    private fun hideDob() {
        // Hides the object at path in the parent's container without binding it; with no path or
        // no match, nothing happens.
        val path = this.path ?: return
        val dob = DisplayUtil.instance.findByPath(checkNotNull(this.parent).getContainer(), path)
        if (dob==null) {
            return
        }
        dob.setVisible3(false)
    }

    protected open fun isPathMatch(path: String): Boolean {

        return false
    }

    /**
     * Depth-first search that asks this part and then each child's subtree through isPathMatch,
     * and stops at the first match.
     */
    fun containsDob(path: String): Boolean {

        if(this.isPathMatch(path)) {
            return true
        }
        for(c in myChildren) {
            if(c.containsDob(path)) {
                return true
            }
        }
        return false
    }

    /**
     * True if any child has its own zMeters or any deeper descendant does. The first result is
     * memoised in childrenReady.
     */
    fun childrenHaveZ(): Boolean {
        if(this.childrenReadyCached) {
            return this.childrenReady
        }
        var v = false
        for(c in this.myChildren) {
            if(c.zMeters.isNaN() && !c.childrenHaveZ()) continue
            v = true
            break
        }

        this.childrenReady = v
        this.childrenReadyCached = true
        return v
    }

    protected fun attachChildren() {
        val n = myChildren.size
        for(i in 0 until n) {
            val c = myChildren[i]
            // Invisible children are not attached; their object is only hidden.
            if(!c.isVisible()) {
                c.hideDob()
                continue
            }

            if(!c.attached) {
                c.attach()
            }
        }
    }

    open fun relocate() {
        this.doRelocate()
    }

    protected open fun doStart() {

    }

    /**
     * Each child's dispose calls removeChild on this part, which shrinks the list, so index 0
     * keeps moving forward. The counter stops the loop after 1001 passes if a child never leaves
     * the list.
     */
    fun disposeChildren() {
        var n = 1000
        while(myChildren.size != 0) {
            val c = myChildren[0]
            c.dispose()
            n -= 1
            if(n < 0) {
                Log2.error("infinite loop in LandscapePart")
                break
            }
        }
        this.myChildren = ArrayList()
    }

    /**
     * Collects the preload task of this part and the preload tasks of its children.
     */
    fun requestCompositePreloadTask(): AsyncTask? {
        // Returns only this part's own task when no descendant has one. Otherwise it builds one
        // CompositeTask holding this part's task first and then each child's task. For example, no
        // own task and two children with tasks gives a composite of those two.
        var task = this.preloadTask
        val n = this.myChildren.size
        var v = null as CompositeTask?
        for(i in 0 until n) {
            val pt = myChildren[i].requestCompositePreloadTask() ?: continue
            if(v == null) {
                v = CompositeTask()
                v.setName("LandscapePart.requestCompositePreloadTask(), c, LandscapePart=" + this)
                if(task != null) {
                    v.add(task)
                }
                task = v
            }

            v.add(pt)
        }
        return task
    }

    protected fun getZ(): Float {
        if(this.zCached) {
            return this.cachedZ
        }

        // The manager part is the root of the z search, and it has no z of its own.
        val root = this.landscape.manager
        if(this === root) {
            return Float.NaN
        }
        // Inherit z from the nearest ancestor that has it
        var value = this.zMeters
        var p: LandscapePart = this
        // Climbs until a parent has a z or the root is reached. For example, a part with NaN under
        // a parent with 5 gets 5.
        while(value.isNaN() && p !== root) {
            p = checkNotNull(p.parent)
            value = p.zMeters
        }

        // The cache is cleared through setZ and resetZCache; nothing else here invalidates it.
        cachedZ = value
        zCached = true
        return value
    }

    protected open fun removeFallbackDob() {

        // Only the object that createDob made is removed from the display tree; an object found by
        // path stays in place.
        val v = this.fallbackDob
        if (v != null) {
            val parent = v.parent
            if (parent != null) {
                parent.removeChild(v)
            }
            fallbackDob = null
        }
    }

    fun isVisible(): Boolean {
        return this.visible
    }

    fun layout() {
        // Does nothing before start; after doLayout it recurses only into attached, visible
        // children.
        if (!started) return
        this.doLayout()
        val n = this.myChildren.size
        for (i in 0 until n) {
            val c = myChildren[i]
            if (!c.attached) continue
            if (!c.isVisible()) continue
            c.layout()
        }
    }

    open fun isPlay(): Boolean {
        return landscape.isVisibleSelf
    }

    /**
     * Starts the part and its children.
     */
    fun update() {
        if (started) {
            Log2.error("LandscapePart.start(), second time call")
            return
        }

        // started becomes true before any child starts, so addChildAt calls made during children's
        // hooks treat this part as started.
        startShallow()
        val parent = checkNotNull(this.parent)
        // The part attaches only under an attached parent; a hidden part gets its object at path
        // hidden instead.
        if (parent.attached) {
            if (visible) {

                onStageAdded()
                attachNode()
            } else {
                hideDob()
            }
        }
        val n = this.myChildren.size
        for (i in 0 until n) {
            val c = myChildren[i]
            if (c.started) continue
            c.update()
        }

        // doAttach (the attach hook) runs after all children have started, and only when attached.
        if (attached) {
            doAttach()
        }
    }

    /**
     * Relocate part.
     */
    protected open fun doRelocate() {
        // For example, offset (10, 20) and scaled point (100, 300) give x 110 and y 320. With
        // offsetMeters scaled to y 330 and baseScale 60, deltaY is 30 and scaleY is (30 + 60) / 60
        // = 1.5.
        val ob = this.displayObject ?: return
        val y = this.getZ()
        val view = this.view
        val model = checkNotNull(view.landPart)
        var modelPoint = model.scaledPoint(y)
        val offset = this.offset
        if (offset == null) {
            ob.setX(modelPoint.getX())
            ob.setY(modelPoint.getY())
            return
        }
        ob.setX(offset.getX() + modelPoint.getX())
        if(!this.pivotMeters.isNaN()) {
            modelPoint = model.scaledPoint(this.pivotMeters)
        }
        ob.setY(offset.getY() + modelPoint.getY())
        val baseY = modelPoint.getY()
        if(this.offsetMeters.isNaN()) {
            return
        }
        val sy = model.scaledPoint(this.offsetMeters).getY()
        val deltaY = sy - baseY
        val base = this.baseScale
        ob.setScaleY((deltaY + base) / base)
    }

    private fun recordOffset(x: Float, y: Float) {
        // Reuses the same Point on every attach, so the stored offset always reflects the latest
        // attach.
        var offset = this.offset
        if (offset == null) {
            offset = Point(x, y)
            this.offset = offset
        }
        offset.setX(x)
        offset.setY(y)
    }

    protected fun addToGround(ob: DisplayObject?, zIndex: Float) {
        // A null object is reported through ErrorReporter instead of thrown, and nothing is added.
        if (ob == null) {
            Errors.report(IllegalArgumentException("ob is null"))
            return
        }
        this.addToLayer(ob, zIndex, "ground")
    }

    open fun setZ(a: Float) {
        // An equal value skips the cache reset. A NaN argument never equals the stored value, so
        // it always resets.
        if(this.zMeters == a) return
        this.zMeters = a
        resetZCache(this)
    }

    override fun toString(): String {
        val name = this.name
        if(name != null) {
            return super.toString() + ", name=" + name
        }
        return super.toString()
    }

    protected open fun doDetach() {

    }

    protected open fun doLayout() {

    }

    protected open fun doReady() {
        return
    }

    /** The view's scale (pixels per unit of the art). */
    open val viewScale: Float
        get() = view.viewScale

    open val yostage: LandscapeStage
        get() = landscape.context

    protected open fun doAttach() {
    }

    protected open fun onAttachShallow() {
    }

    protected open fun onStageAdded() {
    }

    protected open fun onStageRemoved() {
    }

    protected open fun onUpdate(delta: StageChanges) {

    }

    protected open fun doPlay(v: Boolean) {
    }

    protected open fun doDispose() {
    }

    /**
     * An owning part falls back from contentContainer to its own object, then to the parent's
     * container, and throws if the result is not a container.
     */
    fun getContainer(): DisplayObjectContainer {
        if(ownsContainer) {
            if(this.contentContainer != null) {
                return this.contentContainer!!
            }
            var d: DisplayObject? = this.displayObject
            if(d == null) {
                d = checkNotNull(this.parent).getContainer()
            }

            if(d is DisplayObjectContainer) {
                return  d
            }

            throw IllegalStateException()
        } else {
            if(this.contentContainer != null) {
                return this.contentContainer!!
            }

            // Records the landscape id with the error reporter before throwing.
            Errors.setValue("landscape", this.landscape.landscapeInfo.getLandscapeId());
            val s = "myContentContainer is null unexpectedly, this=" + this;
            throw IllegalStateException(s);
        }
    }

    open fun getPivotY(): Float {
        return widthMeters
    }

    val soundManager: EffectSource
        get() {
            val ls = this.landscape
            return ls.stageModel.soundManager
        }

    protected open fun createPreloadTask(): AsyncTask? {
        return null
    }

    /**
     * A second call throws; the landscape is then taken from the parent unless the constructor
     * already set it.
     */
    fun init() {
        if(this.initialized) {
            throw IllegalStateException("init() called for the second time")
        }
        this.initWithLandscape(null)
    }

    open fun hasContentContainer(): Boolean {
        // Walks up until some part has a contentContainer; a parentless part without one throws.
        return this.contentContainer != null || checkNotNull(parent).hasContentContainer()
    }

    /**
     * Called during part init.
     */
    private fun initWithLandscape(landscape: LandscapeBase?) {
        if (landscape != null) {
            this.landscape = landscape
        } else if (!this::landscape.isInitialized) this.landscape = checkNotNull(parent).landscape

        // initialized is set before doInit, so a child added inside doInit is initialized by
        // addChildAt, and the loop below then skips it.
        initialized = true
        stageModel = this.landscape.stageModel

        this.doInit()
        val n = this.myChildren.size
        for (i in 0 until n) {
            val c = myChildren[i]
            if (c.initialized) continue
            c.init()
        }
        // The preload task is made after all children are initialized, so an override can rely on
        // them.
        val task = createPreloadTask()
        this.preloadTask = task
        if(task != null) {
            if (task.name == null) {
                task.setName("LandscapePart.preloadTask, path=" + this.path)
            }
            // Clears the reference when the task finishes. After that, requestCompositePreloadTask no longer
            // reports this part as preloading.
            task.onFinishSignal.add(object : EventListener<Event> {
                override fun onEvent(e: Event) {
                    setPreloadTask(null)
                }
            })
        }
    }

    protected open fun doInit() {
    }

    protected fun setPreloadTask(k: AsyncTask?) {
        this.preloadTask = k
    }

    /**
     * doReady on this part runs before its attached children, and isReady is set only after them,
     * so children see their parent not yet ready.
     */
    fun markReady() {
        this.doReady()
        for (c in this.myChildren) {
            if (!c.attached) continue
            c.markReady()
        }
        this.isReady = true
    }

    open fun transformDeltaX(transformZ: Float) {
        // The value is kept when MathUtil.compare reports it matches widthMeters.
        if (MathUtil.compare(this.widthMeters, transformZ)) return
        this.widthMeters = transformZ
    }

    open fun attach() {
        // attach may run on a part that has not started yet, such as one made visible through
        // setVisible, so it performs the shallow start itself.
        if (!started) {
            startShallow()
        }
        if (this.attached) {
            Log2.error("LandscapePart.attach(), second call")
            return
        }
        // Applies a pseudoZ stored while detached, so doAttachDob sees the derived widthMeters.
        if (!this.pseudoZ.isNaN()) {
            val zoom = this.view.zoom
            transformDeltaX(pseudoZ / zoom)
        }
        this.attachNode()
        if (ownsContainer) {
            this.onStageAdded()
            this.attachChildren()
        }
        // Unlike update, this calls doAttach directly, after the children attach.
        this.doAttach()
    }

    private fun startShallow() {
        if (started) {
            Log2.error("LandscapePart.startShallow(), second time call")
            return
        }
        this.doStart()
        this.started = true
    }

    fun addChild(part: LandscapePart) {
        // Index -1 makes addChildAt append.
        addChildAt(-1, part)
    }

    /**
     * Disposes this part and its children.
     */
    open fun dispose() {
        // The part detaches first, then disposes its children and runs doDispose, and only then
        // leaves its parent; isDisposed is set last.
        if (this.attached) {
            detach()
        }
        disposeChildren()
        doDispose()
        val parent = this.parent
        if (parent != null) {
            parent.removeChild(this)
            this.parent = null
        }
        this.isDisposed = true
    }

    fun addChildAt(index: Int, part: LandscapePart) {
        val parent = part.parent
        // Moving a part from another parent detaches it there first, so it is attached again here
        // only through the checks below.
        if (parent != null) {
            parent.removeChild(part)
        }
        if (index != -1) {
            // Inserts at the given position; an index outside 0..size makes ArrayList throw.
            this.myChildren.add(index, part)
        } else {
            this.myChildren.add(part)
        }
        // The parent must be set before init, update or attach run, because those read parent's
        // landscape, view and attached state.
        part.parent = this
        // The new child is brought up to this part's stage in order: init, then start, then
        // attach.
        if (this.initialized && !part.initialized) {
            part.init()
        }
        if (this.started && !part.started) {
            part.update()
        }
        if (this.attached && !part.attached) {
            part.attach()
        }
    }

    /**
     * attached becomes false before the children detach, the signal fires and doDetach runs, and
     * only after these is the object released.
     */
    open fun detach() {

        if(!attached) {
            Log2.error("LandscapePart.detach(), part is not attached")
            return
        }
        this.attached = false
        this.detachChildren()
        this.detachSignal.dispatch(null)
        this.doDetach()
        if (this.displayObject != null) {
            this.detachDob()
        }
    }

    fun removeChild(part: LandscapePart) {

        // Parts of another parent are ignored, so the detach and unlink below run only on the
        // part's own parent.
        if(part.parent !== this) {
            return
        }
        if(part.attached) {
            part.detach()
        }
        val index = myChildren.indexOf(part)
        if(index != -1) {
            this.myChildren.removeAt(index)
        } else {
            Log2.error("LandscapePart.remove(), child not found in parent array.")
        }
        part.parent = null
    }

    protected fun detachChildren() {
        val n = this.myChildren.size
        // Iterates over a copy because detach on a child can change the children list.
        val list = ArrayList<LandscapePart>(n)
        for(i in 0 until n) {
            list.add(myChildren[i])
        }

        for(child in list) {
            if(!child.attached) {
                continue
            }
            child.detach()
        }
    }

    /**
     * A part shown under an unattached parent stays detached until that parent attaches it.
     */
    fun setVisible(visible: Boolean) {
        // true attaches the part under an attached parent, and false detaches and hides it.
        if(this.visible == visible) {
            return
        }
        this.visible = visible
        if(visible) {
            val parent = checkNotNull(this.parent)
            if(parent.attached) {
                this.attach()
            }
            return
        }
        if(!this.attached) {
            return
        }
        this.detach()
        this.hideDob()
    }

    fun isDobMissing(): Boolean {
        return dobMissing
    }

    open fun setPlay(play: Boolean) {
        // doPlay runs on this part whatever its state, but the call reaches only attached
        // children.
        this.doPlay(play)
        for(c in myChildren) {
            if(!c.attached) continue
            c.setPlay(play)
        }
    }

    fun getStageRef(): Stage? {
        var ls = this.landscape
        return ls.stage
    }

    fun setContentContainer(ob: DisplayObjectContainer) {
        // Replacing an existing container detaches all children and calls onStageRemoved; the new
        // one is filled only if this part is attached.
        if(this.contentContainer === ob) {
            return
        }
        if(this.contentContainer != null) {
            this.detachChildren()
            this.onStageRemoved()
        }
        this.contentContainer = ob
        if(this.attached) {
            this.onStageAdded()
            this.attachChildren()
        }
    }

    fun updateTree(delta: StageChanges) {
        // A detached part skips its whole subtree; children check their own attached flag when
        // called.
        if(!this.attached) {
            return
        }
        this.onUpdate(delta)
        val n = this.myChildren.size
        for(i in 0 until n) {
            myChildren[i].updateTree(delta)
        }
    }

    protected fun addToLayer(ob: DisplayObject, zIndex: Float, layer: String) {
        // The object's color transform is filled by the stage model for the given zIndex and layer
        // name, then written back to the object.
        val colorTransform = ob.colorTransform

        stageModel.fillColorForType(colorTransform, zIndex, layer)
        ob.setColorTransform(colorTransform)
    }

    /**
     * Finds the display object at [path] or creates one and inserts it next to the anchor.
     */
    protected open fun doAttachDob() {
        val path = this.path ?: return
        // A path such as "a/b/c" is searched as container "a/b" and object name "c"; a path
        // without a slash names an object directly in the parent's container.
        var container: DisplayObjectContainer = checkNotNull(this.parent?.getContainer())
        val name: String
        if (path.lastIndexOf("/") != -1) {
            name = path.substring(path.lastIndexOf("/") + 1)
            val parentPath = path.substring(0, path.lastIndexOf("/"))
            val parentDob = DisplayUtil.instance.findByPath(container, parentPath)
            if (parentDob !is DisplayObjectContainer) {
                Log2.error("LandscapePart.doAttachDob(), parent is not container")
                return
            }
            container = parentDob
        } else {
            name = path
        }
        // On a found object, the height is set from widthMeters and the object is made visible,
        // but its position is kept.
        var dob = container.findDob(name)
        dobMissing = dob == null
        val pixelsPerMeter = view.zoom
        if (dob != null) {
            val isContainer = dob is DisplayObjectContainer
            if (!isContainer && wrapNonContainer) {
                // Wrap the found object into a container that takes its place
                val wrapper = DisplayObjectContainer()
                wrapper.setX(dob.getX())
                wrapper.setY(dob.getY())
                wrapper.name = dob.name
                if (isContainer) {
                    wrapper.setInteractive((dob as DisplayObjectContainer).isInteractive())
                }
                val index = container.getChildren().indexOf(dob)
                dob.setX(0f)
                dob.setY(0f)
                dob.name = "content"
                wrapper.addChild(dob)
                container.addChildAt(wrapper, index)
                dob = wrapper
            }
            dobMissing = dob is DisplayObjectContainer && dob !is DynamicContainer && dob.getChildren().size == 0
            dob.setVisible3(true)
            if (!widthMeters.isNaN()) {
                dob.height = widthMeters * pixelsPerMeter
            }
            this.displayObject = dob
        } else {
            // A created object is placed from xMeters and yMeters scaled by viewScale and is given
            // the path's last name.
            dob = checkNotNull(createDob())
            if (!widthMeters.isNaN()) {
                dob.height = widthMeters * pixelsPerMeter
            }
            this.fallbackDob = dob
            this.displayObject = dob
            if (!widthMeters.isNaN()) {
                dob.height = widthMeters * pixelsPerMeter
            }
            val scale = viewScale
            // Meter coordinates are converted to pixels with the view's viewScale factor. NaN
            // means the axis is left unchanged.
            if (!xMeters.isNaN()) {
                dob.setX(xMeters * scale)
            }
            if (!yMeters.isNaN()) {
                dob.setY(yMeters * scale)
            }
            dob.name = name
            val anchor = this.anchor
            // null appends, "#first" puts the object at index 0, and any other anchor inserts it
            // before that named sibling. For example, children [A, B, C] with anchor "B" give [A,
            // new, B, C]. A missing anchor logs an error and inserts before the current last
            // child.
            when (anchor) {
                null -> container.addChild(dob)
                "#first" -> container.addChildAt(dob, 0)
                else -> {
                    val anchorDob = container.findDob(anchor)
                    var index = container.getChildren().size - 1
                    if (anchorDob == null) {
                        Log2.error("LandscapePart.doAttachDob(), anchor not found, myPath=" + path + ", myAnchor=" + anchor)
                    } else {
                        index = container.getChildren().indexOf(anchorDob)
                        if (index == -1) {
                            Log2.error("LandscapePart, anchorIndex = -1, myPath=" + path + ", myAnchor=" + anchor)
                            index = container.getChildren().size - 1
                        }
                    }
                    container.addChildAt(dob, index)
                }
            }
        }
        // Records the final position as the offset used for relocation and restoration. baseScale
        // is the object's height at attach time, and the stretch in doRelocate uses it as
        // its denominator.
        recordOffset(dob.getX(), dob.getY())
        // The height is measured after placement and after widthMeters sizing.
        this.baseScale = DisplayUtil.instance.getHeight(checkNotNull(this.displayObject))
    }

    protected open fun createDob(): DisplayObject? {
        // The default fallback is an empty container.
        return DisplayObjectContainer()
    }

    companion object {
        /**
         * Recurses only through children with NaN zMeters, since a child that sets its own z, and
         * every descendant under it, never reads this part's value.
         */
        private fun resetZCache(o1: LandscapePart) {
            // Clears this part's cached z and walks down only into children that have no z of
            // their own. A child with its own zMeters keeps it, since its
            // own value always wins over an ancestor's.
            o1.cachedZ = Float.NaN
            o1.zCached = false
            val c1 = o1.myChildren
            for (b2 in c1) {
                // Skips children whose z is set directly. Their
                // descendants inherited from them, not from this part, so they are left untouched.
                if (!(b2.zMeters.isNaN())) continue
                resetZCache(b2)
            }
        }
    }

    /** The landscape view's vector scale (its pixels per vector unit). */
    open fun getVectorScale(): Float = view.getVectorScale()



}
