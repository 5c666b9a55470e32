/*
 * Checks how AbstractEncoder walks a structured value. TokenEncoder records one string per
 * primitive, null and structure bound, and skips every element named "second", so the output shows
 * exactly which element calls got through. The test serializes a Triple of a string, an int and a
 * list of nullable ints. The int is the Triple's second element and drops out, while the list's
 * items 1 and null appear between their own braces.
 */
package serialization.encoding;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Triple;
import kotlin.jvm.internal.IntCompanionObject;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleBuildersKt;
import org.junit.Test;

import static kotlinx.serialization.builtins.BuiltinSerializersKt.ListSerializer;
import static kotlinx.serialization.builtins.BuiltinSerializersKt.TripleSerializer;
import static kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable;
import static kotlinx.serialization.builtins.BuiltinSerializersKt.serializer;

public class AbstractEncoderTest {
  /** Writes each value as a token and leaves out every element named "second". */
  private static final class TokenEncoder extends AbstractEncoder {
    /**
     * Filled in call order; the test compares the whole list at once.
     */
    final List<String> tokens = new ArrayList<>();

    /**
     * Returning false makes AbstractEncoder skip that element's value; a Triple's elements are
     * named first, second and third.
     */
    @Override public boolean shouldEncodeElement(SerialDescriptor d, int i) { return !d.getElementName(i).equals("second"); }
    @Override public void encodeBoolean(boolean v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeByte(byte v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeChar(char v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeDouble(double v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeFloat(float v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeInt(int v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeLong(long v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeShort(short v) { tokens.add(String.valueOf(v)); }
    @Override public void encodeString(String v) { tokens.add(v); }
    @Override public void encodeNull() { tokens.add("null"); }
    @Override public void encodeEnum(SerialDescriptor d, int i) { tokens.add(d.getElementName(i)); }
    /**
     * Hands nested values back to their serializer with this same encoder, so nested structures
     * add to the same token list.
     */
    @Override public void encodeSerializableValue(SerializationStrategy s, Object v) { s.serialize(this, v); }
    /**
     * Returns itself, so the structure's elements go through the same shouldEncodeElement check
     * and token list.
     */
    @Override public CompositeEncoder beginStructure(SerialDescriptor d) { tokens.add("{"); return this; }
    @Override public void endStructure(SerialDescriptor d) { tokens.add("}"); }
    @Override public boolean shouldEncodeElementDefault(SerialDescriptor d, int i) { return true; }
    @Override public Encoder encodeInlineElement(SerialDescriptor d, int i) { return this; }
    @Override public SerializersModule getSerializersModule() { return SerializersModuleBuildersKt.EmptySerializersModule(); }
  }

  @Test
  public void encodesAStructureThroughItsElements() {
    TokenEncoder encoder = new TokenEncoder();
    encoder.encodeSerializableValue(
        TripleSerializer(serializer(StringCompanionObject.INSTANCE), serializer(IntCompanionObject.INSTANCE),
            ListSerializer(getNullable(serializer(IntCompanionObject.INSTANCE)))),
        new Triple<>("a", 7, Arrays.asList(1, null)));
    // Trace: "{" opens the Triple, "a" is first, 7 is dropped as second, "{", "1", "null", "}" is
    // the list, and the last "}" closes the Triple.
    assertEquals(Arrays.asList("{", "a", "{", "1", "null", "}", "}"), encoder.tokens);
  }
}
