/*
 * Implements arithmetic on a short Weierstrass curve over a prime field in Jacobian coordinates,
 * where a stored (X, Y, Z) stands for the affine point (X/Z^2, Y/Z^3). Doubling and addition
 * update the first point in place, and every scalar multiplication routine builds on them, writing
 * its result back into the point it was given. Plain multiplication picks between a width-w NAF
 * method and a two-half comb method that reads a table of precomputed sums. Those tables live in a
 * static, synchronized cache keyed by base point and are voided when the comb window changes.
 * Precomputed tables are brought to Z = 1 with one batched inversion, so later additions skip the
 * Z2 scaling.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.Constants;
import iaik.security.ecc.math.field.Field;
import iaik.security.ecc.math.field.FieldElement;
import iaik.security.ecc.math.field.PrimeField;
import iaik.utils.NumberTheory;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Curve parameters a_, b_, field_ and order_ are held by the superclass; when order_ is set,
 * exponents are reduced modulo it and its bit length sizes the comb, otherwise the bit length of
 * the field size is used.
 */
public class FastPrimeCurve extends EllipticCurveImpl {

    /**
     * Comb window size shared by all instances; 0 turns the comb off so multiply falls back to
     * wNAF, and any change through setPrecompWindowSize voids every cached table.
     */
    private static int wc_;

    /**
     * Width of the wNAF digits, shared by all instances: digits are odd and lie strictly between
     * -2^(w-1) and 2^(w-1), so the single-scalar table needs 2^(w-2) entries.
     */
    private static int w_;

    /**
     * Holds -3 in the curve's field so doublePoint can detect a == -3 and use the cheaper form of
     * M.
     */
    private final FieldElement negthree_;

    private final FieldElement three_;

    /**
     * Maps a clone of a base point to its comb table, or to NULL once that table has been voided
     * by a window change.
     */
    private static Hashtable pointLists_;

    /**
     * Sentinel stored in place of a null key or a missing table, since a Hashtable accepts neither
     * null keys nor null values.
     */
    private static Object NULL;


    static {
        NULL = new Object();
        pointLists_ = new Hashtable();
        // wNAF width 5 and comb disabled by default.
        w_ = 5;
        wc_ = 0;
    }


    /**
     * Changes the wNAF width for every instance at once, since w_ is static.
     */
    void setWindowSize(int windowSize) {
        w_ = windowSize;
    }


    /**
     * Builds the comb table for point: with d = ceil(bits / w) and e = ceil(d / 2), entry j of the
     * first half is the sum of 2^(d*i)·P over the set bits i of j, and entry j of the second half
     * is the same sum with every term also multiplied by 2^e. For a 160-bit order and w = 4, d =
     * 40, e = 20 and the table has 2 * 16 = 32 entries, returned with Z = 1.
     */
    ECPoint[] precomputePointList(ECPoint point, int windowSize) {
        int bitLength = 0;
        if (this.order_ != null) {
            bitLength = this.order_.bitLength();
        } else {
            bitLength = point.getCoordinates().getX().getField().getSize().bitLength();
        }

        int numberOfDigitsPerRow = bitLength / windowSize;
        if (bitLength % windowSize != 0) {
            numberOfDigitsPerRow++;
        }

        int rowLength = numberOfDigitsPerRow / 2;
        if (numberOfDigitsPerRow % 2 != 0) {
            rowLength++;
        }

        // 2^w subsets of the w rows for each of the two halves.
        int tmpSize = BigInteger.valueOf(2).pow(windowSize).intValue() * 2;

        ECPoint[] table = new ECPoint[tmpSize];
        ECPoint[] tmpArray = new ECPoint[windowSize];
        ECPoint[] tmpArrayHalf = new ECPoint[windowSize];

        // tmpArray[i] is the weight of row i, tmpArrayHalf[i] the same weight shifted up by e
        // columns.
        for (int i = 0; i < windowSize; i++) {
            tmpArray[i] = (ECPoint) point.clone();
            multiplyWNAF (tmpArray[i], BigInteger.valueOf(2).pow(numberOfDigitsPerRow * i));

            tmpArrayHalf[i] = (ECPoint) tmpArray[i].clone();
            multiplyWNAF (tmpArrayHalf[i], BigInteger.valueOf(2).pow(rowLength));
        }

        // Each entry starts at infinity and adds the row weights selected by the bits of its
        // index, so entry 0 of each half is the empty sum.
        for (int tableEntry = 0; tableEntry < tmpSize / 2; tableEntry++) {
            table[tableEntry] = (ECPoint) point.clone();
            table[tableEntry].setInfinity();
            table[tmpSize / 2 + tableEntry] = (ECPoint) point.clone();
            table[tmpSize / 2 + tableEntry].setInfinity();

            for (int counter = 0; counter < windowSize; counter++) {
                if (BigInteger.valueOf(tableEntry).testBit(counter)) {
                    addPoint(table[tableEntry], tmpArray[counter]);
                    addPoint(table[tmpSize / 2 + tableEntry], tmpArrayHalf[counter]);
                }
            }
        }

        // Normalizing to Z = 1 lets later additions from this table skip the Z2 scaling in
        // addPoint.
        simultaneousInvertPointList(table);

        return table;
    }


    /**
     * Replaces point with exponent·point by a left-to-right width-w NAF walk: one doubling per
     * digit and one addition per nonzero digit, taken from a table of odd multiples. Exponents at
     * or above order_ are reduced first; a negative exponent is negated and the point itself
     * inverted, which changes the caller's point before the result overwrites it.
     */
    void multiplyWNAF(ECPoint point, BigInteger exponent) {
        if (this.order_ != null) {
            if (exponent.compareTo(this.order_) >= 0) {
                exponent = exponent.mod(this.order_);
            }
        }

        switch (exponent.signum()) {

            case -1:
                exponent = exponent.negate();
                point.invert();
                break;
            case 0:
                point.setInfinity();
                return;
            case 1:
            default:
                break;
        }

        byte[] eR = computeWNAF(exponent);
        int nInv = 0;
        if (w_ > 1) {
            // Table of odd multiples P, 3P, ..., (2^(w-1) - 1)P; for w = 5 that is 8 entries up to
            // 15P.
            nInv = 1 << (w_ - 2); // 2^(w-2)
        }

        ECPoint[] tableP = new ECPoint[nInv];

        tableP[0] = (ECPoint) point.clone();
        ECPoint point2 = (ECPoint) point.clone();
        point2.doublePoint();
        // Each entry is the previous one plus 2P.
        for (int i = 1; i < nInv; i++) {
            tableP[i] = (ECPoint) tableP[i - 1].clone();
            tableP[i].addPoint(point2);
        }

        // With Z = 1, every addition in the loop below takes the cheaper path in addPoint.
        simultaneousInvertPointList(tableP);

        ECPoint tmpPoint = (ECPoint) point.clone();
        tmpPoint.setInfinity();
        for (int m = eR.length - 1; m >= 0; m--) {
            tmpPoint.doublePoint();

            if (eR[m] != 0) {
                if (eR[m] > 0) {
                    // Digit d maps to index (d - 1) / 2, so d = 15 reads 15P from slot 7; a
                    // negative digit adds an inverted copy of the slot for -d, leaving the table
                    // intact.
                    tmpPoint.addPoint(tableP[(eR[m] - 1) / 2]);
                } else {
                    ECPoint tmpPointN = (ECPoint) tableP[(-eR[m] - 1) / 2].clone();
                    tmpPointN.invert();
                    tmpPoint.addPoint(tmpPointN);
                }
            }
        }

        // The result is copied field by field into the caller's point, so any reference to that
        // point sees the product.
        if (tmpPoint.isInfinity()) {
            point.setInfinity();
        } else {
            ProjectiveCoordinate resultZ = (ProjectiveCoordinate) tmpPoint.getCoordinates();
            ProjectiveCoordinate pointZ = (ProjectiveCoordinate) point.getCoordinates();

            point.getCoordinates().setX(tmpPoint.getCoordinates().getX());
            point.getCoordinates().setY(tmpPoint.getCoordinates().getY());
            pointZ.setZ(resultZ.getZ());
        }
    }


    /**
     * Replaces point with exponent·point using the two-half comb: the exponent is viewed as w rows
     * of d bits, bit c of row r being bit c + r·d, and only e = ceil(d/2) doublings are needed
     * because each column step adds one entry from each half of tPoints. tPoints must be the table
     * precomputePointList built for the same window size and base point. Negative or too-large
     * exponents are reduced modulo order_ when it is set.
     */
    void multiplyComb2(ECPoint point, BigInteger exponent, ECPoint[] tPoints, int windowSize) {
        if (this.order_ != null) {
            if ((exponent.compareTo(this.order_) >= 0) || (exponent.compareTo(NumberTheory.ZERO) < 0)) {
                exponent = exponent.mod(this.order_);
            }
        }

        if (exponent.compareTo(NumberTheory.ZERO) == 0) {
            point.setInfinity();
            return;
        }

        int bitLength = 0;
        if (this.order_ != null) {
            bitLength = this.order_.bitLength();
        } else {
            bitLength = point.getCoordinates().getX().getField().getSize().bitLength();
        }

        int numberOfDigitsPerRow = bitLength / windowSize;
        if (bitLength % windowSize != 0) {
            numberOfDigitsPerRow++;
        }

        int rowLength = numberOfDigitsPerRow / 2;
        if (numberOfDigitsPerRow % 2 != 0) {
            rowLength++;
        }
        int tableLength = tPoints.length / 2;

        ECPoint tmpPoint = (ECPoint) point.clone();
        tmpPoint.setInfinity();

        BigInteger firstPart;
        BigInteger secondPart;
        // Column c of the low half and column c + e of the high half are handled together; the 2^e
        // factor of the high half is already built into the second half of the table.
        for (int column = rowLength - 1; column >= 0; column--) {
            tmpPoint.doublePoint();
            firstPart = NumberTheory.ZERO;
            secondPart = NumberTheory.ZERO;

            for (int row = 0; row < windowSize; row++) {
                if (exponent.testBit(column + row * numberOfDigitsPerRow)) {
                    firstPart = firstPart.setBit(row);
                }
                // When d is odd, the top pass has c + e == d, which would read bit 0 of the next
                // row, so the high half adds nothing there. Example: d = 41, e = 21, c = 20.
                if (column + rowLength != numberOfDigitsPerRow) {
                    if (exponent.testBit(column + rowLength + row * numberOfDigitsPerRow)) {
                        secondPart = secondPart.setBit(row);
                    }
                }
            }

            // Index 0 means no row bit was set in that column and picks entry 0, which was built
            // as the empty sum.
            tmpPoint.addPoint(tPoints[firstPart.intValue()]);
            tmpPoint.addPoint(tPoints[tableLength + secondPart.intValue()]);
        }

        if (tmpPoint.isInfinity()) {
            point.setInfinity();
        } else {
            ProjectiveCoordinate resultZ = (ProjectiveCoordinate) tmpPoint.getCoordinates();
            ProjectiveCoordinate pointZ = (ProjectiveCoordinate) point.getCoordinates();

            point.getCoordinates().setX(tmpPoint.getCoordinates().getX());
            point.getCoordinates().setY(tmpPoint.getCoordinates().getY());
            pointZ.setZ(resultZ.getZ());
        }
    }


    /**
     * Replaces point with exponent·point via the binary NAF read off h = 3k and k: where h has a
     * bit that k lacks, P is added, where k has a bit that h lacks, -P is added. The loop starts
     * with Q = P for the top bit of h and stops at bit 1. Example k = 3: h = 9 (1001b), Q = P, bit
     * 2 doubles to 2P, bit 1 doubles to 4P and adds -P, giving 3P.
     */
    void multiplyBNAF(ECPoint point, BigInteger exponent) {
        if (this.order_ != null) {
            if (exponent.compareTo(this.order_) >= 0) {
                exponent = exponent.mod(this.order_);
            }
        }

        // tmpPoint ends up as the negative of the working point in both signed cases: for k < 0
        // the working point is inverted and tmpPoint keeps the original, for k > 0 tmpPoint itself
        // is inverted.
        ECPoint tmpPoint = (ECPoint) point.clone();
        switch (exponent.signum()) {

            case -1:
                exponent = exponent.negate();
                point.invert();
                break;
            case 1:
                tmpPoint.invert();
                break;
            case 0:
                point.setInfinity();
                return;
            default:
                break;
        }

        ECPoint tmpResult = (ECPoint) point.clone();
        BigInteger tempNewRest = exponent.multiply(Constants.BIG_THREE);

        for (int counterBit = tempNewRest.bitLength() - 2; counterBit > 0; counterBit--) {
            tmpResult.doublePoint();
            if ((tempNewRest.testBit(counterBit)) && (!exponent.testBit(counterBit))) {
                tmpResult.addPoint(point);
            }
            if ((!tempNewRest.testBit(counterBit)) && (exponent.testBit(counterBit))) {
                tmpResult.addPoint(tmpPoint);
            }
        }

        if (tmpResult.isInfinity()) {
            point.setInfinity();
        } else {
            ProjectiveCoordinate resultZ = (ProjectiveCoordinate) tmpResult.getCoordinates();
            ProjectiveCoordinate pointZ = (ProjectiveCoordinate) point.getCoordinates();

            point.getCoordinates().setX(tmpResult.getCoordinates().getX());
            point.getCoordinates().setY(tmpResult.getCoordinates().getY());
            pointZ.setZ(resultZ.getZ());
        }

    }


    /**
     * Brings every point in the table to Z = 1, with affine x = X/Z^2 and y = Y/Z^3, using one
     * batched inversion of all Z values instead of one inversion per point.
     */
    void simultaneousInvertPointList(ECPoint[] table) {
        FieldElement[] z = new FieldElement[table.length];

        for (int counter = 0; counter < table.length; counter++) {
            z[counter] = (FieldElement) ((ProjectiveCoordinate) table[counter].getCoordinates()).getZ().clone();
        }

        FieldElement[] zInv = FieldElement.invertSimultaneous(z);
        FieldElement pointX;
        FieldElement pointY;
        FieldElement zInv2;
        FieldElement zInv3;

        for (int m = 0; m < table.length; m++) {
            pointX = (FieldElement) table[m].getCoordinates().getX().clone();
            pointY = (FieldElement) table[m].getCoordinates().getY().clone();
            zInv2 = ((FieldElement) zInv[m].clone()).square();
            zInv3 = ((FieldElement) zInv[m].clone()).multiply(zInv2);
            pointX = pointX.multiply(zInv2);
            pointY = pointY.multiply(zInv3);

            table[m].setCoordinates(new ProjectiveCoordinate(pointX, pointY, pointX.getField().getONEelement()));
        }
    }


    /**
     * Produces the width-w NAF of a non-negative exponent, least significant digit first, one byte
     * per bit position. An odd remainder is taken modulo 2^w and moved into (-2^(w-1), 2^(w-1));
     * subtracting that digit makes the exponent divisible by 2^w, so each nonzero digit is
     * followed by at least w - 1 zeros. Example, w = 5 and 23: 23 mod 32 = 23 ≥ 16 gives -9, 23 +
     * 9 = 32, then zeros until a final 1, so the digits -9,0,0,0,0,1 read as 32 - 9. Zero yields
     * an empty array.
     */
    byte[] computeWNAF(BigInteger exponent) {
        int counterByte = 0;

        int maxLength = exponent.bitLength() + 1;
        BigInteger tmpExponent;
        BigInteger mod = BigInteger.valueOf((1 << w_));
        Number max = BigInteger.valueOf((1 << (w_ - 1)));
        byte[] eR = new byte[maxLength];

        while (exponent.compareTo(NumberTheory.ZERO) > 0) {
            if (exponent.testBit(0)) {
                // exponent is odd

                tmpExponent = exponent.mod(mod);
                eR[counterByte] = tmpExponent.byteValue();
                if (eR[counterByte] >= max.byteValue()) {
                    eR[counterByte] -= mod.byteValue();
                }
                counterByte++;
                exponent = exponent.subtract(BigInteger.valueOf(eR[counterByte - 1]));
            } else {
                eR[counterByte] = 0;
                counterByte++;
            }

            exponent = exponent.shiftRight(1);
        }

        byte[] result = new byte[counterByte];

        for (int i = 0; i < counterByte; i++) {
            result[i] = eR[i];
        }

        return result;
    }


    /**
     * Points of this curve are kept in Jacobian coordinates rather than affine ones.
     */
    public boolean useAffine() {
        return false;
    }


    /**
     * Builds and caches the comb table for point when the comb is on and no valid table is cached
     * yet; an existing table is left as is.
     */
    public void precomputePoints(ECPoint point) {
        Vector vec = getPointListAndW(point);

        int windowSize = ((Integer) vec.elementAt(0)).intValue();

        if (vec.elementAt(1) == null && windowSize != 0) {
            ECPoint[] output = precomputePointList(point, windowSize);
            addPointList(point, output, windowSize);
        }
    }


    /**
     * Replaces point with exponent·point + exponent2·point2 by interleaving two wNAF expansions
     * over one shared chain of doublings. If either exponent is zero it falls back to multiplyWNAF
     * on the other term; a negative exponent2 is applied to a clone of point2, so the caller's
     * point2 is not inverted, whereas a negative exponent inverts point itself.
     */
    public void multiply2(ECPoint point, BigInteger exponent, ECPoint point2, BigInteger exponent2) {
        if (this.order_ != null) {
            if (exponent2.compareTo(this.order_) >= 0) {
                exponent2 = exponent2.mod(this.order_);
            }
            if (exponent.compareTo(this.order_) >= 0) {
                exponent = exponent.mod(this.order_);
            }
        }

        switch (exponent.signum()) {

            case -1:
                exponent = exponent.negate();
                point.invert();
                break;
            case 0:
                // With no first term, point takes point2's coordinates and is then multiplied by
                // exponent2 alone.
                ProjectiveCoordinate resultZ = (ProjectiveCoordinate) point2.getCoordinates();
                ProjectiveCoordinate pointZ = (ProjectiveCoordinate) point.getCoordinates();

                point.getCoordinates().setX(point2.getCoordinates().getX());
                point.getCoordinates().setY(point2.getCoordinates().getY());
                pointZ.setZ(resultZ.getZ());

                multiplyWNAF(point, exponent2);
                return;
            case 1:
            default:
                break;
        }

        switch (exponent2.signum()) {

            case -1:
                exponent2 = exponent2.negate();
                point2 = (ECPoint) point2.clone();
                point2.invert();
                break;
            case 0:
                multiplyWNAF(point, exponent);
                return;
            case 1:
            default:
                break;
        }

        byte[] eR1 = computeWNAF(exponent);
        byte[] eR2 = computeWNAF(exponent2);
        int seedLength = 0;
        if (eR1.length > eR2.length) {
            seedLength = eR1.length;
        } else {
            seedLength = eR2.length;
        }

        // The table holds 2^(w-1) entries: the odd multiples of point in the lower half and those
        // of point2 from nInvHalf upward. For w = 5 that is 16 slots, and a digit -9 of the second
        // expansion reads slot 8 + 4, that is 9·point2, and adds its inverse.
        int nInv = 0;
        if (w_ > 1) {
            nInv = 1 << (w_ - 1);
        } else {
            nInv = 2;
        }

        int nInvHalf = 0;
        if (w_ > 1) {
            nInvHalf = 1 << (w_ - 2);
        } else {
            nInvHalf = 1;
        }

        ECPoint[] tableP = new ECPoint[nInv];

        tableP[0] = (ECPoint) point.clone();
        tableP[nInvHalf] = (ECPoint) point2.clone();

        ECPoint point3 = (ECPoint) point.clone();
        point3.doublePoint();
        ECPoint point4 = (ECPoint) point2.clone();
        point4.doublePoint();
        for (int i = 1; i < nInvHalf; i++) {
            tableP[i] = (ECPoint) tableP[i - 1].clone();
            tableP[i].addPoint(point3);
            tableP[nInvHalf + i] = (ECPoint) tableP[nInvHalf + i - 1].clone();
            tableP[nInvHalf + i].addPoint(point4);
        }

        simultaneousInvertPointList(tableP);

        ECPoint tmpP = (ECPoint) point.clone();
        tmpP.setInfinity();
        // The shorter expansion counts as padded with leading zeros, so each step does one
        // doubling and up to two additions.
        for (int m = seedLength - 1; m >= 0; m--) {
            tmpP.doublePoint();

            if (m < eR1.length) {
                if (eR1[m] != 0) {
                    if (eR1[m] > 0) {
                        tmpP.addPoint(tableP[(eR1[m] - 1) / 2]);
                    } else {
                        ECPoint pointN = (ECPoint) tableP[(-eR1[m] - 1) / 2].clone();
                        pointN.invert();
                        tmpP.addPoint(pointN);
                    }
                }
            }

            if (m < eR2.length) {
                if (eR2[m] != 0) {
                    if (eR2[m] > 0) {
                        tmpP.addPoint(tableP[nInvHalf + (eR2[m] - 1) / 2]);
                    } else {
                        ECPoint pointN = (ECPoint) tableP[nInvHalf + (-eR2[m] - 1) / 2].clone();
                        pointN.invert();
                        tmpP.addPoint(pointN);
                    }
                }
            }
        }

        if (tmpP.isInfinity()) {
            point.setInfinity();
        } else {
            ProjectiveCoordinate resultZ = (ProjectiveCoordinate) tmpP.getCoordinates();
            ProjectiveCoordinate pointZ = (ProjectiveCoordinate) point.getCoordinates();

            point.getCoordinates().setX(tmpP.getCoordinates().getX());
            point.getCoordinates().setY(tmpP.getCoordinates().getY());
            pointZ.setZ(resultZ.getZ());
        }

    }


    /**
     * Uses wNAF when the comb is off, otherwise the comb with the cached table; a table built here
     * for lack of a cached one is used for this call only, as only precomputePoints fills the
     * cache.
     */
    public void multiply(ECPoint point, BigInteger exponent) {
        Vector vec = getPointListAndW(point);

        int windowSize = ((Integer) vec.elementAt(0)).intValue();

        ECPoint[] output = (ECPoint[]) vec.elementAt(1);

        if (windowSize == 0) {
            multiplyWNAF(point, exponent);
        } else {
            if (output == null) {
                output = precomputePointList(point, windowSize);
            }

            multiplyComb2(point, exponent, output, windowSize);
        }
    }


    public boolean isPrecomputationEnabled() {
        return true;
    }


    /**
     * In Jacobian coordinates -(X, Y, Z) is (X, -Y, Z), so only Y is negated; infinity is its own
     * negative.
     */
    public void invert(ECPoint point) {
        if (point.isInfinity()) {
            return;
        }

        point.getCoordinates().setY(point.getCoordinates().getY().negate());
    }


    public Field getField() {
        return this.field_;
    }


    /**
     * Doubles point in place with the Jacobian doubling formulas below, working on clones of X, Y
     * and Z; a point flagged as infinity or with Z = 0 ends as infinity.
     */
    public void doublePoint(ECPoint point) {
        if (point.isInfinity()) {
            return;
        }

        FieldElement pointX = (FieldElement) point.getCoordinates().getX().clone();
        FieldElement pointY = (FieldElement) point.getCoordinates().getY().clone();
        FieldElement pointZ = (FieldElement) ((ProjectiveCoordinate) point.getCoordinates()).getZ().clone();

        if (pointZ.isZero()) {
            point.setInfinity();
            return;
        }

        FieldElement newX;
        FieldElement newY;
        FieldElement newZ;
        FieldElement tmpX_2;

        FieldElement tmpYY;
        FieldElement tmpYYYY;
        FieldElement tmpS;
        FieldElement tmpSquZZ;
        FieldElement tmpM;

        {
            // M = 3*(X1 - Z1^2)*(X1 + Z1^2) when a == -3, else M = 3*X1^2 + a*Z1^4
            if (this.a_.equals(negthree_)) {
                // For a = -3, 3X^2 + aZ^4 factors as 3(X - Z^2)(X + Z^2), which replaces the
                // product with a and one squaring by a single multiplication.
                FieldElement z_2 = FieldElement.square(pointZ);
                FieldElement x_z_2 = FieldElement.sub(pointX, z_2);
                FieldElement xzz_xx = z_2.add(pointX);
                FieldElement xz_xx2 = x_z_2.multiply(xzz_xx);
                // Triples by two additions instead of multiplying by a field constant.
                tmpM = FieldElement.add(xz_xx2, xz_xx2);
                tmpM = tmpM.add(xz_xx2);
            } else {
                tmpSquZZ = FieldElement.square(pointZ);
                tmpSquZZ = tmpSquZZ.square();
                tmpSquZZ = tmpSquZZ.multiply(this.a_);

                tmpM = FieldElement.square(pointX);
                FieldElement tmpX_6 = FieldElement.add(tmpM, tmpM);
                tmpM = tmpX_6.add(tmpM);
                tmpM = tmpM.add(tmpSquZZ);
            }

            // Z3 = 2*Y1*Z1
            newZ = pointZ.multiply(pointY);
            newZ = FieldElement.add(newZ, newZ);

            // S = 4*X1*Y1Y1
            tmpYY = pointY.square();

            tmpS = FieldElement.multiply(pointX, tmpYY);
            tmpS = tmpS.add(tmpS);
            tmpS = tmpS.add(tmpS);

            // X3 = M^2 - 2*S
            tmpX_2 = FieldElement.add(tmpS, tmpS);
            newX = FieldElement.square(tmpM).sub(tmpX_2);

            // Y3 = M*(S - X3) - 8*Y1Y1Y1Y1
            tmpYYYY = tmpYY.square();

            // Three doublings give 8·Y^4.
            tmpYYYY = FieldElement.add(tmpYYYY, tmpYYYY);
            tmpYYYY = FieldElement.add(tmpYYYY, tmpYYYY);
            tmpYYYY = FieldElement.add(tmpYYYY, tmpYYYY);
            tmpS = tmpS.sub(newX);

            tmpS = tmpS.multiply(tmpM);
            tmpS = tmpS.sub(tmpYYYY);

            newY = tmpS;
        }

        point.getCoordinates().setX(newX);
        point.getCoordinates().setY(newY);
        ((ProjectiveCoordinate) point.getCoordinates()).setZ(newZ);
    }


    /**
     * Adds p2 into p1 in place with Jacobian addition, using U1 = X1·Z2^2, S1 = Y1·Z2^3, U2 =
     * X2·Z1^2, S2 = Y2·Z1^3, H = U1 - U2 and R = S1 - S2; p2 is only read.
     */
    public void addPoint(ECPoint p1, ECPoint p2) {
        if (p2.isInfinity()) {
            return;
        }
        if (p1.isInfinity()) {
            p1.setCoordinates((Coordinate) p2.getCoordinates().clone());
            p1.unsetInfinity();
            return;
        }

        // Equal stored coordinates go to doubling, since the general formula gives H = 0 there;
        // the same point stored with a different Z is caught later by the H and R test.
        if (p2.getCoordinates().equals(p1.getCoordinates())) {
            p1.doublePoint();
            return;
        }

        FieldElement p1X1;
        FieldElement p1Y1;
        FieldElement p2X2;
        FieldElement p2Y2;
        FieldElement Z1;
        FieldElement Z2;

        p1X1 = (FieldElement) p1.getCoordinates().getX().clone();
        p1Y1 = (FieldElement) p1.getCoordinates().getY().clone();
        Z1 = (FieldElement) ((ProjectiveCoordinate) p1.getCoordinates()).getZ().clone();

        p2X2 = (FieldElement) p2.getCoordinates().getX().clone();
        p2Y2 = (FieldElement) p2.getCoordinates().getY().clone();
        Z2 = (FieldElement) ((ProjectiveCoordinate) p2.getCoordinates()).getZ().clone();

        // Z = 0 marks infinity even without the flag, so the other operand is the sum.
        if (Z1.isZero()) {
            p1.setCoordinates((Coordinate) p2.getCoordinates().clone());
            return;
        }
        if (Z2.isZero()) {
            return;
        }

        FieldElement newX;
        FieldElement newY;
        FieldElement newZ;
        FieldElement tmpU;
        FieldElement tmpS;
        FieldElement tmpXX;
        FieldElement tmpXXX;
        FieldElement tmpV;

        // Skipped when Z2 is one, which holds for table entries from simultaneousInvertPointList;
        // this is what makes the normalized tables cheaper to use.
        if (!Z2.isOne()) {
            // bring p1 to the denominator of p2
            FieldElement Z2Z2 = FieldElement.square(Z2);
            p1X1 = p1X1.multiply(Z2Z2);
            p1Y1 = p1Y1.multiply(Z2Z2.multiply(Z2));
        }

        FieldElement Z1Z1 = FieldElement.square(Z1);
        FieldElement U2 = p2X2.multiply(Z1Z1);
        FieldElement S2 = p2Y2.multiply(Z1Z1.multiply(Z1));

        FieldElement H = FieldElement.sub(p1X1, U2);
        FieldElement R = FieldElement.sub(p1Y1, S2);

        // H = 0 means equal x; equal y then means the same point and doubling is needed, otherwise
        // the points are negatives and sum to infinity.
        if (H.isZero()) {
            if (R.isZero()) {
                p1.doublePoint();
                return;
            }
            p1.setInfinity();
            return;
        }

        FieldElement tmp3;
        // 2U1 - H equals U1 + U2, and 2S1 - R equals S1 + S2; these sums feed the X3 and Y3
        // formulas below.
        tmp3 = FieldElement.add(p1X1, p1X1);
        tmpU = tmp3.sub(H);
        tmp3 = FieldElement.add(p1Y1, p1Y1);
        tmpS = tmp3.sub(R);

        if (!Z2.isOne()) {
            Z1 = Z1.multiply(Z2);
        }

        // Z3 = Z1·Z2·H.
        newZ = Z1.multiply(H);

        // X3 = R^2 - H^2*U, Y3 = (R*(H^2*U - 2*X3) - H^3*S) / 2
        tmpXX = FieldElement.square(H);
        tmpXXX = H.multiply(tmpXX);
        tmpV = tmpXX.multiply(tmpU);
        newX = FieldElement.square(R).sub(tmpV);
        newY = FieldElement.sub(R.multiply(tmpV.sub(FieldElement.add(newX, newX))), tmpXXX.multiply(tmpS));
        // The field division by 2 relies on the prime being odd.
        newY = newY.half();

        p1.getCoordinates().setX(newX);
        p1.getCoordinates().setY(newY);
        ((ProjectiveCoordinate) p1.getCoordinates()).setZ(newZ);
    }


    /**
     * a must belong to a PrimeField, since building 3 casts the field to one; -3 is computed once
     * for the a == -3 test in doublePoint.
     */
    FastPrimeCurve(FieldElement a, FieldElement b, BigInteger order) {
        this.a_ = a;
        this.b_ = b;
        this.field_ = a.getField();
        this.order_ = order;
        this.three_ = ((PrimeField) this.field_).newElement(Constants.BIG_THREE);
        this.negthree_ = FieldElement.negate(this.three_);
    }


    /**
     * Returns a two-element Vector: the current comb window as an Integer and the cached table for
     * point, or null when none is cached or the cached one was voided. Reading both under the
     * class lock keeps them consistent with each other.
     */
    static synchronized Vector getPointListAndW(ECPoint point) {
        Object key = NULL;
        if (point != null) {
            key = point;
        }

        ECPoint[] output = null;
        if (pointLists_.containsKey(key)) {
            Object value = pointLists_.get(key);
            if (value != NULL) {
                output = (ECPoint[]) value;
            }
        }
        Vector vec = new Vector(2);
        vec.addElement(new Integer(wc_));
        vec.addElement(output);

        return vec;
    }


    static synchronized void addPointList(ECPoint point, ECPoint[] output, int windowSize) {
        // A table built for a window size that has since changed is dropped rather than cached, so
        // a stored table matches wc_.
        if (wc_ != windowSize) {
            return;
        }

        // The key is a clone, not the caller's point, which the multiply routines overwrite in
        // place.
        Object key = point.clone();

        Object value = NULL;
        if (output != null) {
            value = output;
        }
        pointLists_.put(key, value);
    }


    /**
     * Changing the window keeps every key but maps it to NULL, so stale tables are never returned
     * and precomputePoints rebuilds them on demand.
     */
    public static synchronized void setPrecompWindowSize(int windowSize) {
        if (wc_ == windowSize) {
            return;
        }

        wc_ = windowSize;

        Enumeration keys = pointLists_.keys();
        Object key;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            pointLists_.put(key, NULL);
        }
    }


    public static int getPrecompWindowSize() {
        return wc_;
    }

}
