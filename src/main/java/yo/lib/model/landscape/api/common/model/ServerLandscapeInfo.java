/*
 * Holds a landscape's server-side like and download counts and converts them to and from any
 * kotlinx.serialization format. Encoding goes through the $serializer singleton, which opens a
 * structure and calls write$Self to emit likes as element 0 (likes_count) and downloads as element
 * 1 (downloads_count). Decoding collects whichever counts arrive, plus a bitmask of which ones
 * did, and passes both to the four-argument constructor. Both elements are declared optional, so
 * input that lacks a count still decodes, with that count set to zero.
 */
package yo.lib.model.landscape.api.common.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;

public final class ServerLandscapeInfo {
   /**
    * Gives callers the KSerializer through serializer(), so they need not name $serializer.
    */
   public static final ServerLandscapeInfo.Companion Companion = new ServerLandscapeInfo.Companion(null);
   /**
    * Both counts start at 0, which is also the value write$Self treats as a default it may skip.
    */
   private long downloadsCount;
   private long likesCount;

   /**
    * Leaves both counts at zero; the fields are set afterwards through the setters.
    */
   public ServerLandscapeInfo() {
   }

   /**
    * Writes each count only when it is non-zero or the encoder asks for defaults. Example: likes 5
    * and downloads 0, with defaults off, writes only element 0 = 5; decoding that gives downloads
    * 0 again.
    */
   public static final void write$Self(ServerLandscapeInfo self, CompositeEncoder output, SerialDescriptor serialDesc) {
      boolean encodeDownloads = false;
      // Likes go first as index 0, in the descriptor's order, which the sequential branch of
      // deserialize reads back in.
      if (self.likesCount != 0L || output.shouldEncodeElementDefault(serialDesc, 0)) {
         output.encodeLongElement(serialDesc, 0, self.likesCount);
      }

      if (self.downloadsCount != 0L) {
         encodeDownloads = true;
      }

      if (encodeDownloads || output.shouldEncodeElementDefault(serialDesc, 1)) {
         output.encodeLongElement(serialDesc, 1, self.downloadsCount);
      }

   }

   public final long getDownloadsCount() {
      return this.downloadsCount;
   }

   public final long getLikesCount() {
      return this.likesCount;
   }

   public final void setDownloadsCount(long downloadsCount) {
      this.downloadsCount = downloadsCount;
   }

   public final void setLikesCount(long likesCount) {
      this.likesCount = likesCount;
   }

   // Deserialization constructor; bit 1 marks likesCount, bit 2 marks downloadsCount as present.
   public ServerLandscapeInfo(int seenMask, long likesCount, long downloadsCount, SerializationConstructorMarker marker) {
      // A cleared bit sets the field to zero rather than keeping the decoded value. Example:
      // seenMask 2 gives likes 0 and the decoded downloads; sequential decoding passes
      // Integer.MAX_VALUE, which has both bits set.
      if ((seenMask & 1) != 0) {
         this.likesCount = likesCount;
      } else {
         this.likesCount = 0L;
      }

      if ((seenMask & 2) != 0) {
         this.downloadsCount = downloadsCount;
      } else {
         this.downloadsCount = 0L;
      }
   }

   public static void downloadsCount$annotations() {
   }

   public static void likesCount$annotations() {
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<ServerLandscapeInfo> serializer() {
         return ServerLandscapeInfo.$serializer.INSTANCE;
      }
   }

   /**
    * Single stateless instance, created in the static block together with the descriptor it shares
    * with write$Self.
    */
   public static final class $serializer implements GeneratedSerializer<ServerLandscapeInfo> {
      public static final ServerLandscapeInfo.$serializer INSTANCE;
      private static final SerialDescriptor serialDesc;

      static {
         ServerLandscapeInfo.$serializer serializer = new ServerLandscapeInfo.$serializer();
         INSTANCE = serializer;
         // The element count 2 must match the two addElement calls and the indices 0 and 1 used
         // when encoding and decoding.
         PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.landscape.api.common.model.ServerLandscapeInfo", serializer, 2);
         // The true flag marks the element optional, which is what lets deserialize accept input
         // without it.
         descriptor.addElement("likes_count", true);
         descriptor.addElement("downloads_count", true);
         serialDesc = descriptor;
      }

      private $serializer() {
      }

      public ServerLandscapeInfo patch(Decoder decoder, ServerLandscapeInfo old) {
         throw null;
      }

      /**
       * One LongSerializer per element, in descriptor order.
       */
      public KSerializer<?>[] childSerializers() {
         LongSerializer longSerializer = LongSerializer.INSTANCE;
         return new KSerializer[]{longSerializer, longSerializer};
      }

      /**
       * In non-sequential mode, elements are read in any order until the decoder reports the end,
       * and each one ORs its bit into seenMask. Example: input holding only downloads_count=7
       * gives seenMask 2, downloads 7 and likes 0. An index other than 0 or 1 throws
       * UnknownFieldException.
       */
      public ServerLandscapeInfo deserialize(Decoder decoder) {
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(descriptor);
         int seenMask;
         long downloadsCount;
         long likesCount;
         if (!input.decodeSequentially()) {
            seenMask = 0;
            downloadsCount = 0L;
            likesCount = 0L;

            readLoop:
            while (true) {
               int index = input.decodeElementIndex(descriptor);
               switch (index) {
               // -1 is the decoder's signal that no elements remain.
               case -1:
                  break readLoop;
               case 0:
                  likesCount = input.decodeLongElement(descriptor, 0);
                  seenMask |= 1;
                  break;
               case 1:
                  downloadsCount = input.decodeLongElement(descriptor, 1);
                  seenMask |= 2;
                  break;
               default:
                  throw new UnknownFieldException(index);
               }
            }
         } else {
            likesCount = input.decodeLongElement(descriptor, 0);
            downloadsCount = input.decodeLongElement(descriptor, 1);
            // Sequential mode reads both elements in fixed order, so every bit is marked as seen.
            seenMask = Integer.MAX_VALUE;
         }

         // Must follow the last element read and come before the object is built.
         input.endStructure(descriptor);
         return new ServerLandscapeInfo(seenMask, likesCount, downloadsCount, null);
      }

      public SerialDescriptor getDescriptor() {
         return serialDesc;
      }

      /**
       * Opens the structure, lets write$Self emit the elements, then closes it.
       */
      public void serialize(Encoder encoder, ServerLandscapeInfo value) {
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(descriptor);
         ServerLandscapeInfo.write$Self(value, output, descriptor);
         output.endStructure(descriptor);
      }
   }
}
