/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): the formats of numbers
 * and dates by name or pattern ("Date" is dd/MM/yyyy).
 */
package un.kernel.client;

import java.text.DecimalFormat;
import java.text.Format;

import so.swing.i18n.format.DateFormatProxy;

public class FormatDictionary {

    private static final FormatDictionary INSTANCE = new FormatDictionary();

    public static FormatDictionary getInstance() { return INSTANCE; }

    /** A number format; a pattern Java does not read gives "#,##0.##". */
    public DecimalFormat getNumericFormat(String pattern) {
        if (pattern != null && !pattern.contains("0") && !pattern.contains("#")) {
            // a named format ("WGT", "NMU"...): its decimals are a setting (Client.format.<name>.decimals), else all the number's, as the screen shows it (a rate 0.0062)
            String dec = un.globalConfig.util.GlobalConfigUtilities.getProperty("Client.format." + pattern + ".decimals");
            int n = dec == null ? -1 : Integer.parseInt(dec.trim());
            return new DecimalFormat(n < 0 ? "#,##0." + "#".repeat(340) : n == 0 ? "#,##0" : "#,##0." + "0".repeat(n));
        }
        try {
            return new DecimalFormat(pattern);
        } catch (IllegalArgumentException e) {
            return new DecimalFormat("#,##0.##");
        }
    }

    public Format getDateFormat(String pattern) {
        if (pattern == null || pattern.equals("Date")) pattern = "dd/MM/yyyy";
        try {
            return new DateFormatProxy(pattern);
        } catch (IllegalArgumentException e) {
            return new DateFormatProxy("dd/MM/yyyy");
        }
    }

    /** The format of a code/name lookup ("CUO_CODNAM", "CUO_NAM"...). */
    public so.kernel.client.KLookupModel getLookupFormat(String name) {
        return new so.kernel.client.KLookupModel(name);
    }

    /** The pattern of a named date format ("Date": dd/MM/yyyy). */
    public String getDateFormatPattern(String name) {
        return name == null || name.equals("Date") ? "dd/MM/yyyy" : name.equals("Time") ? "HH:mm" : name;
    }
}
