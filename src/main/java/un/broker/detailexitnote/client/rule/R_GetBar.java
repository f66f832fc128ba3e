/*
 * Rule that looks up an exit note by the barcode typed into a field and fills the open document
 * with the server's answer. When the field holds non-blank text and the document's started
 * operation is the barcode exit operation, apply wraps the field as IDE/BR1, sends it to the
 * server as middle event 2033 and reads the RES data set from the first result. An empty answer
 * shows a localized message through lng. Otherwise the key INSTANCE_ID and the header fields are
 * set from RES, and each item row is copied from the result's ITM table into the document row at
 * the same position.
 */
package un.broker.detailexitnote.client.rule;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.DS_Itm;

/**
 * 
 * 通过条形码 搜索exitnote的操作
 * @see un.broker.detailexitnote.C_DetailExitNote
 * @see so.kernel.core.Rule
 */
public class R_GetBar extends Rule implements C_DetailExitNote
{
	@Override
	public void apply(KernelEvent e)
	{
		// The field that fired the rule holds the barcode, and its owning document is the screen
		// that gets filled.
		DataField d = e.getDataField();
		KDocument doc = (KDocument) d.getDocument(); // 获取单据
		
		// 包装成DataSet传递给服务器端画面
		DataSet source = new DataSet();
		// The server side reads the barcode from IDE/BR1, so the segment is added first and then
		// the field's content is copied into it.
		source.seg("IDE").add("BR1"); // 传递给服务器端的条码字段
		source.ds("IDE").de("BR1").copyFrom(d); // 将这个服务器端的BR1=d
		
		// 1.从画面上的d中  获取要进行中间操作的条码信息
		if (!"".equals((d.getString("")).trim()))
		{
			// The lookup runs only when the started operation name equals this exact string; any
			// other operation leaves the document untouched.
			if (doc.getStartedOperation().equals("Exit of goods from barcode"))
			{
				// The request goes to the server as middle event 2033, and the returned event's
				// result holds the lookup's data sets.
				TransactionEvent te = doc.applyMiddleEvent(2033, source);
				
				// 获取结果
				if (te.getResult() == null || te.getResult().getDataSetAt(0) == null)
				{
					// With no result or no first data set, the rule ends quietly, with no message
					// and no change to the document.
					return;
				}
				DataSet result = te.getResult().getDataSetAt(0).ds("RES");
				// 判断条码是否存在
				if (result == null || result.getSize() == 0)
				{ // 如果条码不存在则，提示错误	
					// A missing or empty RES means the barcode was not found, so the user sees a
					// localized dialog and the document keeps its current values.
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Exit Note does not exist"));
					return;
				}
				
				// 返回值赋值 注意RES得请求的dataset，决定了返回值得结构！！！
				// 画面赋值
				// KEY
				doc.de("INSTANCE_ID").tryToSetContent(result.ds("keys").de("INSTANCE_ID").getContent());	
				// 头信息
				doc.ds("IDE").de("YEA").tryToSetContent(result.ds("normal").ds("IDE").de("YEA").getContent());
				// Header values come from RES/normal at the same path they have in the document,
				// so a change to either structure must be matched here.
				doc.ds("IDE").de("NBR").tryToSetContent(result.ds("normal").ds("IDE").de("NBR").getContent());
				doc.ds("IDE").de("SER").tryToSetContent(result.ds("normal").ds("IDE").de("SER").getContent());
				doc.ds("IDE").de("BAR").tryToSetContent(result.ds("normal").ds("IDE").de("BAR").getContent());
				
				doc.ds("IDE").ds("CUO").de("COD").tryToSetContent(result.ds("normal").ds("IDE").ds("CUO").de("COD").getContent());
				doc.ds("IDE").ds("CUO").de("NAM").tryToSetContent(result.ds("normal").ds("IDE").ds("CUO").de("NAM").getContent());
								
				doc.ds("SHD").de("COD").tryToSetContent(result.ds("normal").ds("SHD").de("COD").getContent());
				doc.ds("SHD").de("NAM").tryToSetContent(result.ds("normal").ds("SHD").de("NAM").getContent());
				
				doc.ds("DEC").de("COD").tryToSetContent(result.ds("normal").ds("DEC").de("COD").getContent());
				doc.ds("DEC").de("NAM").tryToSetContent(result.ds("normal").ds("DEC").de("NAM").getContent());
				
				doc.ds("TPT").de("IDE").tryToSetContent(result.ds("normal").ds("TPT").de("IDE").getContent());
				doc.ds("TPT").ds("NAT").de("COD").tryToSetContent(result.ds("normal").ds("TPT").ds("NAT").de("COD").getContent());
				doc.ds("TPT").ds("NAT").de("NAM").tryToSetContent(result.ds("normal").ds("TPT").ds("NAT").de("NAM").getContent());
				doc.ds("TPT").de("INF").tryToSetContent(result.ds("normal").ds("TPT").de("INF").getContent());
				doc.ds("TPT").de("NAM").tryToSetContent(result.ds("normal").ds("TPT").de("NAM").getContent());
			
				doc.ds("VAL").de("DAT").tryToSetContent(result.ds("normal").ds("VAL").de("DAT").getContent());
				doc.ds("VAL").de("TIM").tryToSetContent(result.ds("normal").ds("VAL").de("TIM").getContent());
				doc.ds("VAL").de("USR").tryToSetContent(result.ds("normal").ds("VAL").de("USR").getContent());
				
				doc.ds("EXT").de("PLC").tryToSetContent(result.ds("normal").ds("EXT").de("PLC").getContent());
				doc.ds("EXT").de("USR").tryToSetContent(result.ds("normal").ds("EXT").de("USR").getContent());
				doc.ds("EXT").de("DAT").tryToSetContent(result.ds("normal").ds("EXT").de("DAT").getContent());
				doc.ds("EXT").de("TIM").tryToSetContent(result.ds("normal").ds("EXT").de("TIM").getContent());
				
						
				//Item 
				DS_Itm itm,res_itm;
				// Both item tables are numbered sub data sets read by 1-based position, so row i
				// of the result fills row i of the document.
				KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet)result.ds("normal").ds("ITM");
				// The loop count comes from the result only, so the document's ITM table is
				// expected to already hold at least this many rows.
				int isize = res_itm_sds.countDocuments();
				
				for (int i = 1; i <= isize; i++)
				{
					itm = (DS_Itm) itm_sds.at(i);
					res_itm = (DS_Itm) res_itm_sds.at(i);
				
					itm.ds("SAD").ds("ASS").de("INS").copyFrom(res_itm.ds("SAD").ds("ASS").de("INS"));
					itm.ds("SAD").ds("DEC").de("YEA").copyFrom(res_itm.ds("SAD").ds("DEC").de("YEA"));
					itm.ds("SAD").ds("CUO").de("COD").copyFrom(res_itm.ds("SAD").ds("CUO").de("COD"));
					itm.ds("SAD").ds("CUO").de("NAM").copyFrom(res_itm.ds("SAD").ds("CUO").de("NAM"));
					itm.ds("SAD").ds("DEC").de("NBR").copyFrom(res_itm.ds("SAD").ds("DEC").de("NBR"));
					itm.ds("SAD").ds("ASS").de("SER").copyFrom(res_itm.ds("SAD").ds("ASS").de("SER"));
					itm.ds("SAD").ds("ASS").de("NBR").copyFrom(res_itm.ds("SAD").ds("ASS").de("NBR"));
					itm.ds("SAD").ds("REG").de("SER").copyFrom(res_itm.ds("SAD").ds("REG").de("SER"));
					itm.ds("SAD").ds("REG").de("NBR").copyFrom(res_itm.ds("SAD").ds("REG").de("NBR"));
					itm.ds("SAD").ds("ASS").de("ALL").copyFrom(res_itm.ds("SAD").ds("ASS").de("ALL"));
					itm.ds("SAD").ds("ASS").de("YEA").copyFrom(res_itm.ds("SAD").ds("ASS").de("YEA"));
					itm.ds("SAD").ds("ASS").de("DAT").copyFrom(res_itm.ds("SAD").ds("ASS").de("DAT"));
					itm.ds("SAD").ds("REG").de("DAT").copyFrom(res_itm.ds("SAD").ds("REG").de("DAT"));
					itm.ds("SAD").ds("ASS").de("INS").copyFrom(res_itm.ds("SAD").ds("ASS").de("INS"));
					
					itm.ds("SAD").de("ITM").copyFrom(res_itm.ds("SAD").de("ITM"));
					
					itm.ds("SAD").ds("PCK").de("MK1").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK1"));
					itm.ds("SAD").ds("PCK").de("MK2").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK2"));
					itm.ds("SAD").ds("PCK").de("NBR").copyFrom(res_itm.ds("SAD").ds("PCK").de("NBR"));
					itm.ds("SAD").ds("PCK").ds("TYP").de("COD").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD"));
					itm.ds("SAD").ds("PCK").ds("TYP").de("NAM").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("NAM"));
									
					itm.ds("SAD").ds("WGT").de("GRS").copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));
					
					itm.ds("MAN").de("REF").copyFrom(res_itm.ds("MAN").de("REF"));
					itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
					itm.ds("TAR").de("NB1").copyFrom(res_itm.ds("TAR").de("NB1"));
					itm.ds("TAR").de("GDS").copyFrom(res_itm.ds("TAR").de("GDS"));

					itm.ds("RCP").de("NBR").copyFrom(res_itm.ds("RCP").de("NBR"));
					itm.ds("RCP").de("SER").copyFrom(res_itm.ds("RCP").de("SER"));

					
					itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").copyFrom(res_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE"));
					itm.ds("SAD").ds("PCK").ds("EXT").de("GRS").copyFrom(res_itm.ds("SAD").ds("PCK").ds("EXT").de("GRS"));
					itm.ds("SAD").ds("PCK").ds("EXT").de("SEL").copyFrom(res_itm.ds("SAD").ds("PCK").ds("EXT").de("SEL"));
					
					// For the package count, a row with a container id gets 1, e.g. any text in
					// CTN IDE gives NBR 1. With an empty id the result's NBR is used, e.g. 5 stays
					// 5, and a missing value falls back to 0.
					if (!"".equals(itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString("")))
					{
						itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(1); //如果CTN有值，则包装数量为1
					}
					else
					{
						itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(res_itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").getInt(0)); //如果CTN没有值则，包装数量为需要设置的包装数量
					}
					
					// This runs after BOL REF was already copied, so a result row without a
					// manifest reference ends with an empty bill of lading reference. For example,
					// an empty MAN REF with a set BOL REF in the result still leaves BOL REF
					// empty.
					if (res_itm.ds("MAN").de("REF") != null && !"".equals(res_itm.ds("MAN").de("REF").getString("")))
					{
						itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
					}
					else
					{
						itm.ds("BOL").de("REF").tryToSetContent(""); //如果舱单引用号没有值，则提单引用号设置为空
					}
				}	
					
			}
		}
	}
	
	/**
	 * Looks up the translated message for the given key in the bundle family named by basenameKey,
	 * which supplies the dialog text above.
	 */
	public static String lng(String property)
	{
		String basenameKey="un.asybrk";
		return IntlObj.createMessage(basenameKey, property);
	}
	
}
