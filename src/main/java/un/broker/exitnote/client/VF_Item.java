package un.broker.exitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;

import un.broker.exitnote.C_ExitNote;

/**
 * Items form of the exit note: one page per item of the declarations.
 */
public class VF_Item extends KVisualFormWithNumberedPages implements C_ExitNote {

    public VF_Item() {
        // The pages follow the numbered ITM sub-data set of the document.
        super(lng("Items"), "ITM", 1026, 1028, false);
    }

    public KVisualPage getVisualPage(int pageNumber) {
        // A new page is made for any page number; the number itself is not used.
        return new VP_Itm();
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
