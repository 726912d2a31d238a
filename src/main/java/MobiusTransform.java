/**
 * A Möbius map of the unit disc, z → (t·z + p)/(1 + conj(p)·t·z), where p is numerator and t is
 * denominator, normalized to unit length by the constructor (so it must be nonzero). toOriginAt(a)
 * sends a to 0 and forPoint(a) sends 0 to a. compose folds two maps into one with the same form,
 * and inverse builds the reverse map. transformBetween and sendingPair chain these into maps that
 * carry chosen points onto others. interpolate returns an InverseTransform when k is exactly 1,
 * and a LensTransform otherwise.
 */
class MobiusTransform extends Transform {

	Complex numerator;

	Complex denominator;

	MobiusTransform(Complex numerator, Complex den) {
		this.numerator = numerator;
		denominator = den.normalize();
	}

	static final MobiusTransform transformBetween(Complex a, Complex b, Complex x) {
		MobiusTransform Ua = toOriginAt(a);
		MobiusTransform Ub = forPoint(b);
		Complex a2 = Ua.apply(x);
		Complex b2 = Ub.inverse().apply(x);
		return Ub.compose(new MobiusTransform(Complex.ZERO, b2.divide(a2))).compose(Ua);
	}

	/**
	 * Returns the composition this * other
	 */

	final MobiusTransform compose(MobiusTransform other) {

		// a1 is "a" coefficient for *this*
		Complex a1 = this.numerator;
		Complex b1 = this.denominator;

		// a2 is "a" coefficient for *other*
		Complex a2 = other.numerator;
		Complex b2 = other.denominator;

		Complex denom = b1.multiply(a1.conjugate().multiply(a2)).plus(Complex.ONE);
		Complex numer = b1.multiply(a2).plus(a1).divide(denom);
		Complex rot = b2.multiply(b1.plus(a1.multiply(a2.conjugate()))).divide(denom);

		return new MobiusTransform(numer, rot);
	}

	static final MobiusTransform forPoint(Complex a) {
		return new MobiusTransform(a, Complex.ONE);
	}

	final MobiusTransform inverse() {
		Complex beta = denominator.conjugate();
		Complex alpha = beta.multiply(numerator).negate();

		return new MobiusTransform(alpha, beta);
	}

	final Transform interpolate(double k) {
		if (k == 1.0)
			return new InverseTransform(this);

		return new LensTransform(this, k);
	}

	static final MobiusTransform sendingPair(Complex x, Complex y, Complex z) {
		// Get M to send Z to the origin
		MobiusTransform M = toOriginAt(z);

		// Let m = M x, n = y
		Complex m = M.apply(x);
		Complex n = y;

		Complex product = m.multiply(n);
		Complex sum = n.minus(m);
		Complex Bj = product.conjugate();
		double dd = 1.0 - product.absSquared();
		Complex ci = sum.multiply(Complex.ONE.plus(Bj));
		Complex cj = sum.multiply(Complex.ONE.minus(Bj));
		double di = ci.getRe() / dd;
		double dj = cj.getIm() / dd;
		Complex d = new Complex(di, dj);

		// Translate by d after applying M
		return new MobiusTransform(d, Complex.ONE).compose(M);
	}

	static final MobiusTransform toOriginAt(Complex a) {
		return new MobiusTransform(a.negate(), Complex.ONE);
	}

	public final String toString() {
		return new StringBuffer("p:").append(numerator.toString()).append(" t:").append(denominator.toString())
				.toString();
	}

	final Complex apply(Complex z) {
		Complex c = denominator.multiply(z);
		return c.plus(numerator).divide(Complex.ONE.plus(numerator.conjugate().multiply(c)));
	}
}
