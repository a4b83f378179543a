/*
 * Spawns pedestrians for the station town and picks their routes. createWalkerOfKind builds a
 * walker and gives gentlemen and women a weighted luggage chooser before randomizing the body.
 * chooseRouteFromWith sends walkers of man type 6 to a random seat 60% of the time. Other walkers,
 * and type 6 walkers whose seat attempt fails, get a random entry from walkerRoutes.
 */
package app.landscape.train

import engine.lib.random.WeightedList as RandomChooser
import rs.lib.util.RandomUtil
import app.creature2.Gentleman
import app.creature2.ManAccessories as GentlemanBody
import app.creature2.ManCreature
import app.creature2.ManFactory
import app.creature2.WomanArmatureBuilder as WomanBody
import app.creature2.WomanCreature
import app.street.seats.SeatPath
import app.landscape.actors.Placement as InfoPath
import app.landscape.actors.PedestrianSpawner

class StreetPeopleSupplier(streetLife: StationTownLandscape) : PedestrianSpawner(streetLife) {

    init {
        // Density is set once, at construction.
        density = 20
    }

    override fun createWalkerOfKind(type: Int): ManCreature {
        var type = type
        val snow: Boolean = isComfortable()
        var man: ManCreature? = null
        // A type of -1 asks for a random walker first.
        if (type == -1) {
            man = createRandomWalker()
            if (man == null) {
                // If no random walker is made, falls back to type 1 when isComfortable() is true
                // and to type 3 otherwise.
                type = if (!snow) 3 else 1
            }
        }
        if (man == null) {
            man = walkerFactory.createByType(type)
        }
        // Gentlemen weigh no luggage at 0.4 against 0.2 each for suitcase, bag and backpack; women
        // weigh none, suitcase and bag at 0.2 each.
        if (man is Gentleman) {
            val gentlemanBody = man.body as GentlemanBody
            var choices = arrayOf(
                Pair(0.4f, 0),
                Pair(0.2f, GentlemanBody.suitcase),
                Pair(0.2f, GentlemanBody.bag),
                Pair(0.2f, GentlemanBody.backpack),
            )
            gentlemanBody.setLuggageChooser(RandomChooser(choices))
        } else if (man is WomanCreature) {
            var womanBody = man.body as WomanBody
            var choices = arrayOf(
                Pair(0.2f, 0),
                Pair(0.2f, WomanBody.suitcase),
                Pair(0.2f, WomanBody.bag),
            )
            womanBody.setLuggageChooser(RandomChooser(choices))
        }
        man.body2.randomize()
        return man
    }

    override fun chooseRouteFromWith(man: ManCreature, final: InfoPath?, dart: Boolean): InfoPath {
        // Only type 6 walkers may be sent to a seat.
        if (ManFactory.matchesManType(man, 6)) {
            val list2 = landscape.movingDecor
            val randOne = Math.random()
            // Random value below 0.6, so about six in ten type 6 walkers try a seat.
            if (randOne < 0.6) {
                var seat = list2[RandomUtil.randomInt(0, list2.size - 1)]
                var skip = false
                // Skips the seat if the walker's previous SeatPath used this same one, so it is
                // not sent back to where it sat.
                if (final is SeatPath) {
                    skip = final.seat.street === seat
                }
                if (!skip) {
                    val seatPath = seat.createSeatPath(man)
                    // createSeatPath can return null; the code then falls through to an ordinary
                    // route.
                    if (seatPath != null) {
                        return seatPath
                    }
                }
            }
        }
        // Default route: a random entry of walkerRoutes.
        val list = landscape.walkerRoutes
        val finalEntrance = list[RandomUtil.randomInt(0, list.size - 1)]
        val animatedFinal = finalEntrance
        return animatedFinal
    }
}
