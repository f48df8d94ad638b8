/*
 * Lets the user pick a distribution point for the department or customer held by a
 * JABSConsumptionPointSearchField, and create a new one on the spot. All context is read from that
 * field. populateTable loads the list per department, or per customer while the filter box is
 * ticked. Choosing a row writes the row's department back into the field. initialiseInputControls
 * must run before paint_searchDialog, because paint_searchDialog adds cbFilter and txtDepartment
 * to the panel and then calls populateTable, which reads cbFilter. The add button opens a modal
 * dialog that saves a delivery point, then a matching cost center and distribution point in the
 * field's department.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JDeliveryPoint;
import obvatia.models.delivery.ConsumptionPointsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSShowColumnsButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Every cast of searchField in this class assumes the dialog was built by a
 * JABSConsumptionPointSearchField.
 */
public class JABSConsumptionPointSearchDialog extends JABSExclusiveSearchDialog {

    private JLabel lblDepartment;
    private JABSTextField txtDepartment;
    protected JABSCheckBox cbFilter;
    public JABSButton btnAdd;

    public JABSConsumptionPointSearchDialog(JABSSearchField searchField) {
        this(searchField, null);
    }

    public JABSConsumptionPointSearchDialog(JABSSearchField searchField, JFrame frame) {
        super(searchField, frame);
    }
    
    @Override
    public SelectionCriteria createSelectionCriteria() {
        return null;
    }

    @Override
    public int getMaxLength(int selectionCriteriaRow) {
        return 0;
    }

    @Override
    protected void configureTable() {
        // Rows are sorted on the first column, ascending.
        tblSearchResults.addSortCriteria(0, true, false);
    }

    @Override
    protected void paintToolBarPanel() {
        ArrayList tbList = new ArrayList();
        btnShowColumns = new JABSShowColumnsButton(true);
        btnShowColumns.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionShowColumns();
            }
        });
        // The add button and its Insert shortcut exist only when the field has a department,
        // because the creation code needs that department to number and attach the new
        // distribution point.
        if (((JABSConsumptionPointSearchField) searchField).getDepartment() != null) {
            AbstractAction addAction = new AbstractAction("add") {

                public void actionPerformed(ActionEvent e) {
                    actionAdd();
                }
            };
            btnAdd = new JABSAddButton(true);
            // Insert is bound on key release anywhere in the focused window, so it works even when
            // the button has no focus; the click listener below calls the same actionAdd.
            btnAdd.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true), "add");
            btnAdd.getActionMap().put(addAction.getValue(Action.NAME), addAction);
            btnAdd.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    actionAdd();
                }
            });
            tbList.add(btnAdd);
        }
        // The add button, when present, comes before the show-columns button in the toolbar.
        tbList.add(btnShowColumns);
        toolBar = new JABSScrollableToolBar(tbList);
    }

    public void close_Dialog(int selectedRow) {
        // -1 means no row was chosen; the field's department is then left as it is.
        if (selectedRow != -1) {
            // Copies the chosen point's department into the field before the superclass closes the
            // dialog, so later lookups in the field use that department.
            DistributionPoint distrPoint = (DistributionPoint) tblSearchResultsModel.getObjectAt(selectedRow);
            ((JABSConsumptionPointSearchField) searchField).setDepartment(distrPoint.getDepartment());
        }
        super.close_Dialog(selectedRow);
    }

    protected void actionAdd() {
        try {
            // The parent is cast to JFrame. The dialog is modal, so setVisible blocks until it is
            // disposed. Any failure, including a failed cast, goes to ExceptionHandler.
            DeliveryPointDialog deliveryPointDialog = new DeliveryPointDialog((JFrame) getParent());
            deliveryPointDialog.setVisible(true);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

    }

    public void initialiseInputControls() {

        // Replaces the inherited res with the consumption point bundle, which the later labels and
        // DeliveryPointDialog also read.
        res = ABSResourceBundle.getBundle("ConsumptionPoint_Res");

        lblDepartment = new JLabel(res.getString("lblDepartment"));
        txtDepartment = new JABSTextField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
        txtDepartment.setEnabled(false);
        // The text box is read-only and shows the department number, or is empty when the field
        // has no department.
        txtDepartment.setText(((JABSConsumptionPointSearchField) searchField).getDepartment() != null ? String.valueOf(((JABSConsumptionPointSearchField) searchField).getDepartment().getNumber()) : "");

        cbFilter = new JABSCheckBox(res.getString("cbFilter"));
        cbFilter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Ticking or unticking the filter reloads the list at once, switching between the
                // department and the customer query.
                populateTable();
            }
        });
    }

    public void initialiseOutputControls() {
        super.initialiseOutputControls();
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // OK is enabled once any row is selected. This listener never disables it again.
                if (getTable().getSelectedRows().length > 0) {
                    btnOk.setEnabled(true);
                }
            }
        });
        getTable().getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
                // A column selection change also enables OK, even with no row selected.
                btnOk.setEnabled(true);
            }
        });
    }

    public void populateTable() {
        // list stays null when the ticked filter has no customer, or the unticked filter has no
        // department, and that null is still handed to the model.
        ArrayList list = null;
        try {
            if (cbFilter.isSelected()) {
                if (((JABSConsumptionPointSearchField) searchField).getCustomer() != null) {
                    list = ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerCustomer(((JABSConsumptionPointSearchField) searchField).getCustomer().getID(), true);
                }
            } else if (((JABSConsumptionPointSearchField) searchField).getDepartment() != null) {
                list = ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerDepartment(((JABSConsumptionPointSearchField) searchField).getDepartment().getID(), true);
            }
            ((ConsumptionPointsTableModel) ((ABSTableSorter) getTable().getModel()).getModel()).setDataArray(list);
            getTable().repaint();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void paint_searchDialog() {
        // The label, read-only number and filter box go in row 1, columns 1, 2 and 4. The list is
        // loaded only after they are placed.
        myPanel.addComponent(lblDepartment, 1, 1);
        myPanel.addComponent(txtDepartment, 1, 2);
        myPanel.addComponent(cbFilter, 1, 4);
        populateTable();
    }

    /**
     * Allow derived classes to configure extra features
     * 
     * @return true if everything was configured fine
     */
    protected boolean configureExtraFunctionality() {
        // Derived classes can override this method
        return true;
    }

    @Override
    public String getPrintTitle() {
        // A fixed English title, not read from the resource bundle.
        return "Consumption Point Selection";
    }

    private class DeliveryPointDialog extends JDialog {

        public DeliveryPointDialog(JFrame frame) {
            // The third argument makes the dialog modal. Its title comes from the bundle loaded in
            // initialiseInputControls.
            super(frame, res.getString("titleDelivery_point"), true);

            try {
                getContentPane().setLayout(new BorderLayout());
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                JDataEntryPanel form = new JDataEntryPanel() {

                    @Override
                    protected JABSPresentationObject createPresentationObject() {
                        JDeliveryPoint obj = new JDeliveryPoint() {

                            @Override
                            public PersistentObject getParentObject() {

                                // Uses the search field's customer as the parent of the new
                                // delivery point, after loading that customer's "visit" address.
                                // If that load fails, the error is handled and the customer is
                                // returned without it.
                                Customer customer = ((JABSConsumptionPointSearchField) searchField).getCustomer();
                                try {
                                    customer.setVisitAddress(ProxyAppServer.getInstance().getCustomerMgr().getAddressForCustomer(customer.getID(), "visit"));
                                } catch (Exception ex) {
                                    ExceptionHandler.handle(ex);
                                }
                                return customer;
                            }

                            @Override
                            public int getMode() {

                                // Always reports mode 1, matching form.setMode(1) below.
                                return 1;
                            }

                            @Override
                            public void create() throws Exception {

                                // The delivery point is created first, because the cost center and
                                // distribution point below copy its code, description and customer
                                // and link to it.
                                super.create();
                                DeliveryPoint deliveryPoint = (DeliveryPoint) getCurrentObject();
                                CostCenter costCenter = new CostCenter();
                                costCenter.setCode(deliveryPoint.getCode());
                                costCenter.setDescription(deliveryPoint.getDescription());
                                costCenter.setCustomer(deliveryPoint.getCustomer());
                                // The server returns the new cost center's id, which must be set
                                // before the cost center is attached to the distribution point.
                                long id = ProxyAppServer.getInstance().getCustomerMgr().addCostCenter(costCenter);
                                costCenter.setID(id);
                                DistributionPoint distrPoint = new DistributionPoint();
                                distrPoint.fillDefaultValues();
                                Department department = ((JABSConsumptionPointSearchField) searchField).getDepartment();
                                // Asks the server for the next free distribution point number in
                                // the field's department; the button that leads here appears only
                                // when that department is set.
                                long dpNumber = ProxyAppServer.getInstance().getCustomerMgr().getNextAvailableDistributionPointNumber(department.getID());
                                distrPoint.setDistributionPointNumber(dpNumber);
                                distrPoint.setDescription(deliveryPoint.getDescription());
                                distrPoint.setDeliveryPoint(deliveryPoint);
                                distrPoint.setCostCenter(costCenter);
                                distrPoint.setDepartment(department);
                                distrPoint.setActive(true);
                                // Saving the distribution point is the last step. If an earlier
                                // server call throws, the delivery point, and maybe the cost
                                // center, already exist without it.
                                id = ProxyAppServer.getInstance().getCustomerMgr().addDistributionPoint(distrPoint);
                                distrPoint.setID(id);

                            }
                        };

                        return obj;
                    }

                    @Override
                    public boolean actionSave() {
                        // Refuses to save while child dialogs of the presentation object cannot be
                        // closed.
                        if (!absPresentationObject.canCloseChildDialogs()) {
                            return false;
                        }
                        if (saveCurrentRecord()) {
                            // clearAllFields is overridden below to also dispose this dialog, so a
                            // successful save closes it. Then populateTable runs.
                            clearAllFields();
                            populateTable();
                            return true;
                        }
                        return false;
                    }

                    // Enter, focus moves and key field enabling are all no-ops in this form.
                    @Override
                    protected void actionEnterPressed() {
                    }

                    @Override
                    public void firstKeyFieldGetFocus() {
                    }

                    @Override
                    public void firstModifiableFieldGetFocus() {
                    }

                    @Override
                    public void enableKeyFields() {
                    }

                    @Override
                    public void clearAllFields() {
                        super.clearAllFields();
                        dispose();
                    }

                    @Override
                    public void actionCancel() {
                        // Cancel closes the dialog without saving.
                        dispose();
                    }
                };

                form.setTitle(res.getString("titleDelivery_point"));
                form.setAccessLevel(0);
                // Access level 0 and mode 1 are set before the address is shown and the form is
                // added.
                form.setMode(1);
                ((JDeliveryPoint)form.getPresentationObject()).displayAddress();

                getContentPane().add(form, BorderLayout.CENTER);
                form.setVisible(true);

                pack();
                // The fixed 750 by 550 size replaces the packed size. The dialog is centered on
                // the main frame.
                setSize(new Dimension(750, 550));
                setLocationRelativeTo(MainFrame.getInstance());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }
}
