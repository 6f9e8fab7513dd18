/*
 * Declares a callable that takes one untyped Object argument and returns an Object.
 */
package functional;

public interface UnaryFunction {
	public Object invoke(Object arg);
}
