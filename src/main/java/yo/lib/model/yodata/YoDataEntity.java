package yo.lib.model.yodata;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.b0;
import kotlin.x.d.j_2;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.b;
import kotlinx.serialization.b0.e_2;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.j1;
import kotlinx.serialization.c0.v;
import kotlinx.serialization.c0.v0;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.g_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.o_2;
import kotlinx.serialization.u;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;

/**
 * YoData entity is a base for the data model entities. It introduces "error" and "source" properties.
 */
public class YoDataEntity {

	public String error;
	public String source;

	public final void setDataEntity(YoDataEntity other) {
		this.error = other.error;
		this.source = other.source;
	}

	public boolean isProvided() {
		return !"notProvided".equals(error);
	}

	public void clear() {
		this.error = "notProvided";
		this.source = null;
	}

	public void fillMap(Map<String, kotlinx.serialization.json.e_2> map) {
		// Both keys are skipped when error is null or "notProvided", so a plain valid entity
		// writes nothing here.
		if (error != null && !"notProvided".equals(error)) {
			JsonUtils.Companion.putString(map, "error", error);
			JsonUtils.Companion.putString(map, "source", source);
		}
	}

	public void deserialize(k_2 decoder, q obj) {
		q item = obj.f("error");
		if (item != null) {
			error = decoder.a().a(e_2.a(b0.a), (kotlinx.serialization.json.e_2) item);
		} else {
			// A missing "error" means no error, not "notProvided"; "source" is kept as it was when
			// missing.
			error = null;
		}

		item = obj.f("source");
		if (item != null) {
			source = decoder.a().a(e_2.a(b0.a), (kotlinx.serialization.json.e_2) item);
		}
	}

	@Override
	public String toString() {
		return "YoDataEntity";
	}

	public final q toJsonObject() {
		Map<String, kotlinx.serialization.json.e_2> map = new LinkedHashMap<>();
		fillMap(map);
		// An entity that adds no keys yields null rather than an empty object.
		if (map.isEmpty()) {
			return null;
		}
		return new q(map);
	}

	/**
	 * A null object marks the entity as not provided; otherwise absent keys leave error and source
	 * null.
	 */
	public void reflectJson(JSONObject json) {
		String str = null;
		if (json == null) {
			error = "notProvided";
			source = null;
			return;
		}
		String s = JsonHelper.getString(json, "error");
		if (s != null) {
			str = s;
		}
		error = str;
		source = JsonHelper.getString(json, "source");
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		if (error != null) {
			if (!"notProvided".equals(error)) {
				JsonHelper.putString(jsonObject, "error", error);
				JsonHelper.putString(jsonObject, "source", source);
			}
		}
		return jsonObject;
	}

	public void reflectJson(q jsonObject) {
		if (jsonObject == null) {
			error = "notProvided";
			source = null;
			return;
		}
		String s = JsonUtils.Companion.getObjectByPath(jsonObject, "error");
		if (s == null) {
			s = null;
		}
		error = s;
		source = JsonUtils.Companion.getObjectByPath(jsonObject, "source");
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(j_2 marker) {
			this();
		}

		public final kotlinx.serialization.j_2<YoDataEntity> serializer() {
			return $serializer.INSTANCE;
		}
	}

	public static final class $serializer implements v<YoDataEntity> {

		private static final o_2 serialDesc;

		public static final $serializer INSTANCE;

		private $serializer() {
		}

		@Override
		public YoDataEntity patch(c decoder, YoDataEntity old) {
			v.a.a(this, decoder, old);
			throw null;
		}

		@Override
		public kotlinx.serialization.j_2<?>[] childSerializers() {
			return new kotlinx.serialization.j_2[]{v0.a(j1.b), v0.a(j1.b)};
		}

		@Override
		public YoDataEntity deserialize(c decoder) {
			String str;
			String str2;
			String str3;
			o_2 desc = serialDesc;
			kotlinx.serialization.a beginStructure = decoder.a(desc);
			int index = 0;
			int capturedField = 0;
			// Either all fields come in order, or each read index is recorded as a bit in capturedField
			label6:
			if (beginStructure.j()) {
				str2 = beginStructure.a(desc, 0, j1.b);
				str3 = beginStructure.a(desc, 1, j1.b);
				// The sequential path reads both fields, so every bit is set and the constructor
				// takes both strings.
				capturedField = Integer.MAX_VALUE;
			} else {
				str = null;
				str2 = null;
				while (true) {
					index = beginStructure.b(desc);
					switch (index) {
						case -1: {
							str3 = str;
							// Index -1 ends the structure; the read "source" moves into str3.
							break label6;
						}
						case 0: {
							// A repeated index merges into the earlier value instead of reading
							// fresh.
							str2 = (String) ((capturedField & 1) != 0 ? beginStructure.b(desc, 0, j1.b, str2) : beginStructure.a(desc, 0, j1.b));
							capturedField |= 1;
							continue;
						}
						case 1:
							str = (String) ((capturedField & 2) != 0 ? beginStructure.b(desc, 1, j1.b, str) : beginStructure.a(desc, 1, j1.b));
							capturedField |= 2;
							continue;
						default:
							throw new UnknownFieldException(index);
					}
				}
			}

			desc = serialDesc;
			beginStructure.a(desc);
			// Fields whose bit is not set in capturedField become null.
			return new YoDataEntity(capturedField, str2, str3, (u) null);
		}

		@Override
		public o_2 getDescriptor() {
			return serialDesc;
		}

		@Override
		public void serialize(g_2 encoder, YoDataEntity obj) {
			o_2 desc = serialDesc;
			b beginStructure = encoder.a(desc, new kotlinx.serialization.j_2[0]);
			YoDataEntity.write$Self(obj, beginStructure, desc);
			beginStructure.a(desc);
		}

		static {
			INSTANCE = new $serializer();
			x0 descriptor = new e1("yo.lib.model.yodata.YoDataEntity", INSTANCE, 2);
			descriptor.a("error", true);
			descriptor.a("source", true);
			serialDesc = descriptor;
		}
	}

	public static final Companion Companion = new Companion(null);

	public static final void write$Self(YoDataEntity self, b output, o_2 serialDesc) {
		// Null fields are written only when the output format asks for defaults to be encoded.
		if (self.error != null || output.a(serialDesc, 0)) {
			output.b(serialDesc, 0, j1.b, self.error);
		}

		if (self.source != null || output.a(serialDesc, 1)) {
			output.b(serialDesc, 1, j1.b, self.source);
		}
	}

	// Bit 1 of items marks a read "error", bit 2 a read "source"
	public YoDataEntity(int items, String error, String source, u serializationConstructorMarker) {
		// Only fields flagged in items are taken; the rest are null even if arguments were passed.
		if ((items & 1) != 0) {
			this.error = error;
		} else {
			this.error = null;
		}

		if ((items & 2) != 0) {
			this.source = source;
		} else {
			this.source = null;
		}

	}

	public YoDataEntity() {
	}
}
