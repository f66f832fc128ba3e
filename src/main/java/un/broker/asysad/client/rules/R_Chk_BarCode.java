/*
 * Rule bound to one declaration through its constructor; applying it leaves the document and the
 * event untouched.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_Chk_BarCode extends Rule
{

	private D_asysad doc;

	public R_Chk_BarCode(D_asysad doc)
	{
		this.doc = doc;
	}

	public void apply(KernelEvent e)
	{
	}
}
