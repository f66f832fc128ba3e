/*
 * Saves the extracted file to disk when event 2050 arrives. It reads the suggested name from
 * EXT/NAM and the bytes from EXT/FLE, asks the user for a location with a shared chooser filtered
 * to zip files, and writes the bytes there; IO errors are shown in an error dialog.
 */
package un.broker.eurotrace.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KernelFileFilter;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This rule saves the extracted file to a location chosen by the user.
 * 
 */

public class R_GetExtraction extends Rule implements C_EuroTrace
{
	/**
	 * Static, so one chooser and its filter are shared by every instance and keep the last folder
	 * between saves.
	 */
	private static JFileChooser fileChooser = null;
	private String file;
	private String fileName = "";


	public void apply(KernelEvent e)
	{
		D_Eurotrace doc =(D_Eurotrace) e.getSource();
		JFileChooser chooser = createJFileChooser();
		fileName=(String)doc.ds("EXT").de("NAM").getContentString();
		// An empty or absent name ends the rule before any dialog is shown.
		if(("".equals(fileName))||(fileName==null))
			return;
		else
		{
			chooser.setSelectedFile(new File(fileName));
			File f=null;
			File tempZip = null;
			int selection = 0;
			selection = chooser.showSaveDialog(DesktopMain.sharedInstance());
			// Cancelling or closing the dialog writes nothing.
			if(selection==JFileChooser.APPROVE_OPTION)
			{
				f=chooser.getSelectedFile();
				Object result = null;
				if(doc.ds("EXT").de("NAM").getContent() == null)
					return;
				try
				{
					result=(byte[])doc.ds("EXT").de("FLE").getContent();
					// A null or zero-length content leaves the chosen file untouched, with no
					// message.
					if((result!=null) && ((byte[])result).length > 0)
					{
						// Writes to the path picked in the dialog, overwriting any existing file
						// there.
						OutputStream out = new FileOutputStream(chooser.getSelectedFile().getPath());
						out.write((byte[])result);
						out.close();
					}
				}
				catch (IOException io_exp)
				{
					JOptionPane.showMessageDialog(DesktopMain.sharedInstance(), io_exp.getLocalizedMessage(), lng("Error"), JOptionPane.ERROR_MESSAGE);
					if (tempZip!=null)
					{
						tempZip.delete();
						tempZip=null;
					}
				}
			}
		}
	}

	public JFileChooser createJFileChooser()
	{
		if(fileChooser==null)
		{
			fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new KernelFileFilter("zip",lng("Compressed File")));
		}
		return fileChooser;
	}
	
	//========================================================================================
	// UTILITY
	//========================================================================================
	public static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
