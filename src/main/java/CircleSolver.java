/**
 * Finds the center of the circle through p and q that meets the unit circle at right angles, by
 * solving 2c·p = 1 + |p|² and 2c·q = 1 + |q|²; clockwise records the sign of the determinant t,
 * and any |t| below 1e-6 becomes +1e-6.
 */
class CircleSolver {
    Complex center = new Complex(0.0, 0.0);
    boolean clockwise;

    final void computeCenter(Complex p, Complex q)
    {
        double x1 = p.re;
        double y1 = p.im;
        double x2 = q.re;
        double y2 = q.im;
        double t = 2. * (x1 * y2 - x2 * y1);
        if (Math.abs(t) < 1.e-6) {
            t = 1.e-6;
        }
        double yc = (1.0 + x2 * x2 + y2 * y2) / t;
        double xc = (1.0 + x1 * x1 + y1 * y1) / t;
        clockwise = t > 0. ? true : false;
        center.re = xc * y2 - yc * y1;
        center.im = yc * x1 - xc * x2;
    }
}
