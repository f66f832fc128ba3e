/*
 * Blocks the Modify and Direct Delete operations for criteria outside their validity window,
 * judged by the server's date. Today's date comes from ServerDate and is formatted and then
 * re-parsed as dd/MM/yyyy, which drops the time of day. It is then compared with DAT.END and
 * DAT.BEG. A failed check shows an error dialog and consumes the event so the operation stops,
 * while every other operation passes unchecked.
 */
package un.broker.selloccriteria.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;
import un.broker.sharedUtils.ServerDate;
import un.kernel.util.AWError;

public class R_ChkOpPermitted extends Rule implements C_SelLocCriteria, AWError
{
	/** Document. */
	private transient D_SelLocCriteria doc = null;
	/**
	 *Constructs a Rule for a document.
	 * @param doc
	 */
	public R_ChkOpPermitted( D_SelLocCriteria doc ) 
	{
		super();
		this.doc = doc;
	}
	public void apply(KernelEvent e) 
	{
		Date todaysDate = null;
		if( !doc.getOperationClassName().equals("Modify") && !doc.getOperationClassName().equals("Direct Delete") ) return;
		if( doc != null )
		{
			final DateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
			//
			final ServerDate s_date = new ServerDate();
			s_date.initServerDate(doc, e);
			final String todaysDateString = formatter.format( s_date );//serverDate
			try 
			{
				todaysDate = formatter.parse(todaysDateString);
			}
			catch( Exception ex )
			{
				// If the date cannot be parsed back, no check is made and the operation goes on.
				return;
			}
			final DataSet dat = doc.ds("DAT");
			final Date validToDate = (Date)dat.de("END").getContent();
			final Date validFromDate = (Date)dat.de("BEG").getContent();
			if( validToDate != null )
			{
				// An end date before today means the record has expired, which blocks both Modify
				// and Direct Delete.
				if( validToDate.before( todaysDate ) )
				{
					// HA CADUCADO
                    KOptionPane.showMessageDialog( DesktopMain.sharedInstance(), lng( "ERROR:" ) + " " + lng( "This record has already expired" ));
					e.consume();
					return;
				}
				// Modify needs an end date strictly after today. An end date equal to today is
				// refused, and one of tomorrow is accepted.
				if( doc.getOperationClassName().equals("Modify" ) && !validToDate.after( todaysDate ) )
				{
					// Podemos actualizar si TO es posterior a HOY.
                    KOptionPane.showMessageDialog( DesktopMain.sharedInstance(), lng( "ERROR:" ) + " " + lng( "Updates only permitted on records with an end date of at least tomorrow" ));
					e.consume();
					return;
				}
			}
			// Direct Delete is allowed only while the start date is still in the future, so a
			// start of today or earlier is refused. A null start date skips this check.
			if( validFromDate != null && doc.getOperationClassName().equals( "Direct Delete" ) && !validFromDate.after( todaysDate ) )
			{
				// SOLO SE PUEDEN BORRAR REGISTROS EN PREVISIÓN:
				KOptionPane.showMessageDialog( DesktopMain.sharedInstance(), lng( "ERROR:" ) + " " + lng( AWError.genErrorFromServer2[18] )  );
				e.consume();
				return;
			}
		}
	}
	/**
	 * Language manager method.
	 * @param property
	 * @return	String	Message translated
	 */
	private static String lng( String property )
	{
		return IntlObj.createMessage("un.asybrk", property );
	}
}
