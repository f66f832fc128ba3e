/*
 * Shows one progress bar per print job inside a titled border, with the bars stacked top to
 * bottom. addProgressBar draws a bar at the current y offset and then moves y down.
 * removeProgressBar drops a bar and calls redrawProgressBars, which rebuilds the border and lays
 * out the remaining bars again from initialValue in ascending key order. The progressBars map is
 * the shared state: its keys are job keys, and when it is empty the caller knows every job is
 * done.
 */
package un.broker.printmanager.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;

public class VP_PrinterManager extends AWVisualTemplate {

	private static final long serialVersionUID = 1L;
	
	private transient ElfField Fld_CustOffCod = elfFieldPool.getElfField(); 
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField(); 
	private transient ElfField Fld_DecYer = elfFieldPool.getElfField(); 
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();

	
	public VP_PrinterManager() {
		super("asybrk.PRT", 450, 0);
		initVisualControlsI18n();
	}
	
	public void initVisualControls() {
	}

	protected void destroy() {
		super.destroy();
		progressBars = null;
		titledBorder = null;
	}
	
	/**
	 * Keyed by the job key given to addProgressBar; layout never relies on the map's iteration
	 * order, because redrawProgressBars sorts the keys first.
	 */
	public HashMap<Integer, JProgressBar> progressBars = new HashMap<Integer, JProgressBar>();
	
	public JPanel titledBorder;
	
	/**
	 * Vertical slot for the next bar; each drawn bar moves it down by increment, and the border
	 * height is y + 30.
	 */
	private int y = 30;
	private int initialValue = 30;
	private int increment = 30;

	public void addProgressBar(String keyDec, Integer progressBarKey) {
		// The border is sized from y before this bar moves it: adding a second bar with y at 60
		// gives a border 90 high, enough for the bars at 30 and 60.
		drawTitleBorder();
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		progressBar.setString("Printing.. " + keyDec);
		progressBars.put(progressBarKey, progressBar);
		drawProgressBar (progressBar);
		repaint ();
	}
	
	private void drawProgressBar(JProgressBar progressBar) {
		add(20, y, 380, 20, progressBar);
		y += increment;
	}
	
	private void drawTitleBorder() {
		if (titledBorder != null) {
			remove(titledBorder);
		}
		titledBorder = getTitledBorder(10, 0, 400, y + 30, lng("Print job information"));
	}
	
	public void redrawProgressBars() {
		drawTitleBorder();
		for (JProgressBar bar : progressBars.values()) {
			remove(bar);
		}
		y = initialValue;
		// Sorting keeps the bars in ascending job-key order, because HashMap iteration order is
		// unspecified.
		List<Integer> orderedBars = new ArrayList<Integer>(progressBars.keySet());
		Collections.sort(orderedBars);
		for (Integer intBar : orderedBars) {
			drawProgressBar(progressBars.get(intBar));
		}
		repaint ();
	}

	public JProgressBar getProgressBar(Integer progressBarKey) {
		return progressBars.get(progressBarKey);
	}
	
	public void removeProgressBar(Integer progressBarKey) {
		JProgressBar bar = progressBars.remove(progressBarKey);
		remove(bar);
		// The border in redrawProgressBars is drawn before y is reset, so it uses this reduced y:
		// with three bars y is 120, it drops to 60, and the border is 90 high for the two bars
		// left at 30 and 60.
		y -= increment * 2; // both the title and the progress bar disappear.
		redrawProgressBars();
	}
	
	/**
	 * Checked by the visual document after each progress notification to decide whether to close
	 * the window.
	 */
	public boolean emptyProgressBars () {
		return progressBars.isEmpty();
	}

	public void initFacets() {
	}

	public void initRules() {
	}
	
	/**
	 * To reference the International Text Object
	 */
	private static String lng(String property) {
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
