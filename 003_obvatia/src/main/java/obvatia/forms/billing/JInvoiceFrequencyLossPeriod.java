/*
 * Edits one loss period of an invoice frequency, made up of an end date, a cut-off date, a year
 * and a period. initialize creates the fields plus a listener that copies the end date's year into
 * the year field, and jbInit, which calls initialize, lays them out in four rows.
 * mapObjectToScreen and mapScreenToObject move the four values between the fields and an
 * InvoiceFrequencyLossPeriod. validateObject adds to the inherited checks the rule that the
 * cut-off date must fall before the end date.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceFrequencyLossPeriod;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JInvoiceFrequencyLossPeriod extends JABSPresentationObjectGeneric<InvoiceFrequencyLossPeriod> {

    private transient ABSResourceBundle res;

    private JLabel lblEndDate;
    private JABSDateField dfEndDate;
    private JLabel lblCutOffDate;
    private JABSDateField dfCutOffDate;
    private JLabel lblYear;
    private JABSSpinField sfYear;
    private JLabel lblPeriod;
    private JABSSpinField sfPeriod;

    public JInvoiceFrequencyLossPeriod() {
        super();
        setCurrentObject(new InvoiceFrequencyLossPeriod());
    }

    protected void mapObjectToScreen(final InvoiceFrequencyLossPeriod object) {
        if (object == null) {
            return;
        }
        // On each display the period is linked to the parent object, cast to InvoiceFrequency, so
        // it always refers to the frequency whose table opened it.
        object.setInvoiceFrequency((InvoiceFrequency) getParentObject());
        // a new loss period defaults to today's date and year
        if (getMode() == 1) {
            object.setEndDate(new java.sql.Date(System.currentTimeMillis()));
            object.setYear(ABSUtil.getYearNumber(object.getEndDate()));
        }
        // The year is set after the end date, so the stored year is what shows even if setting the
        // date fires the year listener.
        dfEndDate.setDate(object.getEndDate());
        dfCutOffDate.setDate(object.getCutOffDate());
        sfYear.setIntValue(object.getYear());
        sfPeriod.setIntValue(object.getPeriod());

    }

    protected void mapScreenToObject(InvoiceFrequencyLossPeriod object) {
        object.setEndDate(dfEndDate.getSQLDate());
        object.setCutOffDate(dfCutOffDate.getSQLDate());
        object.setYear(sfYear.getIntValue());
        object.setPeriod(sfPeriod.getIntValue());
    }

    protected boolean validateObject() {
        boolean b = super.validateObject();
        if (!b) {
            return false;
        }
        Date endDate = dfEndDate.getSQLDate();
        Date cutOffDate = dfCutOffDate.getSQLDate();
        // Equal dates are rejected too: when both fields hold the same day the comparison returns
        // 0, the error dialog appears and validation fails.
        if (ABSUtil.compareSQLDates(cutOffDate, endDate) >= 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgCutOffDateShouldBeLessThanEndDate"), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate_Text"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        dfEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblEndDate.setLabelFor(dfEndDate);

        // keep the year in step with the end date
        dfEndDate.addDateChangeListener(new DateChangeListener() {

            public void dateChanged(DateChangeEvent e) {
                Date date = dfEndDate.getSQLDate();
                // The sfYear check is needed because this listener is registered before the year
                // field is created further down in initialize. A cleared end date leaves the year
                // as it was.
                if (date != null && sfYear != null) {
                    int year = ABSUtil.getYearNumber(date);
                    sfYear.setIntValue(year);
                }
            }
        });

        lblCutOffDate = new JLabel();
        lblCutOffDate.setText(res.getString("lblCutOffDate_Text"));
        dfCutOffDate = new JABSDateField();
        dfCutOffDate.setNotNull(true);
        dfCutOffDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCutOffDate.setLabelFor(dfCutOffDate);

        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        sfYear = new JABSSpinField();
        // Years are limited to 0 through 2099.
        sfYear.setMinMaxValues(0, 2099);
        lblYear.setLabelFor(sfYear);

        lblPeriod = new JLabel();
        lblPeriod.setText(res.getString("lblPeriod_Text"));
        sfPeriod = new JABSSpinField();
        // Periods are limited to 0 through 99.
        sfPeriod.setMinMaxValues(0, 99);
        lblPeriod.setLabelFor(sfPeriod);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        int idx = 1;
        gridBagPanel.addComponent(lblEndDate, idx, 1);
        gridBagPanel.addComponent(dfEndDate, idx, 2, 1, 1);
        idx++;

        gridBagPanel.addComponent(lblCutOffDate, idx, 1);
        gridBagPanel.addComponent(dfCutOffDate, idx, 2, 1, 1);
        idx++;

        gridBagPanel.addComponent(lblYear, idx, 1);
        gridBagPanel.addComponent(sfYear, idx, 2, 1, 1);
        idx++;

        gridBagPanel.addComponent(lblPeriod, idx, 1);
        gridBagPanel.addComponent(sfPeriod, idx, 2, 1, 1);
        idx++;

        this.setLayout(new BorderLayout());
        JPanel p = new JPanel(new BorderLayout());
        // Putting the grid WEST in an inner BorderLayout panel keeps it at its preferred width on
        // the left instead of stretching across the whole form.
        p.add(gridBagPanel, BorderLayout.WEST);
        add(p, BorderLayout.CENTER);
    }

}
