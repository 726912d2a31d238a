/**
 * Maps one complex point to another; subclasses define the mapping.
 */
abstract class Transform {

	abstract Complex apply(Complex z);

}
