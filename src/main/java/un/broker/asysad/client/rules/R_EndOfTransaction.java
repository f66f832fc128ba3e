/*
 * Handles the end of a finished operation on a customs declaration. It builds a summary message
 * and an optional coloured lane label from the document's reference, date and selectivity fields,
 * then shows both in an end-of-transaction dialog with print and e-mail options. After the dialog,
 * it copies a few server-returned values back into the document, sets the window title and acts on
 * each option the user ticked. Which message, label and options appear depends on the final
 * operation's numeric ID, the FLGSELAFTASS flag, the COL.IND code and properties read through
 * GlobalConfigUtilities. Selected options become kernel events, operation starts or direct server
 * calls whose PDFs are opened through OSBrowser, and the document is closed last when the dialog
 * option asks for it.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.client.OSBrowser;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KComboBox;

import un.accounts.cashDeclIn.D_cashDeclIn;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * Rule bound to one visual declaration document; all of its work happens in apply, with two
 * private helpers for configuration lookups and localised text.
 */
public class R_EndOfTransaction extends Rule {

    /**
     * Data document taken from vd at construction; every field read and every event fired in apply
     * goes through it.
     */
    private D_asysad asysad;
    /**
     * Visual document that supplies the progress bar, the selected form and the window title.
     */
    private VD_asysad vd;

    /**
     * vd.getDocument() must return a D_asysad, or the cast throws while the rule is being built.
     */
    public R_EndOfTransaction(VD_asysad vd) {
        this.vd = vd;
        asysad = (D_asysad) vd.getDocument();
    }

    /**
     * Runs after an operation completes; e must be an OperationDoneEvent, since it is cast without
     * a check. Work happens in four stages: build msg and labelInfo, show the dialog with the
     * enabled options, copy server results into the document and set the title, then carry out
     * each selected option and the follow-up steps keyed to the operation ID.
     */
    @Override
    public void apply(KernelEvent e) {

        // The progress bar is hidden first, before the message is built and the dialog is shown.
        ClientProgressBarFactory.hideProgressBar(vd.getProgressBar());

        // getFinalAction and getServerEvent of this event are read many times below; the final
        // action's ID selects every branch.
        OperationDoneEvent ev = (OperationDoneEvent) e;

        // One label is shared by all branches; it must be opaque for setBackground to paint, and
        // if no branch sets its text it reaches the dialog empty.
        JLabel labelInfo = new JLabel();
        labelInfo.setOpaque(true);

        // reference labels are padded to a common column width
        final String spaces = "                              ";
        StringBuffer decRef = new StringBuffer(lng("Declarant ref.:") + " ");
        StringBuffer decRefStr = new StringBuffer();
        // append returns the same buffer, so decRefStr and decRef are one object and the new
        // StringBuffer assigned just above is dropped. A 16-character label, trailing space
        // included, gets 14 spaces for a width of 30; a label longer than 30 makes substring
        // throw.
        decRefStr = decRef.append(spaces.substring(0, 30 - decRef.length()));

        StringBuffer cusRef = new StringBuffer(lng("Customs ref.:") + " ");
        StringBuffer cusRefStr = new StringBuffer();
        // The extra -1 pads this label to 29 columns: a 14-character label gets 15 spaces. A label
        // over 29 characters makes substring throw.
        cusRefStr = cusRef.append(spaces.substring(0, 30 - cusRef.length() - 1));

        StringBuffer assRef = new StringBuffer(lng("Assessment ref.:") + " ");
        StringBuffer assRefStr = new StringBuffer();
        // Padded to 27 columns: a 17-character label gets 10 spaces; a label over 27 characters
        // makes substring throw.
        assRefStr = assRef.append(spaces.substring(0, 30 - assRef.length() - 3));
        // A null registration date leaves strRegDat empty, so the customs line then ends with a
        // bare space.
        Date regDat = (Date) asysad.ds("IDE").ds("REG").de("DAT").getContent();
        String strRegDat = "";
        // One formatter serves both dates: two-digit day and month and a four-digit year,
        // separated by slashes.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        if (regDat != null) {
            strRegDat = formatter.format(regDat);
        }
        Date assDat = (Date) asysad.ds("IDE").ds("AST").de("DAT").getContent();
        String strAssDat = "";
        if (assDat != null) {
            strAssDat = formatter.format(assDat);
        }

        // The two colour flags cannot both be true: broker display needs DspSelT set to Y and
        // DEC.FLG equal to "1", customs display needs DspSelC set to Y and any other FLG, a blank
        // one included. Most lane labels below are shown only when one of them is set.
        boolean brokerColourDisplay = false;
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.DspSelT"))) {
            if ("1".equals(asysad.ds("DEC").de("FLG").getString(""))) {
                brokerColourDisplay = true;
            }
        }
        boolean customsColourDisplay = false;
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.DspSelC"))) {
            if (!"1".equals(asysad.ds("DEC").de("FLG").getString(""))) {
                customsColourDisplay = true;
            }
        }
        // msg stays null when, with selectivity after assessment, the final ID matches no branch;
        // it is handed to the dialog as it is.
        String msg = null;

        // The three status flags pick the word in the window title further down; assessed outranks
        // registeredOrSelected, which outranks stored.
        boolean flgSelectivityAfterAssessment = asysad.de("FLGSELAFTASS").getBoolean(false);
        boolean registeredOrSelected = false;
        boolean assessed = false;
        boolean stored = false;
        // This branch never sets registeredOrSelected and forces assessed to false at its end, so
        // the title shows Stored for ID 275 and no status word for every other ID.
        if (flgSelectivityAfterAssessment) {
            if (ev.getFinalAction().getID() == 273
                    || ev.getFinalAction().getID() == 276
                    || ev.getFinalAction().getID() == 271) {
                // Two-line text: the declarant line from DEC.REF.YER, DEC.COD and DEC.REF.NBR,
                // then the customs line from IDE.REG series, number and date. YER is appended
                // through getContent, so null content prints as "null".
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                        + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                        + " " + strRegDat;

            } else if (ev.getFinalAction().getID() == 259
                    || ev.getFinalAction().getID() == 280
                    || ev.getFinalAction().getID() == 278) {

                // Adds a third line with the IDE.AST series, number and date to the two lines used
                // for IDs 273, 276 and 271.
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                        + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                        + " " + strRegDat + "\n"
                        + assRefStr + asysad.ds("IDE").ds("AST").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()
                        + " " + strAssDat;
                // Here the lane label depends only on the autoselectivity property, not on the
                // colour display flags. COL.IND codes 0 to 3 map to green, blue, yellow and red;
                // any other code, or the property not being Y, shows a grey ASSESSED label.
                if ("Y".equals(GlobalConfigUtilities.getProperty("Client.asysad.autoselectivity.enable"))) {
                    if ("0".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        labelInfo.setText("  " + lng("GREEN LANE") + "  ");
                        labelInfo.setBackground(Color.green);
                        labelInfo.setForeground(Color.black);
                    } else if ("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        labelInfo.setText("  " + lng("BLUE LANE") + "  ");
                        labelInfo.setBackground(Color.blue);
                        labelInfo.setForeground(Color.white);
                    } else if ("2".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
                        labelInfo.setBackground(Color.yellow);
                        labelInfo.setForeground(Color.black);
                    } else if ("3".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        labelInfo.setText("  " + lng("RED LANE") + "  ");
                        labelInfo.setBackground(Color.red);
                        labelInfo.setForeground(Color.white);
                    } else {
                        labelInfo.setText("  " + lng("ASSESSED") + "  ");
                        labelInfo.setBackground(Color.lightGray);
                        labelInfo.setForeground(Color.white);
                    }
                } else {
                    labelInfo.setText("  " + lng("ASSESSED") + "  ");
                    labelInfo.setBackground(Color.lightGray);
                    labelInfo.setForeground(Color.white);
                }
            } else if (ev.getFinalAction().getID() == 324 || ev.getFinalAction().getID() == 382) {

                // Same three-line text as for 259, 280 and 278, but the label below depends on the
                // colour display flags instead of the autoselectivity property.
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                        + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                        + " " + strRegDat + "\n"
                        + assRefStr + asysad.ds("IDE").ds("AST").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()
                        + " " + strAssDat;
                // COL.IND "4" gives a magenta RESPONDED label. For codes 4 and 0 to 3 the label
                // stays blank when neither colour flag is set, whereas an unknown code always gets
                // the grey ASSESSED label.
                if ("4".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                    if (brokerColourDisplay || customsColourDisplay) {
                        labelInfo.setText("  " + lng("RESPONDED") + "  ");
                        labelInfo.setBackground(Color.magenta);
                        labelInfo.setForeground(Color.white);
                    }
                } else if ("0".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                    if (brokerColourDisplay || customsColourDisplay) {
                        labelInfo.setText("  " + lng("GREEN LANE") + "  ");
                        labelInfo.setBackground(Color.green);
                        labelInfo.setForeground(Color.black);
                    }
                } else if ("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                    if (brokerColourDisplay || customsColourDisplay) {
                        labelInfo.setText("  " + lng("BLUE LANE") + "  ");
                        labelInfo.setBackground(Color.blue);
                        labelInfo.setForeground(Color.white);
                    }
                } else if ("2".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                    if (brokerColourDisplay || customsColourDisplay) {
                        labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
                        labelInfo.setBackground(Color.yellow);
                        labelInfo.setForeground(Color.black);
                    }
                } else if ("3".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                    if (brokerColourDisplay || customsColourDisplay) {
                        labelInfo.setText("  " + lng("RED LANE") + "  ");
                        labelInfo.setBackground(Color.red);
                        labelInfo.setForeground(Color.white);
                    }
                } else {
                    labelInfo.setText("  " + lng("ASSESSED") + "  ");
                    labelInfo.setBackground(Color.lightGray);
                    labelInfo.setForeground(Color.white);
                }
            } else if (ev.getFinalAction().getID() == 275) {

                // ID 275 gets only the declarant line, and stored selects the Stored title.
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim();
                stored = true;
            }
            assessed = false;
        } else if (!flgSelectivityAfterAssessment) {
            // Without selectivity after assessment, these four IDs share one path that tells
            // selected from assessed declarations by whether AST.NBR is blank and by COL.IND.
            if (ev.getFinalAction().getID() == 259
                    || ev.getFinalAction().getID() == 280
                    || ev.getFinalAction().getID() == 278
                    || ev.getFinalAction().getID() == 324) {

                // Blank AST.NBR: COL.IND 0 to 3 gives a "Declaration is selected" message and sets
                // only registeredOrSelected. Any other code reports the operation as done, shows
                // GREEN LANE and sets assessed.
                if ("".equals(asysad.ds("IDE").ds("AST").de("NBR").getString("").trim())) {
                    if ("0".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        // Codes 0 and 1 put a STANDBY prefix on the label text; codes 2 and 3 use
                        // the plain lane names.
                        msg = lng("Declaration is selected") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("STANDBY, GREEN LANE") + "  ");
                            labelInfo.setBackground(Color.green);
                            labelInfo.setForeground(Color.black);
                        }
                        registeredOrSelected = true;
                    } else if ("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        msg = lng("Declaration is selected") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("STANDBY, BLUE LANE") + "  ");
                            labelInfo.setBackground(Color.blue);
                            labelInfo.setForeground(Color.white);
                        }
                        registeredOrSelected = true;
                    } else if ("2".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        msg = lng("Declaration is selected") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
                            labelInfo.setBackground(Color.yellow);
                            labelInfo.setForeground(Color.black);
                        }
                        registeredOrSelected = true;
                    } else if ("3".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        msg = lng("Declaration is selected") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("RED LANE") + "  ");
                            labelInfo.setBackground(Color.red);
                            labelInfo.setForeground(Color.white);
                        }
                        registeredOrSelected = true;
                    } else {
                        msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("GREEN LANE") + "  ");
                            labelInfo.setBackground(Color.green);
                            labelInfo.setForeground(Color.black);
                        }
                        assessed = true;
                    }
                    // A non-empty PTY.OAS is passed with labelInfo to
                    // R_AssessRegisterDirect.updateComment only after the branch above has set the
                    // label, so that call receives the label in its final text and colours.
                    if (asysad.ds("PTY").de("OAS").getString("").length() != 0) {
                        R_AssessRegisterDirect.updateComment(asysad.ds("PTY").de("OAS").getString(""), labelInfo);
                    }
                } else {
                    // AST.NBR present: only COL.IND "1" is reported as selected, with a blue
                    // label. Every other code, 2 and 3 included, is reported as done with a green
                    // label and marks the declaration assessed; both messages carry the assessment
                    // line.
                    if ("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
                        msg = lng("Declaration is selected") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat + "\n"
                                + assRefStr + asysad.ds("IDE").ds("AST").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()
                                + " " + strAssDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("BLUE LANE") + "  ");
                            labelInfo.setBackground(Color.blue);
                            labelInfo.setForeground(Color.white);
                        }
                        registeredOrSelected = true;
                    } else {
                        msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                                + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                                + " " + asysad.ds("DEC").de("COD").getString("").trim()
                                + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                                + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                                + " " + strRegDat + "\n"
                                + assRefStr + asysad.ds("IDE").ds("AST").de("SER").getString("").trim()
                                + " " + asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()
                                + " " + strAssDat;
                        if (brokerColourDisplay || customsColourDisplay) {
                            labelInfo.setText("  " + lng("GREEN LANE") + "  ");
                            labelInfo.setBackground(Color.green);
                            labelInfo.setForeground(Color.black);
                        }
                        assessed = true;

                    }
                }

                // ID 324 appends a post-entry line to whichever message was built and forces
                // assessed, so the title reads Assessed or Paid even when the message says the
                // declaration is selected.
                if (ev.getFinalAction().getID() == 324) {
                    StringBuffer pstRef = new StringBuffer(lng("Post-entry nb.:") + " ");
                    StringBuffer pstRefStr = new StringBuffer();
                    // Padded to 30 columns like the declarant label; the post-entry number is
                    // appended through getContent, so null content shows as "null".
                    pstRefStr = pstRef.append(spaces.substring(0, 30 - pstRef.length()));

                    msg = msg + "\n" + pstRefStr + asysad.ds("IDE").ds("PST").de("NBR").getContent();

                    assessed = true;
                }
            } else if (ev.getFinalAction().getID() == 273
                    || ev.getFinalAction().getID() == 276
                    || ev.getFinalAction().getID() == 271) {
                // Registration-type IDs get the two-line message and the Registered title.
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n"
                        + cusRefStr + asysad.ds("IDE").ds("REG").de("SER").getString("").trim()
                        + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()
                        + " " + strRegDat;
                registeredOrSelected = true;
            } else {
                // Any other ID is reported with the declarant line only and gets the Stored title.
                msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                        + decRefStr + asysad.ds("DEC").ds("REF").de("YER").getContent()
                        + " " + asysad.ds("DEC").de("COD").getString("").trim()
                        + " " + asysad.ds("DEC").ds("REF").de("NBR").getString("").trim();
                stored = true;
            }
        }

        // The first visual page of the selected form is refreshed when it is a VP_Gsg, before the
        // dialog opens.
        if (vd.getSelectedForm().getVisualPageAt(0) instanceof VP_Gsg) {
            ((VP_Gsg) vd.getSelectedForm().getVisualPageAt(0)).refresh();
        }

        // The dialog gets msg, which may be null, and labelInfo, which may have no text; selection
        // components are added before it is shown.
        KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(
                DesktopMain.sharedInstance(), msg, labelInfo);

        // Every checkbox is created whether or not it is added, so the isSelected checks after the
        // dialog can run for all of them; a box never added keeps Swing's default unselected state
        // and its action is skipped.
        JCheckBox printDocument = new JCheckBox(lng("Print S.A.D document - customised"));
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.CUSTOMIZED, ev.getFinalAction())) {
            dlg.addSelectionComponent(printDocument);
        }

        JCheckBox printAttachedDocuments = new JCheckBox(lng("Print S.A.D attached documents"));
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.ATTACH_DOCS, ev.getFinalAction())) {
            dlg.addSelectionComponent(printAttachedDocuments);
        }

        JCheckBox printDocumentCondensed = new JCheckBox(lng("Print S.A.D document - hardcopy"));
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.HARDCOPY, ev.getFinalAction())) {
            dlg.addSelectionComponent(printDocumentCondensed);
        }

        JCheckBox printWholeSAD = new JCheckBox(lng("Print S.A.D document"));
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.WHOLESAD, ev.getFinalAction())) {
            dlg.addSelectionComponent(printWholeSAD);
        }

        JCheckBox printInfoPage = new JCheckBox(lng("Print S.A.D information page"));
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.INFOPAGE, ev.getFinalAction())) {
            dlg.addSelectionComponent(printInfoPage);
        }

        JCheckBox printWholeSADfirstpage = new JCheckBox(lng("Print S.A.D document (first page)"));
        // Besides the configuration switch, the first-page print needs the ITM subset to hold more
        // than one document.
        if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.FIRSTPAGE, ev.getFinalAction())
                && ((KNumberedSubDataSet) asysad.ds("ITM")).countDocuments() > 1) {
            dlg.addSelectionComponent(printWholeSADfirstpage);
        }

        // These two boxes are added only under the condition below, and never both, because they
        // sit in the two arms of one if/else.
        JCheckBox printAssNotice = new JCheckBox(lng("Print S.A.D assessment notice"));

        JCheckBox printReleaseOrder = new JCheckBox(lng("Print S.A.D release order"));

        // Either box is offered only with a non-blank AST.NBR and COL.IND of 0, 1 or blank; codes
        // 2, 3 and any other get neither.
        String color = asysad.ds("PTY").ds("COL").de("IND").getString("").trim();
        if (!"".equals(asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()) && (color.equals("0") || color.equals("1") || "".equals(color))) {
            DataSet result = ev.getServerEvent().getDataSet().ds("RES");
            // TBP is read from the RES subset of the server's returned data set, with "NMU" and
            // BigDecimal.ZERO passed to the lookup. Worked cases: 150 with a blank FIN.ACC offers
            // the notice; 150 with an account offers the release order; -20 offers the notice
            // whatever the account; 0 offers the release order.
            BigDecimal tbpAmount = GlobalConfigUtilities.getBigDecimal(result.ds("FIN").ds("AMT").de("TBP"), "NMU", BigDecimal.ZERO);
            String account = asysad.ds("FIN").de("ACC").getString("").trim();

            /*
             * Если сумма платы не равна 0 и (счет оплаты не определен или сумма платы меньше нуля),
             * то показываем кнопку Фин ордер, иначе распечатка выпуск.
            */
            if (tbpAmount.compareTo(BigDecimal.ZERO) != 0
                    && ("".equals(account) || tbpAmount.compareTo(BigDecimal.ZERO) <= 0)) {
                //Добавить распечатку фин ордера.
                if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.ASSESSMENTNOTICE, ev.getFinalAction())) {
                    // The notice box still needs its own configuration switch; if that is off,
                    // neither box appears.
                    dlg.addSelectionComponent(printAssNotice);
                }
            } else {
                // Likewise the release order box needs its switch, so a zero amount can end with
                // no box at all.
                if (isPrintEnable(asysad, C_asysad.PRINT_OPTIONS.RELEASEORDER, ev.getFinalAction())) {
                    dlg.addSelectionComponent(printReleaseOrder);
                }
            }
        }

        //////////////////////Attach Mail////////////////////////////
        KOuterPage mailPanel = new KOuterPage(vd);
        // A BorderLayout with a 15-pixel horizontal gap puts the e-mail checkbox on the left and
        // the address combo box in the centre space.
        mailPanel.setLayout(new BorderLayout(15, 0));
        JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
        mailPanel.add("West", sendTo);
        // The combo box is taken from KOuterPage's shared pool.
        KComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
        mailPanel.add("Center", destinee);

        // fld_destinee is a temporary field of the mail panel bound to the combo box; the
        // send-mail step reads the address from this field, not from the combo box.
        DataField fld_destinee = mailPanel.tmp("fld_destinee");
        mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
        // The mail panel is added in every case, unlike the print options.
        dlg.addSelectionComponent(mailPanel);

        //////////////////////////////////////////////
        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
        // option is read once the dialog has been shown; values 1 and 4 close the document at the
        // very end, and 4 after ID 276 also starts a New operation.
        int option = dlg.getOption();

        Operation op = ev.getFinalAction();
        if (op.getID() == 276
                || op.getID() == 259
                || op.getID() == 273
                || op.getID() == 278) {
            // For IDs 276, 259, 273 and 278, the BAR value returned by the server is copied into
            // IDE.BAR and also set as the field's original content; a null result data set leaves
            // BAR unchanged.
            DataSet result = ev.getServerEvent().getDataSet();
            if (result != null) {
                asysad.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent());
                asysad.ds("IDE").de("BAR").changeOriginalContent();
            }
        }
        // IID is copied here, before the print steps, because they take IID as the instance key.
        if (op.getID() == 275
                || op.getID() == 276
                || op.getID() == 259
                || op.getID() == 273
                || op.getID() == 278
                || op.getID() == 283
                || op.getID() == 271
                || op.getID() == 324
                || op.getID() == 280) {
            DataSet result = ev.getServerEvent().getDataSet();
            if (result != null) {
                asysad.de("IID").tryToSetContent(result.de("IID").getContent());
            }
        }

        // Title status: assessed wins and becomes Paid when IDE.RCP.NBR is non-blank; with no flag
        // set the title ends in " - " with nothing after it.
        String stat = "";
        if (assessed) {
            if (!"".equals(asysad.ds("IDE").ds("RCP").de("NBR").getString("").trim())) {
                stat = lng("Paid");
            } else {
                stat = lng("Assessed");
            }
        } else if (registeredOrSelected) {
            stat = lng("Registered");
        } else if (stored) {
            stat = lng("Stored");
        }
        vd.setTitle(asysad.getDescription() + " - " + stat);
        ////////////////Process Selected Options/////////////////////////////

        if (printDocument.isSelected()) {
            // Each option below is handled on its own, so several can run after one dialog; these
            // three fire kernel events on the document with the codes shown.
            asysad.fire(new KernelEvent(asysad, 1040));
        }

        if (printAttachedDocuments.isSelected()) {
            asysad.fire(new KernelEvent(asysad, 1049));
        }

        if (printDocumentCondensed.isSelected()) {
            asysad.fire(new KernelEvent(asysad, 1032));
        }

        // Direct server print: the document keys are cloned, instanceId in the clone is set to
        // IID, and the clone is copied under a KEY segment with the document's LNG added beside
        // it.
        if (printWholeSAD.isSelected()) {

            BinderShortcut sadBinderShortcut = DesktopMain.getBinderShortcut("un.asybrk B_asysad");
            sadBinderShortcut.getBinderName();
            DataSet keysForPrint = (DataSet) asysad.getKeys().clone();
            keysForPrint.de("instanceId").tryToSetContent(asysad.de("IID").getContent());
            DataSet keyToSend = new DataSet();
            keyToSend.seg("KEY").copyFrom(keysForPrint);
            keyToSend.add("LNG").tryToSetContent(asysad.de("LNG").getContent());

            byte[] result = null;
            byte[] result2 = null;
            try {
                ServerEvent te = null;
                // A print dialog is started before the server call, and its ID is kept so the
                // response branches below can end it.
                int dlgId = JasperPrintingToolClient.startPrintDialog();
                // The request goes to the parent shortcut's binder with event code 8682; the
                // response is examined only when it has a destination.
                te
                        = ConnectionToServer.getConnection().applyEvent(
                                asysad.getParentShortcut().getBinderName(),
                                asysad.getParentShortcut().getShortcutId(), new ServerEvent(keyToSend, 8682));
                if (te.getDestination() != null) {
                    DataSet print = null;
                    DocumentRead_Item item = (DocumentRead_Item) ((DataSet) te.getSource()).getContent();
                    // Item type 3 ends the dialog with no output; otherwise the returned data set
                    // must carry PDF1 for any file to be made, while PDF2 may be null or empty.
                    if (item.getType() != 3) {
                        print = item.getDataSet();
                        if (print != null) {
                            if (print.de("PDF1") == null) {
                                JasperPrintingToolClient.endPrintDialog(dlgId);
                            } else {
                                // The dialog is ended before any file is written. Each non-empty
                                // byte array goes to its own temporary .pdf file, PDF1 first, and
                                // each file is then opened through OSBrowser; onePdf and twoPdf
                                // are set once their file has been created.
                                result = (byte[]) print.de("PDF1").getContent();
                                result2 = (byte[]) print.de("PDF2").getContent();

                                JasperPrintingToolClient.endPrintDialog(dlgId);
                                boolean onePdf = false;
                                boolean twoPdf = false;

                                File temp = null;
                                File temp2 = null;

                                if (result != null) {

                                    onePdf = false;

                                    // If writing throws IOException, the temporary file is deleted
                                    // and its reference cleared.
                                    try {
                                        if (result != null && result.length > 0) {
                                            temp = File.createTempFile("PDF", ".pdf");
                                            onePdf = true;
                                            OutputStream out = new FileOutputStream(temp);
                                            out.write(result);
                                            out.close();
                                        }
                                    } catch (IOException io_exp) {
                                        if (temp != null) {
                                            temp.delete();
                                            temp = null;
                                        }
                                    }
                                }
                                if (result2 != null) {

                                    twoPdf = false;

                                    try {
                                        if (result2 != null && result2.length > 0) {
                                            temp2 = File.createTempFile("PDF_2", ".pdf");
                                            twoPdf = true;
                                            OutputStream out = new FileOutputStream(temp2);
                                            out.write(result2);
                                            out.close();
                                        }
                                    } catch (IOException io_exp) {
                                        if (temp2 != null) {
                                            temp2.delete();
                                            temp2 = null;
                                        }
                                    }
                                }
                                // The files open in order, and any exception while opening is
                                // caught and ignored, so the remaining options still run.
                                try {
                                    if (onePdf) {
                                        OSBrowser.displayURL(temp.toURI().toURL().toString());
                                    }
                                    if (twoPdf) {
                                        OSBrowser.displayURL(temp2.toURI().toURL().toString());
                                    }
                                } catch (Exception e1) {
                                }
                            }
                        }
                    } else {
                        JasperPrintingToolClient.endPrintDialog(dlgId);
                    }
                } else {
                    JasperPrintingToolClient.endPrintDialog(dlgId);
                }
            } catch (ServerTemporaryOutException e1) {
                // Connection failures are printed, and the method carries on with the next option.
                e1.printStackTrace();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        if (printInfoPage.isSelected()) {
            // The key is one data set named instanceId holding IID, or the document's instanceId
            // field when IID is absent or null; event 4030 is then fired with this key set as its
            // source.
            DataSet keys = new DataSet("instanceId");
            if (asysad.de("IID") != null && asysad.de("IID").getContent() != null) {
                keys.tryToSetContent(asysad.de("IID").getContent());
            } else {
                keys.tryToSetContent(asysad.de("instanceId").getContent());
            }
            asysad.fire(new KernelEvent(keys, 4030));
        }

        if (printReleaseOrder.isSelected()) {

            // The release order uses a keys set with an instanceId child, chosen the same way, and
            // starts the named operation on the D_asysad document class.
            DataSet keys = new DataSet("keys");
            if (asysad.de("IID") != null && asysad.de("IID").getContent() != null) {
                keys.add("instanceId").tryToSetContent(asysad.de("IID").getContent());
            } else {
                keys.add("instanceId").tryToSetContent(asysad.de("instanceId").getContent());
            }

            String ope = "Release Order (selectivity)";

            asysad.fire(new StartOperationEvent(asysad, "un.broker.asysad.D_asysad", ope, keys));

        }

        if (printAssNotice.isSelected()) {

            // Same single-field key as for the information page, fired with code 4026.
            DataSet keys = new DataSet("instanceId");
            if (asysad.de("IID") != null && asysad.de("IID").getContent() != null) {
                keys.tryToSetContent(asysad.de("IID").getContent());
            } else {
                keys.tryToSetContent(asysad.de("instanceId").getContent());
            }
            asysad.fire(new KernelEvent(keys, 4026));

        }

        // Same flow as the whole-document print, but with code 8683 and only PDF1.
        if (printWholeSADfirstpage.isSelected()) {

            BinderShortcut sadBinderShortcut = DesktopMain.getBinderShortcut("un.asybrk B_asysad");
            sadBinderShortcut.getBinderName();
            DataSet keysForPrint = (DataSet) asysad.getKeys().clone();

            keysForPrint.de("instanceId").tryToSetContent(asysad.de("IID").getContent());
            DataSet keyToSend = new DataSet();
            keyToSend.seg("KEY").copyFrom(keysForPrint);
            keyToSend.add("LNG").tryToSetContent(asysad.de("LNG").getContent());

            byte[] result = null;
            try {
                ServerEvent te = null;
                int dlgId = JasperPrintingToolClient.startPrintDialog();
                te
                        = ConnectionToServer.getConnection().applyEvent(
                                asysad.getParentShortcut().getBinderName(),
                                asysad.getParentShortcut().getShortcutId(), new ServerEvent(keyToSend, 8683));
                if (te.getDestination() != null) {
                    DataSet print = null;
                    DocumentRead_Item item = (DocumentRead_Item) ((DataSet) te.getSource()).getContent();
                    if (item.getType() != 3) {
                        print = item.getDataSet();
                        if (print != null) {
                            if (print.de("PDF1") == null) {
                                JasperPrintingToolClient.endPrintDialog(dlgId);
                            } else {
                                // Only PDF1 is read, and the dialog is ended before the file is
                                // written.
                                result = (byte[]) print.de("PDF1").getContent();

                                JasperPrintingToolClient.endPrintDialog(dlgId);
                                File temp = null;

                                if (result != null) {
                                    try {
                                        if (result != null && result.length > 0) {
                                            temp = File.createTempFile("PDF", ".pdf");
                                            OutputStream out = new FileOutputStream(temp);
                                            out.write(result);
                                            out.close();
                                        }
                                    } catch (IOException io_exp) {
                                        if (temp != null) {
                                            temp.delete();
                                            temp = null;
                                        }
                                    }
                                }
                                // Opens the single file; any exception here is caught and ignored.
                                try {
                                    OSBrowser.displayURL(temp.toURI().toURL().toString());
                                } catch (Exception e1) {
                                }
                            }
                        }
                    } else {
                        JasperPrintingToolClient.endPrintDialog(dlgId);
                    }
                } else {
                    JasperPrintingToolClient.endPrintDialog(dlgId);
                }
            } catch (ServerTemporaryOutException e1) {
                e1.printStackTrace();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        /////////////////////////Send Mail//////////////////////////////////////////
        if (sendTo.isSelected()) {
            // The address comes from fld_destinee, and the subject and body are the localised
            // Subject and Body texts. When the server event is a CommitedServerEvent it is passed
            // with the attachment; otherwise only the document is attached.
            SendMailEvent sme = new SendMailEvent(asysad);
            sme.addTo(fld_destinee.getString(""));
            sme.setSubject(lng("Subject"));
            sme.setContent(lng("Body"));
            if (ev.getServerEvent() instanceof CommitedServerEvent) {
                sme.addAttachment(asysad, (CommitedServerEvent) ev.getServerEvent());
            } else {
                sme.addAttachment(asysad);
            }
            asysad.fire(sme);
        }
        ////////////////////////Process exit buttons////////////////

        if (option == 4 && ev.getFinalAction().getID() == 276) {
            // Option 4 after ID 276 starts a New operation on D_asysad before the close at the
            // end.
            asysad.fire(new StartOperationEvent(asysad, "un.broker.asysad.D_asysad", "New"));
        }

        // A non-null PTF in the server result starts a Print on the cash declaration and then the
        // release order for this declaration, whatever boxes were ticked.
        DataField accField = ev.getServerEvent().getDataSet().de("PTF");
        if (accField != null && accField.getContent() != null) {

            DataSet keys = new DataSet("keys");

            if (asysad.de("IID") != null && asysad.de("IID").getContent() != null) {
                keys.add("instanceId").tryToSetContent(asysad.de("IID").getContent());
            } else {
                keys.add("instanceId").tryToSetContent(asysad.de("instanceId").getContent());
            }

            DataSet accKey = new DataSet("keys");
            // accKey's INSTANCE_ID is copied from the server's PTF field, while keys carries the
            // declaration's own instance ID.
            accKey.add("INSTANCE_ID").copyFrom(accField);

            String ope = "Release Order (selectivity)";

            asysad.fire(new StartOperationEvent(asysad, D_cashDeclIn.class.getName(), "Print", accKey));
            asysad.fire(new StartOperationEvent(asysad, "un.broker.asysad.D_asysad", ope, keys));
        }

        // For IDs 271, 280 and 324, a keys subset in the result starts System Retrieve on the
        // D_InspAct document; without that subset nothing happens.
        if (ev.getFinalAction().getID() == 271 || ev.getFinalAction().getID() == 280 || ev.getFinalAction().getID() == 324) {
            DataSet result = ev.getServerEvent().getDataSet();
            DataSet doc_keys = result.ds("keys");
            if (doc_keys != null) {
                asysad.fire(new StartOperationEvent(asysad,
                        "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys));
            }
        }
        // After ID 276 or 259, a blank SSAD.PTF sends an automatic mail to the logged-in user
        // name, separate from the e-mail checkbox; 276 puts the registration series and number in
        // the subject, 259 the assessment ones.
        if ((ev.getFinalAction().getID() == 276 || ev.getFinalAction().getID() == 259) && "".equals(asysad.ds("SSAD").de("PTF").getString("").trim())) {
            SendMailEvent sme = new SendMailEvent(asysad);
            sme.addTo(DesktopMain.getUserName());
            String subject = null;
            if (ev.getFinalAction().getID() == 276) {
                subject = lng("Declaration registration:") + " " + asysad.ds("IDE").ds("REG").de("SER").getString("") + " " + asysad.ds("IDE").ds("REG").de("NBR").getString("");
            } else {
                subject = lng("Declaration assessment:") + " " + asysad.ds("IDE").ds("AST").de("SER").getString("") + " " + asysad.ds("IDE").ds("AST").de("NBR").getString("");
            }
            sme.setSubject(subject);
            String content = null;
            if (ev.getFinalAction().getID() == 276) {
                content = lng("Declaration registered - see attached.");
            } else {
                content = lng("Declaration assessment - see attached.");
            }
            sme.setContent(content);
            if (ev.getServerEvent() instanceof CommitedServerEvent) {
                sme.addAttachment(asysad, (CommitedServerEvent) ev.getServerEvent());
            } else {
                sme.addAttachment(asysad);
            }
            asysad.fire(sme);
        }

        // The close event is fired last, so every event above is fired while the document is still
        // open.
        if (option == 1 || option == 4) {
            asysad.fire(new DoCloseEvent(ev.getDocument()));
        }
    }

    /**
     * Looks up a Y/N switch in three steps, stopping at the first non-blank value: the
     * document-level property with {0} replaced by the operation name, then the document-level
     * property with ".{0}" removed, then the global property of that name. For pattern P.{0} and
     * operation name Assess, the keys tried are P.Assess, P and P. Only an exact "Y" enables; "y"
     * or " Y" do not.
     */
    private boolean isPrintEnable(DataSet sad, C_asysad.PRINT_OPTIONS option, Operation op) {
        String value = GlobalConfigUtilities.getProperty(sad, MessageFormat.format(option.getProperty(), op.getName()));
        if (value == null || "".equals(value.trim())) {
            value = GlobalConfigUtilities.getProperty(sad, option.getProperty().replace(".{0}", ""));
        }
        if (value == null || "".equals(value.trim())) {
            value = GlobalConfigUtilities.getProperty(option.getProperty().replace(".{0}", ""));
        }

        return "Y".equals(value);
    }

    /**
     * Looks up display text for a key through IntlObj under un.asybrk; the padding arithmetic in
     * apply measures this returned text, not the key.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
