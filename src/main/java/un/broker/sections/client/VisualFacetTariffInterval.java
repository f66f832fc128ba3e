/*
 * Binds a tariff interval text pane to a data element. typeVerification returns null for every
 * value, and selectAll does nothing. When editing finishes, it reads the pane's text, parses it so
 * any syntax error is highlighted, and then stores the text unchanged, whether or not parsing
 * failed.
 */
package un.broker.sections.client;

import so.kernel.core.Data;
import so.kernel.core.client.facets.VisualFacetJTextComponent;

public class VisualFacetTariffInterval extends VisualFacetJTextComponent {
    String saveText = "";

    public VisualFacetTariffInterval(Data data,
                                     TariffIntervalTextPane pane
                                     ) {
        super(data, pane);
    }

    public String typeVerification(Object value) {
        return null;
    }

    protected void selectAll() {
    }

    protected void parseFinale() {
        String text = ( (TariffIntervalTextPane) component).getText();
        ((TariffIntervalTextPane) component).parseText();
        setValue(text);
    }
}
