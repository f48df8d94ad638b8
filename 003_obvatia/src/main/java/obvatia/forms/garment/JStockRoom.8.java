package obvatia.forms.garment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class forms the owner for all stockroom data.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JStockRoom extends JABSPresentationObject {

    /**
     * The transient making sure that a serialization will not work with this
     * variable.
     */
    private transient ABSResourceBundle res;
    /**
     * The radio button group that choose the <code>Service For Other</code>.
     */
    ABSRBBtnGroup rbServiceToOther;
    /**
     * The internal table containing the locations where is served.
     */
    StockRoomBUTable buTable;
    /**
     * The checkBox that register picking stock.
     */
    JABSCheckBox cbRegisterPickingStock;
    /**
     * The CheckBoxes for workorders.
     */
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;
    boolean hasWashRoomLicense = false;
    boolean hasAdvancedPickingModule = false;
    boolean hasTransferStockModule = false;
    /**
     * The combobox containing the <code>Pick List Per Stockroom Area</code>
     * setting.
     */
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;
    /**
     * The old value of the combobox containing the
     * <code>Pick List Per Stockroom Area</code> setting.
     */
    boolean oldSeparatePickListPerArea;
    /**
     * The flag indicating whether the USESTOCKROOMLOCATIONAREA setting is set
     * or not
     */
    boolean useStockroomLocationArea = false;
    /**
     * The business unit that is currently being managed
     */
    BusinessUnit currentManagedBU;
    /**
     * The label for the AdvancedPickingModule settings if included
     */
    private javax.swing.JLabel lblGroupMinBatch;
    /**
     * The spinfield for the AdvancedPickingModule settings if included
     */
    private JABSSpinField spGroupMinBatch;
    /**
     * The label for the AdvancedPickingModule settings if included
     */
    private javax.swing.JLabel lblGroupMaxBatch;
    /**
     * The spinfield for the AdvancedPickingModule settings if included
     */
    private JABSSpinField spGroupMaxBatch;
    /**
     * The checkBox that print pick list from PDA.
     */
    JABSCheckBox cbPrintPickListFromPDA;
    /**
     * The old value of the checkBox that print pick list from PDA.
     */
    boolean oldPrintPickListFromPDA;
    /**
     * The Flag indicating if the PICKINGASSISTANT module is defined so we can
     * hide or show the pick list PDA use and printing option
     */
    boolean hasPickingAssistant = false;
    private JLabel lblPODeliveryTerm;
    private JABSNumberTextField txtDays;
    private JLabel lblDays;
    private JABSCheckBox cbMoveItemsToTransitLocation;
    private JLabel lblTransitArea;
    private AreaComboBox cmbAreaCode;
    private RowLocationComboBox cmbTransitLocation;
    private JLabel lblReceiveShipmentLocation;
    private AreaComboBox cmbReceiveAreaCode;
    private RowLocationComboBox cmbReceiveLocation;
    private JABSFaddingLabel titlePreDefinedCheckIn;
    private JLabel lblCheckInLocation;
    private JLabel lblCheckInLocationCustomer;
    private JLabel lblCheckInLocationSpecific;
    private JABSRedisplayField txtCheckInLocationArea;
    private AreaComboBox cmbCheckInLocationCustomerArea;
    private AreaComboBox cmbCheckInLocationSpecificArea;
    private JLabel lblCheckInLocationArea;
    private JLabel lblCheckInLocationCustomerArea;
    private JLabel lblCheckInLocationSpecificArea;
    private JABSRedisplayField txtCheckInRowLocation;
    private JABSRedisplayField txtCheckInCustomerRowLocation;
    private JABSRedisplayField txtCheckInSpecificRowLocation;
    private JLabel lblCheckInRowLocation;
    private JLabel lblCheckInCustomerRowLocation;
    private JLabel lblCheckInSpecificRowLocation;
    private JABSFaddingLabel titlePreDefinedPrewash;
    private JLabel lblPrewashForLaundry;
    private JLabel lblPrewashForCustomerRelated;
    private JLabel lblPrewashForCustomerOwned;
    private JLabel lblPrewashForLaundryArea;
    private JABSRedisplayField txtPrewashForLaundryArea;
    private JLabel lblPrewashForLaundryRowLocation;
    private JABSRedisplayField txtPrewashForLaundryRowLocation;
    private JLabel lblPrewashCustRelatedArea;
    private JABSRedisplayField txtPrewashCustRelatedArea;
    private JLabel lblPrewashCustRelatedRowLocation;
    private JABSRedisplayField txtPrewashCustRelatedRowLocation;
    private JLabel lblPrewashCustOwnedArea;
    private JABSRedisplayField txtPrewashCustOwnedArea;
    private JLabel lblPrewashCustOwnedRowLocation;
    private JABSRedisplayField txtPrewashCustOwnedRowLocation;
    boolean hasEXTENDEDCUSTOMERSERVICE;
    boolean hasSHIPMENTLIST;
    boolean hasPOSPLIT;

    /**
     * Constructs the check in locations tab.
     *
     * @return the <code>checkInLocationsTabPanel</code>.
     */
    private JPanel checkInLocationsTabPanel() {

        JPanel panelCheckInLocations = new JPanel(new BorderLayout());

        // create new content panel
        ABSGridBagPanel gbPanelCheckInLocations = new ABSGridBagPanel();

        // Grid rows start at 1. line++ on the last component of a row moves on to the next row,
        // and the title takes up one full row spanning 5 columns.
        int line = 1;

// Pre-Defined Check In Area      
        gbPanelCheckInLocations.addFilledComponent(titlePreDefinedCheckIn, line++, 1, 5, 1, 2);

        // Each check-in row follows the same column layout: description, area label, area field,
        // row location label, row location field.
        gbPanelCheckInLocations.addComponent(lblCheckInLocation, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInLocationArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblCheckInLocationCustomer, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationCustomerArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(cmbCheckInLocationCustomerArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInCustomerRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInCustomerRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblCheckInLocationSpecific, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationSpecificArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(cmbCheckInLocationSpecificArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInSpecificRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInSpecificRowLocation, line++, 5, 1, 1);
// Pre-Defined Prewash area        

        gbPanelCheckInLocations.addFilledComponent(titlePreDefinedPrewash, line++, 1, 5, 1, 2);

        gbPanelCheckInLocations.addComponent(lblPrewashForLaundry, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashForLaundryArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashForLaundryArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashForLaundryRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashForLaundryRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblPrewashForCustomerRelated, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustRelatedArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustRelatedArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustRelatedRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustRelatedRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblPrewashForCustomerOwned, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustOwnedArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustOwnedArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustOwnedRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustOwnedRowLocation, line++, 5, 1, 1);

        // Placing the grid at NORTH keeps its rows packed at the top instead of stretched to fill
        // the tab's height.
        panelCheckInLocations.add(gbPanelCheckInLocations, BorderLayout.NORTH);
        return panelCheckInLocations;
    }

    /**
     * Construct the panel for the CF Clean Policy
     *
     * @return The panel for the CF Clean Policy
     */
    private JPanel CFCLocationsTabPanel() {
        JPanel panelCFCLocations = new JPanel(new BorderLayout());
        ABSGridBagPanel gbPanelCFCLocations = new ABSGridBagPanel();

        int line = 1;
        // The transit checkbox spans 4 columns on its own row. The area and location rows below it
        // use columns 1 to 3.
        gbPanelCFCLocations.addFilledComponent(cbMoveItemsToTransitLocation, line++, 1, 4, 1, 2);
        gbPanelCFCLocations.addComponent(lblTransitArea, line, 1);
        gbPanelCFCLocations.addComponent(cmbAreaCode, line, 2);
        gbPanelCFCLocations.addComponent(cmbTransitLocation, line++, 3);
        gbPanelCFCLocations.addComponent(lblReceiveShipmentLocation, line, 1);
        gbPanelCFCLocations.addComponent(cmbReceiveAreaCode, line, 2);
        gbPanelCFCLocations.addComponent(cmbReceiveLocation, line++, 3);

        gbPanelCFCLocations.addComponent(lblPODeliveryTerm, line, 1);
        // The days field and its unit label are wrapped in one panel so that together they take a
        // single grid cell.
        JPanel p = new JPanel();
        p.add(txtDays);
        p.add(lblDays);
        gbPanelCFCLocations.addComponent(p, line, 2, 1, 1);

        panelCFCLocations.add(gbPanelCFCLocations, BorderLayout.NORTH);

        return panelCFCLocations;
    }

    
    /**
     * this method asks the server to inspects if there are items on stock room
     * with catagory grades 'defect'
     *
     * @return a true or false
     */
    private boolean isDefect() {
        // Starts true so that a failed server call counts as "defect items exist" and blocks the
        // caller, just as a positive answer does.
        boolean isDefect = true;
        try {
            if (!ProxyAppServer.getInstance().getStockRoomMgr().
                    existDefectItemsInStock(getCurrentObject().getID())) {
                isDefect = false;
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgItemGradeCategory_exists"));
                isDefect = true;
            }
        } catch (Exception e) {
        }

        return isDefect;
    }
    /**
     * The model for the buttongroup of other service.
     */
    private class ServiceToOtherBURBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * The default constructor.
         */
        ServiceToOtherBURBBtnGroup() {
            // Index order fixes the values the group returns: 1 means this business unit only and
            // 2 means also other units. The listener below switches on these numbers.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Service_to_this");
            optionValues[1] = 2;
            optionText[1] = res.getString("Service_also_to_other");
        }
    }

    /**
     * The class listening to changes on other service.
     */
    private class ServiceToOtherBUChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbServiceToOther) {
                switch (rbServiceToOther.getSelectedValue()) {
                    case 1: {
                        // Switching back to "service to this only" is refused when the table holds
                        // more than one row. The listener puts the selection back to option 2,
                        // which fires this listener again; that second call matches no case and
                        // does nothing.
                        if (buTable.getTableModel().getDataArray() != null && buTable.getTableModel().getDataArray().size() > 1) {
                            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgOtherBUAttached"));
                            rbServiceToOther.setSelectedValue(2);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The method checking the workorders checkboxes. Shows an error message
     * if any of the checkBoxes is selected.
     *
     * @return true if no value is chosen else false.
     */
    private boolean checkCheckBoxes() {
        // Returns true only when all six work order and delivery boxes are clear.
        // cbRegisterPickingStock is not part of this check.
        if ((!cbWorkOrderPersGarm.isSelected()) && (!cbWorkOrderGeneralPool.isSelected())
                && (!cbWorkOrderCustRelatedPool.isSelected()) && (!cbWorkOrderSalesNotes.isSelected())
                && (!cbStockDelivery.isSelected()) && (!cbMounting.isSelected())) {

            return true;
        }
        JOptionPane.showMessageDialog(this, res.getString("msgCheckBoxes"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * The method checking the pick list.
     *
     * @param originList The first list.
     * @param stockRoomList The second list.
     * @return TRUE if all pick list products are processed
     */
    private boolean checkRegisterPicking(ArrayList originList, ArrayList stockRoomList) {
        boolean result = true;
        try {
            // The result starts out true, so if the server call throws, the error is only logged
            // and the check passes.
            result = ProxyAppServer.getInstance().getStockRoomMgr().allPickListOrdersProcessed(originList, stockRoomList);
            if (!result) {
                JOptionPane.showMessageDialog(this, res.getString("msgThere_are_orders"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgThere_are_orders"));
        }
        return result;
    }

    /**
     * The method that enables the checkboxes if the settings is set to
     * <code>STORENONUNIQUEPERLOCATION</code>.
     *
     * @return the value of the <code>STORENONUNIQUEPERLOCATION</code> setting
     */
    private boolean refreshStoreNonUniquePerLocationSetting() {
        boolean result = false;
        // Falls back to the session's business unit the first time. Every plant lookup below that
        // uses currentManagedBU depends on this being non-null.
        if (currentManagedBU == null) {
            currentManagedBU = ABSSettings.getCurrentBusinessUnit();
        }
        try {
            // Each module check has its own try block, so one failing lookup leaves the other
            // flags untouched. A failure here counts as "module not licensed".
            hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "WASHROOM");
        } catch (Exception ex) {
            hasWashRoomLicense = false;
        }
        try {
            hasAdvancedPickingModule = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "ADVANCEDPICKING");
        } catch (Exception ex) {
            hasAdvancedPickingModule = false;
        }
        try {
            hasTransferStockModule = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "TRANSFERSTOCK");
        } catch (Exception ex) {
            hasTransferStockModule = false;
        }
        try {
            hasPickingAssistant = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "PICKINGASSISTANT");
        } catch (Exception ex) {
            hasPickingAssistant = false;
        }
        try {
            // These three module checks use ABSSettings.getCurrentBusinessUnit() rather than
            // currentManagedBU. On failure they print the stack trace and keep the field's
            // previous value instead of resetting it to false.
            hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hasSHIPMENTLIST = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SHIPMENTLIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hasPOSPLIT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSPLIT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The USESTOCKROOMLOCATIONAREA setting is read as an Integer and any non-zero value counts
        // as on. It is taken from the plant of the session's current business unit, not from
        // currentManagedBU.
        useStockroomLocationArea = ((Integer) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMLOCATIONAREA")).intValue() != 0;

        // The cast assumes the STORENONUNIQUEPERLOCATION setting comes back as a non-null Boolean;
        // any other type throws ClassCastException and a null throws NullPointerException, out of
        // this method.
        result = ((Boolean) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "STORENONUNIQUEPERLOCATION")).booleanValue();

        // if result is true enable all checkboxes (as setting is set)    
        enableCheckBoxes(result);

        // or uncheck checkboxes so there will be no garment-tabs when
        // setting in not activated
        if (!result) {
            // Every option is cleared when the setting is off, so no garment tabs appear.
            // cbRegisterPickingStock is cleared along with the work order boxes.
            cbWorkOrderPersGarm.setSelected(result);
            cbWorkOrderGeneralPool.setSelected(result);
            cbWorkOrderCustRelatedPool.setSelected(result);
            cbWorkOrderSalesNotes.setSelected(result);
            cbStockDelivery.setSelected(result);
            cbMounting.setSelected(result);
            cbRegisterPickingStock.setSelected(result);
        }
        // Register picking stock is only editable while STORENONUNIQUEPERLOCATION is on.
        cbRegisterPickingStock.setEnabled(result);

        //Only show the Separate Pick List per area setting if the module is included
        cmbSeparatePickListPerArea.setVisible(hasAdvancedPickingModule() && useStockroomLocationArea);
        //Only show the Advanced picking module settings if the module is included
        lblGroupMinBatch.setVisible(hasAdvancedPickingModule());
        spGroupMinBatch.setVisible(hasAdvancedPickingModule());
        lblGroupMaxBatch.setVisible(hasAdvancedPickingModule());
        spGroupMaxBatch.setVisible(hasAdvancedPickingModule());
        //Only show the print pick list from PDA if the module is included
        cbPrintPickListFromPDA.setVisible(hasAdvancedPickingModule() && hasPickingAssistant);

        boolean defaultValue = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKLISTPERSTOCKROOMAREA");
        boolean pickGroupMaxDefault = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKGROUPMAXBATCHVALUE");
        boolean pickGroupMinDefault = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKGROUPMINBATCHVALUE");
        // These controls are enabled only when the plant setting is used as its default.
        // Visibility, set above, depends on the modules and is a separate matter.
        cmbSeparatePickListPerArea.setEnabled(defaultValue);
        spGroupMaxBatch.setEnabled(pickGroupMaxDefault);
        spGroupMinBatch.setEnabled(pickGroupMinDefault);

        boolean defaultValuePrintPLFromPDA = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PRINTPICKLISTFROMPDA");
        cbPrintPickListFromPDA.setEnabled(defaultValuePrintPLFromPDA);

        //Set the value of PICKLISTPERSTOCKROOMAREA to the combobox
        if (getMode() == 4
                || getMode() == 1) {
            if (cmbSeparatePickListPerArea.isVisible()) {
                // PICKLISTPERSTOCKROOMAREA is an Integer setting where exactly 1 means a separate
                // pick list per area; any other value means not per area.
                boolean pickListPerStockroomArea = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKLISTPERSTOCKROOMAREA")).intValue() == 1;
                cmbSeparatePickListPerArea.selectPerArea(pickListPerStockroomArea);
            }

            // The snapshot is taken even when the combobox is hidden, so a later comparison
            // against oldSeparatePickListPerArea sees no change for a hidden control.
            oldSeparatePickListPerArea = cmbSeparatePickListPerArea.isSelectedPerArea();
            if (cbPrintPickListFromPDA.isVisible()) {
                boolean printPickListFromPDA = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PRINTPICKLISTFROMPDA")).intValue() == 1;
                cbPrintPickListFromPDA.setSelected(printPickListFromPDA);
            }
            // The same snapshot rule applies to the PDA checkbox: its current state is recorded
            // whether or not it is visible.
            oldPrintPickListFromPDA = cbPrintPickListFromPDA.isSelected();

            //Set the max and min values for the advanced picking module
            if (hasAdvancedPickingModule()) {
                // The max value is passed to setValue as an Integer, while the min value is
                // unboxed to an int first; either cast fails if the setting is not an Integer.
                Integer pickGroupMaxVal = (Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKGROUPMAXBATCHVALUE");
                int pickGroupMinVal = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKGROUPMINBATCHVALUE")).intValue();
                // In mode 4 a spinner already holding a default value is left untouched. In any
                // other mode the stored value always overwrites it.
                if (!pickGroupMaxDefault || getMode() != 4) {
                    spGroupMaxBatch.setValue(pickGroupMaxVal);
                }
                if (!pickGroupMinDefault || getMode() != 4) {
                    spGroupMinBatch.setValue(pickGroupMinVal);
                }

            } else {
                // Without the advanced picking module both batch spinners are forced to 0.
                spGroupMaxBatch.setValue(0);
                spGroupMinBatch.setValue(0);
            }
        }
        return result;
    }
}
