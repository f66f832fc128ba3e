/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a leaf of the
 * data tree with its content, original content and verification, and the
 * type its document declares for it (Date for a date; none: as it is given),
 * and the numeric format it is shown in (prints and exports read it so too).
 */
package so.kernel.core;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import un.globalConfig.util.GlobalConfigUtilities;

public class DataField extends Data {

    private Object content;
    private Object originalContent;
    private Class<?> type;

    public DataField(String name) {
        super(name);
    }

    public DataField(String name, Object content) {
        super(name);
        this.content = content;
        this.originalContent = content;
    }

    @Override
    public Object getContent() { return content; }
    public Class<?> getType() { return type; }
    public DataField setType(Class<?> type) { this.type = type; return this; }
    public Object getOriginalContent() { return originalContent; }
    public void changeOriginalContent() { originalContent = content; }
    public boolean isModified() { return !java.util.Objects.equals(content, originalContent); }
    public boolean isEmpty() { return content == null || content.toString().trim().isEmpty(); }

    /**
     * Sets the content: DATA_CHANGING (a consumed event refuses the value),
     * then DATA_VERIFY and DATA_CHANGED. Answers false when refused or in error.
     */
    @Override
    public boolean tryToSetContent(Object value) {
        if (value instanceof String && ((String) value).isEmpty()) value = null;
        if (value != null && value.equals(content) && value.getClass() == content.getClass()) return getErrorStatus() != ERROR; // no change: nothing runs
        KernelEvent changing = new KernelEvent(this, KernelEventConstants.DATA_CHANGING);
        changing.attachValue(value);
        int errorsBefore = errorsSet;
        fire(changing);
        boolean changingError = errorsSet != errorsBefore && errorStatus != CORRECT;
        if (changing.isConsumed()) return false;
        Object old = content;
        content = value;
        firePropertyChange("Content", old, value);
        int changingStatus = errorStatus;
        String changingMessage = errorMessage;
        verify();
        // an error a DATA_CHANGING rule found on the new value stays
        if (changingError && errorStatus == CORRECT) setError(changingStatus, changingMessage);
        if (!java.util.Objects.equals(old, value)) fire(new KernelEvent(this, KernelEventConstants.DATA_CHANGED));
        return getErrorStatus() != ERROR;
    }

    /** Sets the content without running any rule. */
    public void setContentSilently(Object value) {
        Object old = content;
        content = value;
        firePropertyChange("Content", old, value);
    }

    public boolean tryToSetContentNull() { return tryToSetContent(null); }

    /** Re-runs the verification rules of the field. */
    public void verify() {
        java.util.List<Runnable> rejudging = Rule.rejudging(this);
        resetError();
        rejudging.forEach(Runnable::run);
        KernelEvent e = new KernelEvent(this, KernelEventConstants.DATA_VERIFY);
        fire(e);
        // the document's own DATA_VERIFY rules check any of its fields
        Document doc = getDocument();
        if (!e.isConsumed() && doc != null) doc.fire(e);
    }

    @Override
    public void copyFrom(Data other) {
        if (other == null) return;
        Object v = other.getContent();
        setContentSilently(v);
        if (other instanceof DataField) originalContent = ((DataField) other).originalContent;
    }

    // ---- conversions ------------------------------------------------------
    public String getContentString() { return content == null ? null : getString(""); }

    public String getString(String def) {
        if (content == null) return def;
        if (content instanceof Date) return new SimpleDateFormat("dd/MM/yyyy").format((Date) content);
        if (content instanceof BigDecimal) return ((BigDecimal) content).toPlainString();
        if (content instanceof byte[]) return new String((byte[]) content);
        return content.toString();
    }
    public String getString() { return getString(null); }

    public void setString(String s) { tryToSetContent(s); }

    public int getInt(int def) {
        if (content == null) return def;
        if (content instanceof Number) return ((Number) content).intValue();
        try { return new BigDecimal(content.toString().trim()).intValue(); } catch (Exception e) { return def; }
    }
    public int getInt() { return getInt(0); }

    public Integer getContentInteger() { return content == null ? null : Integer.valueOf(getInt(0)); }

    public long getLong(long def) {
        if (content == null) return def;
        if (content instanceof Number) return ((Number) content).longValue();
        try { return new BigDecimal(content.toString().trim()).longValue(); } catch (Exception e) { return def; }
    }

    public double getDouble(double def) {
        if (content == null) return def;
        if (content instanceof Number) return ((Number) content).doubleValue();
        BigDecimal n = number(content.toString());
        return n == null ? def : n.doubleValue();
    }
    public double getDouble() { return getDouble(0); }
    public Double getContentDouble() { return content == null ? null : Double.valueOf(getDouble(0)); }
    /** Sets a number; a field holding that number already keeps its content (its decimals). */
    public void setDouble(double d) { tryToSetContent(sameNumberOr(BigDecimal.valueOf(d))); }
    /** The content when it holds that number already (in other decimals), else the number (in its format's decimals). */
    public Object sameNumberOr(BigDecimal n) {
        if (format != null) n = GlobalConfigUtilities.getBigDecimal(n, format); // a number is kept as it reads in its format ("~@###########": whole; WGT: 0.8755 is 0.876)
        BigDecimal old = getBigDecimal(null);
        return old != null && old.compareTo(n) == 0 ? content : n;
    }
    /** A number read as a text (from a file): kept as it reads in the field's format, as a typed one; else the text. */
    public Object sameNumberOr(String text) {
        BigDecimal n = format == null ? null : number(text);
        return n == null ? text : sameNumberOr(n);
    }
    public void setInt(int i) { tryToSetContent(Integer.valueOf(i)); }

    private String format;
    /** The numeric format ("NMU"...) that a number facet shows the field in, or its document gives it; prints and exports follow it too. */
    public DataField setFormat(String format) { this.format = format; return this; }
    /** The numeric format given to the field, or null. */
    public String getFormat() { return format; }
    /** A number as shown: in the decimals of its numeric format when they are a setting or its pattern's, else without trailing zeros. */
    public static String shown(BigDecimal v, String format) {
        boolean decimals = format != null && GlobalConfigUtilities.decimals(format) != null;
        return decimals ? GlobalConfigUtilities.getBigDecimal(v, format).toPlainString() : v.stripTrailingZeros().toPlainString();
    }
    /** The content as the screen shows it: the number of a field with a format, or a computed number, as shown; else getString. */
    public String getShownString(String def) {
        BigDecimal v = format != null || content instanceof Number ? getBigDecimal(null) : null;
        return v == null ? getString(def) : shown(v, format);
    }

    public BigDecimal getBigDecimal(BigDecimal def) {
        if (content == null) return def;
        if (content instanceof BigDecimal) return (BigDecimal) content;
        BigDecimal n = number(content.toString());
        return n == null ? def : n;
    }
    /** A text as a number, its commas only thousands separators (1,250.5); null when it is none ("1,5", "two"). */
    public static BigDecimal number(String s) {
        s = s.trim();
        try { return new BigDecimal(s.matches("[-+]?\\d{1,3}(,\\d{3})+(\\.\\d*)?") ? s.replace(",", "") : s); } catch (NumberFormatException e) { return null; }
    }
    public BigDecimal getBigDecimal() { return getBigDecimal(null); }

    public boolean getBoolean(boolean def) {
        if (content == null) return def;
        if (content instanceof Boolean) return (Boolean) content;
        String s = content.toString().trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }
    public boolean getBoolean() { return getBoolean(false); }

    public Date getDate(Date def) {
        if (content == null) return def;
        if (content instanceof Date) return (Date) content;
        for (String f : new String[] {"dd/MM/yyyy", "yyyy-MM-dd"}) {
            SimpleDateFormat sdf = new SimpleDateFormat(f);
            sdf.setLenient(false); // 32/13/2026 is no date
            try { return sdf.parse(content.toString().trim()); } catch (Exception e) { /* next */ }
        }
        return def;
    }
    public Date getDate() { return getDate(null); }

    private String[] attachedFinder;
    /** The finder opened from this field (binder, operation, field of the result copied back). */
    public void setAttachedFinder(String binder, String operation, String resultField) { attachedFinder = new String[] {binder, operation, resultField}; }
    public String[] getAttachedFinder() { return attachedFinder; }
    public void setInteger(int i) { tryToSetContent(Integer.valueOf(i)); }
    /** The content as a number (null when empty or no number). */
    public Number getContentNumber() { return getBigDecimal(null); }
    public Boolean getContentBoolean() { return getContent() == null ? null : Boolean.valueOf(getBoolean(false)); }
    /** Clears the field's messages of the given level and above (its error). */
    public void clearMessages(int level) { if (getErrorStatus() >= level) resetError(); }
    /** The sub-document (item...) holding this field, or null. */
    public SubDocument getSubDocument() { return (SubDocument) getAncestor(SubDocument.class); }
    /** Sets the content and makes it the original one. */
    public void tryToSetOriginalContent(Object value) { tryToSetContent(value); changeOriginalContent(); }
    /** Asks the window showing the field to put the focus on it. */
    public void jumpHere() { firePropertyChange("JumpHere", null, this); }

    public DataField() { this((String) null); }

    /** Clears the messages the rules of an event set on the field (its error). */
    public void clearMessages(KernelEvent e) { resetError(); }

    /** The window showing the field's document on the desktop, or null. */
    public so.kernel.client.VisualDocument getVisualDocument() {
        Document d = getDocument();
        so.kernel.client.ClientDocument dc = d == null ? null : so.kernel.client.DesktopMain.sharedInstance().getClientDocument(d);
        return dc == null ? null : dc.getVisualDocument();
    }

    // errors found by DATA_CHANGING rules stay
    private transient int errorsSet;

    @Override
    public void setError(int status, String message) {
        super.setError(status, message);
        if (status != CORRECT) errorsSet++;
    }
}
