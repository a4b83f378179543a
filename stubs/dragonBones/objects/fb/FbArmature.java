package dragonBones.objects.fb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.Table;

/**
 * Stand-in for the dragonBones runtime's binary skeleton: a FlatBuffers table. The root, after the
 * file identifier "DBFB", and every table under it are read by field index; DragonBonesDataParser
 * gives the layout.
 */
public class FbArmature extends Table {
	public static final String IDENTIFIER = "DBFB";

	public static FbArmature getRootAsFbArmature(ByteBuffer bb) {
		bb.order(ByteOrder.LITTLE_ENDIAN);
		if (bb.remaining() < 8 || !__has_identifier(bb, IDENTIFIER)) {
			throw new IllegalArgumentException("not a binary armature file");
		}
		int root = bb.position() + bb.getInt(bb.position());
		if (root < bb.position() + 8 || root + 4 > bb.limit()) {
			throw new IllegalArgumentException("root table out of the file, offset=" + root);
		}
		return at(root, bb);
	}

	private static FbArmature at(int pos, ByteBuffer bb) {
		FbArmature t = new FbArmature();
		t.__reset(pos, bb);
		return t;
	}

	private int field(int index) {
		return __offset(4 + 2 * index);
	}

	public String getString(int index) {
		int o = field(index);
		return o != 0 ? __string(bb_pos + o) : null;
	}

	public float getFloat(int index, float defaultValue) {
		int o = field(index);
		return o != 0 ? bb.getFloat(bb_pos + o) : defaultValue;
	}

	public int getInt(int index, int defaultValue) {
		int o = field(index);
		return o != 0 ? bb.getInt(bb_pos + o) : defaultValue;
	}

	/** The length of the vector of tables in the field, 0 when absent. */
	public int getTableCount(int index) {
		int o = field(index);
		return o != 0 ? __vector_len(o) : 0;
	}

	public FbArmature getTable(int index, int i) {
		return at(__indirect(__vector(field(index)) + i * 4), bb);
	}
}
