/*
 * Provides a date entry panel with an earlier and a later button that move the date by one day,
 * placed around either a JABSDateField (when useDateControl is set) or a JABSRedisplayDate text
 * field. In text mode the date lives in selectedDate; in date-control mode getDate reads it back
 * from the date field. Changes through setDate, the buttons or the date field pass through
 * checkButtonsState, which enables the buttons according to the panel's enabled state and the
 * ABSUtil minimum and maximum dates, treating a missing date as the maximum. The constructors
 * chain to the six-argument form, which defaults to text mode, a nullable date control and
 * accelerator keys turned on.
 */
package obvatia.swing;

import obvatia.scan.JScanButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * <p/>
 * Specialisiertes Textfeld zur Anzeige und Eingabe von Datumsangaben.
 * <p/>
 * Der Anwender hat die Möglichkeit das Feld in Textform zu editieren oder das Datum über den
 * Navigationspfeil um einen bestimmten Wert weiterschalten.
 * <p/>
 * Alternativ kann die erweiterte Kalenderkomponente angezeigt werden.
 * <p/>
 * Zur Datenspeicherung wird <code>java.sql.Date</code> verwendet.
 */
public class JABSSelectDateField extends JPanel {
    /**
     * Optional; when set, date changes made with firePropertyChange mark it as changed.
     */
    private JABSPresentationObject parentPresObject;

    /**
     * Fixed at construction; decides which of dfDate and txtDate is placed in the panel and holds
     * the date.
     */
    private boolean useDateControl;
    private boolean dateControlNotNull;
    private JScanButton btnEarlier;
    private JScanButton btnLater;
    private JABSDateField dfDate;
    private JABSRedisplayDate txtDate;
    /**
     * Source of getDate in text mode; in date-control mode setDate writes it but getDate does not
     * read it.
     */
    private Date selectedDate;
    private boolean useAcceleratorKeys;

    public JABSSelectDateField() {
        this(4);
    }

    public JABSSelectDateField(int dateType) {
        this(dateType, new Date(System.currentTimeMillis()));
    }

    public JABSSelectDateField(Date defaultDate) {
        this(4, defaultDate);
    }

    public JABSSelectDateField(int dateType, Date defaultDate) {
        this(dateType, defaultDate, null);
    }

    public JABSSelectDateField(int dateType, Date defaultDate, JABSPresentationObject parentPresObject) {
        this(dateType, defaultDate, parentPresObject, false);
    }

    public JABSSelectDateField(int dateType, Date defaultDate, JABSPresentationObject parentPresObject, boolean useDateControl) {
        this(dateType, defaultDate, parentPresObject, useDateControl, false, true);
    }

    public JABSSelectDateField(int dateType, Date defaultDate, JABSPresentationObject parentPresObject, boolean useDateControl, boolean dateControlNotNull, boolean useAcceleratorKeys) {
        this.parentPresObject = parentPresObject;
        this.useDateControl = useDateControl;
        this.dateControlNotNull = dateControlNotNull;
        this.useAcceleratorKeys = useAcceleratorKeys;
        // initialize must run first because setDate uses the fields and buttons it creates.
        initialize(dateType);
        setDate(defaultDate);
    }

    public void setDate(Date newDate) {
        setDate(newDate, false);
    }

    /**
     * Writes the date to the active field, refreshes the buttons and, when asked, fires
     * dateChanged and marks the parent changed. The old value passed is null, so Swing delivers
     * the event even when the date did not change.
     */
    public void setDate(Date newDate, boolean firePropertyChange) {
        selectedDate = newDate;
        if (useDateControl)
            dfDate.setDate(newDate);
        else
            txtDate.setDate(selectedDate);

        checkButtonsState();

        if (firePropertyChange) {
            firePropertyChange("dateChanged", null, getDate());
            if (parentPresObject != null) {
                parentPresObject.setSomethingChanged(true);
            }
        }
    }

    public Date getDate() {
        return (!useDateControl) ? selectedDate : dfDate.getSQLDate();
    }

    private void checkButtonsState() {
        Date date = getDate();
        if (date == null) {
            date = ABSUtil.getABSMaxDate();
        }

        // setEnabled enables and disables dfDate only in date-control mode, so in text mode this
        // branch depends on the date field's own enabled state.
        if (!dfDate.isEnabled()) {
            btnLater.setEnabled(false);
            btnEarlier.setEnabled(false);
        } else if (useDateControl) {
            // Date-control mode checks only the maximum: at the maximum date, or with no date,
            // both buttons are off; otherwise both are on, with no check against the minimum.
            if (ABSUtil.compareSQLDates(date, ABSUtil.getABSMaxDate()) == 0) {
                btnLater.setEnabled(false);
                btnEarlier.setEnabled(false);
            } else {
                btnLater.setEnabled(true);
                btnEarlier.setEnabled(true);
            }
        } else {
            // Text mode enables each button only while this panel is enabled and the date is
            // inside the limit in that direction.
            btnLater.setEnabled(isEnabled() && ABSUtil.compareSQLDates(date, ABSUtil.getABSMaxDate()) < 0);

            // Example: with the date one day above the minimum, the earlier button stays on; at
            // the minimum the comparison gives 0 and it is turned off.
            btnEarlier.setEnabled(isEnabled() && ABSUtil.compareSQLDates(ABSUtil.getABSMinDate(), date) < 0);
        }


    }

    private void initialize(int dateType) {
        this.setLayout(new BorderLayout());
        this.enableEvents(AWTEvent.FOCUS_EVENT_MASK);

        ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");
        dfDate = new JABSDateField();
        // Edits made directly in the date field do not pass through setDate, so this listener
        // refreshes the buttons for them.
        dfDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                checkButtonsState();
            }
        });
        if (dateControlNotNull)
            dfDate.setNotNull(true);

        txtDate = new JABSRedisplayDate(dateType) {
            public void clearField() {
                // keep the text while a date is selected
                if (JABSSelectDateField.this.selectedDate != null)
                    return;

                super.clearField();
            }
        };

        txtDate.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        Dimension buttonsDimension = new Dimension(19, 19);
        // When accelerator keys are turned off, 0 is passed as the key, but the tooltip still
        // names the arrow key.
        btnEarlier = new JScanButton(useAcceleratorKeys ? KeyEvent.VK_LEFT : 0, null, new SelectDateAction(-1));
        btnEarlier.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_LEFT) + ": " + res.getString("Earlier"));
        btnEarlier.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));
        btnEarlier.setPreferredSize(buttonsDimension);

        btnLater = new JScanButton(useAcceleratorKeys ? KeyEvent.VK_RIGHT : 0, null, new SelectDateAction(1));
        btnLater.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_RIGHT) + ": " + res.getString("Later"));
        btnLater.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        btnLater.setPreferredSize(buttonsDimension);

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(btnEarlier, 1, 1, 1, 1);
        if (useDateControl)
            gridBagPanel.addComponent(dfDate, 1, 2, 2, 1);
        else
            gridBagPanel.addFilledComponent(txtDate, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(btnLater, 1, 4, 1, 1);

        add(gridBagPanel, BorderLayout.CENTER);
    }

    /**
     * In date-control mode focus is passed on to the date field.
     */
    public void requestFocus() {
        super.requestFocus();
        if (useDateControl) {
            dfDate.requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (useDateControl) {
            dfDate.setEnabled(enabled);
        }
        if (!enabled) {
            checkButtonsState();
        }
        btnEarlier.setEnabled(enabled);
        btnLater.setEnabled(enabled);
        if (enabled) {
            checkButtonsState();
        }
    }

    protected class SelectDateAction extends AbstractAction {
        private int dayStep;

        private SelectDateAction(int dayStep) {
            this.dayStep = dayStep;
        }

        /**
         * A missing date steps from the maximum date, so with dayStep -1 the result is the day
         * before the maximum. setDate is called with firing on, so each click notifies listeners
         * and marks the parent changed.
         */
        public void actionPerformed(ActionEvent e) {
            Date oldDate = getDate();
            if (oldDate == null) {
                oldDate = ABSUtil.getABSMaxDate();
            }
            Date newDate = ABSUtil.getDatePlusDays(oldDate, dayStep);
            setDate(newDate, true);
            checkButtonsState();
        }
    }

    public JABSDateField getDfDate() {
        return dfDate;
    }

}
