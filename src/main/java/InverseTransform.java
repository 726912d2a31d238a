/**
 * Maps z to (z + a.divide(b)) / (z·conj(a) + b.inverseScaled(1.0)), with a and b the
 * MobiusTransform's numerator and denominator; both constants are taken once at construction and
 * the complex division is written out in real arithmetic.
 */
final class InverseTransform extends Transform {
    private double crec, crim, croff, cioff, cimag, ciimag;

    InverseTransform(MobiusTransform globalTransform)
    {
        super();
        Complex a = globalTransform.numerator;
        Complex b = globalTransform.denominator;
        Complex coff = a.divide(b);
        Complex cmag = b.inverseScaled(1.0);

        crec = a.re;
        crim = a.im;
        croff = coff.re;
        cioff = coff.im;
        cimag = cmag.re;
        ciimag = cmag.im;
    }

    final Complex apply(Complex z)
    {
        double x = z.re;
        double y = z.im;

        double ox = x + croff;
        double oy = y + cioff;

        double x2 = x * crec + y * crim + cimag;
        double y2 = y * crec - x * crim + ciimag;

        double r2 = x2 * x2 + y2 * y2;

        return new Complex((ox * x2 + oy * y2) / r2, (oy * x2 - ox * y2) / r2);
    }
}
