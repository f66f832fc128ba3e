/*
 * Contract shared by rows and containers: initialise from a source, then print.
 */
package un.kernel.client.print.table;

import un.kernel.client.print.PrintHelper;

public interface TableElement {

	public void init(Object source, int startX, int w);

	public int print(PrintHelper page, int x, int y);

}
