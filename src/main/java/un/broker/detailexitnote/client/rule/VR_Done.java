/*
 * Rule run when an operation finishes, which copies the values the server returned in RES back
 * onto the document. The final action's ID chooses which block is copied: 257 sets the identity
 * and validation fields, 258, 260 and 261 set the exit fields, and any other ID leaves the
 * document unchanged.
 */
package un.broker.detailexitnote.client.rule;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.VD_DetailExitNote;

public class VR_Done extends Rule implements C_DetailExitNote
{

	D_DetailExitNote doc;

	VD_DetailExitNote vd;

	public VR_Done(D_DetailExitNote doc, VD_DetailExitNote vd)
	{
		this.doc = doc;
		this.vd = vd;

	}

	public void apply(KernelEvent e)
	{

		// Casting through Object lets the code compile even if the two types are unrelated; a
		// wrong event type fails here with ClassCastException.
		OperationDoneEvent ev = (OperationDoneEvent) (Object) e;

		String message = null, arg = null;

		Operation op = ev.getFinalAction();

		// This local doc, taken from the event source, hides the field set in the constructor, so
		// the writes below go to the source document.
		D_DetailExitNote doc = (D_DetailExitNote) e.getSource(); // 获取源

		DataSet set = ev.getServerEvent().getDataSet();

		DataSet result = set.ds("RES");

		if (op.getID() == 257)
		{
			doc.ds("IDE").de("YEA").tryToSetContent(result.ds("IDE").de("YEA").getContent()); // 年
			doc.ds("IDE").de("SER").tryToSetContent(result.ds("IDE").de("SER").getContent()); // 引用号
			doc.ds("IDE").de("NBR").tryToSetContent(result.ds("IDE").de("NBR").getContent()); // 流水号

			doc.ds("VAL").de("DAT").tryToSetContent(result.ds("VAL").de("DAT").getContent()); // 日
			doc.ds("VAL").de("TIM").tryToSetContent(result.ds("VAL").de("TIM").getContent()); // 时间
			doc.ds("VAL").de("USR").tryToSetContent(result.ds("VAL").de("USR").getContent()); // 用户
		}
		else if (op.getID() == 258 || op.getID() == 260 || op.getID() == 261)
		{

			doc.ds("EXT").de("USR").tryToSetContent(result.ds("EXT").de("USR").getContent()); // 用户
			doc.ds("EXT").de("DAT").tryToSetContent(result.ds("EXT").de("DAT").getContent()); // 活动日期
			doc.ds("EXT").de("TIM").tryToSetContent(result.ds("EXT").de("TIM").getContent()); // 活动时间
			doc.ds("EXT").de("PLC").tryToSetContent(result.ds("EXT").de("PLC").getContent());
		}

	}

}
