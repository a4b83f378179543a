/*
 * Finds a route between two placements across streets (RandomZone) and avenues joined by
 * crossings, and returns it as a list of placements. findRoute swaps activatable endpoints for
 * plain placements and calls addRouteSegment. That method either links two points on the same item
 * directly or runs a level-by-level search driven by expandNode. The search grows LayoutNode
 * chains with accumulated distance and collects goal nodes, then walks one randomly chosen goal
 * back through its parents to build the placements in order. All search state lives in instance
 * fields, so one instance can run only one search at a time.
 */
package app.creature2;

import java.util.ArrayList;

import engine.core.Log2;

import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.Avenue;
import app.landscape.actors.Crossing;
import app.landscape.actors.LayoutNode;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import app.landscape.actors.ZoneBounds;
import app.ui.symbol.VehicleLayout;

public class StreetRouter {
    /**
     * Holds the nodes that reached the target's item within the cost margin; one of them is later
     * chosen at random.
     */
    private ArrayList<LayoutNode> goalNodes = new ArrayList<>();
    /**
     * Holds the search frontier. Each pass of the loop in addRouteSegment removes only the nodes
     * present at the start of that pass, so the search advances one crossing level at a time.
     */
    private ArrayList<LayoutNode> openNodes = new ArrayList<>();
    private StreetLife network;
    /**
     * Holds the list being filled. It is the caller's list when one is passed to findRoute, and
     * findRoute returns it.
     */
    private ArrayList<Placement> route;
    private Placement target;
    /**
     * Holds the lowest goal cost found so far; any branch more than 15 above it is pruned.
     */
    private float bestCost;

    public StreetRouter(StreetLife network) {
        this.network = network;
    }

    private void addRouteSegment(Placement start, Placement finish) {
        // When both ends lie on one item, the route is just start then finish. Start's direction
        // follows where finish lies: on a RandomZone, a finish.x of 30 against a start.x of 10
        // gives 2.
        if (start.item == finish.item) {
            this.route.add(start);
            if (start.item instanceof RandomZone) {
                start.direction = finish.x > start.x ? 2 : 1;
            }

            if (start.item instanceof Avenue) {
                start.direction = finish.z < start.z ? 4 : 3;
            }

            this.route.add(finish);
        } else {
            this.target = finish;
            this.goalNodes.clear();
            // This is Float.MAX_VALUE, and adding 15 to it still rounds to MAX_VALUE. So nothing
            // is pruned until the first goal sets a real cost.
            this.bestCost = 3.4028235E38F;
            this.openNodes.clear();
            // The root has no parent and is expanded directly rather than queued. Its position is
            // the x along a RandomZone or the z along an Avenue, the axis that expandNode measures
            // along. A start item of any other type leaves the frontier and goals empty, so the
            // method returns without adding anything.
            LayoutNode root = new LayoutNode(null);
            root.item = start.item;
            if (start.item instanceof RandomZone) {
                root.position = start.x;
                this.expandNode(root);
            } else if (start.item instanceof Avenue) {
                root.position = start.z;
                this.expandNode(root);
            }

            // Two caps bound the work: at most 100 search levels, and at most 100 steps when
            // walking back along the parent chain.
            int cyclesLeft = 100;
            int loopsLeft = 100;

            while (this.openNodes.size() != 0) {
                int count = this.openNodes.size();

                for (int k = 0; k < count; ++k) {
                    this.expandNode(this.openNodes.remove(0));
                }

                --loopsLeft;
                if (loopsLeft == 0) {
                    Log2.error("ManStreetRouter.buildStreetRoute(), too many loops");
                    break;
                }
            }

            // If no goal was reached, the route stays as findRoute cleared it, apart from any
            // original endpoints findRoute adds back afterwards.
            if (this.goalNodes.size() == 0) {
                return;
            }

            // Math.random() lies in [0,1), so with 3 goals the index is 0, 1 or 2. The pick is
            // uniform over all collected goals, not the cheapest one.
            LayoutNode node = this.goalNodes.get((int) ((double) this.goalNodes.size() * Math.random()));
            LayoutNode previousNode = null;
            Placement placement = null;
            Placement previousPlacement = null;

            // Walk back from the chosen goal to the start, prepending each step
            while (node != null) {
                // Each placement carries only the item. Its direction comes from the neighbouring
                // node nearer the goal, which was handled on the previous pass.
                placement = this.toRouteNode(node);
                if (previousNode != null) {
                    // An avenue step that leads onto a street gets 3 when the z at which the
                    // avenue was entered lies below the street's z1, and 4 otherwise.
                    if (previousNode.item instanceof RandomZone && node.item instanceof Avenue) {
                        placement.direction = node.position < ((RandomZone) previousNode.item).z1 ? 3 : 4;
                    } else if (previousNode.item instanceof Avenue && node.item instanceof RandomZone) {
                        // A street step that leads onto an avenue gets 2 when its entry x lies
                        // below the avenue's x1, and 1 otherwise. previousPlacement is set here
                        // because previousNode is set.
                        placement.direction = node.position < ((Avenue) previousNode.item).x1 ? 2 : 1;
                        float streetZ = ((RandomZone) node.item).z1;
                        // When that avenue is the target's item, its own placement faces the
                        // target instead: 3 when target.z exceeds the street's z1, and 4
                        // otherwise.
                        if (previousNode.item == this.target.item) {
                            previousPlacement.direction = this.target.z > streetZ ? 3 : 4;
                        }
                    }
                }

                this.route.add(0, placement);
                previousNode = node;
                previousPlacement = placement;
                node = node.parent;
                --cyclesLeft;
                if (cyclesLeft == 0) {
                    Log2.error("too many cycles");
                    break;
                }
            }

            // The first built placement stands for the root, which has an item but no coordinates.
            // It is swapped for start, which takes over its direction, and finish is appended, so
            // the route reads start, intermediate items, finish.
            Placement first = this.route.remove(0);
            start.direction = first.direction;
            this.route.add(0, start);
            this.route.add(finish);
        }
    }

    public ArrayList<Placement> findRoute(Placement from, Placement to) {
        return this.findRoute(from, to, null);
    }

    /**
     * Endpoints that are ActivatableBehavior are replaced by plain placements on the same item,
     * cast to RandomZone, keeping the same x; the start also gets a random z from the street. The
     * originals are then put back at the ends, so the route begins with from and ends with to in
     * every case.
     */
    public ArrayList<Placement> findRoute(Placement from, Placement to, ArrayList<Placement> result) {
        if (result == null) {
            result = new ArrayList<>();
        }

        this.route = result;
        // Clearing here throws away any earlier contents of a reused list.
        this.route.clear();
        Placement start = from;
        if (from instanceof ActivatableBehavior) {
            start = new Placement();
            RandomZone street = (RandomZone) from.item;
            start.item = street;
            start.x = from.x;
            start.z = street.randomZ();
        }

        Placement finish = to;
        if (to instanceof ActivatableBehavior) {
            finish = new Placement();
            finish.item = (RandomZone) to.item;
            finish.x = to.x;
        }

        this.addRouteSegment(start, finish);
        if (from != start) {
            this.route.add(0, from);
        }

        if (to != finish) {
            this.route.add(to);
        }

        return this.route;
    }

    private Placement toRouteNode(LayoutNode node) {
        Placement placement = new Placement();
        placement.item = node.item;
        return placement;
    }

    /**
     * Walks the ancestor chain, at most 100 nodes, and reports whether the item already appears on
     * it; expandNode uses this to stop a branch from revisiting an item.
     */
    private static boolean containsNode(LayoutNode node, ZoneBounds item) {
        int cyclesLeft = 100;

        while (node != null) {
            if (node.item == item) {
                return true;
            }

            node = node.parent;
            --cyclesLeft;
            if (cyclesLeft == 0) {
                Log2.error("too many cycles");
                break;
            }
        }

        return false;
    }

    /**
     * cost holds the cost so far and position the place along the current item; branches that
     * cost more than 15 above the best are dropped.
     */
    private void expandNode(LayoutNode node) {
        if (node.item instanceof RandomZone) {
            RandomZone street = (RandomZone) node.item;
            if (this.target.item != null && this.target.item == street) {
                // On the target street the remaining distance to the target coordinate is added.
                // For example, cost 20 at position 5 with a target coordinate of 12 becomes 27,
                // which is kept while the best cost is at least 12.
                node.cost += Math.abs(node.position - this.target.getCoordinate());
                if (node.cost > this.bestCost + 15.0F) {
                    return;
                }

                this.goalNodes.add(node);
                float cost = node.cost;
                if (cost < this.bestCost) {
                    this.bestCost = cost;
                }
            } else {
                float position = node.position;
                int count = street.items.size();

                for (int k = 0; k < count; ++k) {
                    Crossing crossing = street.items.get(k);
                    // Each crossing on a street leads to the avenue at crossing.row; avenues
                    // already on this node's ancestor chain are skipped.
                    Avenue avenue = this.network.avenues.get(crossing.row);
                    if (!containsNode(node.parent, avenue)) {
                        // Moving along the street costs the x distance from the current position
                        // to where the avenue meets the street's z1. The new node then measures
                        // along the avenue, starting from z1.
                        float avenuePosition = avenue.interpolate(street.z1);
                        LayoutNode next = new LayoutNode(node);
                        next.item = avenue;
                        next.cost = node.cost + Math.abs(avenuePosition - position);
                        next.position = street.z1;
                        float nextCost = next.cost;
                        float best = this.bestCost;
                        // This returns rather than skipping, so once one crossing exceeds the
                        // margin, none of this node's remaining crossings are queued.
                        if (nextCost > best + 15.0F) {
                            return;
                        }

                        this.openNodes.add(next);
                    }
                }
            }
        } else if (node.item instanceof Avenue) {
            Avenue avenue = (Avenue) node.item;
            float distance;
            if (this.target.item != null && this.target.item == avenue) {
                this.goalNodes.add(node);
                // On the target avenue, the distance along it to the target coordinate is added
                // before the margin check.
                distance = Math.abs(node.position - this.target.getCoordinate());
                node.cost += distance;
                if (node.cost > this.bestCost + 15.0F) {
                    return;
                }

                if (node.cost < this.bestCost) {
                    this.bestCost = node.cost;
                }

                this.goalNodes.add(node);
            } else {
                distance = node.position;
                int count = avenue.items.size();

                for (int k = 0; k < count; ++k) {
                    Crossing crossing = avenue.items.get(k);
                    // Each crossing on an avenue leads to the street at crossing.column; streets
                    // that are VehicleLayout or already on the chain are skipped.
                    RandomZone street = (RandomZone) this.network.streets.get(crossing.column);
                    if (!(street instanceof VehicleLayout) && !containsNode(node.parent, street)) {
                        float streetZ = street.z1;
                        LayoutNode next = new LayoutNode(node);
                        next.item = street;
                        // Cost grows by the z distance to the street, and the new node measures
                        // along the street, starting from the avenue's x1.
                        next.cost = node.cost + Math.abs(streetZ - distance);
                        next.position = avenue.x1;
                        float nextCost = next.cost;
                        float best = this.bestCost;
                        if (nextCost > best + 15.0F) {
                            return;
                        }

                        this.openNodes.add(next);
                    }
                }
            }
        }

    }
}
