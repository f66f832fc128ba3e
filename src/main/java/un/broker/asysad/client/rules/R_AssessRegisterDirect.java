/*
 * Reacts to a finished server operation by showing the outcome of registering, and possibly
 * assessing, a declaration. apply ignores every operation but one final action ID, then either
 * shows a translated server error or builds a multi-line reference message from the RES segment of
 * the reply. Alongside the message it builds a coloured JLabel whose text and colours depend on
 * the selectivity colour code and on whether an assessment reference came back. When the reply
 * carries per-administration lane comments, updateComment rewrites that label as an HTML table.
 * Message and label are shown together in a KEndOfTransactionDialog over the desktop main window,
 * and lng supplies every translated string.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.kernel.util.AWError;

public class R_AssessRegisterDirect extends Rule implements AWError{
    private transient DataSet sad           = null;

    public void apply( KernelEvent e ){
      DataSet sad = null;
      // The cast assumes the event is an OperationDoneEvent; any other event type throws
      // ClassCastException here.
      OperationDoneEvent ev = ( (OperationDoneEvent)e );
      int   op = ev.getFinalAction().getID();
      // Only final action 281 is handled; any other operation returns at once and shows nothing.
      if( op != 281 ) return;

      DataSet result = ( (OperationDoneEvent)e ).getServerEvent().getDataSet();
      // A zero error number means success; anything else is a server code that starts at 1000.
      int errNbr = (int)result.ds( "RES" ).de( "error" ).getInt();
      if (errNbr != 0) {
        // Code 1003, for example, selects entry 3 of genErrorFromServer; a code below 1000 or past
        // the end of the table would throw.
        String errStr = AWError.genErrorFromServer[errNbr-1000];//to remove error starting with 1000
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(errStr));
      }
      else {
        // Every label below is padded with a slice of these 30 spaces, so each translated label
        // must stay within its target width or substring throws.
        String spaces = "                              "; // 30 spaces
        StringBuffer decRef = new StringBuffer(lng("Declarant ref.:") + " ");
        StringBuffer decRefStr = new StringBuffer();
        // append returns the same buffer, so decRefStr is decRef itself, padded to exactly 30
        // characters: a 16-character label plus space gains 14 spaces.
        decRefStr = decRef.append(spaces.substring(0, 30 - decRef.length()));
        StringBuffer cusRef = new StringBuffer(lng("Customs ref.:") + " ");
        StringBuffer cusRefStr = new StringBuffer();
        // The customs label is padded to 29 characters: a 14-character label plus space gets 30 -
        // 15 = 15 spaces.
        cusRefStr = cusRef.append(spaces.substring(0, 30 - (cusRef.length() + 1)));
        StringBuffer assRef = new StringBuffer(lng("Assessment ref.:") + " ");
        StringBuffer assRefStr = new StringBuffer();
        // The assessment label is padded to 27 characters: a 17-character label plus space gets 30
        // - 20 = 10 spaces.
        assRefStr = assRef.append(spaces.substring(0, 30 - (assRef.length() + 3)));
        // RDT and ADT are read as Date objects; a missing date leaves its string empty, so the
        // message line simply ends with a space.
        Date regDat = (Date)result.ds("RES").de("RDT").getContent(); //registration date
        String strRegDat = "";
        // One formatter serves both dates: two-digit day and month, then a four-digit year.
        DateFormat formatter    = new SimpleDateFormat("dd/MM/yyyy");
        if(regDat!=null){
          strRegDat=formatter.format(regDat);
        }
        Date assDat = (Date)result.ds("RES").de("ADT").getContent(); //assessment date
        String strAssDat = "";
        if(assDat!=null){
          strAssDat=formatter.format(assDat);
        }

        System.out.println("New ");

        KEndOfTransactionDialog dlg = null;
        // The label is opaque so its background colour shows; its text and colours are set per
        // lane below and may later be replaced by HTML.
        JLabel labelInfo=new JLabel();
        labelInfo.setOpaque(true);
        // When false, the lane colour and the presence of an assessment reference decide the
        // message; when true, the message is always the full assessed form on a grey label.
        boolean selectivityAfterAssessment=result.ds("RES").de("SelectivityAfterAssessment").getBoolean();

        String oasComment="";
        if (selectivityAfterAssessment==false)
        {
          // Colour code as text, trimmed so padded values still match; in the unassessed branch 0
          // is green, 1 blue, 2 yellow and 3 red.
          String colour = result.ds("RES").de("colour").getString("").trim();
          // Stays null if the colour matches no branch below, and the dialog then gets a null
          // message and a label without text.
          String msg    = null;
          // NO ASSESSMENT
          if ("".equals(result.ds("RES").de("ASE").getString("")))
          {
              // COL_INF and its PTY segment are optional; only when both exist is the OAS comment
              // read, otherwise oasComment stays empty and the label keeps plain text.
              if ((result.ds("COL_INF")!=null)){
                DataSet resPty=result.ds("COL_INF").ds("PTY");
                if (resPty != null)
                {
                  oasComment=resPty.ds("COL").de("OAS").getString("");
                }
                 if ((resPty != null) && (resPty.ds("COL") != null) &&(resPty.ds("COL").de("OAS") != null)){
                }
              }
              // NO ASSESSMENT: GREEN
              if ("0".equals(colour))
              {
                  // Two reference lines: the declarant reference from UYR, UDC and UNB, then the
                  // customs reference from RSE, RNB and the registration date; the same layout
                  // repeats for each colour.
                  msg = lng("Declaration is selected")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat;
                  // Code 0 uses the green label even though its text also names the standby and
                  // blue lanes; the black foreground later makes updateComment choose black header
                  // text.
                  labelInfo.setText("  "+lng("STANDBY, GREEN OR BLUE LANE")+"  ");
                  labelInfo.setBackground(Color.green);
                  labelInfo.setForeground(Color.black);
              }
              // NO ASSESSMENT: BLUE
              else if ("1".equals(colour))
              {
                  msg = lng("Declaration is selected")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat;
                  // The white foreground makes any HTML header written by updateComment white.
                  labelInfo.setText("  "+lng("BLUE LANE")+"  ");
                  labelInfo.setBackground(Color.blue);
                  labelInfo.setForeground(Color.white);
              }
              // NO ASSESSMENT: YELLOW
              else if ("2".equals(colour))
              {
                  msg = lng("Declaration is selected")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat;
                  labelInfo.setText("  "+lng("YELLOW LANE")+"  ");
                  labelInfo.setBackground(Color.yellow);
                  labelInfo.setForeground(Color.black);
              }
              // NO ASSESSMENT: RED
              else if ("3".equals(colour))
              {
                  msg = lng("Declaration is selected")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat;
                  labelInfo.setText("  "+lng("RED LANE")+"  ");
                  labelInfo.setBackground(Color.red);
                  labelInfo.setForeground(Color.white);
              }
          }
          // ASSESSMENT DONE
          else
          {
              // With an assessment reference present, code 1 still reports the declaration as
              // selected but adds a third line with ASE, ANB and the assessment date.
              if ("1".equals(colour))
              {
                  msg = lng("Declaration is selected")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat+"\n"+
                        assRefStr+
                        result.ds("RES").de("ASE").getString("").trim()+" "+
                        result.ds("RES").de("ANB").getString("").trim()+" "+strAssDat;
                  labelInfo.setText("  "+lng("BLUE LANE")+"  ");
                  labelInfo.setBackground(Color.blue);
                  labelInfo.setForeground(Color.white);
              }
              else if ("0".equals(colour))
              {
                  // Code 0 with an assessment is reported as done, with the same three reference
                  // lines and a green label.
                  msg = lng("Assessment is done.")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat+"\n"+
                        assRefStr+
                        result.ds("RES").de("ASE").getString("").trim()+" "+
                        result.ds("RES").de("ANB").getString("").trim()+" "+strAssDat;
                  labelInfo.setText("  "+lng("GREEN LANE")+"  ");
                  labelInfo.setBackground(Color.GREEN);
                  labelInfo.setForeground(Color.BLACK);
              }
              else
              {
                  // Any other code, including 2 and 3, lands here and is shown as assessed on a
                  // light grey label.
                  msg = lng("Assessment is done.")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat+"\n"+
                        assRefStr+
                        result.ds("RES").de("ASE").getString("").trim()+" "+
                        result.ds("RES").de("ANB").getString("").trim()+" "+strAssDat;
                  labelInfo.setText("  "+lng("ASSESSED")+"  ");
                  labelInfo.setBackground(Color.LIGHT_GRAY);
                  labelInfo.setForeground(Color.WHITE);
              }
          } // END IF
          // updateComment reads the label's current text and foreground, so it must run after a
          // lane branch has set them.
          if (oasComment.length()!=0)
          {
            updateComment(oasComment,labelInfo);
          }
          dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg,labelInfo );
          dlg.show();
        }
        else if (selectivityAfterAssessment==true)
        {
           String msg = null;
           // No OAS comment is applied in this branch, so the label always stays plain text.
           msg = lng("Assessment is done.")+"\n"+decRefStr+
                        result.ds("RES").de("UYR").getContent()+" "+
                        result.ds("RES").de("UDC").getString("").trim()+" "+
                        result.ds("RES").de("UNB").getString("").trim()+"\n"+cusRefStr+
                        result.ds("RES").de("RSE").getString("").trim()+" "+
                        result.ds("RES").de("RNB").getString("").trim()+" "+strRegDat+"\n"+
                        assRefStr+
                        result.ds("RES").de("ASE").getString("").trim()+" "+
                        result.ds("RES").de("ANB").getString("").trim()+" "+strAssDat;
           labelInfo.setText("  "+lng("ASSESSED")+"  ");
           labelInfo.setBackground(Color.lightGray);
           labelInfo.setForeground(Color.white);
           dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg,labelInfo );
           dlg.show();
        }
      }
    } // end apply()

    /**
     * Rebuilds the label as HTML: the current lane text becomes a bold header, then each pair of
     * semicolon-separated tokens in oasComment (administration, then colour) becomes one coloured
     * table row, so "A;red;B;blue" yields a red row followed by a blue one. Tokens must come in
     * pairs, because an administration with no colour after it makes the second nextToken throw
     * NoSuchElementException. Colours other than red, yellow or blue add no row.
     */
    public static void updateComment(String oasComment,JLabel labelInfo)
    {
         // Compares by reference: Color.white and Color.WHITE are the same constant, so labels set
         // with either get a white header, and every other foreground gets black.
         String col=(labelInfo.getForeground()==Color.white)?"white":"black";
         String msg2="<html>\n <font size=+1 color="+col+"> <b>"+labelInfo.getText()+"</b></font> <BR> <BR> \n";
         StringTokenizer st = new StringTokenizer(oasComment, ";");
         msg2+=" <table WIDTH=\"100%\" >\n";
         while (st.hasMoreTokens()) {
           // Administration names are upper-cased before lng, so the lookup uses the upper-case
           // name.
           String adm = st.nextToken().toUpperCase();
           String color = st.nextToken().toUpperCase();
           // Matching ignores case, and the three tests are exclusive by value, so each pair adds
           // at most one row.
           if (color.equalsIgnoreCase("Red"))
             msg2 = msg2 +"<tr bgcolor=\"#ff0000\"><td><font color=white><b>"+lng(adm)+"&nbsp;&nbsp;"+lng("RED LANE")+"</font> </b></td></tr>";
           if (color.equalsIgnoreCase("Yellow"))
             msg2 = msg2 +"<tr bgcolor=\"#FFFF00\"><td><font color=black><b>"+lng(adm)+"&nbsp;&nbsp;"+lng("YELLOW LANE")+"</font> </b></td></tr>";
           if (color.equalsIgnoreCase("Blue"))
             msg2 = msg2 +"<tr bgcolor=\"rgb(0, 0, 255)\"><td><font color=white><b>"+lng(adm)+"&nbsp;&nbsp;"+lng("BLUE LANE")+"</font> </b></td></tr>";
         }
         msg2+="</table>\n</html>\n";
         labelInfo.setText(msg2);
    }

    /**
     * Looks up the given key in the un.asybrk message set through IntlObj; every user-visible
     * string in this class goes through it.
     */
    private static String lng( String property ){
        return( IntlObj.createMessage( "un.asybrk", property ) );
    }

} // end class
