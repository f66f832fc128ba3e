/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core.client.format): a decimal
 * format that reads numbers as BigDecimal.
 */
package un.kernel.core.client.format;

import java.text.DecimalFormat;

public class BigDecimalFormat extends DecimalFormat {
    public BigDecimalFormat(String pattern) {
        super(pattern);
        setParseBigDecimal(true);
    }
}
