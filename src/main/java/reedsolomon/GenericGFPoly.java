/*
 * Represents a polynomial over a GenericGF field as an int array of coefficients ordered from the
 * highest degree down, so index 0 holds the leading term and the last index holds the constant.
 * The constructor strips leading zeros, which lets getDegree read the array length and lets isZero
 * test only the first element. Arithmetic goes through the field's add, subtract and multiply and
 * returns new instances or an operand, never changing an existing array.
 */
package reedsolomon;

final class GenericGFPoly {

  private final GenericGF field;
  private final int[] coefficients;

  /**
   * An empty array is rejected, and when the first coefficient is nonzero the caller's array is
   * kept without copying, so the caller must not change it afterwards. Example: [0, 0, 3, 1]
   * becomes [3, 1], that is 3x + 1, and [0, 0] becomes [0].
   */
  GenericGFPoly(GenericGF field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int length = coefficients.length;
    if (length > 1 && coefficients[0] == 0) {
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      while (firstNonZero < length && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == length) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[length - firstNonZero];
        System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }

  /**
   * The shorter array is aligned to the low-degree end: [a, b, c] plus [d, e] gives a unchanged,
   * then field.add(b, d) and field.add(c, e). A zero operand returns the other object itself.
   */
  GenericGFPoly add(GenericGFPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }
    int[] smallerCoefficients = this.coefficients;
    int[] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length) {
      int[] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    int[] sumDiff = new int[largerCoefficients.length];
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = (field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]));
    }
    return new GenericGFPoly(field, sumDiff);
  }

  /**
   * Uses Horner's rule, folding from the leading coefficient: for [2, 3, 5] the loop computes (2·a
   * + 3)·a + 5 in field arithmetic. The cases for 0 and 1 only skip the multiplications.
   */
  int evaluateAt(int a) {
    if (a == 0) {
      // Just return the x^0 coefficient
      return getCoefficient(0);
    }
    if (a == 1) {
      // Just the sum of the coefficients
      int sum = 0;
      for (int coefficient : coefficients) {
        sum = field.add(sum, coefficient);
      }
      return sum;
    }
    int result = coefficients[0];
    int length = coefficients.length;
    for (int i = 1; i < length; i++) {
      result = field.add(field.multiply(a, result), coefficients[i]);
    }
    return result;
  }

  /**
   * Degrees count from the end of the array, so degree 0 is the last element; a degree above
   * getDegree() throws ArrayIndexOutOfBoundsException.
   */
  int getCoefficient(int degree) {
    return coefficients[coefficients.length - 1 - degree];
  }

  int getDegree() {
    return coefficients.length - 1;
  }

  /**
   * Correct only because the constructor leaves a leading zero just in the single-element zero
   * polynomial.
   */
  boolean isZero() {
    return coefficients[0] == 0;
  }

  GenericGFPoly scale(int scalar) {
    if (scalar == 0) {
      return field.zero();
    }
    if (scalar == 1) {
      return this;
    }
    int length = coefficients.length;
    int[] product = new int[length];
    for (int i = 0; i < length; i++) {
      product[i] = field.multiply(coefficients[i], scalar);
    }
    return new GenericGFPoly(field, product);
  }

  /**
   * Schoolbook product: each pair of terms at indices i and j is accumulated into index i + j,
   * giving aLength + bLength - 1 coefficients, so two linear factors give three.
   */
  GenericGFPoly multiply(GenericGFPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    if (isZero() || other.isZero()) {
      return field.zero();
    }
    int[] aCoefficients = this.coefficients;
    int aLength = aCoefficients.length;
    int[] bCoefficients = other.coefficients;
    int bLength = bCoefficients.length;
    int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] = field.add(product[i + j], field.multiply(aCoeff, bCoefficients[j]));
      }
    }
    return new GenericGFPoly(field, product);
  }

  /**
   * The extra trailing slots stay 0, which shifts every term up by degree: [a, b] with degree 2
   * and coefficient c gives [a·c, b·c, 0, 0].
   */
  GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.zero();
    }
    int length = coefficients.length;
    int[] product = new int[length + degree];
    for (int i = 0; i < length; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GenericGFPoly(field, product);
  }

  GenericGFPoly negate() {
    int length = coefficients.length;
    int[] negativeCoefficients = new int[length];
    for (int i = 0; i < length; i++) {
      negativeCoefficients[i] = field.subtract(0, coefficients[i]);
    }
    return new GenericGFPoly(field, negativeCoefficients);
  }

  GenericGFPoly subtract(GenericGFPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    if (other.isZero()) {
      return this;
    }
    return add(other.negate());
  }

  @Override
  public String toString() {
    // Prints from the highest degree down, skipping zero terms and omitting a coefficient of 1
    // except on the constant: [3, 0, 1] prints as 3x^2 + 1, [1, 0] as x, and the zero polynomial
    // as an empty string.
    StringBuilder result = new StringBuilder(getDegree() * 8);
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          result.append(" - ");
          coefficient = -coefficient;
        } else {
          if (result.length() > 0) {
            result.append(" + ");
          }
        }
        if (degree == 0 || coefficient != 1) {
          result.append(coefficient);
        }
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }
}
