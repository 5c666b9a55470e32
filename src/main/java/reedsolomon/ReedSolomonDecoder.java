/*
 * Corrects errors in a received codeword in place over the GenericGF field. decode computes the
 * syndromes, then runs the Euclidean algorithm on x^twoS and the syndrome polynomial to obtain the
 * locator sigma and the evaluator omega. It then finds error positions from sigma's roots and
 * error values from omega and sigma's derivative, and throws ReedSolomonException when the results
 * are inconsistent.
 */
package reedsolomon;

import exceptions.ReedSolomonException;

public final class ReedSolomonDecoder {

  private final GenericGF field = GenericGF.DEFAULT;

  private int[] findErrorLocations(GenericGFPoly errorLocator) throws ReedSolomonException {
    // This is a direct application of Chien's search
    int numErrors = errorLocator.getDegree();
    int[] result = new int[numErrors];
    int e = 0;
    for (int i = 1; i < field.getSize() && e < numErrors; i++) {
      if (errorLocator.evaluateAt(i) == 0) {
        result[e] = field.inverse(i);
        e++;
      }
    }
    if (e != numErrors) {
      throw ReedSolomonException.create();
    }
    return result;
  }

  private int[] findErrorMagnitudes(GenericGFPoly errorEvaluator, GenericGFPoly errorLocator, int[] errorLocations) {
    // This is directly applying Forney's Formula
    int s = errorLocator.getDegree();
    // The formal derivative keeps term i times coefficient i one degree lower, so s entries hold
    // degrees s-1 down to 0.
    int[] formalDerivativeCoefficients = new int[s];
    for (int i = 1; i <= s; i++) {
      formalDerivativeCoefficients[s - i] = field.multiply(i, errorLocator.getCoefficient(i));
    }
    GenericGFPoly formalDerivative = new GenericGFPoly(field, formalDerivativeCoefficients);
    int length = errorLocations.length;
    int[] result = new int[length];
    for (int i = 0; i < length; i++) {
      int xiInverse = field.inverse(errorLocations[i]);
      int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
      int denominatorInverse = field.inverse(formalDerivative.evaluateAt(xiInverse));
      result[i] = field.multiply(numerator, denominatorInverse);
    }
    return result;
  }

  private GenericGFPoly[] runEuclideanAlgorithm(GenericGFPoly a, GenericGFPoly b, int R) throws ReedSolomonException {
    // Assume a's degree is >= b's
    if (a.getDegree() < b.getDegree()) {
      GenericGFPoly temp = a;
      a = b;
      b = temp;
    }
    // rLast and r carry the remainder sequence, and tLast and t carry the matching multipliers;
    // with R = 8 the loop ends once r has degree 3 or less.
    GenericGFPoly rLast = a;
    GenericGFPoly r = b;
    GenericGFPoly tLast = field.zero();
    GenericGFPoly t = field.one();
    // Run Euclidean algorithm until r's degree is less than R/2
    while (r.getDegree() >= R / 2) {
      GenericGFPoly rLastLast = rLast;
      GenericGFPoly tLastLast = tLast;
      rLast = r;
      tLast = t;
      // Divide rLastLast by rLast, with quotient in q and remainder in r
      if (rLast.isZero()) {
        throw ReedSolomonException.create();
      }
      r = rLastLast;
      GenericGFPoly q = field.zero();
      int leadingCoefficient = rLast.getCoefficient(rLast.getDegree());
      int inverseLeadingCoefficient = field.inverse(leadingCoefficient);
      // Long division: each step cancels r's leading term with a shifted, scaled copy of rLast and
      // records the same monomial in q, until r's degree drops below rLast's.
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = field.multiply(r.getCoefficient(r.getDegree()), inverseLeadingCoefficient);
        q = q.add(field.buildMonomial(degreeDiff, scale));
        r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }
      // Applies the recurrence t = tLastLast - q·tLast, written here with negate.
      t = q.multiply(tLast).subtract(tLastLast).negate();
    }
    // Both results are scaled by the inverse of t's constant term; a zero constant term has no
    // inverse and is rejected.
    int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw ReedSolomonException.create();
    }
    int inverse = field.inverse(sigmaTildeAtZero);
    GenericGFPoly sigma = t.scale(inverse);
    GenericGFPoly omega = r.scale(inverse);
    return new GenericGFPoly[]{sigma, omega};
  }

  public int decode(int[] received, int twoS, int[] erasures) throws ReedSolomonException {
    GenericGFPoly poly = new GenericGFPoly(field, received);
    int[] syndromeCoefficients = new int[twoS];
    boolean hasError = false;
    // Syndromes are evaluated at field.exp(twoS) down to field.exp(1) and stored so the highest
    // one sits at index 0, which makes the array a polynomial led by that syndrome.
    for (int i = twoS; i > 0; i--) {
      int eval = poly.evaluateAt(field.exp(i));
      syndromeCoefficients[twoS - i] = eval;
      if (eval != 0) {
        hasError = true;
      }
    }
    // All-zero syndromes mean no detectable error, so received is left unchanged and 0 is
    // returned.
    if (!hasError) {
      return 0;
    }
    // Erasure locator polynomial; it is built but not used further
    GenericGFPoly errorLocator = field.one();
    if (erasures != null) {
      for (int erasure : erasures) {
        int coefficient = field.exp(received.length - 1 - erasure);
        errorLocator = errorLocator.multiply(new GenericGFPoly(field, new int[]{field.subtract(0, coefficient), 1}));
      }
    }
    GenericGFPoly syndrome = new GenericGFPoly(field, syndromeCoefficients);
    GenericGFPoly[] sigmaOmega = runEuclideanAlgorithm(field.buildMonomial(twoS, 1), syndrome, twoS);
    GenericGFPoly sigma = sigmaOmega[0];
    GenericGFPoly omega = sigmaOmega[1];
    int[] errorLocations = findErrorLocations(sigma);
    int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
    for (int i = 0; i < errorLocations.length; i++) {
      // The field log of a location gives its degree, counted from the end of the array: with 10
      // symbols, degree 3 is index 6. Each correction subtracts the magnitude in place, and the
      // return value is the number of corrections.
      int position = received.length - 1 - field.log(errorLocations[i]);
      if (position < 0) {
        throw ReedSolomonException.create();
      }
      received[position] = field.subtract(received[position], errorMagnitudes[i]);
    }
    return errorLocations.length;
  }
}
