/*
 * Provides arithmetic modulo a prime for Reed-Solomon code words, along with the field's zero and
 * one polynomials. The constructor fills expTable with successive powers of the generator and
 * logTable with the reverse mapping. multiply, inverse and log then work by table lookup, while
 * add and subtract work directly modulo the prime.
 */
package reedsolomon;

/**
 * The prime field GF(modulus) in which the code words are computed. Elements are the integers 0 to
 * modulus - 1; products, inverses and powers go through exp/log tables built from a generator,
 * an element whose powers reach every nonzero element.
 */
public final class GenericGF {

  /** GF(929) with generator 3: the field of the 929 code-word values of PDF417 bar codes. */
  public static final GenericGF DEFAULT = new GenericGF(929, 3);

  private final int modulus;
  private final int[] expTable;
  private final int[] logTable;
  private final GenericGFPoly zero;
  private final GenericGFPoly one;

  private GenericGF(int modulus, int generator) {
    this.modulus = modulus;
    expTable = new int[modulus];
    logTable = new int[modulus];
    int x = 1;
    // With generator 3 the table begins 1, 3, 9, 27. Its last entry, generator^(modulus-1), is 1
    // again, because the generator reaches every nonzero element.
    for (int i = 0; i < modulus; i++) {
      expTable[i] = x;
      x = (x * generator) % modulus;
    }
    // The loop stops before the last index, so logTable[1] keeps 0 from i = 0. logTable[0] is
    // never set, which is why log and inverse reject 0.
    for (int i = 0; i < modulus - 1; i++) {
      logTable[expTable[i]] = i;
    }
    zero = new GenericGFPoly(this, new int[]{0});
    one = new GenericGFPoly(this, new int[]{1});
  }

  GenericGFPoly zero() {
    return zero;
  }

  GenericGFPoly one() {
    return one;
  }

  /** coefficient * x^degree. */
  GenericGFPoly buildMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return zero;
    }
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GenericGFPoly(this, coefficients);
  }

  int add(int a, int b) {
    return (a + b) % modulus;
  }

  int subtract(int a, int b) {
    // Adding modulus first keeps the result non-negative: subtract(1, 2) is 928 in GF(929).
    return (modulus + a - b) % modulus;
  }

  /** generator^a. */
  int exp(int a) {
    // Valid for 0 <= a < modulus; the caller must reduce larger exponents.
    return expTable[a];
  }

  int log(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    return logTable[a];
  }

  int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // The inverse of generator^k is generator^(modulus-1-k), since their product is
    // generator^(modulus-1) = 1. For 3, logTable gives 1, so the result is expTable[927].
    return expTable[modulus - logTable[a] - 1];
  }

  int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Exponents add modulo modulus - 1: multiply(3, 9) is expTable[1 + 2], which is 27.
    return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
  }

  int getSize() {
    return modulus;
  }
}
