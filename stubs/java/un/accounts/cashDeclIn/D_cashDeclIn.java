/*
 * Stand-in for the ASYCUDA accounts module (un.accounts): the cash declaration
 * (receipt) document class, named when its printing is asked for.
 */
package un.accounts.cashDeclIn;

public class D_cashDeclIn extends so.kernel.core.Document {
}
