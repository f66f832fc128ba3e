/*
 * Keeps a date and shows it as day/month/year text on a Swing button, and clicking opens an input
 * dialog whose answer replaces the date only if it parses strictly.
 */
package un.broker.asysad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * A button showing a date (dd/MM/yyyy); pressing it asks for another date.
 */
public class DateButton extends JButton {

    private static final String FORMAT = "dd/MM/yyyy";
    private Date date;

    public DateButton(Date date) {
        setDate(date);
        addActionListener(e -> {
            Object v = JOptionPane.showInputDialog(this, "Date (" + FORMAT + ")", getText());
            // The dialog returns null when it is cancelled, which leaves the date unchanged.
            if (v == null) return;
            try {
                SimpleDateFormat f = new SimpleDateFormat(FORMAT);
                // Strict parsing rejects impossible values, such as a thirteenth month, instead of
                // rolling them into the next year.
                f.setLenient(false);
                setDate(f.parse(v.toString().trim()));
            } catch (ParseException ex) {
                // On bad input the date and the label keep their old values.
                JOptionPane.showMessageDialog(this, "Wrong date: " + v);
            }
        });
    }

    public Date getDate() { return date; }

    public void setDate(Date d) {
        date = d;
        // A null date shows as empty text, and the dialog then offers that as its initial value.
        setText(d == null ? "" : new SimpleDateFormat(FORMAT).format(d));
    }
}
