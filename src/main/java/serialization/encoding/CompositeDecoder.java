/*
 * Declares how a decoder reads the elements of an open structure. Each element read is identified
 * by the structure's descriptor and the element's index. decodeElementIndex chooses which index to
 * read next, decodeCollectionSize and decodeSequentially let a format announce size and order up
 * front, and endStructure closes the structure. DecoderDefaults holds static default bodies that
 * implementers can delegate to.
 */
package serialization.encoding;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.modules.SerializersModule;

public interface CompositeDecoder {
    boolean decodeBooleanElement(SerialDescriptor serialDescriptor, int i);

    byte decodeByteElement(SerialDescriptor serialDescriptor, int i);

    char decodeCharElement(SerialDescriptor serialDescriptor, int i);

    int decodeCollectionSize(SerialDescriptor serialDescriptor);

    double decodeDoubleElement(SerialDescriptor serialDescriptor, int i);

    int decodeElementIndex(SerialDescriptor serialDescriptor);

    float decodeFloatElement(SerialDescriptor serialDescriptor, int i);

    int decodeIntElement(SerialDescriptor serialDescriptor, int i);

    long decodeLongElement(SerialDescriptor serialDescriptor, int i);

    /**
     * obj is a previously decoded value for the same element, or null when there is none.
     */
    Object decodeNullableSerializableElement(SerialDescriptor serialDescriptor, int i, DeserializationStrategy deserializer, Object obj);

    Object decodeSerializableElement(SerialDescriptor serialDescriptor, int i, DeserializationStrategy deserializer, Object obj);

    short decodeShortElement(SerialDescriptor serialDescriptor, int i);

    String decodeStringElement(SerialDescriptor serialDescriptor, int i);

    /**
     * True lets a caller read indexes 0, 1, 2 in order, without calling decodeElementIndex.
     */
    boolean decodeSequentially();

    void endStructure(SerialDescriptor serialDescriptor);

    SerializersModule getSerializersModule();

    abstract class DecoderDefaults {
        // An unknown size is reported as -1.
        public static int decodeCollectionSize(CompositeDecoder compositeDecoder, SerialDescriptor descriptor) {
            return -1;
        }

        /**
         * The default is false, so callers must drive reading through decodeElementIndex.
         */
        public static boolean decodeSequentially(CompositeDecoder compositeDecoder) {
            return false;
        }

        // Bit 8 of the mask means that no previous value was passed.
        public static Object decodeSerializableElement$default(CompositeDecoder compositeDecoder, SerialDescriptor serialDescriptor, int i, DeserializationStrategy deserializer, Object obj, int i2, Object obj2) {
            // A non-null marker argument means a super call with defaults, which this helper
            // rejects.
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // For example, a mask of 8 replaces obj with null, while a mask of 0 passes the
            // caller's obj through unchanged.
            if ((i2 & 8) != 0) {
                obj = null;
            }
            return compositeDecoder.decodeSerializableElement(serialDescriptor, i, deserializer, obj);
        }
    }
}
