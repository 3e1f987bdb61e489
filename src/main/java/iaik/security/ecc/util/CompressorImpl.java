package iaik.security.ecc.util;

import iaik.security.ecc.math.algorithms.AlgorithmException;
import iaik.security.ecc.math.algorithms.SquareRoot;
import iaik.security.ecc.math.ecgroup.AffineCoordinate;
import iaik.security.ecc.math.ecgroup.EllipticCurve;
import iaik.security.ecc.math.field.BinaryField;
import iaik.security.ecc.math.field.FieldElement;

/**
 * A <code>CompressorImpl</code> is an internal class used to compress/decompress ec-points
 *
 */
class CompressorImpl
    implements PointCompressor {

  /**
   * @param x FieldElement
   * @param yBit int
   * @param ec EllipticCurve
   * @return AffineCoordinate
   * @exception AlgorithmException
   */
  protected AffineCoordinate primeDecompress(FieldElement x, int yBit,
      EllipticCurve ec) throws AlgorithmException {

    FieldElement y;
    // Builds x^3 + a*x + b, the right side of y^2 = x^3 + a*x + b.
    FieldElement temp = FieldElement.square(x);
    temp.multiply(x);

    temp.add(FieldElement.multiply(x, ec.getA()));

    temp.add(ec.getB());

    y = SquareRoot.calcSQRT(temp);
    if (y == null) {
      throw new AlgorithmException("Couldn\'t decompress the point");
    }

    // A root and its negation differ in parity for an odd prime modulus, so negating picks the
    // root whose low bit equals yBit.
    if ( (yBit ^ (y.testBit(0) ? 1 : 0)) == 1) {
      y.negate();
    }
    return new AffineCoordinate(x, y);

  }

  /**
   * @param x FieldElement
   * @param y FieldElement
   * @return byte[]
   */
  protected byte[] primeCompress(FieldElement x, FieldElement y) {
    byte[] xEncoded = x.toByteArray();
    byte[] encoded = new byte[xEncoded.length + 1];
    System.arraycopy(xEncoded, 0, encoded, 1, xEncoded.length);
    // 0x02 marks an even y and 0x03 an odd y, followed by the encoded x.
    encoded[0] = y.testBit(0) ? (byte) 0x03 : (byte) 0x02;
    return encoded;

  }

  /**
   * @param x FieldElement
   * @param yBit int
   * @param ec EllipticCurve
   * @return AffineCoordinate
   * @exception AlgorithmException
   */
  protected AffineCoordinate binaryDecompress(FieldElement x, int yBit,
                                              EllipticCurve ec) throws
      AlgorithmException {

    FieldElement y;
    if (x.isZero()) {
      y = (FieldElement) ec.getB().clone();
      // For x = 0 the curve gives y^2 = b, and repeated squaring of b yields that single root, so
      // yBit is ignored.
      for (int i = 0, m = ( (BinaryField) x.getField()).getOrder() - 1; i < m; i++) {
        y.square();
      }
      return new AffineCoordinate(x, y);
    }
    else {
      FieldElement temp = FieldElement.square(x);
      temp.invert();
      // temp = b/x^2 + a + x; with z = y/x the curve becomes z^2 + z = temp.
      temp.multiply(ec.getB()).add(ec.getA()).add(x);

      y = SquareRoot.solveQuadratic(temp);
      if (y == null) {
        throw new AlgorithmException("Could not decompress the point");
      }

      // The two solutions z and z+1 differ only in the low bit, so adding one selects the one
      // matching yBit.
      if ( (yBit ^ (y.testBit(0) ? 1 : 0)) == 1) {
        y.add(y.getField().getONEelement());
      }
      y.multiply(x);
      return new AffineCoordinate(x, y);

    }
  }

  /**
   * @param x FieldElement
   * @param y FieldElement
   * @return byte[]
   */
  protected byte[] binaryCompress(FieldElement x, FieldElement y) {
    byte[] xEncoded = x.toByteArray();
    byte[] encoded = new byte[xEncoded.length + 1];
    System.arraycopy(xEncoded, 0, encoded, 1, xEncoded.length);
    encoded[0] = 0x02;
    if (x.isZero()) {
      return encoded;
    }
    // The bit stored is the low bit of y/x, the same z the decompression recovers.
    if ( ( (FieldElement) x.clone()).invert().multiply(y).testBit(0)) {
      encoded[0] = 0x03;
    }
    return encoded;
  }

  /**
   * @see iaik.security.ecc.util.PointCompressor
   * @param x FieldElement
   * @param yBit int
   * @param ec EllipticCurve
   * @return AffineCoordinate
   * @exception AlgorithmException
   */
  public AffineCoordinate decompress(FieldElement x, int yBit, EllipticCurve ec)
      throws AlgorithmException {
    // yBit outside 0 or 1 is rejected before any field arithmetic.
    if (yBit != 1 && yBit != 0) {
      throw new AlgorithmException("Invalid y bit");
    }
    // field id 1: prime field, 2: binary field
    switch (x.getField().getFieldId()) {
      case 1:
        return primeDecompress(x, yBit, ec);
      case 2:
        return binaryDecompress(x, yBit, ec);
    }
    throw new AlgorithmException("Unknown fiel id");
  }

  /**
   * @see iaik.security.ecc.util.PointCompressor
   * @param x FieldElement
   * @param y FieldElement
   * @return byte[]
   */
  public byte[] compress(FieldElement x, FieldElement y) {
    if (x.getField().getFieldId() == 1) {
      return primeCompress(x, y);
    }
    else if (x.getField().getFieldId() == 2) {
      return binaryCompress(x, y);
    }
    throw new RuntimeException("Inknown  field id");
  }

}
