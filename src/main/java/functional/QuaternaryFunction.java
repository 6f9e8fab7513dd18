/*
 * Declares a callable that takes four untyped Object arguments and returns an Object.
 */
package functional;

public interface QuaternaryFunction {
	public Object invoke(Object arg1,Object arg2,Object arg3,Object arg4);
}
