/**
 * Static helpers for hyperbolic and relativistic arithmetic. addVelocities is the relativistic sum
 * (a + b) / (1 + ab) with speeds as fractions of 1. rapidity is artanh and needs |x| < 1, and
 * halfRapidityTanh returns tanh of half the rapidity of n. relativeRapidity moves a to the origin
 * with a MobiusTransform, applies that to b, and doubles the rapidity of the result's modulus.
 */
class RelativityMath {

    final static double addVelocities(double a, double b) {
        return (a + b) / (1 + a * b);
    }

    final static double rapidity(double x) {
        return .5 * Math.log((1 + x) / (1 - x));
    }

    final static double relativeRapidity(Complex a, Complex b) {
        a = MobiusTransform.toOriginAt(a).apply(b);
        return 2 * rapidity(a.abs());
    }

    final static double rapidityFactor(double n, double m) {
        return m * (1 - n * n) / (n * (1 - m * m));
    }

    final static double halfRapidityTanh(double n) {
        return n / (1 + Math.sqrt(1 - n * n));
    }

    final static double combineBoost(double a, double b) {
        final double aa = a * a;
        final double aaa = (1 - aa);
        return 2 * b / (Math.sqrt(aaa * aaa + 4 * aa * b * b) + aaa) * a;
    }

    final static Complex boostVector(Complex a, double b) {
        double c = a.re;
        double d = a.im;
        double cd = c * c + d * d;
        double dd = (1 - cd);
        double e = 2 * b / (Math.sqrt(dd * dd + 4 * cd * b * b) + dd);
        return new Complex(e * c, e * d);
    }

    //TANH(x)=SINH(x)/COSH(x)=[e^2x-1]/[e^2x+1]
    final static double hyperbolicTangent(double n) {
        final double ex = Math.exp(n * 2);
        return (ex - 1) / (ex + 1);
    }
}
