/*
 * Builds and immediately shows a dialog with two read-only tables for one item: the taxes assessed
 * and the taxes relieved. The constructor fills each table through initTaxesTable and
 * initReliefTable, which format numbers into strings before building a TaxDialogTableModel.
 * addSelectionComponent wraps each scroll pane in a titled panel and adds it to a one-row grid
 * created on first use, so the order of the calls puts assessed taxes on the left and reliefs on
 * the right. A TaxDialogMouseAdapter with no click count is attached to both tables, both scroll
 * panes and the Yes button, so any click on them disposes the dialog.
 */
package un.broker.client.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.Border;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KDialog;

import un.broker.asysad.DS_Tax;
import un.kernel.util.AWUtil;

public class TaxDialog extends KDialog
{
	/**
	 * Default serial id. 
	 */
	private static final long serialVersionUID = 1L;	
	/**
	 * Created by the first addSelectionComponent call and reused by later calls.
	 */
	private transient JPanel selectionPanel;
	public static Border border = BorderFactory.createLoweredBevelBorder();
	/**
	 * Shared by every TaxDialog: 5 px top, 15 px left, 5 px bottom and 5 px right.
	 */
	public static Border insetBorder = BorderFactory.createEmptyBorder(5, 15, 5, 5);
	
	/**
	 * Kept in a field because both init methods read it, so it must be set before initTaxesTable
	 * runs.
	 */
	private Font defaultFont; 
	
	public TaxDialog(final KNumberedSubDataSet taxes, ArrayList<DataSet> reliefTaxes, int x, int y, int width, int height, int itmNumber,
					Font defaultFont)
	{
		// The shared desktop window owns the dialog, and its parent is the reference for the
		// initial position.
		super(DesktopMain.sharedInstance());
        setLocationRelativeTo(getParent().getParent());
        
        // the tables below are built with this font
        this.defaultFont = defaultFont;
        
        // MessageFormat formats the item number with the locale's digit grouping, so 1234 shows as
        // 1,234 in an English locale.
        String title = MessageFormat.format(lng("Taxes detail for item {0}"), itmNumber);
        setTitle(title);
        
        JScrollPane sp = initTaxesTable(taxes);
    
        Container mainPanel = getContentPane();
        mainPanel.setBackground(new Color(244, 244, 244));
        ((JComponent)mainPanel).setBorder(insetBorder);
        mainPanel.setLayout(new java.awt.BorderLayout(5, 5));
        
		// "Last" is BorderLayout.PAGE_END, which puts the buttons below the tables.
		mainPanel.add(this.createButtonPanel(), "Last");
		
        // This call comes before the relief table's call, so the assessed taxes take the first
        // grid column.
        this.addSelectionComponent(sp, "West", MessageFormat.format(lng("Taxes Assessed for item {0}"),
				     itmNumber));

        this.addSelectionComponent(initReliefTable(reliefTaxes), "East", MessageFormat.format(lng("Taxes Relieved for item {0}"),
				     itmNumber));
        // The pack() calls that follow set the size from the preferred sizes, while x and y keep
        // the position.
        this.setBounds(x, y, width, height); 
       	setBackground(new Color(244, 244, 244));
       	
       	 setVisible(true);
       	 pack();
		 
		 show();
    }
    
    private JScrollPane initTaxesTable(KNumberedSubDataSet taxes)
    {
        JScrollPane sp = null;
        un.adtcommons.client.swing.KTable table = null;
        
        String[] columnNames = {lng("Type"), lng("Tax base"), lng("Rate"),
                lng("Amount"), lng("MP")};
		Object[][] data=null;
        
        ArrayList<Object[]> mapTaxes = new ArrayList<Object[]>();

		DS_Tax tax;
        // Documents are read with indexes 1 to countDocuments(); when there are none, the loop is
        // skipped and the table is empty.
        int totalTaxes = taxes.countDocuments();
        
        //Iterate through the taxes of the docitems collection
        //and add the map elements
        for (int i = 1; i <= totalTaxes; i++)
        {
        	tax = (DS_Tax)taxes.getDocument(i);
        	// Entries whose COD text is empty are left out, so data can have fewer rows than the
        	// dataset has documents.
        	if (!"".equals(tax.de("COD").getString("")))
        	{
	            Object[] map = new Object[5];
	            map[0] = tax.de("COD").getString("");
	            // Numbers are formatted to strings here, so the table model holds display text
	            // rather than numbers.
	            map[1] = AWUtil.getFormatNumber(tax.de("BSE").getContentNumber(), "NMU");
	            map[2] = AWUtil.getFormatNumber(tax.de("RAT").getContentNumber(), "TxnRat");
	            map[3] = AWUtil.getFormatNumber(tax.de("AMT").getContentNumber(), "NMU");
	            map[4] = tax.de("MOP").getString("");
	            mapTaxes.add(map);        	            
        	}
        }
        // converting the ArrayList into an Array
        data = new Object[mapTaxes.size()][5];    

		for(int k = 0; k < mapTaxes.size(); k++)
		{			
			data[k] = mapTaxes.get(k);
		}

		//creating the table for the data
        table = new un.adtcommons.client.swing.KTable(defaultFont, 20, false, new Color(255, 255, 255), new Color(204, 255, 204), new Color(204, 255, 204), new Color(92, 142, 92));
        // TaxDialogTableModel makes every cell read-only.
        table.setModel(new TaxDialogTableModel(data, columnNames));
		
		table.setBackground(new Color(244, 244, 244));

        // One width per column, in the order of columnNames.
        int[] table_columns = {70, 110, 110, 110, 50};
        table.customizeTable(table_columns, null);

    	sp = new JScrollPane(table);
    	sp.setPreferredSize(new Dimension(400, 300));
    	sp.setBackground(new Color(244, 244, 244));
    	
        // Hookup the listeners.
        TaxDialogMouseAdapter adapter = new TaxDialogMouseAdapter(this);
        // Because the scroll pane listens too, clicks outside the rows also close the dialog.
        sp.addMouseListener(adapter);
        table.addMouseListener(adapter);
        
        JViewport view = sp.getViewport();

        if (view != null)
        {
            view.setBackground(new Color(244, 244, 244));
        }
        
        sp.setSize(400, 300);
        sp.setPreferredSize(new Dimension(400, 300));
        
        return sp;
    }

    private JScrollPane initReliefTable(ArrayList<DataSet> reliefTaxes)
    {
        JScrollPane sp = null;
        un.adtcommons.client.swing.KTable table = null;
        
        String[] columnNames = {lng("Tax Code"), lng("Relief Code"), lng("Amount")};
		Object[][] data=null;
        
		DataSet relief;
        // reliefTaxes must not be null; an empty list gives a table with headers and no rows.
        int totalRelief = reliefTaxes.size();
        
        data = new Object[totalRelief][3];
        
		for(int k = 0; k < totalRelief; k++)
		{			
			relief = reliefTaxes.get(k);
			Object[] tmp = new Object[3];
			
			// Each relief DataSet is read through its "normal" sub-dataset for the tax code, the
			// relief code and the amount.
			tmp[0] = relief.ds("normal").de("TXC").getString("");
            tmp[1] = relief.ds("normal").de("RLC").getString("");
            tmp[2] = AWUtil.getFormatNumber(relief.ds("normal").de("AMT").getContentNumber(), "NMU");
			
			data[k] = tmp;
		}

		//creating the table for the data
		table = new un.adtcommons.client.swing.KTable(defaultFont, 20, false, new Color(255, 255, 255), new Color(204, 255, 204), new Color(204, 255, 204), new Color(92, 142, 92));
		table.setModel(new TaxDialogTableModel(data, columnNames));
		
		table.setBackground(new Color(244, 244, 244));

        int[] table_columns = {70, 70, 110};
        table.customizeTable(table_columns, null);

       	sp = new JScrollPane(table);
       	sp.setPreferredSize(new Dimension(400, 300));
       	sp.setBackground(new Color(244, 244, 244));
       	
        // Hookup the listeners.
        TaxDialogMouseAdapter adapter = new TaxDialogMouseAdapter(this);
        sp.addMouseListener(adapter);
        table.addMouseListener(adapter);
        
        JViewport view = sp.getViewport();

        if (view != null)
        {
        	view.setBackground(new Color(244, 244, 244));
        }
    
        sp.setSize(400, 300);
        sp.setPreferredSize(new Dimension(400, 300));
        
        return sp;
    }    
    
    public void addSelectionComponent(JComponent p_component, String p_borderLayoutLocation, String p_title)
    {

        // Only components that are not JPanels get the titled wrapper; a JPanel is added without
        // the title.
        if (!(p_component instanceof JPanel))
        {
            JPanel panel = new JPanel();
            panel.setBackground(new Color(244, 244, 244));
            panel.setLayout(new BorderLayout());
            panel.setToolTipText(p_title);
            panel.add(new JLabel(p_title), "North");
            panel.add(p_component, "Center");
            p_component = panel;
        }

        // This replaces any border the component or its wrapper already had.
        p_component.setBorder(insetBorder);

        if (selectionPanel == null)
        {
            selectionPanel = createSelectionPanel();
            // The grid is added at Center only the first time, and later calls reuse it.
            getContentPane().add(selectionPanel, "Center");
        }

		selectionPanel.add(p_component);
		// The dialog is packed again after each addition so it grows to fit the new component.
		pack();
    }
   
    protected JPanel createSelectionPanel()
    {
        JPanel panel = new JPanel();
		panel.setBackground(new Color(244, 244, 244));
        // With the row count fixed at one, GridLayout adds a column for each component, so a third
        // call would add a third column.
        panel.setLayout(new GridLayout(1, 2));
        panel.setBorder(border);
        return panel;
    }    
    
    /**
     * Builds an information panel with an icon on the leading side and the message shown as
     * wrapped, read-only text.
     */
    protected JPanel createDialogPanel(String txt)
	{
    	JTextArea wizardMessage = new JTextArea();
		wizardMessage.setOpaque(false);
    	wizardMessage.setText(txt);

    	JPanel dialogPanel = new JPanel();
    	dialogPanel.setBackground(new Color(244, 244, 244));
    	dialogPanel.setLayout(new java.awt.BorderLayout(5, 5));
        dialogPanel.setBorder(border);

    	ImageIcon wizardImage = IconResourcer.getIcon("img/Icon_Information.gif");
    	
    	JLabel imageLabel = new JLabel(wizardImage);
     	imageLabel.setOpaque(false);
        imageLabel.setBorder(insetBorder);

		dialogPanel.add("Before", imageLabel);
 
	 	wizardMessage.setSize(450, 20);
        wizardMessage.setLineWrap(true);
        wizardMessage.setWrapStyleWord(true);
		wizardMessage.setEditable(false);
    	wizardMessage.setOpaque(false);
        wizardMessage.setBorder(insetBorder);
	 	
	 	dialogPanel.add("Center", wizardMessage);

    	return dialogPanel;
}
    
	/**
	 * Help sits on the leading side and Yes on the trailing side; only Yes gets a listener, and it
	 * disposes the dialog on any click.
	 */
	protected JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(new Color(244, 244, 244));
		buttonPanel.setLayout(new java.awt.BorderLayout());

		JPanel westPanel = new JPanel();
		westPanel.setBackground(new Color(244, 244, 244));
		westPanel.setLayout(new FlowLayout());
		buttonPanel.add("Before", westPanel);
		westPanel.add(new KButton("Help"));

		JPanel eastPanel = new JPanel();
		eastPanel.setBackground(new Color(244, 244, 244));
		eastPanel.setLayout(new FlowLayout());
		buttonPanel.add("After", eastPanel);
		KButton kButton = new KButton("Yes");
		kButton.addMouseListener(new TaxDialogMouseAdapter(this));
		eastPanel.add(kButton);

		return buttonPanel;
	}
	
	public static String lng(String property) {
		// Messages come from the un.asybrk bundle.
		return  IntlObj.createMessage("un.asybrk", property);
	}    
}
