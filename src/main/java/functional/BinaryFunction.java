/*
 * Declares a callable that takes two untyped Object arguments and returns an Object.
 */
package functional;

public interface BinaryFunction {
	public Object invoke(Object arg1,Object arg2);
}
