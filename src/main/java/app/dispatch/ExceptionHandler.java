/*
 * Context element that receives a throwable together with its execution context; handling may
 * throw reflection exceptions.
 */
package app.dispatch;

import app.context.ContextElement;
import app.context.ExecutionContext;

import java.lang.reflect.InvocationTargetException;

public interface ExceptionHandler extends ContextElement {
    void handleException(ExecutionContext context, Throwable throwable) throws IllegalAccessException, InvocationTargetException;
}
