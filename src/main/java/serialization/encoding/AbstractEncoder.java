/*
 * Base encoder that serves as both the single-value Encoder and the per-element CompositeEncoder.
 * Subclasses supply the primitive writes, shouldEncodeElement and encodeSerializableValue. Each
 * element method first asks shouldEncodeElement for that descriptor and index, and only then calls
 * the matching single-value write. The primitive element methods are final, so that check cannot
 * be skipped; the two serializable element methods can still be overridden. Collections, the
 * not-null mark and nullable values use the library's Encoder.DefaultImpls, and encodeInline
 * returns this same encoder.
 */
package serialization.encoding;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public abstract class AbstractEncoder implements Encoder, CompositeEncoder {

    @Override
    public abstract void encodeBoolean(boolean z);

    @Override
    public abstract void encodeByte(byte b);

    @Override
    public abstract void encodeChar(char c);

    @Override
    public abstract void encodeDouble(double d);

    @Override
    public abstract void encodeFloat(float f);

    @Override
    public abstract void encodeInt(int i);

    @Override
    public abstract void encodeLong(long j);

    @Override
    public abstract void encodeShort(short s);

    @Override
    public abstract void encodeString(String str);

    // Decides whether the element at the given index is written at all.
    public abstract boolean shouldEncodeElement(SerialDescriptor serialDescriptor, int i);

    @Override
    public final void encodeBooleanElement(SerialDescriptor serialDescriptor, int i, boolean z) {
        // When shouldEncodeElement returns false, nothing is written for that index. For example,
        // returning false for index 2 leaves that field out of the output entirely. The same check
        // guards every element method below.
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeBoolean(z);
        }
    }

    @Override
    public final void encodeByteElement(SerialDescriptor serialDescriptor, int i, byte b) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeByte(b);
        }
    }

    @Override
    public final void encodeCharElement(SerialDescriptor serialDescriptor, int i, char c) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeChar(c);
        }
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor serialDescriptor, int i, double d) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeDouble(d);
        }
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor serialDescriptor, int i, float f) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeFloat(f);
        }
    }

    @Override
    public final void encodeIntElement(SerialDescriptor serialDescriptor, int i, int i2) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeInt(i2);
        }
    }

    @Override
    public final void encodeLongElement(SerialDescriptor serialDescriptor, int i, long j) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeLong(j);
        }
    }

    /**
     * Unlike encodeSerializableElement, this goes through the overridable
     * encodeNullableSerializableValue rather than calling encodeSerializableValue directly, so an
     * override of encodeNullableSerializableValue affects nullable elements only.
     */
    @Override
    public void encodeNullableSerializableElement(SerialDescriptor serialDescriptor, int i, SerializationStrategy serializer, Object obj) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeNullableSerializableValue(serializer, obj);
        }
    }

    /**
     * Passes the value straight to encodeSerializableValue, which each subclass must supply.
     */
    @Override
    public void encodeSerializableElement(SerialDescriptor serialDescriptor, int i, SerializationStrategy serializer, Object obj) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeSerializableValue(serializer, obj);
        }
    }

    @Override
    public final void encodeShortElement(SerialDescriptor serialDescriptor, int i, short s) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeShort(s);
        }
    }

    @Override
    public final void encodeStringElement(SerialDescriptor serialDescriptor, int i, String str) {
        if (shouldEncodeElement(serialDescriptor, i)) {
            encodeString(str);
        }
    }

    @Override // kotlinx.serialization.encoding.Encoder
    public CompositeEncoder beginCollection(SerialDescriptor serialDescriptor, int i) {
        // The library default ignores the size and opens a structure through beginStructure, so
        // collections follow the same path as classes unless a subclass overrides this.
        return Encoder.DefaultImpls.beginCollection(this, serialDescriptor, i);
    }

    @Override // kotlinx.serialization.encoding.Encoder
    public void encodeNotNullMark() {
        // The library's default not-null mark writes nothing. Formats that need an explicit
        // presence marker must override it.
        Encoder.DefaultImpls.encodeNotNullMark(this);
    }

    /**
     * Subclasses may override this; by default it hands the work to the Encoder.DefaultImpls
     * helpers with this encoder.
     */
    @Override // kotlinx.serialization.encoding.Encoder
    public void encodeNullableSerializableValue(SerializationStrategy serializer, Object obj) {
        // With the library default, a null value goes to encodeNull. A non-null value gets
        // encodeNotNullMark and then encodeSerializableValue, unless the serializer's descriptor
        // is itself nullable, in which case the value goes straight to encodeSerializableValue.
        Encoder.DefaultImpls.encodeNullableSerializableValue(this, serializer, obj);
    }

    /**
     * Both element paths end here for non-null values, so each subclass decides how nested objects
     * are written.
     */
    @Override // kotlinx.serialization.encoding.Encoder
    public abstract void encodeSerializableValue(SerializationStrategy serializer, Object obj);

    @Override // kotlinx.serialization.encoding.Encoder
    public Encoder encodeInline(SerialDescriptor serialDescriptor) {
        // Inline values are written by this same encoder, with no wrapping.
        return this;
    }
}
