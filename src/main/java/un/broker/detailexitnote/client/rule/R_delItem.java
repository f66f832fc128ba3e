/*
 * Rule that removes item rows from the document's ITM table after a goods row or a package row is
 * deleted. The event source is an Object array: index 0 holds a container reference, which is
 * empty for a goods row, index 9 holds the reference with serial and index 10 the item number.
 * Rows are scanned by position, and each match is deleted by its RNK key.
 */
package un.broker.detailexitnote.client.rule;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;

public class R_delItem extends Rule implements C_DetailExitNote
{
	D_DetailExitNote doc;

	public R_delItem(D_DetailExitNote doc)
	{
		this.doc = doc;
	}

	public void apply(KernelEvent e)
	{
		Object[] p = (Object[]) e.getSource();
		
		// 删除包装行的时候，这里的信息始终有值
		Integer itmNbr = (Integer) p[10];
		String itmSadRefNumberWithSerial = (String) p[9];

		// 在删除包装行的时候，这个变量有值，在删除商品行的时候，这个值为空
		String ctnRef = (String) p[0];

		System.out.println("del item rule ******");

		/* 1.获取 ITM子表对象 */
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

		/* 2.循环删除(包装行)2.1* */
		int rnk = 0; // 记录号

		// countDocuments is read again on every pass and i steps back after each deletion, so the
		// row that moves into the freed slot is still checked.
		for (int i = 0; i < itm_sds.countDocuments(); i++)
		{
			DataSet itm_sds_i = itm_sds.at(i + 1).ds("normal"); // 当前循环Item

			// 获取当前item的ITM值
			int itmNbr_i = itm_sds_i.ds("SAD").de("ITM").getInt(0);

			// 获取当前item的ITM REF+SERIAL 的值
			String itmSadRefNumber_i = itm_sds_i.ds("SAD").ds("ASS").de("ALL").getString("");

			// An empty container reference matches rows on both item number and reference with
			// serial; otherwise every row whose container id equals it is removed.
			if (ctnRef.equals(""))
			{ // 当CTN为空的时候，表示该行为普通的item行
				// 比较当前Item的ITM值和引用号值
				if (itmNbr_i == itmNbr.intValue()
							&& itmSadRefNumber_i.equals(itmSadRefNumberWithSerial))
				{
					rnk = (itm_sds.at(i + 1).ds("keys").de("RNK").getInt(0)); // 获取item编号
					itm_sds.deleteDocument(rnk); // 删除item
					i--; // 循环位置往前移一次
				}
			}
			else
			{ // 如果该行为包装行，则找到包装所属的item行，并删除
				
				// 如果要删除的包装行的引用号，当前判定的item行相等，则删除这一个item行
				if (ctnRef.equals(itm_sds_i.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString("")))
				{ 
					//获取item编号
					rnk = (itm_sds.at(i + 1).ds("keys").de("RNK").getInt(0)); 
					// item行删除有包装行删除触发
					itm_sds.deleteDocument(rnk); // 删除item
					i--; // 循环位置往前移一次
				}
			}
		}
	}
}
