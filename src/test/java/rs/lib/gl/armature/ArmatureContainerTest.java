package rs.lib.gl.armature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dragonBones.Armature;
import dragonBones.objects.DragonBonesData;
import rs.lib.mp.u.DisplayObject;
import rs.lib.mp.u.DisplayObjectContainer;

@RunWith(RobolectricTestRunner.class)
public class ArmatureContainerTest {
	private static DragonBonesData.Frame frame(float time, float x) {
		DragonBonesData.Frame f = new DragonBonesData.Frame();
		f.time = time;
		f.transform.x = x;
		return f;
	}

	private static DragonBonesData data(int playTimes) {
		DragonBonesData.ArmatureData a = new DragonBonesData.ArmatureData();
		a.name = "man";
		DragonBonesData.BoneData body = new DragonBonesData.BoneData();
		body.name = "body";
		body.transform.x = 10;
		a.bones.add(body);
		DragonBonesData.BoneData hand = new DragonBonesData.BoneData();
		hand.name = "hand";
		hand.parent = "body";
		a.bones.add(hand);
		DragonBonesData.AnimationData walk = new DragonBonesData.AnimationData();
		walk.name = "walk";
		walk.duration = 1;
		walk.playTimes = playTimes;
		ArrayList<DragonBonesData.Frame> frames = new ArrayList<>();
		frames.add(frame(0, 0));
		frames.add(frame(1, 20));
		walk.timelines.put("hand", frames);
		a.animations.put("walk", walk);
		DragonBonesData d = new DragonBonesData();
		d.armatures.put("man", a);
		return d;
	}

	@Test
	public void playingAnimationMovesBoneDisplayOverTime() {
		ArmatureFactoryCollection collection = new ArmatureFactoryCollection();
		collection.addData("man", data(0));
		DisplayObjectContainer display = new DisplayObjectContainer();
		ArmatureContainer container = new ArmatureContainer(display);
		container.addArmature(collection.getFactory("man").buildArmature("man"));
		Armature armature = container.selectArmature("man");
		assertSame(armature.getDisplay(), display.getChildAt(0));
		DisplayObject hand = armature.findBone("hand").getDisplay();
		assertSame(armature.findBone("body").getDisplay(), hand.parent);
		assertEquals(10, armature.findBone("body").getDisplay().getX(), 0.001);

		container.setAnimationName("walk");
		container.play2();
		container.advance(0.5f);
		assertEquals(0, hand.getX(), 0.001);

		container.setEnabled(true);
		container.advance(0.5f);
		assertEquals(10, hand.getX(), 0.001);
		container.advance(0.25f);
		assertEquals(15, hand.getX(), 0.001);
		// Looping: past the end it starts over.
		container.advance(0.5f);
		assertEquals(5, hand.getX(), 0.001);

		container.stop2();
		container.advance(0.5f);
		assertEquals(5, hand.getX(), 0.001);
	}

	@Test
	public void animationPlayedOnceStopsAtItsEndAndTellsListeners() {
		Armature armature = new dragonBones.ArmatureFactory(data(1)).buildArmature("man");
		ArrayList<String> events = new ArrayList<>();
		armature.addEventListener("complete", e -> events.add(((dragonBones.events.AnimationEvent) e).getAnimationName()));
		armature.getAnimation().gotoAndPlay("walk");
		armature.advanceTime(1.5f);
		assertEquals(20, armature.findBone("hand").getDisplay().getX(), 0.001);
		assertFalse(armature.getAnimation().isPlaying());
		assertEquals(1, events.size());
		assertEquals("walk", events.get(0));
	}
}
