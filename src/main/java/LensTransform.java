/**
 * Scales z by r = 2s / (√(t² + 4|z|²s²) + t), where t = 1 − |z|², giving factor s at z = 0, then
 * passes it through an InverseTransform of the same MobiusTransform.
 */
final class LensTransform extends Transform {
    private double strength;
    private InverseTransform inv;

    LensTransform(MobiusTransform globalTransform, double strength)
    {
        super();
        this.strength = strength;
        inv = new InverseTransform(globalTransform);
    }

    final Complex apply(Complex z)
    {
        double x2 = z.re * z.re;
        double y2 = z.im * z.im;
        double t = 1 - (x2 + y2);
        double r = 2. * strength /
                   (Math.sqrt(t*t + 4.0*(x2+y2)*strength*strength) + t);

        z = new Complex(r * z.re, r * z.im);
        return inv.apply(z);
    }
}
