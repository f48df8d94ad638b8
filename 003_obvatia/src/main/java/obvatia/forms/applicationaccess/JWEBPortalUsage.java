/*
 * Chooses which web portal events to list, in one of three ways: by web user, by customer, or by
 * dialog. Each tab has its own choice, its own from date, and its own events table. Nothing is
 * mapped to or from an object. Instead, the public getters expose each tab's choice as an ID (-1
 * when none), a java.sql.Date, or a check box state. The events tables are given this form and a
 * type number when built.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Use of the web portal: the events of a web user, of a customer or of a dialog from a date on,
 * each on its own tab with its own choice above the events.
 */
public class JWEBPortalUsage extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WEBPortalUsage_Res");
    protected WebUserComboBox cmbWebUser;
    protected JABSDateField dfFromDate;
    protected JABSCheckBox cbLogOnlyEvents;
    protected JABSCustomerSearchField srfCustomer;
    protected JABSDateField dfFromDate2;
    protected JABSCheckBox cbLogOnlySelectCustomer;
    protected DialogComboBox cmbDialog;
    protected JABSDateField dfFromDate3;

    /**
     * Left empty because the screen edits no record.
     */
    protected void mapScreenToObject(PersistentObject po) {
        // the screen only selects events
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // the screen only selects events
    }

    /** the ID of the chosen web user, -1 when none */
    public long getWebUserID() {
        // The selected web user turned into an ID by idOf.
        return idOf(cmbWebUser.getSelectedItem());
    }

    public Date getFromDate() {
        // getSQLDate returns the field's date as a java.sql.Date, as the import shows; the 2 and 3
        // variants serve the customer and dialog tabs.
        return dfFromDate.getSQLDate();
    }

    public boolean isLogOnlyEvents() {
        return cbLogOnlyEvents.isSelected();
    }

    /** the ID of the chosen customer, -1 when none */
    public long getCustomerID() {
        // The customer comes from the search field's persistent object rather than from a combo
        // selection.
        return idOf(srfCustomer.getPersistentObject());
    }

    public Date getFromDate2() {
        return dfFromDate2.getSQLDate();
    }

    public boolean isLogOnlySelectCustomer() {
        return cbLogOnlySelectCustomer.isSelected();
    }

    /** the ID of the chosen dialog, -1 when none */
    public long getDialogID() {
        // The selected dialog turned into an ID by idOf.
        return idOf(cmbDialog.getSelectedItem());
    }

    public Date getFromDate3() {
        return dfFromDate3.getSQLDate();
    }

    private static long idOf(Object o) {
        // Anything that is not a PersistentObject, including null, gives -1. For example, an empty
        // combo yields null and so -1, while a selected item with ID 42 yields 42.
        return o instanceof PersistentObject ? ((PersistentObject) o).getID() : -1;
    }

    public JComponent getFocusedComponent(int mode) {
        // The web user combo, on the first tab, gets the focus in every mode.
        return cmbWebUser;
    }

    protected void jbInit() {
        // Loading the bundle here means tab() can read label texts even if jbInit runs before the
        // field initializers.
        res = ABSResourceBundle.getBundle("WEBPortalUsage_Res");
        cmbWebUser = WebUserComboBox.createComboBox();
        cmbWebUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfFromDate = new JABSDateField();
        cbLogOnlyEvents = new JABSCheckBox();
        cbLogOnlyEvents.setText(res.getString("cbLogOnlyEvents"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfFromDate2 = new JABSDateField();
        cbLogOnlySelectCustomer = new JABSCheckBox();
        cbLogOnlySelectCustomer.setText(res.getString("cbLogOnlySelectCustomer"));
        cmbDialog = DialogComboBox.createComboBox();
        // The dialog list is loaded with the same refreshForProcessLog call that the web menu
        // dialog screen uses.
        cmbDialog.refreshForProcessLog();
        cmbDialog.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfFromDate3 = new JABSDateField();

        JTabbedPane tabs = new JTabbedPane();
        // Each tab gets its own controls and its own type constant, so the three event lists are
        // kept apart.
        tabs.addTab(res.getString("tabByWebUser"), tab(res.getString("lblWebUser"), cmbWebUser, dfFromDate, cbLogOnlyEvents,
                WebPortalEventByWebUserTable.TYPE_BY_WEB_USER));
        tabs.addTab(res.getString("tabByCustomer"), tab(res.getString("lblCustomer"), srfCustomer, dfFromDate2,
                cbLogOnlySelectCustomer, WebPortalEventByWebUserTable.TYPE_BY_CUSTOMER));
        // The dialog tab passes null for the option, so it gets no check box row.
        tabs.addTab(res.getString("tabByDialog"), tab(res.getString("lblDialog"), cmbDialog, dfFromDate3, null,
                WebPortalEventByWebUserTable.TYPE_BY_DIALOG));
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /** one tab: the choice, the from date, an optional check box, and the events */
    private JPanel tab(String label, JComponent choice, JABSDateField fromDate, JABSCheckBox option, int type) {
        // Builds a grid of the choice and the from date with an optional third row, and places an
        // events table below it.
        ABSGridBagPanel fields = new ABSGridBagPanel();
        fields.addComponent(new JLabel(label), 1, 1);
        fields.addComponent(choice, 1, 2);
        fields.addComponent(new JLabel(res.getString("lblFromDate")), 2, 1);
        fields.addComponent(fromDate, 2, 2);
        // A null option means no third row is added.
        if (option != null) {
            fields.addComponent(option, 3, 2);
        }
        // Each call creates a new table, so there are three separate event tables. Each one is
        // given only this form and its type.
        WebPortalEventByWebUserTable events = new WebPortalEventByWebUserTable(this, type);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(fields, BorderLayout.NORTH);
        panel.add(events, BorderLayout.CENTER);
        return panel;
    }
}
