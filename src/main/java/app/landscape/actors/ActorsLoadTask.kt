/*
 * Loads the shared actor sprite tree and a collection of armature factories as two child tasks of
 * one composite task, then links them once the whole group succeeds. doInit builds and adds both
 * children, and the armature child removes itself from the group through its finish callback once
 * its load has produced a collection. doFinish runs after the children, sets the sprite tree's
 * atlas detector mode and attaches the tree to the armature collection. Both getters read the
 * child tasks, so they need doInit to have run first.
 */
package app.landscape.actors

import rs.lib.gl.armature.ArmatureFactoryCollection
import rs.lib.gl.armature.ArmatureFactoryCollectionLoadTask
import rs.lib.gl.sprite.SpriteTree
import rs.lib.gl.sprite.SpriteTreeLoadTask
import rs.lib.mp.ErrorReporter
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.CompositeTask
import app.stage.LandscapeStage

class ActorsLoadTask(private val myYoStage: LandscapeStage) : CompositeTask() {
    private lateinit var spriteTreeLoadTask: SpriteTreeLoadTask
    private lateinit var armatureFactoryLoadTask: ArmatureFactoryCollectionLoadTask

    val spriteTree: SpriteTree
        get() = spriteTreeLoadTask.spriteTree

    val armatureCollection: ArmatureFactoryCollection
        get() = armatureFactoryLoadTask.collection

    override fun doInit() {
        spriteTreeLoadTask = SpriteTreeLoadTask(myYoStage.context, "landscape/share/actors", true)
        add(spriteTreeLoadTask)

        val stageModel = myYoStage.getModelRoot()
        val locationPath = stageModel.stageType + "/stage/man"
        val task = ArmatureFactoryCollectionLoadTask(locationPath)
        task.addFiles(arrayOf<String?>("gentleman", "woman", "boy", "girl"), 0.37333333f)
        task.addFiles(arrayOf<String?>(stageModel.stageType + "/stage/animals/cat"), 0.53333336f)
        task.addFiles(arrayOf<String?>(stageModel.stageType + "/stage/animals/dog"), 0.37333333f)
        add(task)
        task.onFinishCallback = object : AsyncTask.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                val loadTask = event.task as ArmatureFactoryCollectionLoadTask
                // A failed load is reported and the task is left in the group
                if (!loadTask.isCancelled() && loadTask.collection == null) {
                    ErrorReporter.report(IllegalStateException("Americana actors load failed"))
                    return
                }
                // The field is assigned just below this callback, before the task can finish, so
                // remove() is given this same task.
                remove(armatureFactoryLoadTask)
            }
        }
        armatureFactoryLoadTask = task
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // Skipped when the group did not succeed, so a sprite tree and a collection are only
        // linked after a successful load.
        if (!isSuccess()) return
        val spriteTree = spriteTreeLoadTask.spriteTree
        spriteTree.getTextureAtlasDetector().setMode(1)
        armatureCollection.attachSpriteTree(spriteTree)
    }
}
