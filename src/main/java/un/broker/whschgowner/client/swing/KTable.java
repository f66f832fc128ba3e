/*
 * A table that installs its own default renderers, all built with the given renderer modifier:
 * plain text for strings, one shared number renderer for Double, Float and Integer values, and the
 * "Date" pattern for dates.
 */
package un.broker.whschgowner.client.swing;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class KTable extends so.swing.KTable {
	public KTable() {
		this(null);
	}

	public KTable(RendererModifier rendererModifier) {
		TableCellRenderer number = new NumberTableCellRenderer(rendererModifier, "@#, ###..##");
		setDefaultRenderer(String.class, new DefaultTableCellRenderer(rendererModifier));
		setDefaultRenderer(Double.class, number);
		setDefaultRenderer(Float.class, number);
		setDefaultRenderer(Integer.class, number);
		setDefaultRenderer(Date.class, new DateTableCellRenderer(rendererModifier, "Date"));
	}
}
