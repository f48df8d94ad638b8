/*
 * Shows imported contract purchase-order rows in a table, filtered by status check boxes and an
 * optional date range, and lets the user reprocess or directly process selected rows on the
 * server. createHeaderPanel builds the filter controls, and isObjectValid checks them before
 * getCollection turns them into a SelectionCriteria for genericGetAll. The check boxes drive
 * setDateFieldsState, which disables the dates for a "new only" filter, and getCollection then
 * ignores disabled dates. Row selection drives valueChanged, which enables the reprocess button
 * only when every selected row has status 3 or -1. After either server action the table is
 * reloaded with the last criteria.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Imp_ContractPO;
import obvatia.models.customer.Imp_ContractPOTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Imp_ContractPOTable extends JABSTablePanel implements ListSelectionListener {
    private ABSResourceBundle res;
    protected JLabel lblStatus;
    private JABSCheckBox cbNew;
    private JABSCheckBox cbError;
    private JABSCheckBox cbImported;
    protected JLabel lblFromDate;
    protected JABSDateField dfFromDate;
    protected JLabel lblToDate;
    protected JABSDateField dfToDate;
    protected JABSLoadButton btnLoad;

    protected JABSButton btnReprocess;

    protected Imp_ContractPODialog imp_ContractPODialog;

    /**
     * res is only assigned in createHeaderPanel and getButtonsToolBarSpecial, so one of them must
     * already have run by the time setTitle reads it. Multiple-interval selection lets
     * reprocessing send several IDs in one call.
     */
    public Imp_ContractPOTable(Frame f) {
        super(true, 118);
        this.setTitle(res.getString("titleContractPO"));
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        populate();
    }

    /**
     * Returns null without querying when the filters fail validation, after isObjectValid has
     * shown its message. A caller's criteria object is extended in place rather than copied, and a
     * null one is replaced by a new instance.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (isObjectValid()) {
            if (conditions == null) {
                conditions = new SelectionCriteria();
            }
            conditions.addCondition("statusNew", 1, cbNew.isSelected(), 9);
            conditions.addCondition("statusError", 1, cbError.isSelected(), 9);
            conditions.addCondition("statusImported", 1, cbImported.isSelected(), 9);
            // A date is sent only when its field is both enabled and filled. With only "new"
            // checked the fields are disabled, so no date range reaches the server.
            if (dfFromDate.isEnabled() && dfFromDate.getDate() != null) {
                conditions.addCondition("fromDate", 1, dfFromDate.getDate(), 9);
            }
            if (dfToDate.isEnabled() && dfToDate.getDate() != null) {
                conditions.addCondition("toDate", 1, dfToDate.getDate(), 9);
            }
            return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, Imp_ContractPO.class);
        }
        return null;
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Imp_ContractPO.class);
    }

    /**
     * The dialog is kept in a field so actionDestroy can dispose of it later.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        imp_ContractPODialog = new Imp_ContractPODialog(getAccessLevel(), tableModel);
        return imp_ContractPODialog;
    }

    protected IABSTableModel initTableModel() {
        return new Imp_ContractPOTableModel();
    }

    /**
     * Model column 4 is not added, so the view shows five of the model's columns, mapped by model
     * index with the given widths.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 150));
        tcm.addColumn(new TableColumn(5, 120));
        return tcm;
    }

    /**
     * Enables reprocessing for any non-empty selection. valueChanged applies the stricter status
     * check whenever the selection changes.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        if (btnReprocess != null) {
            btnReprocess.setEnabled(table.getSelectedRows().length > 0);
        }
    }


    /**
     * Creates the bundle if it is still null, because this method may run before createHeaderPanel
     * has loaded it.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();
        if (res == null) {
            res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
        }

        btnReprocess = new JABSButton(true);
        btnReprocess.setText(res.getString("btnReProcess"));
        btnReprocess.setToolTipText(res.getString("btnReProcess"));
        btnReprocess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnReprocess.setFocusPainted(false);
        btnReprocess.setTABTraverseable(false);
        // Exceptions from reprocessing are passed to ExceptionHandler here so they never escape
        // the Swing listener.
        btnReprocess.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    actionReprocessSelectedRows();
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        });
        listToolBar.add(btnReprocess);
        return listToolBar;
    }

    /**
     * Defaults are "error" checked and "new" and "imported" unchecked, with both date fields
     * enabled and set to the current date.
     */
    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus"));
        lblStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        cbNew = new JABSCheckBox(res.getString("cbNew"));
        cbNew.setSelected(false);
        cbNew.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cbNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setDateFieldsState();
            }
        });

        cbError = new JABSCheckBox(res.getString("cbError"));
        cbError.setSelected(true);
        cbError.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cbError.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setDateFieldsState();
            }
        });

        cbImported = new JABSCheckBox(res.getString("cbImported"));
        cbImported.setSelected(false);
        cbImported.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Marks both dates as required while "imported" is checked, which matches the
        // mandatory-date rule in isObjectValid.
        cbImported.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dfFromDate.setNotNull(cbImported.isSelected());
                dfToDate.setNotNull(cbImported.isSelected());
                setDateFieldsState();
            }
        });

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate"));
        dfFromDate = new JABSDateField(Calendar.getInstance());
        dfFromDate.setEnabled(true);
        dfFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFromDate.setLabelFor(dfFromDate);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate"));
        lblToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        dfToDate = new JABSDateField(Calendar.getInstance());
        dfToDate.setEnabled(true);
        dfToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblToDate.setLabelFor(dfToDate);

        btnLoad = new JABSLoadButton();
        btnLoad.setPreferredSize(new Dimension(150, 31));
        // The load button reloads with populateLastSelectionCriteria only after validation passes,
        // so an invalid date range never reaches the server.
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (isObjectValid()) {
                        populateLastSelectionCriteria();
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        });

        // Set Location
        ABSGridBagPanel leftPanelUp = new ABSGridBagPanel();
        leftPanelUp.addFilledComponent(cbNew, 1, 1);
        leftPanelUp.addFilledComponent(cbError, 1, 2);

        ABSGridBagPanel leftPanel = new ABSGridBagPanel();
        leftPanel.addComponent(lblStatus, 1, 1);
        leftPanel.addComponent(leftPanelUp, 1, 2);
        leftPanel.addComponent(cbImported, 1, 3);

        leftPanel.addComponent(lblFromDate, 2, 1);
        leftPanel.addComponent(dfFromDate, 2, 2);
        leftPanel.addComponent(lblToDate, 2, 3);
        leftPanel.addComponent(dfToDate, 2, 4);

        ABSGridBagPanel myPanel = new ABSGridBagPanel();
        myPanel.addFilledComponent(leftPanel, 1, 1);
        myPanel.addFilledComponent(btnLoad, 1, 2);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(myPanel, BorderLayout.CENTER);

        headerPanel.add(centerPanel);
    }

    /**
     * Reads the dates even when the fields are disabled. For example, a from date after the to
     * date gives the "start date" error. If "imported" is checked with both dates empty, the
     * start-date message is shown first.
     */
    public boolean isObjectValid() {
        Date startDate = dfFromDate.getDate();
        Date endDate = dfToDate.getDate();
        if (startDate != null && endDate != null && ABSUtil.compareSQLDates(startDate, endDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgStartDateShouldBe2"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (cbImported.isSelected() && (startDate == null || endDate == null)) {
            JOptionPane.showMessageDialog(this, startDate == null ? res.getString("startDateMandatory") : res.getString("endDateMandatory"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Dates are disabled only for the exact combination new=on, error=off, imported=off. They are
     * re-enabled and reset to today only when both were disabled, so dates the user typed survive
     * other check-box changes.
     */
    public void setDateFieldsState() {
        if ((cbNew.isSelected()) && (!cbError.isSelected()) && (!cbImported.isSelected())) {
            dfFromDate.setEnabled(false);
            dfToDate.setEnabled(false);
        } else {
            if ((!dfFromDate.isEnabled()) && (!dfToDate.isEnabled())) {
                dfFromDate.setEnabled(true);
                dfFromDate.setDate(new java.sql.Date(Calendar.getInstance().getTimeInMillis()));
                dfToDate.setEnabled(true);
                dfToDate.setDate(new java.sql.Date(Calendar.getInstance().getTimeInMillis()));
            }
        }
    }

    public boolean actionDestroy(boolean poolJPO) {
        if (imp_ContractPODialog != null) {
            imp_ContractPODialog.dispose();
            imp_ContractPODialog = null;
        }
        return super.actionDestroy(poolJPO);
    }

    /**
     * Selected indexes are view rows and are converted before the model lookup. Statuses {3, -1}
     * enable the button, while {3, 1} disables it at the second row. An empty selection starts
     * false, so the button stays disabled.
     */
    public void valueChanged(ListSelectionEvent e) {
        int selectedRows[] = table.getSelectedRows();
        Imp_ContractPO imp_ContractPO;
        boolean isGeneralStatusError = (selectedRows.length > 0) ? true : false;
        for (int i = 0; i < selectedRows.length; i++) {
            imp_ContractPO = (Imp_ContractPO) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            if (!((imp_ContractPO.getStatus() == 3)||(imp_ContractPO.getStatus() == -1))) {
                isGeneralStatusError = false;
                break;
            }
        }
        btnReprocess.setEnabled(isGeneralStatusError);
    }

    /**
     * With IDs 12 and 15 selected, the string becomes "(0 ,12 ,15)". The leading 0 keeps the list
     * well formed, so an empty selection still sends "(0)".
     */
    public void actionReprocessSelectedRows() throws Exception {
        int selectedRows[] = table.getSelectedRows();
        Imp_ContractPO imp_ContractPO;
        StringBuffer ids = new StringBuffer("(0");
        for (int i = 0; i < selectedRows.length; i++) {
            imp_ContractPO = (Imp_ContractPO) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            ids.append(" ," + imp_ContractPO.getID());
        }
        ids.append(")");
        ProxyAppServer.getInstance().getCustomerMgr().reprocessImp_ContractPO(ids.toString());
        // Reloads with the last criteria so the table shows the statuses the server updated.
        populateLastSelectionCriteria();
    }

    /**
     * Inner class, so it can read the outer panel's res bundle for its title.
     */
    private class Imp_ContractPODialog extends JDataEntryDialog {
        public Imp_ContractPODialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleContractPOImport"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JImp_ContractPO();
        }
    }

    /**
     * Processes only the single row returned by getSelectedRow. A returned status of 3 is reported
     * as a processing error, and 3 is also one of the statuses valueChanged accepts for
     * reprocessing. The table is reloaded whatever the result.
     */
    public void actionProcessDirectSelectedRows() throws Exception {
        int selectedRow = table.getSelectedRow();
        Imp_ContractPO imp_ContractPO = (Imp_ContractPO) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
        int status = ProxyAppServer.getInstance().getCustomerMgr().processDirectImp_ContractPO(imp_ContractPO.getID(), imp_ContractPO.getSystemUserID());
        if (status == 3) {
            JOptionPane.showMessageDialog(this, res.getString("msgErrorProcessing"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }
        populateLastSelectionCriteria();
    }
}
