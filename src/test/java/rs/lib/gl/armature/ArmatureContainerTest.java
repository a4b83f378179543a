/*
 * Tests skeletal animation from DragonBones data built in code and from a FlatBuffers file written
 * to disk. data builds a two-bone armature whose walk animation slides the child bone's x from 0
 * to 20 over one second. The first test plays it looping through an ArmatureContainer, and the
 * second plays it once on a bare Armature. table and manFile encode the same armature as binary,
 * and load writes it to a temp file and runs BinaryArmatureLoader on it.
 */
package rs.lib.gl.armature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dragonBones.Armature;
import dragonBones.objects.DragonBonesData;
import dragonBones.objects.fb.DragonBonesDataParser;
import dragonBones.objects.fb.FbArmature;
import rs.lib.gl.sprite.loader.BinaryArmatureLoader;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

@RunWith(RobolectricTestRunner.class)
public class ArmatureContainerTest {
	/**
	 * A keyframe with its time and only the x of its transform set.
	 */
	private static DragonBonesData.Frame frame(float time, float x) {
		DragonBonesData.Frame f = new DragonBonesData.Frame();
		f.time = time;
		f.transform.x = x;
		return f;
	}

	/**
	 * A playTimes of 0 makes walk loop and a playTimes of 1 plays it once, as the two tests show.
	 * body sits at x 10 and hand is its child, so hand's display is nested inside body's.
	 */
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
		// Playing alone does not move the bone: advance has no effect until the container is
		// enabled, so this half second is lost.
		assertEquals(0, hand.getX(), 0.001);

		container.setEnabled(true);
		container.advance(0.5f);
		// Interpolation between keyframes is linear: at 0.5 s, 0 + (20 − 0) × 0.5 = 10, and at
		// 0.75 s the value is 15.
		assertEquals(10, hand.getX(), 0.001);
		container.advance(0.25f);
		assertEquals(15, hand.getX(), 0.001);
		// Looping: past the end it starts over.
		container.advance(0.5f);
		// 0.75 + 0.5 = 1.25 s, which wraps to 0.25 s into the next loop and gives x 5.
		assertEquals(5, hand.getX(), 0.001);

		container.stop2();
		container.advance(0.5f);
		// After stop2, further advance leaves the bone where it stopped.
		assertEquals(5, hand.getX(), 0.001);
	}

	@Test
	public void animationPlayedOnceStopsAtItsEndAndTellsListeners() {
		Armature armature = new dragonBones.ArmatureFactory(data(1)).buildArmature("man");
		ArrayList<String> events = new ArrayList<>();
		armature.addEventListener("complete", e -> events.add(((dragonBones.events.AnimationEvent) e).getAnimationName()));
		armature.getAnimation().gotoAndPlay("walk");
		// 1.5 s overshoots the 1 s animation. With a single play it holds the last keyframe at x
		// 20, stops, and fires complete exactly once.
		armature.advanceTime(1.5f);
		assertEquals(20, armature.findBone("hand").getDisplay().getX(), 0.001);
		assertFalse(armature.getAnimation().isPlaying());
		assertEquals(1, events.size());
		assertEquals("walk", events.get(0));
	}

	/** Fields by index: a String, a Float, an Integer or an int[] of tables. */
	private static int table(FlatBufferBuilder b, Object... fields) {
		// Strings and vectors are built before startTable because FlatBuffers cannot create nested
		// objects while a table is open. Their offsets are kept by field index for the second
		// pass.
		int[] offsets = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof String) offsets[i] = b.createString((String) fields[i]);
			if (fields[i] instanceof int[]) offsets[i] = b.createVectorOfTables((int[]) fields[i]);
		}
		b.startTable(fields.length);
		for (int i = 0; i < fields.length; i++) {
			// Each field's slot is its index. A null has offset 0 and is skipped, so it leaves its
			// slot empty without shifting later fields. 1f is written as a float and 1 as an int.
			if (fields[i] instanceof Float) b.addFloat(i, (Float) fields[i], 0);
			else if (fields[i] instanceof Integer) b.addInt(i, (Integer) fields[i], 0);
			else if (offsets[i] != 0) b.addOffset(i, offsets[i], 0);
		}
		return b.endTable();
	}

	private static byte[] manFile() {
		FlatBufferBuilder b = new FlatBufferBuilder();
		// With forceDefaults on, values equal to the default 0 are still written, so zero values
		// such as the first keyframe's time and x are stored instead of dropped.
		b.forceDefaults(true);
		// The values match data(1), plus a y of 5 for the hand that the test checks later.
		int body = table(b, "body", null, 10f);
		int hand = table(b, "hand", "body", 0f, 5f);
		int line = table(b, "hand", new int[] {table(b, 0f, 0f), table(b, 1f, 20f)});
		int walk = table(b, "walk", 1f, 1, new int[] {line});
		int man = table(b, "man", new int[] {body, hand}, new int[] {walk});
		// The root table holds the list of armatures, and finishing writes FbArmature's file
		// identifier into the header.
		b.finish(table(b, "people", new int[] {man}), FbArmature.IDENTIFIER);
		return b.sizedByteArray();
	}

	private static BinaryArmatureLoader<FbArmature> load(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
		// The outcome is read right after start, so the test relies on loading finishing within
		// start. Each call overwrites the same temp file.
		BinaryArmatureLoader<FbArmature> loader = new BinaryArmatureLoader<>(file.getPath(), false, FbArmature::getRootAsFbArmature);
		loader.start();
		return loader;
	}

	@Test
	public void binaryLoaderReadsArmatureFileAndReportsMalformedOne() throws IOException {
		File file = File.createTempFile("man", ".bin");
		file.deleteOnExit();
		BinaryArmatureLoader<FbArmature> loader = load(file, manFile());
		assertTrue(loader.isSuccess());
		ArmatureFactoryCollection collection = new ArmatureFactoryCollection();
		// The FlatBuffers root is parsed into the same DragonBonesData form that data builds, so
		// the armature comes through the same factory path.
		collection.addData("man", DragonBonesDataParser.geti().parseSkeletonData(loader.getResult()));
		Armature armature = collection.getFactory("man").buildArmature("man");
		DisplayObject hand = armature.findBone("hand").getDisplay();
		assertSame(armature.findBone("body").getDisplay(), hand.parent);
		assertEquals(10, armature.findBone("body").getDisplay().getX(), 0.001);
		// The hand's y of 5 exists only in the file, which shows the binary path reads fields that
		// data never sets.
		assertEquals(5, hand.getY(), 0.001);
		armature.getAnimation().gotoAndPlay("walk");
		armature.advanceTime(0.5f);
		assertEquals(10, hand.getX(), 0.001);

		// Bytes that are not an armature produce an error on the loader, not a thrown exception.
		assertNotNull(load(file, "not an armature".getBytes()).getError());
		// the header alone: the root table lies past the end
		assertNotNull(load(file, Arrays.copyOf(manFile(), 8)).getError());
	}
}
