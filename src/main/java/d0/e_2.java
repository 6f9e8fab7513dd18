/*
 * Extends b_2 with five boolean flag queries: external, infix, inline, operator and suspend.
 */
package d0;

public interface e_2 extends b_2 {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
