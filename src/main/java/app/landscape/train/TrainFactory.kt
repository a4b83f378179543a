/*
 * Assembles trains from one sprite tree and armature collection. Every train begins with a steam
 * locomotive from createEngine, followed by cargo cars or carriages. createRandomTrain picks a
 * goods variant through a chain of independent random checks. Each variant adds groups of cars,
 * and the cars in a group share one resolved CargoSettings or load type. A single Passengers
 * instance supplies the gentleman for each locomotive and is handed to every carriage.
 */
package app.landscape.train

import rs.lib.mp.Debug

import engine.core.Log2
import dragonBones.ArmatureFactory
import rs.lib.gl.armature.ArmatureFactoryCollection
import rs.lib.gl.sprite.SpriteTree
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.RandomUtil
import yo.lib.gl.stage.landscape.LandscapeView
import app.creature2.ManFactory
import app.landscape.actors.Daylight
import app.stage.train.CargoCar
import app.stage.train.Carriage
import app.stage.train.PassengerTrain
import app.stage.train.Passengers
import app.stage.train.SteamLocomotive
import app.stage.train.Train
import kotlin.random.Random

class TrainFactory(
    private val landscapeView: LandscapeView,
    private val spriteTree: SpriteTree,
    private val armatureFactoryCollection: ArmatureFactoryCollection,
    manFactory: ManFactory,
    menDensityController: Daylight
) {
    /**
     * Shared by createEngine for the locomotive's man and by createSemiCarriage for every
     * carriage.
     */
    private val carriageFactory = Passengers(manFactory, menDensityController)

    private fun createEngine(train: Train, s: SpriteTree): SteamLocomotive {
        // includePivot is set on the shared factory before building, so it stays set for later
        // builds from that factory.
        val factory: ArmatureFactory = this.armatureFactoryCollection.getFactory("train_collection_skeleton")
        factory.includePivot = true
        val steamerEngineArmature = factory.buildArmature("SteamerEngine")
        val man = this.carriageFactory.createGentleman()
        val headLightDisplayObject = s.buildDisplayObject("TrainHeadLight") as DisplayObject
        val steamerDisplayObject = s.buildDisplayObject("Steamer2") as DisplayObjectContainer
        return SteamLocomotive(train, landscapeView, steamerDisplayObject, steamerEngineArmature, man, headLightDisplayObject)
    }

    /**
     * Each check runs only if the ones before it failed. That gives coal 5%, wood 4.75%, tank
     * about 9.0%, container about 8.1%, and plain goods the remaining about 73.1%.
     */
    fun createRandomTrain(): Train {
        return when {
            Math.random() < 0.05 -> createCoalTrain()
            Math.random() < 0.05 -> createWoodTrain()
            Math.random() < 0.1 -> createTankTrain()
            Math.random() < 0.1 -> createContainerTrain()
            else -> createGoodsTrain()
        }
    }

    fun createGoodsTrain(): Train {
        val train = Train(this.landscapeView, "goods")
        train.addVan(createEngine(train, this.spriteTree))
        // The group count ranges from 1 to 5. It starts at 2 with a 90% chance, or 1 otherwise,
        // then gains one with 50%, another with 50% and another with 10%.
        var goodsVanCount = if (Math.random() < 0.9) 2 else 1
        if (Math.random() < 0.5) {
            goodsVanCount++
        }
        if (Math.random() < 0.5) {
            goodsVanCount++
        }
        if (Math.random() < 0.1) {
            goodsVanCount++
        }
        for (i in 0 until goodsVanCount) {
            // With random() in [0, 1), each group has 1 to 3 cars. All of them share the subType
            // resolved once for that group.
            val cargoCount = (1 + RandomUtil.random() * 3).toInt()
            val subType = CargoCar.CargoSettings()
            subType.resolveDefaults()
            for (j in 0 until cargoCount) {
                val goodsVan = createGoodsVan(train)
                goodsVan.setCargoSettings(subType)
                goodsVan.buildCargo()
                train.addVan(goodsVan)
            }
        }
        return train
    }

    fun createCoalTrain(): Train {
        val train = Train(this.landscapeView, "goods")
        train.addVan(createEngine(train, this.spriteTree))
        // There are 1 to 3 groups. Each group draws one cargo kind, and check throws
        // IllegalStateException if the draw returns null.
        var coalVanCount = if (Math.random() < 0.4) 2 else 1
        if (Math.random() < 0.4) {
            coalVanCount++
        }
        val cargoTypes = listOf("empty", "coal", "sand")
        for (i in 0 until coalVanCount) {
            val cargoType = RandomUtil.randomElement(cargoTypes)
            check(cargoType != null)
            // The first group allows up to 5 cars and later groups up to 2, with a 10% chance of
            // adding 1 or 2. For example, a cap of 5 with random() 0.5 gives (1 + 2.5).toInt() = 3
            // cars.
            var cargoCount = if (i == 0) 5 else 2
            if (Math.random() < 0.1) {
                cargoCount += (Math.random() * 2 + 1).toInt()
            }
            val vanCount2 = (1 + RandomUtil.random() * cargoCount).toInt()
            for (j in 0 until vanCount2) {
                val goodsVan = createGoodsVan(train)
                goodsVan.setLoadType("openContainer")
                goodsVan.setCargoKind(cargoType)
                goodsVan.buildCargo()
                train.addVan(goodsVan)
            }
        }
        return train
    }

    fun createTankTrain(): Train {
        val train = Train(this.landscapeView, "goods")
        train.addVan(createEngine(train, this.spriteTree))
        // There are 1 to 3 tank groups. Each group's car cap is usually 4 and sometimes 4 plus
        // randomInt(2, 5), and the group has between 1 and that cap of cars.
        var tankCount = if (Math.random() < 0.4) 2 else 1
        if (Math.random() < 0.4) {
            tankCount++
        }
        for (i in 0 until tankCount) {
            val cargoSettings = CargoCar.CargoSettings()
            cargoSettings.subtype = "tank"
            cargoSettings.resolveDefaults()
            val cargoCount = if (Math.random() < 0.1) {
                4 + RandomUtil.randomInt(2, 5)
            } else {
                4
            }
            for (j in 0 until (1 + RandomUtil.random() * cargoCount).toInt()) {
                val goodsVan = createGoodsVan(train)
                goodsVan.setCargoSettings(cargoSettings)
                goodsVan.buildCargo()
                train.addVan(goodsVan)
            }
        }
        return train
    }

    fun createPassengerTrain(): Train {
        val train = PassengerTrain(this.landscapeView)
        if (Debug.isDebug) {
            train.setColorIndex(0x517840)
        }
        train.randomizeSpeed()
        // In debug builds the ntv car is always added. Otherwise the chance is 30%.
        val hasNtv = Math.random() < 0.3 || Debug.isDebug
        train.addVan(createEngine(train, this.spriteTree))
        val leftCarriage = createSemiCarriage(train)
        // updateDoorsAndWall follows each door change so the carriage reflects it. The left
        // carriage always has its left door open. The second carriage opens its right door only
        // when an ntv car follows.
        leftCarriage.setLeftDoorOpen(true)
        leftCarriage.updateDoorsAndWall()
        train.addVan(leftCarriage)
        val rightCarriage = createSemiCarriage(train)
        rightCarriage.setRightDoorOpen(hasNtv)
        rightCarriage.updateDoorsAndWall()
        train.addVan(rightCarriage)
        if (hasNtv) {
            val cargoSettings = CargoCar.CargoSettings()
            cargoSettings.subtype = "ntv"
            cargoSettings.kind = "post"
            // The post car takes the train's color index, so it matches the train. In debug builds
            // that is the index set just above.
            cargoSettings.color = train.getColorIndexValue()
            cargoSettings.resolveDefaults()
            val goodsVan = createGoodsVan(train)
            goodsVan.setCargoSettings(cargoSettings)
            goodsVan.buildCargo()
            train.addVan(goodsVan)
        } else {
            val rightCarriage2 = createSemiCarriage(train)
            rightCarriage2.setRightDoorOpen(true)
            rightCarriage2.updateDoorsAndWall()
            train.addVan(rightCarriage2)
        }
        return train
    }

    fun createWoodTrain(): Train {
        val train = Train(this.landscapeView, "goods")
        train.addVan(createEngine(train, this.spriteTree))
        // The upper bound of nextInt is exclusive, so a wood train has 3 to 8 cars.
        val vanCount = Random.nextInt(3, 9)
        for (i in 0 until vanCount) {
            val goodsVan = createGoodsVan(train)
            goodsVan.setLoadType("wood")
            goodsVan.buildCargo()
            train.addVan(goodsVan)
        }
        return train
    }

    fun createContainerTrain(): Train {
        val train = Train(this.landscapeView, "goods")
        train.addVan(createEngine(train, this.spriteTree))
        // There are 1 to 5 container groups: a base of 1 or 2, plus 1 with 40% and plus 2 with
        // 10%.
        var containerVanCount = if (Math.random() < 0.4) 2 else 1
        if (Math.random() < 0.4) {
            containerVanCount++
        }
        if (Math.random() < 0.1) {
            containerVanCount += 2
        }
        for (i in 0 until containerVanCount) {
            // The first group allows up to 5 cars and later groups up to 3. A 10% chance adds 1 or
            // 2 to the cap. The actual count is between 1 and the cap.
            var cargoCount = 3
            if (i == 0) {
                cargoCount = 5
            }
            if (Math.random() < 0.1) {
                cargoCount += (Math.random() * 2 + 1).toInt()
            }
            val cargoSettings = CargoCar.CargoSettings()
            cargoSettings.subtype = "container"
            cargoSettings.resolveDefaults()
            for (j in 0 until (1 + RandomUtil.random() * cargoCount).toInt()) {
                val goodsVan = createGoodsVan(train)
                goodsVan.setCargoSettings(cargoSettings)
                goodsVan.buildCargo()
                train.addVan(goodsVan)
            }
        }
        return train
    }

    /**
     * Every cargo car is built from the "GoodsVan" display object. Its cargo comes from the
     * settings or load type the caller applies before buildCargo.
     */
    private fun createGoodsVan(train: Train): CargoCar {
        val goodsVanDisplayObject = this.spriteTree.buildDisplayObject("GoodsVan") as DisplayObjectContainer
        return CargoCar(train, this.spriteTree, this.landscapeView, goodsVanDisplayObject)
    }

    private fun createSemiCarriage(train: PassengerTrain): Carriage {
        val semiCarriageDisplayObject = this.spriteTree.buildDisplayObject("SemiCarriage") as DisplayObjectContainer
        return Carriage(train, this.spriteTree, this.landscapeView, semiCarriageDisplayObject, this.carriageFactory)
    }
}
