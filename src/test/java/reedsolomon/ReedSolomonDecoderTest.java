/*
 * Tests ReedSolomonDecoder on code words built here. codeWord multiplies a message polynomial by
 * (x - exp(i)) for i = 1..8, so all eight syndromes of the result are zero, and withErrors changes
 * chosen symbols. With TWO_S = 8 check symbols, the decoder corrects four errors in place and
 * returns how many it fixed, while six errors must throw ReedSolomonException.
 */
package reedsolomon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import exceptions.ReedSolomonException;
import org.junit.Test;

public class ReedSolomonDecoderTest {
  private static final GenericGF FIELD = GenericGF.DEFAULT;
  /**
   * Number of check symbols, used both to build the words and as the decoder's argument.
   */
  private static final int TWO_S = 8;

  /** message * (x - exp(1)) ... (x - exp(TWO_S)), highest degree first, as the decoder reads it. */
  private static int[] codeWord(int... message) {
    GenericGFPoly word = new GenericGFPoly(FIELD, message);
    for (int i = 1; i <= TWO_S; i++) {
      // x - exp(i) is written as {1, 0 - exp(i)}, using field subtraction for the negation.
      word = word.multiply(new GenericGFPoly(FIELD, new int[]{1, FIELD.subtract(0, FIELD.exp(i))}));
    }
    int[] coefficients = new int[word.getDegree() + 1];
    for (int d = 0; d <= word.getDegree(); d++) {
      // getCoefficient is indexed by degree, so the coefficients are reversed into
      // highest-degree-first order.
      coefficients[coefficients.length - 1 - d] = word.getCoefficient(d);
    }
    return coefficients;
  }

  private static int[] withErrors(int[] word, int... positions) {
    int[] received = word.clone();
    for (int p : positions) {
      // Adding 1 + p is never zero, so every listed position really changes; position 0 gets 1
      // added, position 12 gets 13.
      received[p] = FIELD.add(received[p], 1 + p);
    }
    return received;
  }

  @Test
  public void correctsUpToHalfTheCheckSymbols() throws ReedSolomonException {
    int[] sent = codeWord(5, 100, 928, 0, 17, 450);
    int[] received = withErrors(sent, 0, 3, 7, 12);
    assertEquals(4, new ReedSolomonDecoder().decode(received, TWO_S, null));
    // decode corrects the array in place, so it must equal the word that was sent.
    assertArrayEquals(sent, received);
    // Decoding the corrected word again finds no errors.
    assertEquals(0, new ReedSolomonDecoder().decode(received, TWO_S, null));
  }

  @Test(expected = ReedSolomonException.class)
  public void tooManyErrorsFailTheChecksum() throws ReedSolomonException {
    new ReedSolomonDecoder().decode(withErrors(codeWord(5, 100, 928, 0, 17, 450), 0, 2, 3, 7, 9, 12), TWO_S, null);
  }
}
