/*
 * Page for editing a valuation formula. Labels and inputs sit at fixed pixel positions. The code
 * and description fields are bound to COD and NAM with formats UN17 and X60, and a rule text pane
 * is bound to FOR through a VisualFacetRuleText. initRules adds R_CheckCriteria on FOR for
 * DATA_CHANGING events, plus a mouse listener that closes the document on a double click while it
 * is only viewed.
 */
package un.broker.valctlformula.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.VisualFacet;
import so.kernel.core.events.DoCloseEvent;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.valctlformula.C_valctlformula;
import un.broker.valctlformula.D_valctlformula;
import un.broker.valctlformula.client.rules.R_CheckCriteria;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

public class VP_valctlformula extends AWVisualTemplate implements C_valctlformula {

    /**
     * The two input fields come from the page's shared field pool and are transient, so they are
     * not serialized with the page.
     */
    private transient ElfField Fld_ForCod = elfFieldPool.getElfField();
    private transient ElfField Fld_ForDsc = elfFieldPool.getElfField();
    /**
     * The rule text pane is created with a FormulaParserEnvironment, and the same instance is
     * later handed to R_CheckCriteria.
     */
    private transient RuleTextPane Fld_ForRul = new RuleTextPane(new FormulaParserEnvironment());

    public VP_valctlformula() {
        // The page is built with the key "asybrk.SAD" and a size of 620 by 300 pixels.
        super("asybrk.SAD", 620, 300);

        initVisualControlsI18n();
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 620, 24, lng("Valuation control - formula"));
        {
            addTitledBorder(10, 60, 600, 250, lng(""));
        }
        {
            add(20, 80, 110, 20, lng("Formula code"));
            add(180, 80, 200, 20, lng("Formula desc."));
            add(20, 140, 110, 20, lng("Formula"));
        }
        {
            add(20, 100, 120, 20, Fld_ForCod, lng("Formula code"));
            add(180, 100, 400, 20, Fld_ForDsc, lng("Formula desc."));
        }
        {
            // The text pane is wrapped in a scroll pane. Only the scroll pane is made unfocusable,
            // so keyboard focus goes to the pane inside it.
            JScrollPane sp = new JScrollPane(Fld_ForRul);
            sp.setBounds(20, 240, 560, 120);
            sp.setFocusable(false);
            Fld_ForRul.setToolTipText(lng("Formula"));
            add(sp);
        }
    }

    public void initFacets() {
        D_valctlformula doc = (D_valctlformula) getDocument();
        addFacetText(Fld_ForCod, doc.de("COD"), "UN17");
        addFacetText(Fld_ForDsc, doc.de("NAM"), "X60");
        // FOR is bound through a custom facet rather than addFacetText, because its editor is the
        // rule text pane and not an ElfField.
        VisualFacet facet = new VisualFacetRuleText(doc.de("FOR"), Fld_ForRul);
        addVisualFacet(facet);
    }

    public void initRules() {
        D_valctlformula doc = (D_valctlformula) getDocument();
        // R_CheckCriteria gets the text pane itself, not only the FOR element, and runs on
        // DATA_CHANGING events of FOR.
        doc.de("FOR").addRule(new R_CheckCriteria(Fld_ForRul), KernelEventConstants.DATA_CHANGING);
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent event) {

                // a double click closes the document when it is only viewed
                if (event.getClickCount() == 2 && getDocument().getStartedOperation().equals("View")) {
                    getDocument().fire(new DoCloseEvent(getDocument()));
                }
            }
        });
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
