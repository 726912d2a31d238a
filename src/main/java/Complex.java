/**
 * The fields can be changed, but every operation returns a new object and leaves its operands
 * untouched.
 */
class Complex {
	double re;

	double im;

	Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	Complex(Complex z) {
		re = z.re;
		im = z.im;
	}

	final double abs() {
		return Math.sqrt(re * re + im * im);
	}

	final double absSquared() {
		return re * re + im * im;
	}

	final Complex conjugate() {
		return new Complex(re, -im);
	}

	/**
	 * computes complex number divided by real number
	 */
	final Complex divideByReal(double divisor) {
		return new Complex(re / divisor, im / divisor);
	}

	/**
	 * Complex division
	 * 
	 * @param z
	 *            the divisor
	 */
	final Complex divide(Complex z) {
		// A zero divisor gives NaN or Infinity and throws no exception.
		double denom = z.re * z.re + z.im * z.im;
		return new Complex((re * z.re + im * z.im) / denom, (im * z.re - re * z.im) / denom);
	}

	/**
	 * @return Complex number r^2*(1/this)
	 */
	final Complex inverseScaled(double radius_squared) {
		// Computes r^2 * conj(this) / |this|^2. For example, 2i with r^2 = 4 gives -2i.
		double msqr = re * re + im * im;
		return new Complex(radius_squared * re / msqr, -(radius_squared * im) / msqr);
	}

	/**
	 * Compares exactly, with no tolerance.
	 */
	public final boolean sameAs(Complex c) {
		return c.re == this.re && c.im == this.im;
	}

	final double getIm() {
		return im;
	}

	/**
	 * @return the complex number equal to this minus z
	 */
	final Complex minus(Complex z) {
		return new Complex(re - z.re, im - z.im);
	}

	/**
	 * Just flips the sign of this complex number
	 */
	final Complex negate() {
		return new Complex(-re, -im);
	}

	/**
	 * Returns unit size copy
	 */
	final Complex normalize() {
		return divideByReal(abs());
	}

	final Complex plus(Complex z) {
		return new Complex(re + z.re, im + z.im);
	}

	final double getRe() {
		return re;
	}

	final Complex scale(double k) {
		return new Complex(k * re, k * im);
	}

	final Complex multiply(Complex u) {
		return new Complex(re * u.re - im * u.im, re * u.im + im * u.re);
	}

	public final String toString() {
		return new StringBuffer().append(re).append("+").append(im).append("i").toString();
	}

	/**
	 * Shared instances with package-visible fields. Code must not modify them.
	 */
	static final Complex ZERO = new Complex(0.0d, 0.0d);

	static final Complex ONE = new Complex(1.0d, 0.0d);

	static final Complex I = new Complex(0.0d, 1.0d);
}
