/*
 * Stand-in for the ASYCUDA tax engine (un.asytax): the constants of the
 * taxation (none is used here).
 */
package un.asytax.taxation;

public interface C_Tax {
}
