/*
 * Provides a screen for entering on-site inventory counts for one date and one distribution point.
 * Choosing a customer reloads the departments, choosing a department reloads the distribution
 * points, and a complete selection loads that point's inventory adjustment rows into the table.
 * Editing a cell sets a shared dirty flag that enables Save and Cancel. Before any reload or
 * close, the flag triggers a prompt to save, discard or stay, and Save sends only the rows whose
 * rental quantity is non-zero.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.exceptions.RecordChangedException;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.models.delivery.OnSiteInventoriesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OnSiteInventoryCheckEntryTable extends JABSTablePanel implements
        PropertyChangeListener, ActionListener, DateChangeListener {

    /**
     * This initializer runs only after the superclass constructor returns, which is why
     * createHeaderPanel reloads the bundle when it finds it null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("OnSiteInventoryCheckEntryTable_Res");
    //top form panel containing: date, customer, department, distribution point
    private JLabel lblDate;
    private JABSDateFieldDelivery dfDate;
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblDepartment;
    private DepartmentComboBox cmbDepartment;
    private JLabel lblDistributionPoint;
    private DistributionPointComboBox cmbDistributionPoint;

    private JABSButton btnCancel;
    private JABSButton btnSave;

    /**
     * Dirty flag for unsaved table edits. Only setSomethingChanged writes it, which keeps the Save
     * and Cancel buttons in step with it.
     */
    private boolean somethingChanged;

    /**
     * constructor of the class
     * @param parent Frame
     */
    public OnSiteInventoryCheckEntryTable(Frame parent) {
        // dfDate and the toolbar buttons are created only in createHeaderPanel and
        // getButtonsToolBarSpecial, so the lines below rely on this call having already built
        // them.
        super(true, 96);

        setTitle(res.getString("titleOn_Site_Inventory_Check_Entry"));
        titleLabel.setVisible(false);
        // Any "text" property change on the table is routed to propertyChange, which marks the
        // form as changed.
        table.addPropertyChangeListener(this);

        dfDate.addDateChangeListener(this);

        // Starting clean disables Save and Cancel until the first edit.
        setSomethingChanged(false);
    }



    @Override
    public void setTitle(String title) {
        // Only a title that differs from the current one updates the labels. The inner label
        // always gets the fixed "Products" text, not the title.
        if (this.title == null || !this.title.equals(title)) {
            this.title = title;

            if (titleLabel != null) {
                titleLabel.setText(title);
            }
            if (innerTitleLabel != null) {
                innerTitleLabel.setText(res.getString("Products"));
            }
        }
    }

    /**
     * On date change
     * @param event
     */
    public void dateChanged(DateChangeEvent event) {
        // Reloads with the current selection. A blank customer, department, point or date leaves
        // the table as it is.
        populate();
    }

    public void actionPerformed(ActionEvent e) {

        populate();
    }

    /**
     * Drops the active cell editor without committing it, so any value still being typed is not
     * written to the model.
     */
    public void cancelEditing() {
        if (table.isEditing()) {
            if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn())) {
                return;
            }

            table.editingCanceled(null);

        }
    }

    public void actionRefreshGrid() { }

    protected void createHeaderPanel() {

        // Builds four label/field rows. The customer, department and distribution point selectors
        // feed each other in that order, and each one ends in a table reload once the whole chain
        // is filled in.
        headerPanel = new JPanel();

        if (res == null) {
            res = ABSResourceBundle.getBundle("OnSiteInventoryCheckEntryTable_Res");
        }

        lblDate = new JLabel();
        lblDate.setText(res.getString("Date"));

        dfDate = new JABSDateFieldDelivery();
        // The date field is mandatory and limited to the department's days; the customer,
        // department and point listeners keep its IDs current.
        dfDate.setOnlyDepartmentDays(true);
        dfDate.setNotNull(true);
        lblDate.setLabelFor(dfDate);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("Customer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForActive(true);
        srfCustomer.setFilterForDefaultBU(true);
        srfCustomer.setFilterForProcessedBU(true);
        srfCustomer.setRememberLastCustomer(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (srfCustomer.getSelectedCustomer() == null) {
                    return;
                }
                // Cascade step: a new customer resets the date field's customer, refreshes the
                // departments, then the points, and stops at the first empty level or at an empty
                // date.
                dfDate.setCustomerID(srfCustomer.getSelectedCustomer().getID());
                cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
                if (cmbDepartment.getSelectedItem() == null) {
                    return;
                }
                cmbDistributionPoint.refresh(((Department)cmbDepartment.getSelectedItem()).getID(), true);
                if (cmbDistributionPoint.getSelectedItem() == null) {
                    return;
                }
                if (dfDate.getDate() == null) {
                    return;
                }
                populate(dfDate.getSQLDate(), ((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID());
            }
        });
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("Department"));
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setNotNull(true);
        cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDepartment.setLabelFor(cmbDepartment);
        cmbDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cmbDepartment.getSelectedItem() == null) {
                    return;
                }

                // Cascade step: a department change refreshes only the distribution points before
                // reloading; the customer is left as it is.
                dfDate.setDepartmentID(((Department)cmbDepartment.getSelectedItem()).getID());

                cmbDistributionPoint.refresh(((Department) cmbDepartment.getSelectedItem()).getID(), true);
                if (cmbDistributionPoint.getSelectedItem() == null) {
                    return;
                }
                if (dfDate.getDate() == null) {
                    return;
                }
                populate(dfDate.getSQLDate(), ((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID());
            }
        });
        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("Consumption_Point"));
        cmbDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDistributionPoint.setLabelFor(cmbDistributionPoint);
        cmbDistributionPoint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cmbDistributionPoint.getSelectedItem() == null) {
                    return;
                }

                // The last level of the cascade only passes the point's ID to the date field
                // before reloading.
                dfDate.setDistributionPointID(((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID());

                if (dfDate.getDate() == null) {
                    return;
                }
                populate(dfDate.getSQLDate(), ((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID());
            }
        });

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblDate, 1, 1);
        gridBagPanel.addComponent(dfDate, 1, 2, 1, 1);
        gridBagPanel.addComponent(lblCustomer, 2, 1, 1, 1);
        gridBagPanel.addComponent(srfCustomer, 2, 2, 1, 1);
        gridBagPanel.addComponent(lblDepartment, 3, 1, 1, 1);
        gridBagPanel.addComponent(cmbDepartment, 3, 2, 1, 1);
        gridBagPanel.addComponent(lblDistributionPoint, 4, 1, 1, 1);
        gridBagPanel.addComponent(cmbDistributionPoint, 4, 2, 1, 1);

        headerPanel.setLayout(new BorderLayout());
        // WEST keeps the grid at its preferred width, pinned to the left edge.
        headerPanel.add(gridBagPanel, BorderLayout.WEST);

    }

    protected java.util.ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();

        btnSave = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("Save"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });

        // F10: Save
        KeyStroke f10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true);
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f10, "save");
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        listToolBar.add(btnSave);

        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("Cancel"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        // Escape is bound the same way as F10, on key release anywhere in the window, and runs
        // actionCancel.
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        listToolBar.add(btnCancel);

        return listToolBar;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {

        // Every path returns null. The table is filled through populate(Date, long), not through
        // this method.
        if (dfDate.getSQLDate() == null) {
            return null;
        }

        if (srfCustomer.getSelectedCustomer() == null) {
            return null;
        }

        if (cmbDepartment.getSelectedItem() == null) {
            return null;
        }

        if (cmbDistributionPoint.getSelectedItem() == null) {
            return null;
        }

        return null;
    }


    protected IABSTableModel initTableModel() {

        // A model subclass that reports edits back to this panel's dirty flag.
        IABSTableModel localTableModel = new OnSiteInventoriesTableModel() {

            public void setValueAt(Object value, int row, int col) {
                // Moving focus back to the table while a cell is being edited.
                if (OnSiteInventoryCheckEntryTable.this.getTable().isEditing()) { //stop editing
                    OnSiteInventoryCheckEntryTable.this.getTable().requestFocus();
                }
                // The old value is read before the write, so the two can be compared. Only
                // clearing a value marks the form dirty here: 5 to null sets the flag, while 5 to
                // 7 does not, and relies on the "text" property event instead.
                Object v = getValueAt(row, col);
                super.setValueAt(value, row, col);
                if (value == null && v != null) { //something changed
                    OnSiteInventoryCheckEntryTable.this.setSomethingChanged(true);
                }
            }

        };
        return localTableModel;
    }

    protected TableColumnModel initTableColumnModel() {

        // Shows model columns 0, 1, 2, 4, 6, 7 and 8 at the given widths. Columns 3 and 5 stay in
        // the model but are not displayed, so view and model indexes differ from model column 3
        // onward; model column 6, for example, is view column 4.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 78));
        tcm.addColumn(new TableColumn(1, 128));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(6, 95));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));

        return tcm;

    }

    public void deleteRecord(long recordId) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public boolean isSomethingChanged() {
        // An open editor is dropped first, so the flag is read after the editor is removed.
        cancelEditing();
        return somethingChanged;
    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);
        if (somethingChanged && ABSSettings.isShowToolbarText()) {
            // The Save button's text is set only on becoming dirty, and only when the toolbar text
            // setting is on.
            btnSave.setABSText();
        }
    }


    //populate the table with this criteria
    public void populate() {
        // Each guard returns quietly, so date and listener events fired while the header is still
        // incomplete do nothing.
        if (srfCustomer.getSelectedCustomer() == null) {
            return;
        }

        if (cmbDistributionPoint.getSelectedItem() == null) {
            return;
        }

        if (cmbDepartment.getSelectedItem() == null) {
            return;
        }

        java.sql.Date date = dfDate.getSQLDate();
        if (date == null) {
            return;
        }

        // Only the point's ID and the date select the rows; the customer and department are just
        // guards.
        long dpID = ((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID();

        populate(date, dpID);
    }

    protected boolean canChangeRecord() {
        // Outcomes: not dirty returns true. Yes returns the result of actionSave. No clears the
        // flag and returns true. Cancel or closing the dialog returns false, and the caller keeps
        // the current rows.
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this,
                    res.getString("msgYouMadeSomeChanges"),
                    res.getString("msgConfirmation"),
                    JOptionPane.YES_NO_CANCEL_OPTION);

            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                return false;
            } else if (JOptionPane.NO_OPTION == option) {
                setSomethingChanged(false);
                return true;
            } else if (JOptionPane.YES_OPTION == option) {
                return actionSave();
            }
        }
        return true;
    }

    public void populate(java.sql.Date date, long distribID) {

		// Every reload passes through the unsaved-changes prompt, including reloads fired by the
		// header listeners.
		if (!canChangeRecord())
			return;

		ABSPOTableModel poTM = (ABSPOTableModel) tableModel;
		try {
			// The date is sent to the delivery manager as a long produced by
			// ABSUtil.fromDateToLong.
			ArrayList data = ProxyAppServer.getInstance().getDeliveryMgr().getAllOnSiteInventoryAdjustmentsPerDP(ABSUtil.fromDateToLong(date), distribID);
			poTM.populate(data);
			// With at least one row, the first row is selected and focus moves to model column 6,
			// the number-edited column. With the column model above, that is view column 4. A
			// result of -1 means the column is not in view, and then the column is not selected
			// and the table does not take focus.
			if (poTM.getRowCount() != 0) {
				table.setRowSelectionInterval(0, 0);
                int viewCol = table.convertColumnIndexToView(6);
                if(viewCol!=-1){
                    table.setColumnSelectionInterval(viewCol, viewCol);
                    table.requestFocus();
                }
			}

		} catch (Exception e) {
			// A failed load goes to ExceptionHandler.handle and does not reach the caller.
			ExceptionHandler.handle(e);
		}
	}

    public void propertyChange(PropertyChangeEvent evt) {
       // Only "text" events mark the form dirty; other property changes are ignored.
       if(evt.getPropertyName().equals("text")){
           setSomethingChanged(true);
       }
    }



    @Override
    protected void configureTable() {
        // The number editor goes on model column 6, the same column populate selects after a load.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4, true);
        table.setCellEditor(6, nce);
    }

    /**
     * save action - saves the lines that have a rental quantity
     */
    protected boolean actionSave() {
        try {
            // An in-progress cell value is discarded here, not committed, before the rows are
            // collected.
            cancelEditing();
            ArrayList lines = new ArrayList();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                OnSiteInventoryAdjustment osia = (OnSiteInventoryAdjustment) tableModel.getObjectAt(i);
                // Rows whose rental quantity is 0 are left out. If every row is 0, no server call
                // is made, but the form is still marked clean and reloaded.
                if(osia.getProductListPerDistribPoint().getRentalQuantity()!=0){
                    lines.add(osia);
                }
            }

            if(lines!=null && lines.size()!=0){
                ProxyAppServer.getInstance().getDeliveryMgr().updateOnSiteInventories(lines);
            }

            // The flag must be cleared before populate(), or populate's canChangeRecord would ask
            // to save again.
            setSomethingChanged(false);
            populate();
            return true;
        } catch (RecordChangedException rce){

            // A record changed by someone else gives a dialog that names that system user and the
            // timestamp from the exception's update info.
            ExceptionHandler.handleWithDialog(rce, res.getString("msgCannotSave") + " " +
                res.getString("msgRecordChangedBy") + " "
                + ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) + " "
                + res.getString("at") + " " + rce.getPOUpdateInfo().getTimestamp(), getParentFrame());

             // The false result reaches canChangeRecord and actionDestroy, which then return
             // false.
             return false;

        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
            return false;
        }
    }

    /**
     * on cancel
     */
    protected void actionCancel() {

        cancelEditing();
        // The flag is cleared before reloading, so populate does not ask to save the edits being
        // discarded.
        setSomethingChanged(false);

        // The empty branches fall through to populate(null, -1). Only a complete selection reloads
        // the stored rows for the current date and point.
        if (srfCustomer.getSelectedCustomer() == null) {
            ;
        } else if (cmbDepartment.getSelectedItem() == null) {
            ;
        } else if (cmbDistributionPoint.getSelectedItem() == null) {
            ;
        } else if (dfDate.getSQLDate() == null) {
            ;
        } else {
            java.sql.Date date = dfDate.getSQLDate();
            long dpID = ((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID();

            populate(date, dpID);
            return;
        }

        populate(null, -1);

    }

    public boolean actionDestroy(boolean poolJPO) {
        // Same dialog as canChangeRecord, but here No returns true without clearing the flag, and
        // Yes returns the save result. Only the unchanged path reaches super.actionDestroy.
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this,
                    res.getString("msgYouMadeSomeChanges"),
                    res.getString("msgConfirmation"),
                    JOptionPane.YES_NO_CANCEL_OPTION);

            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                return false;
            } else if (JOptionPane.NO_OPTION == option) {
                return true;
            } else if (JOptionPane.YES_OPTION == option) {
                return actionSave();
            }
        }
        return super.actionDestroy(poolJPO);
    }

    public ArrayList getHeaderForPrint() {

        // Every selector must hold a value. The customer, department and point are dereferenced
        // without a null check.
        java.sql.Date date = dfDate.getSQLDate();
        Customer customer = srfCustomer.getSelectedCustomer();
        Department d = (Department) cmbDepartment.getSelectedItem();
        DistributionPoint dp = (DistributionPoint) cmbDistributionPoint.getSelectedItem();

        ArrayList header = new ArrayList();
        // Produces four rows in screen order: date, customer, department, then consumption point,
        // each with a number and a description where present.
        header.add(new ABSPrintGridHeaderRow(res.getString("Date"), date));
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
                customer.getNumber(), customer.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Department"),
                d.getNumber(), d.getDescription()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Consumption_Point"),
                dp.getDistributionPointNumber(), dp.getDescription()));

        return header;
    }

} //end class
