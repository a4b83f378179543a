package yo.lib.model.weather.model.part;

import kotlin.x.d.j_2;
import kotlin.x.d.l_2;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.b;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.i_2;
import kotlinx.serialization.c0.j1;
import kotlinx.serialization.c0.v;
import kotlinx.serialization.c0.v0;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.g_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.o_2;
import kotlinx.serialization.u;

import org.json.JSONObject;

import yo.lib.model.yodata.YoString;

/**
 * Visibility kept as a string value, either "unlimited" or a number, with the parsed distance and
 * an unlimited flag beside it.
 */
public class Visibility extends YoString {
	public static final Companion Companion = new Companion(null);
	private float distance;
	private boolean isUnlimited;

	public static final void write$Self(Visibility self, b output,
			o_2 serialDesc) {
		YoString.write$Self(self, output, serialDesc);
		// Distance is written only when it differs from the default or the encoder asks for
		// defaults; a NaN default never compares equal, so it is always written in that case.
		int distanceChanged = self.distance != l_2.b.a() ? 1 : 0;
		if (distanceChanged != 0 || output.a(serialDesc, 3)) {
			output.a(serialDesc, 3, self.distance);
		}

		if ((self.isUnlimited) || output.a(serialDesc, 4)) {
			boolean unlimited = self.isUnlimited;
			output.a(serialDesc, 4, unlimited);
		}

	}

	public Visibility() {
		this.distance = l_2.b.a();
	}

	@Override
	public void clear() {
		super.clear();
		this.setUnlimited(false);
		this.setDistance(l_2.b.a());
	}

	public final float getDistance() {
		return this.distance;
	}

	@Override
	public boolean isProvided() {
		// Provided means a raw string exists, even when it failed to parse as a number.
		return this.getValue() != null;
	}

	public final boolean isUnlimited() {
		return this.isUnlimited;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Both fields are reset before parsing so stale values never survive a new read.
		this.setDistance(l_2.b.a());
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
					// Set after setDistance, so an unparsable value ends with "notProvided" even
					// though resetting cleared the error.
					this.error = "notProvided";
				}
			}
		}

	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		this.setDistance(l_2.b.a());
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
		// Unlimited visibility resolves to 50000 so callers always get a finite number; otherwise
		// the raw distance, possibly NaN, is returned.
		return this.isUnlimited() ? 50000 : this.distance;
	}

	public final void set(Visibility visibility) {
		super.setString(visibility);
		this.setUnlimited(visibility.isUnlimited);
		this.setDistance(visibility.distance);
	}

	public final void setDistance(float distance) {
		// A real distance clears the unlimited flag; NaN without unlimited marks the value
		// "notProvided", e.g. setDistance(1200) clears the error.
		if (this.distance != distance) {
			this.distance = distance;
			if (!Float.isNaN(this.distance)) {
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
			// Switching to unlimited stores the string "unlimited" and resets distance to the
			// default, which would recompute the error, so the error is cleared afterwards.
			if (isUnlimited) {
				super.setValue("unlimited");
				this.setDistance(l_2.b.a());
			}

			this.error = null;
		}

	}

	// Used by the generated deserializer; seenMask tells which fields were present.
	public Visibility(int seenMask, String error, String source, String value, float distance, boolean isUnlimited, u marker) {
		super(seenMask, error, source, value, null);
		// Bits 8 and 0x10 are the distance and isUnlimited elements; an absent field falls back to
		// the same defaults as the no-argument constructor.
		if ((seenMask & 8) != 0) {
			this.distance = distance;
		} else {
			this.distance = l_2.b.a();
		}
		if ((seenMask & 0x10) != 0) {
			this.isUnlimited = isUnlimited;
		} else {
			this.isUnlimited = false;
		}
	}

	public static final class $serializer implements v<Visibility> {

		public static final $serializer INSTANCE = new $serializer();
		private static final o_2 $$serialDesc;

		static {
			x0 descriptor = new e1("yo.lib.model.weather.model.part.Visibility", INSTANCE, 5);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("value", true);
			descriptor.a("distance", true);
			descriptor.a("isUnlimited", true);
			$$serialDesc = descriptor;
		}

		private $serializer() {
		}

		@Override
		public kotlinx.serialization.j_2<?>[] childSerializers() {
			return new kotlinx.serialization.j_2[]{v0.a(j1.b), v0.a(j1.b), v0.a(j1.b), kotlinx.serialization.c0.u.b, i_2.b};
		}

		@Override
		public o_2 getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Visibility deserialize(c decoder) {
			o_2 desc = this.getDescriptor();
			kotlinx.serialization.a input = decoder.a(desc);
			String error;
			String source;
			String value;
			float distance;
			boolean isUnlimited;
			int seenMask;

			if (!input.j()) {
				error = null;
				source = null;
				value = null;
				distance = 0.0F;
				isUnlimited = false;
				seenMask = 0;
				boolean reading = true;

				while (reading) {
					int idx = input.b(desc);
					switch (idx) {
						case -1:
							reading = false;
							break;
						case 0:
							j1 errorSerializer = j1.b;
							// A repeated element is merged with the earlier value instead of read
							// fresh.
							if ((seenMask & 1) != 0) {
								error = (String) input.b(desc, 0, errorSerializer, error);
							} else {
								error = (String) input.a(desc, 0, errorSerializer);
							}

							seenMask |= 1;
							break;
						case 1:
							j1 sourceSerializer = j1.b;
							if ((seenMask & 2) != 0) {
								source = (String) input.b(desc, 1, sourceSerializer, source);
							} else {
								source = (String) input.a(desc, 1, sourceSerializer);
							}

							seenMask |= 2;
							break;
						case 2:
							j1 valueSerializer = j1.b;
							if ((seenMask & 4) != 0) {
								value = (String) input.b(desc, 2, valueSerializer, value);
							} else {
								value = (String) input.a(desc, 2, valueSerializer);
							}

							seenMask |= 4;
							break;
						case 3:
							distance = input.a(desc, 3);
							seenMask |= 8;
							break;
						case 4:
							isUnlimited = input.e(desc, 4);
							seenMask |= 16;
							break;
						default:
							throw new UnknownFieldException(idx);
					}
				}
			} else {
				// all elements are read in declaration order
				error = (String) input.a(desc, 0, j1.b);
				source = (String) input.a(desc, 1, j1.b);
				value = (String) input.a(desc, 2, j1.b);
				distance = input.a(desc, 3);
				isUnlimited = input.e(desc, 4);
				// All bits are set because sequential decoding reads every element.
				seenMask = Integer.MAX_VALUE;
			}

			input.a(desc);
			return new Visibility(seenMask, error, source, value, distance, isUnlimited, null);
		}

		@Override
		public Visibility patch(c decoder, Visibility old) {
			v.a.a(this, decoder, old);
			// Patching is not supported; the helper call is expected to throw.
			throw null;
		}

		@Override
		public void serialize(g_2 encoder, Visibility value) {
			o_2 serialDesc = $$serialDesc;
			b output = encoder.a(serialDesc, new kotlinx.serialization.j_2[0]);
			Visibility.write$Self(value, output, serialDesc);
			output.a(serialDesc);
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(j_2 marker) {
			this();
		}

		public final kotlinx.serialization.j_2<Visibility> serializer() {
			return Visibility.$serializer.INSTANCE;
		}
	}
}
