/*
 * Clears the DATA_VERIFY messages of the TAX_ERR_HELPER field, but only when that field exists and
 * is currently in ERROR status; otherwise nothing changes.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_CleanServerMessageFromTaxation extends Rule
{
	private D_asysad sad;

	public R_CleanServerMessageFromTaxation(D_asysad doc)
	{
		this.sad = doc;
	}

	@Override
	protected void apply(KernelEvent e)
	{
		DataField de = sad.de("TAX_ERR_HELPER");
		if(de != null && de.getErrorStatus() == Data.ErrorStatus.ERROR)
		{
			de.clearMessages(KernelEventConstants.DATA_VERIFY);
		}
	}
}
