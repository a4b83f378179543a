/*
 * Sets up a gentleman creature and picks which behaviour state it takes, weighting the choice by
 * the current temperature. The constructor chooses the armature and the laugh path parts.
 * updateScale2 then runs the weighted pick, but only while bodyType is still 0, so a state set
 * beforehand is kept, such as the kalinka state from ManFactory. The kalinka state also takes its
 * own branch in updateScale2 and onFrame, which skips the parent's per-frame update.
 */
package app.creature2

import app.landscape.cafe.DrinkBehavior
import app.creature.CreatureContext

import engine.core.Log2
import app.render.gl.AppMotionEvent

import rs.lib.util.MathUtil
import rs.lib.util.RandomUtil
import rs.lib.util.StringUtil

open class Gentleman(creatureContext: CreatureContext): ManCreature(creatureContext) {
    init {
        val factory = creatureContext.armatureFactories.getArmatureFactory("gentleman")
        body = WinterCharacter(this, factory)
        val ss = Array(6) { "" }
        for (i in 0..5) {
            ss[i] = "man_laugh-" + StringUtil.formatNumber(i + 1)
        }
        pathParts = ss
        hasHat = true
    }

    private fun updateStateWeights(f: Float) {
        val fs = FloatArray(stateCount)
        // A non-male gentleman gets half the interpolated value as his idle weight. At 15° idle is
        // 0.5 and index 0 drops to 0.4; at 22° idle is 0 and index 0 keeps 0.9.
        fs[idleStateId] = if (isMale) 0.0f else MathUtil.interpolate(f, 15.0f, 22.0f, 1.0f, 0.0f) * 0.5f
        fs[0] = 0.9f - fs[idleStateId]
        fs[sleepStateId] = if (isMale) 0.0f else 0.1f
        fs[walkStateId] = MathUtil.interpolate(f, 20.0f, 25.0f, 0.0f, 1.0f) * 0.1f
        fs[sitStateId] = MathUtil.interpolate(f, 20.0f, 25.0f, 0.0f, 1.0f) * 0.1f
        fs[drinkStateId] = 0.05f
        fs[singStateId] = 0.05f
        // The weights need not sum to 1. The picked index of fs becomes bodyType, so it ends up
        // between 0 and singStateId.
        bodyType = RandomUtil.pickWeighted(fs)
    }

    override fun onReset() {
        if (currentTween !is DrinkBehavior) {
            Log2.warning("Man.doToast(), myScript is not ManCafeScript, skipped")
            return
        }
        val currentScript = currentTween
        (currentScript as DrinkBehavior).requestDrink()
    }

    override fun updateScale2() {
        if (bodyType == kalinkaStateId) {
            isEnabled = false
            setVisible3(true)
            isVisible2 = false
            pathParts = arrayOf("kalinka")
            super.updateScale2()
            return
        } else {
            if (isEnabled) {
                // Multiplies scale by a random factor from 1 up to 1.1, on each call while
                // isEnabled.
                scale = (scale * (1 + 0.1f * Math.random())).toFloat()
            }
            val temperature = getMomentWeather().temperature.value
            if (temperature.isNaN()) {
                Log2.warning("Gentleman temperature is NaN")
            }
            if (bodyType == 0) {
                updateStateWeights(temperature)
            }
            super.updateScale2()
        }
    }

    override fun onFrame(event: AppMotionEvent) {
        if (bodyType == kalinkaStateId) {
            updateTint()
            speed = speed * 2
            updateDensity()
            return
        } else {
            super.onFrame(event)
        }
    }

    companion object {
        /**
         * Ids start at 1, so 0 stays free as the not-yet-picked bodyType that updateScale2 checks.
         * Idle is 1 through sing at 6, then kalinka 7, dance 8 and toast 9.
         */
        private var nextStateId = 1
        @JvmField val idleStateId = nextStateId++
        @JvmField val walkStateId = nextStateId++
        @JvmField val sitStateId = nextStateId++
        @JvmField val sleepStateId = nextStateId++
        @JvmField val drinkStateId = nextStateId++
        @JvmField val singStateId = nextStateId++
        // Size of the weight table; the states after it are never picked at random
        private val stateCount = nextStateId
        @JvmField val kalinkaStateId = nextStateId++
        @JvmField val danceStateId = nextStateId++
        @JvmField val toastStateId = nextStateId++
    }
}
