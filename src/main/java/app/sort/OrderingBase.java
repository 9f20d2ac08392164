/*
 * Abstract and stateless, with a protected constructor, so only subclasses can be created.
 */
package app.sort;

/**
 * Base of the orderings in this package.
 */
public abstract class OrderingBase {

    protected OrderingBase() {
    }
}
