/*
 * Keeps a list of room rectangles, each tagged with the roomIndex in force when it was added, and
 * one lit flag per group. rebuild throws away all quads and makes a fresh one per room, showing it
 * when its group is lit and applying the stored colour transform. setGroupLit and setTransform
 * then update the existing quads in place, while rooms added after the last rebuild have no quad
 * until the next one.
 */
package app.lights.view;

import java.util.ArrayList;

import app.render.gl.ColorQuad;

import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Draws lit windows as colour quads. Rooms added under the same roomIndex form one group that is
 * switched on and off together; rebuild makes the quads once all rooms are added.
 */
public class LightsRenderer extends DisplayObjectContainer {
	private static class Room {
		int color;
		float x, y, width, height;
		int group;
		ColorQuad quad;
	}

	public String name2;
	public int roomIndex;
	private final int groupCount;
	private final ArrayList<Room> rooms = new ArrayList<>();
	private boolean[] lit;
	private float[] transform;

	public LightsRenderer(int groupCount) {
		this.groupCount = groupCount;
		// There is always at least one slot, even for a group count of 0.
		this.lit = new boolean[Math.max(groupCount, 1)];
	}

	public void addRoom(int color, float x, float y, float width, float height) {
		Room r = new Room();
		r.color = color;
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
		r.group = roomIndex;
		rooms.add(r);
	}

	public int getGroupCount() {
		return Math.max(groupCount, roomIndex + 1);
	}

	public void rebuild() {
		removeAllChildren();
		// Grows the flags to cover roomIndex while keeping the old states; a group count of 2 with
		// roomIndex 4 gives 5 slots.
		if (lit.length < getGroupCount()) {
			boolean[] a = new boolean[getGroupCount()];
			System.arraycopy(lit, 0, a, 0, lit.length);
			lit = a;
		}
		for (Room r : rooms) {
			ColorQuad q = new ColorQuad();
			q.setColor(r.color);
			q.setX(r.x);
			q.setY(r.y);
			q.setWidth(r.width);
			q.setHeight(r.height);
			q.setVisible3(lit[r.group]);
			if (transform != null) q.setColorTransform(transform);
			r.quad = q;
			addChild(q);
		}
	}

	public void setGroupLit(int group, boolean on) {
		// Out-of-range groups, including groups that only get a slot at the next rebuild, do
		// nothing, as do unchanged states.
		if (group < 0 || group >= lit.length || lit[group] == on) return;
		lit[group] = on;
		for (Room r : rooms) {
			if (r.group == group && r.quad != null) r.quad.setVisible3(on);
		}
	}

	public boolean isGroupLit(int group) {
		return group >= 0 && group < lit.length && lit[group];
	}

	public void setTransform(float[] transform) {
		this.transform = transform;
		for (Room r : rooms) {
			if (r.quad != null) r.quad.setColorTransform(transform);
		}
	}
}
