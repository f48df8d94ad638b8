/*
 * Adds an advanced purchasing filter block to the purchase order status screen and turns its
 * settings into the SelectionCriteria that fills the new, in-progress, completed and cancelled
 * tables. A three-way radio choice applies a preset through setControlsForSelection. That preset
 * also runs whenever the main stockroom changes and after mapObjectToScreen, so those events
 * overwrite any filter choices the user made. Each "All" checkbox disables its paired field and
 * clears it to null, and a null field adds no condition. The criteria are built once and cached in
 * currentSelectionCriteria, and every refresh method reuses that cache until the Load button
 * clears it or setCurrentSelectionCriteria replaces it.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSLabel;
import obvatia.swing.button.JABSButton;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relies on inherited members (cmbStockroom, stockroom, mainPanel, res, intPOSTATUSCONTROLLAYOUT
 * and the four tables), which initialize and the listeners use directly.
 */
public class JPurchaseOrderStatusControlADVPurchasing extends JPurchaseOrderStatusControl
    {

    JABSLabel                   lblPurchaseOrders;
    ABSRBBtnGroup               rbPurchaseOrders;

    JABSLabel                   lblPurchasingStockroom;
    StockRoomComboBox           cmbPurchasingStockRoom;
    StockRoomComboBox           cmbOtherStockRoom;
    JABSCheckBox                cbPurchasingStockroomALL;
    JABSCustomerSearchField     srfCustomer;
    JABSLabel                   lblReceiveBy;
    JABSCheckBox                cbCurrentStockroom;
    JABSCheckBox                cbOtherStockroom;
    JABSCheckBox                cbCustomer;
    JABSCheckBox                cbSpecificDeliveryAdress;
    JABSCheckBox                cbOtherStockroomALL;
    JABSCheckBox                cbCustomerALL;
    JABSLabel                   lblBillToCompany;
    LegalEntityComboBox         cmbBillToCompany;
    JABSCheckBox                cbBillToCompanyALL;
    JABSButton                  btnLoadGrid;

    /**
     * Shared cache for all four refresh methods; null means the next refresh rebuilds it from the
     * current control values.
     */
    SelectionCriteria           currentSelectionCriteria;

////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initialize()
        {
        super.initialize();

        lblPurchaseOrders = new JABSLabel();
        lblPurchaseOrders.setText(res.getString("lblShowPurchaseOrders"));
        lblPurchaseOrders.setName("lblPurchaseOrders");
        rbPurchaseOrders = new ShowPurchaseOrdersRBBtnGroup().createABSRBBtnGroup();
        rbPurchaseOrders.setName("rbPurchaseOrders");
        // Any change of the radio choice reapplies the whole preset, resetting every filter
        // control below it.
        rbPurchaseOrders.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                setControlsForSelection();
                }
            });
        // The default mode is the only one in which the main stockroom is copied into the
        // purchasing stockroom combo (see the cmbStockroom listener).
        rbPurchaseOrders.setSelectedValue(ShowPurchaseOrdersRBBtnGroup.CREATED_BY_CURRENT_STOCKROOM);

        lblPurchasingStockroom = new JABSLabel();
        lblPurchasingStockroom.setText(res.getString("lblPurchasingStockroom"));
        lblPurchasingStockroom.setName("lblPurchasingStockroom");
        cmbPurchasingStockRoom = StockRoomComboBox.createComboBox();
        cmbPurchasingStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbPurchasingStockRoom.setName("cmbPurchasingStockRoom");
        lblPurchasingStockroom.setLabelFor(cmbPurchasingStockRoom);
        cmbPurchasingStockRoom.refreshCheckServicingBU(true);
        cbPurchasingStockroomALL = new JABSCheckBox();
        cbPurchasingStockroomALL.setText(res.getString("checkboxAll"));
        cbPurchasingStockroomALL.setName("cbPurchasingStockroomALL");
        // Checking All disables the combo and empties it, so getSelectionCriteria adds no
        // stockRoom condition. Unchecking it re-enables the combo but leaves it empty until the
        // user picks an item.
        cbPurchasingStockroomALL.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                cmbPurchasingStockRoom.setEnabled(!cbPurchasingStockroomALL.isSelected());
                if (cbPurchasingStockroomALL.isSelected())
                    {
                    cmbPurchasingStockRoom.setSelectedNullItem();
                    }
                }
            });

        lblReceiveBy = new JABSLabel();
        lblReceiveBy.setText(res.getString("lblReceiveBy"));
        lblReceiveBy.setName("lblReceiveBy");
        cbCurrentStockroom = new JABSCheckBox();
        cbCurrentStockroom.setText(res.getString("cbCurrentStockroom"));
        cbCurrentStockroom.setName("cbCurrentStockroom");
        cbOtherStockroom = new JABSCheckBox();
        cbOtherStockroom.setText(res.getString("cbOtherStockroom"));
        cbOtherStockroom.setName("cbOtherStockroom");
        // This listener refers to cmbOtherStockRoom and cbOtherStockroomALL, which are created
        // further down; that works because it only runs on a click after initialize has finished.
        // Rule kept: All is usable only while Other is checked, and the combo is editable only
        // when Other is checked and All is not. Unchecking Other clears All but keeps whatever
        // item the combo already holds.
        cbOtherStockroom.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                cbOtherStockroomALL.setEnabled(cbOtherStockroom.isSelected());
                if (!cbOtherStockroom.isSelected())
                    {
                    cbOtherStockroomALL.setSelected(false);
                    }
                cmbOtherStockRoom.setEnabled(cbOtherStockroom.isSelected() && !cbOtherStockroomALL.isSelected());
                }
            });
        cmbOtherStockRoom = StockRoomComboBox.createComboBox();
        cmbOtherStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbOtherStockRoom.setName("cmbOtherStockRoom");
        cmbOtherStockRoom.refreshCheckServicingBU(true);
        cbOtherStockroomALL = new JABSCheckBox();
        cbOtherStockroomALL.setText(res.getString("checkboxAll"));
        cbOtherStockroomALL.setName("cbOtherStockroomALL");
        cbOtherStockroomALL.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                cmbOtherStockRoom.setEnabled(!cbOtherStockroomALL.isSelected());
                if (cbOtherStockroomALL.isSelected())
                    {
                    cmbOtherStockRoom.setSelectedNullItem();
                    }
                }
            });

        cbCustomer = new JABSCheckBox();
        cbCustomer.setText(res.getString("cbCustomer"));
        cbCustomer.setName("cbCustomer");
        // Follows the same rule as the Other stockroom checkbox. In addition, unchecking Customer
        // clears the chosen customer, so no shipToCustomer condition is left behind.
        cbCustomer.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                cbCustomerALL.setEnabled(cbCustomer.isSelected());
                if (!cbCustomer.isSelected())
                    {
                    cbCustomerALL.setSelected(false);
                    srfCustomer.setPersistentObject(null);
                    }
                srfCustomer.setEnabled(cbCustomer.isSelected() && !cbCustomerALL.isSelected());
                }
            });

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setName("srfCustomer");
        cbCustomerALL = new JABSCheckBox();
        cbCustomerALL.setText(res.getString("checkboxAll"));
        cbCustomerALL.setName("cbCustomerALL");
        // Checking All also clears the chosen customer, which stops a specific customer condition
        // from being sent together with shipToCustomerALL.
        cbCustomerALL.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                srfCustomer.setEnabled(!cbCustomerALL.isSelected());
                if (cbCustomerALL.isSelected())
                    {
                    srfCustomer.setPersistentObject(null);
                    }
                }
            });
        cbSpecificDeliveryAdress = new JABSCheckBox();
        cbSpecificDeliveryAdress.setText(res.getString("cbSpecificDeliveryAdress"));
        cbSpecificDeliveryAdress.setName("cbSpecificDeliveryAdress");
        lblBillToCompany = new JABSLabel();
        lblBillToCompany.setText(res.getString("lblBillToCompany"));
        lblBillToCompany.setName("lblBillToCompany");
        cmbBillToCompany = LegalEntityComboBox.createComboBox();
        cmbBillToCompany.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBillToCompany.setName("cmbBillToCompany");
        lblBillToCompany.setLabelFor(cmbBillToCompany);
        cbBillToCompanyALL = new JABSCheckBox();
        cbBillToCompanyALL.setText(res.getString("checkboxAll"));
        cbBillToCompanyALL.setName("cbBillToCompanyALL");
        cbBillToCompanyALL.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                cmbBillToCompany.setEnabled(!cbBillToCompanyALL.isSelected());
                if (cbBillToCompanyALL.isSelected())
                    {
                    cmbBillToCompany.setSelectedNullItem();
                    }
                }
            });

        // Load starts disabled; the cmbStockroom listener below enables it only while a stockroom
        // is selected.
        btnLoadGrid = new JABSButton(false);
        btnLoadGrid.setText(res.getString("btnLoad"));
        btnLoadGrid.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // Dropping the cache makes the refresh of the visible tab rebuild the criteria
                // from the controls. Without this step the tab would reload with the criteria from
                // the previous load.
                currentSelectionCriteria = null;
                populateTableForSelectedTabIndex(mainPanel.getSelectedIndex());
                }
            });
        btnLoadGrid.setEnabled(false);
        // Keeps the filter block and the tables in step with the main stockroom selection.
        cmbStockroom.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                btnLoadGrid.setEnabled((cmbStockroom.getSelectedItem() != null));
                // In the other two modes the purchasing stockroom stays empty, which is how those
                // presets leave it.
                if (rbPurchaseOrders.getSelectedValue() == ShowPurchaseOrdersRBBtnGroup.CREATED_BY_CURRENT_STOCKROOM)
                    {
                    cmbPurchasingStockRoom.setSelectedItem(cmbStockroom.getSelectedItem());
                    }
                stockroom = (StockRoom) cmbStockroom.getSelectedItem();
                // The new-orders table receives the stockroom only when the layout value is
                // nonzero; the other three tables always receive it.
                if (intPOSTATUSCONTROLLAYOUT != 0)
                    {
                    newTable.setStockroom(stockroom);
                    }
                inProgressTable.setStockroom(stockroom);
                completedTable.setStockroom(stockroom);
                cancelledTable.setStockroom(stockroom);

                // This runs last, so the preset for the current mode is reapplied against the new
                // stockroom. Any custom filter settings are therefore lost whenever the stockroom
                // changes.
                setControlsForSelection();
                }
            });        
        }

    @Override
    protected ABSGridBagPanel jbInitPanelNorth()
        {
        ABSGridBagPanel panel = super.jbInitPanelNorth();
        // Rows are assigned by post-incrementing line. The radio buttons use row 2, purchasing
        // stockroom row 3, receive-by and current stockroom row 4, other stockroom row 5, customer
        // row 6, specific delivery address row 7, and bill-to company plus Load row 8.
        int line = 2;

        panel.addComponent(lblPurchaseOrders,                            line,   1);
        panel.addComponent(rbPurchaseOrders.getRBButton(ShowPurchaseOrdersRBBtnGroup.CREATED_BY_CURRENT_STOCKROOM),      line,   2);
        // The 60-pixel right inset separates the middle radio button from the BOTH button in
        // column 4.
        panel.addComponent(rbPurchaseOrders.getRBButton(ShowPurchaseOrdersRBBtnGroup.RECEIVED_BY_CURRENT_STOCKROOM),    line,   3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 60));
        panel.addComponent(rbPurchaseOrders.getRBButton(ShowPurchaseOrdersRBBtnGroup.BOTH),  line++,    4);
        panel.addComponent(lblPurchasingStockroom,                      line,   1);
        panel.addComponent(cmbPurchasingStockRoom,                      line,   2);        
        panel.addComponent(cbPurchasingStockroomALL,                      line++,    3);
        panel.addComponent(lblReceiveBy,                                line,   1);
        panel.addComponent(cbCurrentStockroom,                            line++,    2);

        panel.addComponent(cbOtherStockroom,                                line,    2);
        panel.addComponent(cmbOtherStockRoom,                               line,    3);
        panel.addComponent(cbOtherStockroomALL,                                 line++,  4);

        panel.addComponent(cbCustomer,                                                    line,    2);
        panel.addComponent(srfCustomer,                                                     line,    3);
        panel.addComponent(cbCustomerALL,                                                     line++,  4);
        panel.addComponent(cbSpecificDeliveryAdress,                    line++,    2);

        panel.addComponent(lblBillToCompany,                         line,   1);
        panel.addComponent(cmbBillToCompany,                         line,   2);
        panel.addComponent(cbBillToCompanyALL,                         line,   3);
        panel.addComponent(btnLoadGrid, line, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);

        return panel;
        }

    /**
     * optionValues[i] and optionText[i] describe radio button i, and each value equals its index
     * (0, 1, 2). The class is non-static because its constructor reads the outer instance's res
     * bundle.
     */
    private class ShowPurchaseOrdersRBBtnGroup extends ABSRBBtnGroupModel
        {
        public static final int CREATED_BY_CURRENT_STOCKROOM    = 0;
        public static final int RECEIVED_BY_CURRENT_STOCKROOM   = 1;
        public static final int BOTH                            = 2;

        ShowPurchaseOrdersRBBtnGroup()
            {
            this.optionValues = new int[3];
            this.optionText = new String[3];
            optionValues[0] = CREATED_BY_CURRENT_STOCKROOM;
            optionText[0] = res.getString("rbCreatedByCurrentStockroom");
            optionValues[1] = RECEIVED_BY_CURRENT_STOCKROOM;
            optionText[1] = res.getString("rbReceivedByCurrentStockroom");
            optionValues[2] = BOTH;
            optionText[2] = res.getString("rbCreatedAndReceivedByCurrentStockroom");
            }
        }

////////////////////////////////////////////////////////////////////////////////////////////////////////
// Populate Table Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void refreshInProgressTable()
        {
        // Builds the criteria lazily on the first refresh after a Load, so the other tabs later
        // reuse exactly the same filter even if the controls have changed in between.
        if (currentSelectionCriteria == null)
            {
            currentSelectionCriteria = getSelectionCriteria();
            }
        inProgressTable.populate(currentSelectionCriteria);
        inProgressTable.displayCounter();
        }

    /**
     * Same cache-then-populate sequence as refreshInProgressTable, applied to the completed table.
     */
    public void refreshCompletedTable()
        {
        if (currentSelectionCriteria == null)
            {
            currentSelectionCriteria = getSelectionCriteria();
            }
        completedTable.populate(currentSelectionCriteria);
        completedTable.displayCounter();
        }

    /**
     * Same sequence for the new-orders table, which only receives a stockroom from the
     * cmbStockroom listener when the layout value is nonzero.
     */
    public void refreshNewTable()
        {
        if (currentSelectionCriteria == null)
            {
            currentSelectionCriteria = getSelectionCriteria();
            }
        newTable.populate(currentSelectionCriteria);
        newTable.displayCounter();
        }

    /**
     * Same sequence for the cancelled table.
     */
    public void refreshCancelledTable()
        {
        if (currentSelectionCriteria == null)
            {
            currentSelectionCriteria = getSelectionCriteria();
            }
        cancelledTable.populate(currentSelectionCriteria);
        cancelledTable.displayCounter();
        }
    /**
     * Each control adds its own independent condition, and fields left null add nothing. Example
     * with the main stockroom holding ID 42 in the default created mode: the conditions are
     * stockRoom 42, shipToCurrentStockRoom 42, shipToOtherStockRoomALL 42, shipToCustomerALL true
     * and shipTo 3. In received mode only shipToCurrentStockRoom 42 is added.
     */
    private SelectionCriteria getSelectionCriteria()
        {
        SelectionCriteria sc = new SelectionCriteria();
        if (cmbPurchasingStockRoom.getSelectedItem() != null)
            {
            sc.addCondition("stockRoom", 1, Long.valueOf(((StockRoom)cmbPurchasingStockRoom.getSelectedItem()).getID()), 9);
            }

        if (cbCurrentStockroom.isSelected())
            {
            // Precondition: cmbStockroom must hold a StockRoom whenever Current stockroom, or
            // Other with All, is ticked. Otherwise getID is called on null and throws
            // NullPointerException. The Load button is only enabled while a stockroom is selected.
            sc.addCondition("shipToCurrentStockRoom", 1, Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()), 9);
            }
        if (cbOtherStockroom.isSelected() && cbOtherStockroomALL.isSelected())
            {
            // The ALL variant passes the main stockroom's ID, not an ID from the other-stockroom
            // combo.
            sc.addCondition("shipToOtherStockRoomALL", 1, Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()), 9);
            }
        // This condition depends only on the combo holding an item, not on whether the Other
        // checkbox is ticked.
        if (cmbOtherStockRoom.getSelectedItem() != null)
            {
            sc.addCondition("shipToOtherStockRoom", 1, Long.valueOf(((StockRoom)cmbOtherStockRoom.getSelectedItem()).getID()), 9);
            }
        if (srfCustomer.getSelectedCustomer() != null)
            {
            sc.addCondition("shipToCustomer", 1, Long.valueOf(srfCustomer.getSelectedCustomer().getID()), 9);
            }
        if (cbCustomer.isSelected() && cbCustomerALL.isSelected())
            {
            sc.addCondition("shipToCustomerALL", 1, Boolean.valueOf(true), 9);
            }
        if (cbSpecificDeliveryAdress.isSelected())
            {
            // ship-to type 3 selects orders with a specific delivery address
            sc.addCondition("shipTo", 1, Integer.valueOf(3), 9);
            }
        // Bill-to All sets the combo to null, so the legalEntity condition appears only when a
        // company is actually chosen.
        if (cmbBillToCompany.getSelectedItem() != null)
            {
            sc.addCondition("legalEntity", 1, Long.valueOf(((LegalEntity)cmbBillToCompany.getSelectedItem()).getID()), 9);
            }
        return sc;
        }
    /**
     * Customer and specific delivery address are enabled and ticked only when enable is true. The
     * customer search field is always cleared and disabled. Bill-to is reset to All with its combo
     * emptied and disabled in every mode, whatever enable is.
     */
    private void setDefaultControls(boolean enable)
        {
        cbCustomer.setEnabled(enable);
        cbCustomer.setSelected(enable);
        srfCustomer.setPersistentObject(null);
        srfCustomer.setEnabled(false);
        cbCustomerALL.setEnabled(enable);
        cbCustomerALL.setSelected(enable);
        cbSpecificDeliveryAdress.setEnabled(enable);
        cbSpecificDeliveryAdress.setSelected(enable);
        cbBillToCompanyALL.setEnabled(true);
        cbBillToCompanyALL.setSelected(true);
        cmbBillToCompany.setSelectedItem(null);
        cmbBillToCompany.setEnabled(false);
        }

    /**
     * Locks the purchasing stockroom to the main stockroom and ticks every receive-by option with
     * its All box. Combined with setDefaultControls(true), this includes customers and specific
     * delivery addresses.
     */
    private void setControlsForRBCreatedByCurrentStockroom()
        {
        cmbPurchasingStockRoom.setSelectedItem(cmbStockroom.getSelectedItem());
        cmbPurchasingStockRoom.setEnabled(false);

        cbPurchasingStockroomALL.setEnabled(false);
        cbPurchasingStockroomALL.setSelected(false);

        cbCurrentStockroom.setEnabled(true);
        cbCurrentStockroom.setSelected(true);

        cbOtherStockroom.setEnabled(true);
        cbOtherStockroom.setSelected(true);
        cmbOtherStockRoom.setSelectedItem(null);
        cmbOtherStockRoom.setEnabled(false);
        cbOtherStockroomALL.setEnabled(true);
        cbOtherStockroomALL.setSelected(true);

        // Runs after the stockroom settings because it resets only the customer, delivery and
        // bill-to controls.
        setDefaultControls(true);
        
        }

    /**
     * Purchasing stockroom is set to All, so no stockRoom condition is added. Current stockroom is
     * ticked but locked, and every other receive-by option is cleared and disabled, leaving
     * shipToCurrentStockRoom as the only receive filter.
     */
    private void setControlsForRBReceiveByCurrentStockroom()
        {
        cmbPurchasingStockRoom.setSelectedItem(null);
        cmbPurchasingStockRoom.setEnabled(false);

        cbPurchasingStockroomALL.setEnabled(true);
        cbPurchasingStockroomALL.setSelected(true);


        cbCurrentStockroom.setEnabled(false);
        cbCurrentStockroom.setSelected(true);

        cbOtherStockroom.setEnabled(false);
        cbOtherStockroom.setSelected(false);
        cmbOtherStockRoom.setSelectedItem(null);
        cmbOtherStockRoom.setEnabled(false);
        cbOtherStockroomALL.setEnabled(false);
        cbOtherStockroomALL.setSelected(false);

        setDefaultControls(false);
        }

    /**
     * Same receive-by settings as the created mode, but with the purchasing stockroom set to All
     * instead of locked to the main stockroom.
     */
    private void setControlsForRBBoth()
        {
        cmbPurchasingStockRoom.setSelectedItem(null);
        cmbPurchasingStockRoom.setEnabled(false);

        cbPurchasingStockroomALL.setEnabled(true);
        cbPurchasingStockroomALL.setSelected(true);

        cbCurrentStockroom.setEnabled(true);
        cbCurrentStockroom.setSelected(true);

        cbOtherStockroom.setEnabled(true);
        cbOtherStockroom.setSelected(true);
        cmbOtherStockRoom.setSelectedItem(null);
        cmbOtherStockRoom.setEnabled(false);
        cbOtherStockroomALL.setEnabled(true);
        cbOtherStockroomALL.setSelected(true);

        setDefaultControls(true);

        }

    /**
     * Values outside the three constants fall to default and leave every control unchanged.
     */
    private void setControlsForSelection()
        {
        int valueSelected = rbPurchaseOrders.getSelectedValue();
        switch (valueSelected)
            {
            case ShowPurchaseOrdersRBBtnGroup.CREATED_BY_CURRENT_STOCKROOM:
                {
                setControlsForRBCreatedByCurrentStockroom();
                break;
                }

            case ShowPurchaseOrdersRBBtnGroup.RECEIVED_BY_CURRENT_STOCKROOM:
                {
                setControlsForRBReceiveByCurrentStockroom();
                break;
                }
            case ShowPurchaseOrdersRBBtnGroup.BOTH:
                {
                setControlsForRBBoth();
                break;
                }
            default:
                break;
            }

        }

    @Override
    protected void mapObjectToScreen(PersistentObject po)
        {
        super.mapObjectToScreen(po);
        // Reapplies the preset after the parent fills the screen, so the filter controls match the
        // radio choice for the loaded object.
        setControlsForSelection();
        }

    /**
     * Lets a caller inject ready-made criteria that the refresh methods use instead of reading the
     * controls; passing null forces the next refresh to rebuild them.
     */
    public void setCurrentSelectionCriteria(SelectionCriteria currentSelectionCriteria)
        {
        this.currentSelectionCriteria = currentSelectionCriteria;
        }

    }
