/*
 * Declares how an encoder writes the elements of an open structure, with one call per element
 * identified by descriptor and index, and endStructure closes the structure.
 */
package serialization.encoding;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;

public interface CompositeEncoder {
    void encodeBooleanElement(SerialDescriptor serialDescriptor, int i, boolean z);

    void encodeByteElement(SerialDescriptor serialDescriptor, int i, byte b);

    void encodeCharElement(SerialDescriptor serialDescriptor, int i, char c);

    void encodeDoubleElement(SerialDescriptor serialDescriptor, int i, double d);

    void encodeFloatElement(SerialDescriptor serialDescriptor, int i, float f);

    void encodeIntElement(SerialDescriptor serialDescriptor, int i, int i2);

    void encodeLongElement(SerialDescriptor serialDescriptor, int i, long j);

    /**
     * Used for elements whose value may be null. The plain serializable variant below is used for
     * non-null values.
     */
    void encodeNullableSerializableElement(SerialDescriptor serialDescriptor, int i, SerializationStrategy serializer, Object obj);

    void encodeSerializableElement(SerialDescriptor serialDescriptor, int i, SerializationStrategy serializer, Object obj);

    void encodeShortElement(SerialDescriptor serialDescriptor, int i, short s);

    void encodeStringElement(SerialDescriptor serialDescriptor, int i, String str);

    void endStructure(SerialDescriptor serialDescriptor);

    /**
     * Lets a format decide per element whether a value equal to its declared default is still
     * written.
     */
    boolean shouldEncodeElementDefault(SerialDescriptor serialDescriptor, int i);
}
