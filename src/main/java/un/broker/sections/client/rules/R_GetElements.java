package un.broker.sections.client.rules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.TariffIntervalTextPane;
import un.kernel.util.intervalparser.TariffSyntaxClasses;

/**
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      Operation :NEW
 *
 *      Extends Rule. Overrides the apply() method by translating the
 *      content of the TariffIntervalTextPane into a Vector of String arrays .
 *
 *      Further more, the Vector can be serialized into a byte array to be dealt with
 *      as a binary field.
 *
 */

public class R_GetElements extends Rule implements C_Sections
{
    private transient TariffIntervalTextPane tp = null;

    public R_GetElements(TariffIntervalTextPane tp)
    {
        this.tp = tp;
    }

    public void apply(KernelEvent e)
    {
        // On a clean parse every interval becomes a two-element array {lo, hi} and the list is
        // serialized into VEC. On a syntax error VEC is left unchanged.
        if( tp.isSyntaxError() == false )
        {
            DataField    d        = e.getDataField();
            Vector       v = TariffIntervalTextPane.getIntervalList();
            Vector       v_Tar = new Vector();
            for( int i = 0; i < v.size(); i++)
            {
                TariffSyntaxClasses.Interval o = (TariffSyntaxClasses.Interval) v.get( i );

                // E.g. an interval from "0101" to "0106" becomes {"0101", "0106"}.
                String[] tab = new String[2];
                tab[0] = o.lo;
                tab[1] = o.hi;
                v_Tar.add(tab);
            }
            D_Sections        doc = (D_Sections) d.getDocument();
            writeArray(v_Tar,doc,e);
        }
        else
        {
            DataField       d   = e.getDataField();
            // The message is the field's human name followed by the translated parse error.
            setError( d, d.getHumanName() + " " + lng( tp.getError().toString() ) );
        }
    }

    /**
     * Stores v as Java-serialized bytes, so every element must be serializable. On IOException VEC
     * keeps its old content and the error goes on COM.
     */
    public void writeArray(Vector v, D_Sections doc, KernelEvent e)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream	out	= new ObjectOutputStream(os);
            out.writeObject(v);
            doc.de("VEC").tryToSetContent( os.toByteArray());
        }
        catch(IOException ioe)
        {
            setError( doc.de("COM"), lng( "Error while converting vector in database" ),e );
        }
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
