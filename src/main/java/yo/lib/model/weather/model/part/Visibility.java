/*
 * Models visibility as a text value inherited from YoString plus two fields derived from it: a
 * numeric distance, NaN when unknown, and an unlimited flag. Both reflectJson methods let the base
 * read the value, reset the derived fields and then parse the text: "unlimited" sets the flag, a
 * number sets the distance, and anything else marks the error "notProvided". setDistance and
 * setUnlimited keep the flag, the distance and the error consistent and call each other, so their
 * order in clear and set matters. $serializer encodes the base fields and these two as indexed
 * elements, and Companion hands it out.
 */
package yo.lib.model.weather.model.part;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FloatCompanionObject;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import org.json.JSONObject;

import yo.lib.model.yodata.YoString;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.internal.FloatSerializer;

public class Visibility extends YoString {
	public static final Companion Companion = new Companion(null);
	private float distance;
	private boolean isUnlimited;

	public static final void write$Self(Visibility self, CompositeEncoder output,
			SerialDescriptor serialDesc) {
		// Base fields take element indices 0 to 2, so this class writes its own at 3 and 4,
		// matching the descriptor.
		YoString.write$Self(self, output, serialDesc);
		int distanceChanged = self.distance != FloatCompanionObject.INSTANCE.getNaN() ? 1 : 0;
		if (distanceChanged != 0 || output.shouldEncodeElementDefault(serialDesc, 3)) {
			output.encodeFloatElement(serialDesc, 3, self.distance);
		}

		// isUnlimited is written only when true, unless the encoder asks for default values as
		// well.
		if ((self.isUnlimited) || output.shouldEncodeElementDefault(serialDesc, 4)) {
			boolean unlimited = self.isUnlimited;
			output.encodeBooleanElement(serialDesc, 4, unlimited);
		}

	}

	public Visibility() {
		// Distance starts as NaN, meaning unknown; isUnlimited keeps Java's default of false.
		this.distance = FloatCompanionObject.INSTANCE.getNaN();
	}

	@Override
	public void clear() {
		super.clear();
		// Order matters: setUnlimited(false) clears error to null, then setDistance(NaN)
		// recomputes it to "notProvided" because the distance is NaN and the flag is off. In
		// reverse order, an instance that was unlimited would end with error null.
		this.setUnlimited(false);
		this.setDistance(FloatCompanionObject.INSTANCE.getNaN());
	}

	public final float getDistance() {
		return this.distance;
	}

	@Override
	public boolean isProvided() {
		// Provided only means the value text is non-null; a text that failed to parse still
		// counts, although reflectJson then sets the error.
		return this.getValue() != null;
	}

	public final boolean isUnlimited() {
		return this.isUnlimited;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Resetting first keeps a distance or flag from an earlier read from surviving. Traces:
		// "12.5" gives distance 12.5 and error null; "unlimited" sets the flag with error null;
		// "abc" throws NumberFormatException and sets "notProvided"; "NaN" parses to NaN, and
		// setDistance sets "notProvided" itself.
		this.setDistance(FloatCompanionObject.INSTANCE.getNaN());
		this.setUnlimited(false);
		String value = this.getValue();
		if (value == null) {
			this.error = "notProvided";
		} else {
			if ("unlimited".equals(value)) {
				this.setUnlimited(true);
			} else {
				try {
					this.setDistance(Float.parseFloat(value));
				} catch (NumberFormatException e) {
					this.error = "notProvided";
				}
			}
		}

	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		super.reflectJson(jsonObject);
		// Same reset and parsing as the org.json version, so both formats yield the same distance,
		// flag and error for the same value text.
		this.setDistance(FloatCompanionObject.INSTANCE.getNaN());
		this.setUnlimited(false);
		String distance = this.getValue();
		if (distance == null) {
			this.error = "notProvided";
		} else {
			if ("unlimited".equals(distance)) {
				this.setUnlimited(true);
			} else {
				try {
					this.setDistance(Float.parseFloat(distance));
				} catch (NumberFormatException e) {
					this.error = "notProvided";
				}
			}
		}

	}

	public final float resolveDistance() {
		// Unlimited visibility resolves to the fixed 50000; otherwise the stored distance is
		// returned, which may be NaN.
		return this.isUnlimited() ? 50000 : this.distance;
	}

	public final void set(Visibility visibility) {
		// Copies the text through setString, then the flag before the distance. For an unlimited
		// source, setDistance(NaN) runs with the flag already on and leaves error null. For a
		// distance of 7, the flag is cleared first and then 7 is stored.
		super.setString(visibility);
		this.setUnlimited(visibility.isUnlimited);
		this.setDistance(visibility.distance);
	}

	public final void setDistance(float distance) {
		// NaN never equals itself, so passing NaN always enters this block and recomputes the
		// error, even when distance is already NaN.
		if (this.distance != distance) {
			this.distance = distance;
			if (!Float.isNaN(this.distance)) {
				// A real distance switches the flag off. The error then becomes null for any
				// number, and "notProvided" for NaN unless the flag is on.
				this.setUnlimited(false);
			}

			boolean distanceIsNan = Float.isNaN(this.distance);
			String newError;
			if (distanceIsNan && !this.isUnlimited) {
				newError = "notProvided";
			} else {
				newError = null;
			}

			this.error = newError;
		}

	}

	public final void setUnlimited(boolean isUnlimited) {
		if (this.isUnlimited != isUnlimited) {
			this.isUnlimited = isUnlimited;
			// Turning the flag on rewrites the value text to "unlimited" and drops the distance to
			// NaN; the flag is already set at that call, so setDistance leaves error null. Turning
			// the flag off only clears the error.
			if (isUnlimited) {
				super.setValue("unlimited");
				this.setDistance(FloatCompanionObject.INSTANCE.getNaN());
			}

			this.error = null;
		}

	}

	// Used by the generated deserializer; seenMask tells which fields were present.
	public Visibility(int seenMask, String error, String source, String value, float distance, boolean isUnlimited, SerializationConstructorMarker marker) {
		super(seenMask, error, source, value, null);
		// Bit 8 marks index 3 (distance) and 0x10 marks index 4 (isUnlimited), while the base
		// constructor reads the lower bits for error, source and value. An absent distance becomes
		// NaN, not the 0.0 that the decoder loop starts with.
		if ((seenMask & 8) != 0) {
			this.distance = distance;
		} else {
			this.distance = FloatCompanionObject.INSTANCE.getNaN();
		}
		if ((seenMask & 0x10) != 0) {
			this.isUnlimited = isUnlimited;
		} else {
			this.isUnlimited = false;
		}
	}

	public static final class $serializer implements GeneratedSerializer<Visibility> {

		public static final $serializer INSTANCE = new $serializer();
		private static final SerialDescriptor $$serialDesc;

		static {
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Visibility", INSTANCE, 5);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("value", true);
			descriptor.addElement("distance", true);
			descriptor.addElement("isUnlimited", true);
			$$serialDesc = descriptor;
		}

		private $serializer() {
		}

		@Override
		public KSerializer<?>[] childSerializers() {
			// Order follows the descriptor: three nullable strings for the base fields, then a
			// non-null float and a non-null boolean.
			return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), FloatSerializer.INSTANCE, BooleanSerializer.INSTANCE};
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Visibility deserialize(Decoder decoder) {
			SerialDescriptor desc = this.getDescriptor();
			CompositeDecoder input = decoder.beginStructure(desc);
			String error;
			String source;
			String value;
			float distance;
			boolean isUnlimited;
			int seenMask;

			// When the format cannot promise declaration order, elements are read by index until
			// -1. Each index sets its bit in seenMask, and any index above 4 throws
			// UnknownFieldException.
			if (!input.decodeSequentially()) {
				error = null;
				source = null;
				value = null;
				distance = 0.0F;
				isUnlimited = false;
				seenMask = 0;
				boolean reading = true;

				while (reading) {
					int idx = input.decodeElementIndex(desc);
					switch (idx) {
						case -1:
							reading = false;
							break;
						case 0:
							StringSerializer errorSerializer = StringSerializer.INSTANCE;
							if ((seenMask & 1) != 0) {
								// A repeated key passes the earlier value as the old value, while
								// the first occurrence passes null.
								error = (String) input.decodeNullableSerializableElement(desc, 0, errorSerializer, error);
							} else {
								error = (String) input.decodeNullableSerializableElement(desc, 0, errorSerializer, null);
							}

							seenMask |= 1;
							break;
						case 1:
							StringSerializer sourceSerializer = StringSerializer.INSTANCE;
							if ((seenMask & 2) != 0) {
								source = (String) input.decodeNullableSerializableElement(desc, 1, sourceSerializer, source);
							} else {
								source = (String) input.decodeNullableSerializableElement(desc, 1, sourceSerializer, null);
							}

							seenMask |= 2;
							break;
						case 2:
							StringSerializer valueSerializer = StringSerializer.INSTANCE;
							if ((seenMask & 4) != 0) {
								value = (String) input.decodeNullableSerializableElement(desc, 2, valueSerializer, value);
							} else {
								value = (String) input.decodeNullableSerializableElement(desc, 2, valueSerializer, null);
							}

							seenMask |= 4;
							break;
						case 3:
							distance = input.decodeFloatElement(desc, 3);
							seenMask |= 8;
							break;
						case 4:
							isUnlimited = input.decodeBooleanElement(desc, 4);
							seenMask |= 16;
							break;
						default:
							throw new UnknownFieldException(idx);
					}
				}
			} else {
				// all elements are read in declaration order
				error = (String) input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null);
				source = (String) input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null);
				value = (String) input.decodeNullableSerializableElement(desc, 2, StringSerializer.INSTANCE, null);
				distance = input.decodeFloatElement(desc, 3);
				isUnlimited = input.decodeBooleanElement(desc, 4);
				// Setting every bit tells the constructor that all five elements were present.
				seenMask = Integer.MAX_VALUE;
			}

			input.endStructure(desc);
			return new Visibility(seenMask, error, source, value, distance, isUnlimited, null);
		}

		public Visibility patch(Decoder decoder, Visibility old) {
			throw null;
		}

		@Override
		public void serialize(Encoder encoder, Visibility value) {
			SerialDescriptor serialDesc = $$serialDesc;
			CompositeEncoder output = encoder.beginStructure(serialDesc);
			// All element writing lives in write$Self, wrapped in a single begin and end structure
			// pair.
			Visibility.write$Self(value, output, serialDesc);
			output.endStructure(serialDesc);
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final KSerializer<Visibility> serializer() {
			return Visibility.$serializer.INSTANCE;
		}
	}
}
