/*
 * Creates man creatures by name through CreatureFactory, scales them to the view, and chooses
 * between adults and children by random draws or by a numeric type. createByType maps types 2 to 6
 * to a variant, falls back to createRandom for any other type, then stores the type on the
 * creature. matchesManType tests a creature against types 2 and 6.
 */
package app.creature2

import app.creature.CreatureContext

import rs.lib.util.ObjectUtil
import rs.lib.util.RandomUtil

class ManFactory(private val context: CreatureContext) {
    private fun createAdult(): ManCreature {
        return createByName(if (Math.random() < 0.5) "gentleman" else "woman")
    }

    private fun createKalinkaGentleman(): ManCreature {
        val man = createByName("gentleman")
        // Gentleman only runs its weighted state pick while bodyType is 0, so this kalinka state
        // is kept.
        man.bodyType = Gentleman.kalinkaStateId
        return man
    }

    private fun createWoman(): ManCreature {
        return createByName(if (Math.random() < 0.5) "gentleman" else "woman")
    }

    /**
     * Temperature is drawn with RandomUtil.randomRange(8f, 16f).
     */
    private fun createChild(): ManCreature {
        val man = createByName(if (Math.random() < 0.5) "boy" else "girl")
        man.temperature = RandomUtil.randomRange(8f, 16f)
        return man
    }

    private fun createRandomMan(): ManCreature {
        return if (Math.random().toFloat() < 0.7) {
            createAdult()
        } else {
            createBoyOrGirl()
        }
    }

    private fun createHoodedChild(): ManCreature {
        val man = createChild()
        // ManAppearance.updateTemperatureWeights reads hood, and when it is set the hood is forced
        // on.
        man.hood = true
        return man
    }

    private fun createBoyOrGirl(): ManCreature {
        val name = if (Math.random() < 0.5) "boy" else "girl"
        val man = createByName(name)
        if (ObjectUtil.areEqual(name, "girl")) {
            man.temperature = RandomUtil.randomRange(16f, 18f)
        } else if (ObjectUtil.areEqual(name, "boy")) {
            man.temperature = RandomUtil.randomRange(16f, 20f)
        }
        return man
    }

    fun createRandom(): ManCreature {
        // One draw decides all three cases: below 0.7 an adult, from 0.7 to 0.9 a boy or girl (20
        // percent), and the remaining 10 percent a child from createChild.
        val r1 = (Math.random()).toFloat().toDouble()
        if (r1 < 0.7) {
            return createAdult()
        }
        if (r1 < 0.9) {
            return createBoyOrGirl()
        }
        return createChild()
    }

    fun createByName(name: String): ManCreature {
        // The cast throws ClassCastException if CreatureFactory returns anything that is not a
        // ManCreature.
        val man = CreatureFactory.create(context, name) as ManCreature
        // The base scale is 0.35 of the view scale; Gentleman may later enlarge it by up to 10
        // percent.
        man.scale = context.host.view.viewScale * 0.35f
        return man
    }

    fun createByType(type: Int): ManCreature {
        var man: ManCreature? = when (type) {
            2 -> {
                this.createAdult()
            }
            6 -> {
                this.createWoman()
            }
            4 -> {
                this.createHoodedChild()
            }
            5 -> {
                this.createKalinkaGentleman()
            }
            3 -> {
                this.createRandomMan()
            }
            else -> {
                null
            }
        }
        // Any type outside 2 to 6 ends here; for example, type 1 or 7 gets createRandom's 70/20/10
        // mix.
        if (man == null) {
            man = this.createRandom()
        }
        man.type = type
        return man
    }

    fun dispose() {
    }

    companion object {
        @JvmStatic
        fun matchesManType(man: ManCreature, type: Int): Boolean {
            return (type == 6 || type == 2) && (man is Gentleman || man is GirlCreature)
        }
    }
}
