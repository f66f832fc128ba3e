/*
 * Random-selection page with no data fields, only a title label whose colour follows the started
 * operation's name. initVisualControls builds the label and initFacets picks one colour method.
 * Only the red, yellow, blue and green methods add the label to the page; any other operation name
 * gets the default title stripe and no label.
 */
package un.broker.criteria.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.criteria.C_Criteria;
import un.broker.criteria.D_Criteria;

public class VP_Random extends AWVisualTemplate implements C_Criteria{

	JLabel title;
	
	public VP_Random() { 
		super("asybrk", 400, 200 );
		
		initVisualControlsI18n();
	}
	
	public void initTitleColor(){
		setDefaultKTitleStripeColor(new Color( 204, 204, 204, 255),new Color(  0,  0, 51, 255), true );
	}
	
	/**
	 * Reads title, which initVisualControls creates, so it has to run after that method. setOpaque
	 * lets the red background paint.
	 */
	public void initTitleColorRed(){
	
		title.setBackground(Color.RED);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
	}
	
	public void initTitleColorYellow(){
	
		title.setBackground(Color.YELLOW);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);

	}
	
	public void initTitleColorBlue(){
		
		title.setBackground(Color.BLUE);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
		
	}
	
	public void initTitleColorGreen(){
		title.setBackground(Color.GREEN);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
	}
	
	public void initVisualControls(){
		
		// Two translated parts joined with a dash.
		title = new JLabel("      " + lng( "Selection Criteria") + " - " + lng("RANDOM SELECTION")); 
		title.setBounds(0,60,860,24);
		
	}
	
	 public void initFacets(){

			D_Criteria d_bol = ( D_Criteria) getDocument();
			String oprtn = d_bol.getStartedOperation().getName();

				
			// The names must match exactly, including case and brackets.
			if (oprtn.equals("View criteria (red)")){
				this.initTitleColorRed();
			}else if (oprtn.equals("View criteria (blue)")){
				this.initTitleColorBlue();
			}else if (oprtn.equals("View criteria (yellow)")){
				this.initTitleColorYellow();
			}else if (oprtn.equals("View criteria (green)")){
				this.initTitleColorGreen();
			}else{
				this.initTitleColor();
			}
		
			
	 }
	 
		
	/**
	 * Empty override, so calling it on this page removes no facets.
	 */
	public void removeAllFacets() {
	}

	 private static String lng(final String property) {
	        return IntlObj.createMessage("un.asybrk",property);
	 }
}
