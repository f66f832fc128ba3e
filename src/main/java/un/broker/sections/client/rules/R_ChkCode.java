package un.broker.sections.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;

/**
 * Displays a message to the user if the section code is not respecting proper format.
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      Operation : "NEW"
 *
 */
public class R_ChkCode extends Rule implements C_Sections
{
   	private transient D_Sections doc;

    public R_ChkCode(D_Sections doc)
    {
        this.doc = doc;
    }

    public void apply(KernelEvent e)
    {
        // Characters are tested in this order. The first listed character found is the one
        // reported, so for "A*B C" the space is reported, not '*'.
        String prohibited[]={" ","'","\"","*","{","}","^"};

        // Only new sections are checked, and an empty code passes.
        if (!doc.getOperationClassName().equals("New"))
            return;
        if (doc.de("COD").getString("").equals(""))
            return;

        String section = doc.de("COD").getString("");
        int    error = -1;

        for (int i=0;i<prohibited.length;i++)
        {
            if (section.contains(prohibited[i]))
            {
                error=i;
                break;
            }
        }
        if (error>=0) // on a trouve un caractere interdit
        {
            MessageFormat formater = new MessageFormat( lng( "Section code contains a prohibited character : \" {0} \" " ) );
            setError( doc.de("COD"), formater.format( new Object[]{prohibited[error]} ), doc.de("COD"), e);
        }
    }
    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
