/*
 * Loads the train collection's sprite tree and skeleton armatures as two child tasks of one
 * composite task. doInit must run first: it builds both children and stores the references that
 * getSpriteTree, getArmatures and doFinish read. If the armature child finishes uncancelled
 * without a collection, the failure is reported and the child stays in the composite; otherwise it
 * is removed. On success, the atlas padding is set to 2 and the armatures are attached to the
 * tree.
 */
package app.landscape.train

import rs.lib.gl.armature.ArmatureFactoryCollection
import rs.lib.gl.armature.ArmatureFactoryCollectionLoadTask
import rs.lib.gl.sprite.SpriteTree
import rs.lib.gl.sprite.SpriteTreeLoadTask
import rs.lib.gl.sprite.SpriteTreeLoader
import rs.lib.mp.ErrorReporter
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import yo.lib.gl.stage.landscape.LandscapeBase as Landscape

class TownAssetLoadTask(private val landscape: Landscape) : CompositeTask() {
    private lateinit var mySpriteTreeLoadTask: SpriteTreeLoadTask
    private lateinit var myArmatureFactoryCollectionLoadTask: ArmatureFactoryCollectionLoadTask

    fun getSpriteTree(): SpriteTree {
        return mySpriteTreeLoadTask.getSpriteTree()
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // On failure the padding and attachment steps are skipped entirely.
        if (!isSuccess()) return
        var spriteTree = mySpriteTreeLoadTask.getSpriteTree()
        spriteTree.getTextureAtlas().setPadding(2)
        getArmatures().attachSpriteTree(spriteTree)
    }

    override fun doInit() {
        // The stage model and the sprite loader both need the stage context, so a missing yostage
        // fails straight away.
        if (landscape.context == null) {
            throw NullPointerException("landscape.context is null unexpectedly")
        }
        val path = landscape.landscapePath + "/train_collection"
        val spriteTask = SpriteTreeLoader(
            landscape.context.context,
            path,
            true
        )
        add(spriteTask)
        mySpriteTreeLoadTask = spriteTask

        val actorsTask = ArmatureFactoryCollectionLoadTask(landscape.landscapePath)
        // The skeleton file is loaded at scale 96/90, about 1.067.
        actorsTask.addFiles(arrayOf<String>("train_collection_skeleton"), 1f * 96 / 90)
        add(actorsTask)
        actorsTask.onFinishCallback = object : AsyncTask.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                var task = event.getTask() as ArmatureFactoryCollectionLoadTask
                if (!task.isCancelled && task.collection == null) {
                    ErrorReporter.report(IllegalStateException("Americana actors load failed"))
                    return
                }
                remove(myArmatureFactoryCollectionLoadTask)
            }
        }

        myArmatureFactoryCollectionLoadTask = actorsTask
    }

    fun getArmatures(): ArmatureFactoryCollection {
        // Returns the armature child's collection; calling this before doInit throws, because the
        // field is lateinit.
        return myArmatureFactoryCollectionLoadTask.collection
    }

}
