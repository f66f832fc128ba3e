/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the kernel's
 * dictionary of formats (the same as un.kernel.client.FormatDictionary).
 */
package so.kernel.client;

public class FormatDictionary extends un.kernel.client.FormatDictionary {
    private static final FormatDictionary INSTANCE = new FormatDictionary();
    public static FormatDictionary getInstance() { return INSTANCE; }
}
