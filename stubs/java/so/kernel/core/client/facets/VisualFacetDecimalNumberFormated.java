/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets): a
 * number field shown with its format (e.g. "#,##0.00").
 */
package so.kernel.core.client.facets;

import java.text.Format;

import javax.swing.text.JTextComponent;

import so.kernel.core.Data;

public class VisualFacetDecimalNumberFormated extends VisualFacetBigDecimal {

    public VisualFacetDecimalNumberFormated(Data data, JTextComponent text, Format format) {
        super(data, text, format instanceof java.text.DecimalFormat ? ((java.text.DecimalFormat) format).toPattern() : null);
    }

    public VisualFacetDecimalNumberFormated(Data data, JTextComponent text, String format) {
        super(data, text, format);
    }
}
