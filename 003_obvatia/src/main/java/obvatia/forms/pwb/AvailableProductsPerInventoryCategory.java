/*
 * Lets the user pick which products belong to an inventory category, with the candidates limited
 * to one tax group. The tax-group combo drives the form: changing it reloads the available list
 * from the PWB manager and clears the selection. getCollectionSelected collects the category's
 * current products and, as a side effect, fills and locks the combo. The listener and
 * getCollectionSelected share the currentSelectedTaxGroupId and clearTaxGroup flags. The header
 * shows the parent category's customer and code, and the table lists each product's code and
 * description.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.forms.billing.TaxGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableProductsPerInventoryCategory extends JABSAvailableOptions {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

    private javax.swing.JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private javax.swing.JLabel lblInventoryCategory;
    private JABSRedisplayField txtInventoryCategory;
    private javax.swing.JLabel lblTaxGroup;
    private TaxGroupComboBox cmbTaxGroup;
    
    /**
     * Last tax group ID the listener acted on. It is -1 until the first selection, so any real
     * group counts as a change.
     */
    private long currentSelectedTaxGroupId = -1;

    /**
     * True when the TAXDEFINITION setting equals EU, ignoring case; a missing setting counts as
     * false. Decides whether the combo lists every tax group or only those of the customer's
     * country.
     */
    private boolean isTaxDefinitionEU;
    /**
     * Starts true, so an empty selection clears the combo. The listener sets it false after the
     * first group change; from then on an empty selection keeps the chosen group.
     */
    private boolean clearTaxGroup = true;

    public AvailableProductsPerInventoryCategory(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
        super(accessLevel, tablePanel, dbAccessEnabled);
        setTitleForm(res.getString("titleProductsPerInventoryCategory"));
        setTitleAvailable(res.getString("titleAvailableProducts"));
        setTitleSelected(res.getString("titleInventoryCategoryProducts"));
        table.setSortingAllowed(false);
        String taxdefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
        isTaxDefinitionEU = (taxdefinition != null) ? taxdefinition.equalsIgnoreCase("EU") : false;
    }

    public ArrayList getInitialCollectionAvailable() {
        return new ArrayList();
    }

    // Also sets the appropriate tax group
    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        Iterator it = (parentTablePanel.getTableModel().getDataArray()).iterator();
        while (it.hasNext()) {
            InventoryCategoryProduct icp = (InventoryCategoryProduct) it.next();
            // Rows flagged 'D' are left out of the result, though the tax-group check below still
            // reads them.
            if (!(icp.getDbFlag() == 'D')) {
                selectedArray.add(icp);
            }

            // Only fills an empty combo, from the tax group of the first product that has one; a
            // later product never overrides it.
            if (cmbTaxGroup.getSelectedItem() == null && icp.getProduct().getTaxGroup() != null) {
                cmbTaxGroup.setSelectedItem(icp.getProduct().getTaxGroup());
            }        
        }//while
        // The combo is enabled only while no products are selected, so the tax group cannot change
        // under existing products. Example: an empty combo and two products with tax groups A and
        // B end with A shown and the combo disabled.
        cmbTaxGroup.setEnabled(selectedArray.size()==0);
        if (selectedArray.size()==0 && clearTaxGroup){
        	cmbTaxGroup.clearField();
        }
        return selectedArray;
    }

    public ArrayList getCollectionAvailable() {
        // Without a parent category nothing can be queried, so the list is empty.
        if (getParentObject() == null) {
        	return new ArrayList();
        }
        ArrayList data = new ArrayList();
        try {
            InventoryCategory ic = (InventoryCategory) getParentObject();
            // With no group chosen the ID stays -1 and the server is not asked, which leaves data
            // empty.
            long taxGroupID = ((cmbTaxGroup.getSelectedItem() != null) ? ((TaxGroup) cmbTaxGroup.getSelectedItem()).getID() : -1);
            if (taxGroupID != -1){
                data = ProxyAppServer.getInstance().getPWBMgr().getAllAvailableProductsPerInventoryCategory(ic.getCustomer().getID(), ic.getID(), taxGroupID, ic.getUseForInvoicing());
            }
        } catch (Exception ex) {
            // A failed load is reported to the user; the available list then stays empty.
            ExceptionHandler.handle(ex);
        }
        ArrayList actualCollectionAvailable = new ArrayList();
        // This call runs after the group was read. If it fills an empty combo from a selected
        // product, the list returned now is still empty; only the next call uses that group.
        ArrayList collectionSelected = getCollectionSelected();
        if (data != null) {
            Iterator it = data.iterator();
            while (it.hasNext()) {
                PersistentObject po = (PersistentObject) it.next();
                // Uses contains, and so the objects' equals, to drop products that are already
                // selected.
                if (!collectionSelected.contains(po)) {
                    actualCollectionAvailable.add(po);
                }
            }//while
        }

        return actualCollectionAvailable;
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        InventoryCategoryProduct icp = (InventoryCategoryProduct) po;
        // Ties the chosen product to the category shown by the parent form before it becomes a
        // table row.
        InventoryCategory ic = (InventoryCategory) getParentPresentationObject().getObject();
        icp.setInventoryCategory(ic);
        return icp;
    }

    public void fillHeaderPanelControls() {
        InventoryCategory ic = (InventoryCategory) getParentObject();
        if (ic != null) {
            // The empty-string concatenation turns the customer number into text.
            txtCustomer.setText("" + ic.getCustomer().getNumber(), ic.getCustomer().getName());
            txtInventoryCategory.setText(ic.getCategoryCode(), ic.getDescription());
        } else {
            txtCustomer.setText("");
            txtInventoryCategory.setText("");
        }
    }

    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("ClientCategories_Res");
        headerPanel = new ABSGridBagPanel();

        lblCustomer = new javax.swing.JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblInventoryCategory = new javax.swing.JLabel();
        lblInventoryCategory.setText(res.getString("lblInventoryCategory_Text"));

        txtInventoryCategory = new JABSRedisplayField();
        txtInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblInventoryCategory.setLabelFor(txtInventoryCategory);

        lblTaxGroup = new JLabel();
        lblTaxGroup.setText(res.getString("lblTaxGroup"));

        cmbTaxGroup = TaxGroupComboBox.createEmptyComboBox();
        if (isTaxDefinitionEU) {
            // Under the EU tax definition every tax group is offered. Otherwise only the groups
            // for the category customer's country are offered, which needs a parent presentation
            // object holding an InventoryCategory.
            cmbTaxGroup.refresh();
        } else {
            cmbTaxGroup.refresh(((InventoryCategory) getParentPresentationObject().getObject()).getCustomer().getCountry());
        }
        cmbTaxGroup.setNotNull(true);
        cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTaxGroup.setLabelFor(cmbTaxGroup);

        cmbTaxGroup.addActionListener( 
            new ActionListener() { 
                public void actionPerformed(ActionEvent e) { 
                    try
                    {
                        if (cmbTaxGroup.getSelectedItem() != null){
                            long selectedTaxGroupId = ((TaxGroup) cmbTaxGroup.getSelectedItem()).getID();
                            // Reselecting the same group is ignored, so the selected list is not
                            // wiped without need.
                            if (selectedTaxGroupId != currentSelectedTaxGroupId){
                                currentSelectedTaxGroupId = selectedTaxGroupId;
                                clearTaxGroup = false;
                                populateAvailable();
                                // Available products are reloaded for the new group, and the
                                // selection is cleared because it was made under the old group.
                                clearSelected();
                            }
                        }
                    }catch(Exception ex)
                    {
                        ExceptionHandler.handle(ex);
                    }
                }
            }
        );


        fillHeaderPanelControls();

        ((ABSGridBagPanel) headerPanel).addComponent(lblCustomer, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);
        ((ABSGridBagPanel) headerPanel).addComponent(lblInventoryCategory, 2, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtInventoryCategory, 2, 2);
        ((ABSGridBagPanel) headerPanel).addComponent(lblTaxGroup, 3, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(cmbTaxGroup, 3, 2);
    }

    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }

// ******************************************************************************************************************
// TABLE MODEL
// ******************************************************************************************************************
    private class myTableModel extends ABSPOTableModel {

        public myTableModel() {
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // Loads the bundle on demand in case the field is not yet set when columns are named.
            if (res == null) {
                res = ABSResourceBundle.getBundle("ClientCategories_Res");
            }
            switch (col) {
                case 0:
                    return res.getString("lblProductCode");
                case 1:
                    return res.getString("lblProductDesc");
                default:
                    return null;
            }
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                default:
                    return null;
            }
        }

        public Object getValueAt(int row, int col) {
            InventoryCategoryProduct icp = (InventoryCategoryProduct) getObjectAt(row);
            if (icp == null) {
                return null;
            }
            switch (col) {
                case 0:
                    return icp.getProduct().getCode();
                case 1:
                    // A product without a description in the current language gets a null, shown
                    // as an empty cell.
                    return (icp.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null) ? null : icp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                default:
                    return null;
            }
        }
    }
}
