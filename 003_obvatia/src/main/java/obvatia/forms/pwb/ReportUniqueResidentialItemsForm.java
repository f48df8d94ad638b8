/*
 * Builds a dialog where the user picks a customer, optional ranges of departments, clients,
 * products, sizes and finishing methods, and status, stay, flag and last-scan filters, then runs
 * the "UniqueResidentialItems.rpt" report with those values on a background thread.
 * initializeMainPanel creates the widgets, wires their listeners, lays them out and ends by
 * calling fillDefaults. Each "All" checkbox switches its from/to pair through a
 * set...SelectionEnabled method. The check... methods pass a choice down the chain: a customer
 * choice resets departments and clients, and a product choice resets sizes and finishing methods.
 * actionOk validates the inputs, replaces unselected ranges with wide fixed bounds and hands a
 * copy of every value to MyThread, which fills the report parameters and prints or previews.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.StayComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportUniqueResidentialItemsForm extends ABSReportFormSelectionDialog {
    // Resources
	ABSResourceBundle res;
	
    // Labels
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    // Components
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromClient;
    private JLabel lblToClient;
    private JABSClientSearchField srfFromClient;
    private JABSClientSearchField srfToClient;
    private JABSCheckBox cbAllClients;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    
    private JLabel lblFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;
    
    private JLabel lblStatus;
    private JLabel lblSelect;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPgPerClient;
    private JABSCheckBox cbShowFlags;
    private JABSCheckBox cbInCirculation;
    private JABSCheckBox cbNotAssigned;
    private JABSCheckBox cbStay;
    private StayComboBox cmbStay;
    private JABSCheckBox cbFlag;
    private FlagComboBox cmbFlag;
    private JABSCheckBox cbLastScan;
    private JABSDateField dfLastScan;
    private JABSCheckBox cbShowInscanDate;
    /**
     * Radio group built from ShowLevelRBBtnGroup, with value 0 meaning show IDs and value 1
     * meaning show products. actionOk turns value 1 into showLevel true.
     */
    private ABSRBBtnGroup btnGroupShowLevel;

    // Data
    private Customer minCustomer;
    /**
     * Lowest and highest client of the selected customer, as returned by the server.
     * setClientSelectionEnabled fills both and seeds the from and to client fields with them.
     */
    private Client minClient;
    private Client maxClient;

    public ReportUniqueResidentialItemsForm(Frame owner) throws Exception {
        super(owner);
        // res is assigned only in initializeMainPanel, so that method must already have run when
        // setTitle reads it here; otherwise getString would be called on null.
        setTitle( res.getString("titleReport") );
    }

    /**
     * Puts every widget into its starting state. Customer-dependent and product-dependent ranges
     * are set to "all" with their pickers cleared and disabled. In-circulation is on and
     * not-assigned is off. The stay, flag and last-scan filters are off, and the show-ID level is
     * chosen. It is called last in initializeMainPanel because it touches every component created
     * there.
     */
    private void fillDefaults() {
        // Departments and clients default to "all"
        try {
            cbAllDepartments.setSelected(true);
            cbAllClients.setSelected(true);
            // The department and client "All" boxes stay checked but locked until a customer is
            // chosen; checkCustomerSelection is what unlocks them.
            cbAllDepartments.setEnabled(false);
            cbAllClients.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            setClientSelectionEnabled(false);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Product Selection
        cbAllProducts.setSelected(true);
        // This also runs checkProductSelection and checkStatusSelection. They re-enable
        // cbNotAssigned and reset sizes and finishing methods to "all", so the size and
        // finishing-method lines below restate that same state.
        setProductSelectionEnabled(false);
        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);
        cbAllFinishingMethods.setSelected(true);
        cbAllFinishingMethods.setEnabled(false);
        setFinishingMethodSelectionEnabled(false);
        
        // Miscellaneous Selection
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
        cbPgPerClient.setSelected(true);
        
        cbInCirculation.setSelected(true);
        cbNotAssigned.setSelected(false);

        cbShowFlags.setSelected(false);

        cbLastScan.setSelected(false);
        dfLastScan.setEnabled(false);
        dfLastScan.clearField();

        cbStay.setSelected(false);
        // While their checkboxes are off, the stay and flag combos are nullable, empty and
        // disabled. The checkbox listeners in initializeMainPanel reverse these three steps.
        cmbStay.setNotNull(false);
        cmbStay.setSelectedItem(null);
        cmbStay.setEnabled(false);
        
        cbFlag.setSelected(false);
        cmbFlag.setNotNull(false);
        cmbFlag.setSelectedItem(null);
        cmbFlag.setEnabled(false);
        
        cbShowInscanDate.setSelected(true);

        btnGroupShowLevel.setSelectedValue(0); //showID

        // Runs last so the OK button reflects the checkbox defaults set above. With in-circulation
        // selected, OK starts enabled.
        checkStatusSelection();
    }

    /**
     * Disabling clears both size combos. Enabling reloads both lists for the from-product's ID and
     * preselects the first and last entries, so the default range covers the whole list. If either
     * product field is empty, it returns after enabling, with nothing loaded. The method is
     * reached through cbAllSizes, which checkProductSelection unlocks only when both products are
     * set and equal.
     */
    private void setSizeSelectionEnabled( boolean isEnabled ) {

        if( !isEnabled) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(isEnabled);
        cmbToSize.setEnabled(isEnabled);

        if( isEnabled ) {
            if( (srfFromProduct.getSelectedProduct() == null)
                    || (srfToProduct.getSelectedProduct() == null) )
                return;
            
            cmbFromSize.refresh( srfFromProduct.getSelectedProduct().getID() );
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.refresh( srfFromProduct.getSelectedProduct().getID() );
            // Choosing the last index makes the upper bound the final entry. For example, with
            // four sizes listed, indexes 0 and 3 are chosen.
            cmbToSize.setSelectedIndex( cmbToSize.getModel().getSize() - 1 );
        }
    }
    
    /**
     * Works the same way as setSizeSelectionEnabled, but for finishing methods. Disabling clears
     * both combos. Enabling loads the lists for the from-product and preselects the first and last
     * entries, so the default range covers every method listed.
     */
    private void setFinishingMethodSelectionEnabled( boolean isEnabled ) {
        if( !isEnabled) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        
        cmbFromFinishingMethod.setEnabled(isEnabled);
        cmbToFinishingMethod.setEnabled(isEnabled);

        if( isEnabled )	{
            if( (srfFromProduct.getSelectedProduct() == null)
                    || (srfToProduct.getSelectedProduct() == null) )
                return;
            
            cmbFromFinishingMethod.refresh( srfFromProduct.getSelectedProduct().getID() );
            cmbToFinishingMethod.refresh( srfFromProduct.getSelectedProduct().getID() );
            cmbFromFinishingMethod.setSelectedIndex( 0 );
            cmbToFinishingMethod.setSelectedIndex( cmbToFinishingMethod.getModel().getSize()-1 );
        }
    }
    
    /**
     * Turning customer selection off clears the customer and forces departments and clients back
     * to a locked "all". Turning it on puts whatever minCustomer holds into the customer field.
     */
    private void setCustomerSelectionEnabled( boolean isEnabled ) {
        if( !isEnabled) {
            srfCustomer.clearField();
            // Departments and clients fall back to "all"
            cbAllDepartments.setSelected(true);
            cbAllClients.setSelected(true);
            cbAllDepartments.setEnabled(false);
            cbAllClients.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            setClientSelectionEnabled(false);
        }
        srfCustomer.setEnabled(isEnabled);
        if( isEnabled ) {
            srfCustomer.setPersistentObject(minCustomer);
        }
    }
    
    /**
     * Disabling clears both client fields. Enabling limits both search fields to clients of the
     * chosen customer and asks the server for that customer's lowest and highest client, so the
     * default range spans all of them. With no customer, it returns after enabling the fields. If
     * getMinClient fails, neither field is set; if getMaxClient fails, only the from field has
     * been set. In both cases the exception goes to ExceptionHandler.
     */
    private void setClientSelectionEnabled( boolean isEnabled ) {
        if( !isEnabled) {
            srfFromClient.clearField();
            srfToClient.clearField();
        }
        srfFromClient.setEnabled(isEnabled);
        srfToClient.setEnabled(isEnabled);
        if( isEnabled ) {
            if( (srfCustomer.getSelectedCustomer() == null ) ) return;
            srfFromClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
            srfToClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
            try {
                minClient = (Client)ProxyAppServer.getInstance().getPWBMgr().
                                getMinClient(srfCustomer.getSelectedCustomer().getID() );
                srfFromClient.setPersistentObject(minClient);
                maxClient = (Client)ProxyAppServer.getInstance().getPWBMgr().
                                getMaxClient(srfCustomer.getSelectedCustomer().getID());
                srfToClient.setPersistentObject(maxClient);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Disabling clears both department combos. Enabling reloads them for the selected customer and
     * selects the first entry as the lower bound and the last position as the upper bound. Without
     * a customer, it returns after enabling the combos.
     */
    private void setDepartmentSelectionEnabled( boolean isEnabled ) {
        if( !isEnabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }
        cmbFromDepartment.setEnabled(isEnabled);
        cmbToDepartment.setEnabled(isEnabled);
        if( isEnabled )
        {
            if( srfCustomer.getSelectedCustomer() == null ) return;
            cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Unchecking "All" for products turns on the product range. Enabling the range also forces the
     * not-assigned box off and locks it. Disabling the range clears both product fields and
     * unlocks that box again.
     */
    private void setProductSelectionEnabled( boolean isEnabled ) {
        if( !isEnabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            // With all products selected, not assigned items may be included too
            cbNotAssigned.setEnabled(true);
        } else {
            // With a product range selected, only in-circulation items can be chosen
            cbNotAssigned.setEnabled(false);
            cbNotAssigned.setSelected(false);
        }
        srfFromProduct.setEnabled(isEnabled);
        srfToProduct.setEnabled(isEnabled);

        // The product fields may just have been cleared, so the size and finishing-method "All"
        // boxes must be reset and relocked to match.
        checkProductSelection();
        // Needed because cbNotAssigned may have just been cleared. For example, if in-circulation
        // was off and not-assigned was on, enabling a product range leaves neither box checked,
        // and this call disables OK.
        checkStatusSelection();
    }
    
    /**
     * Runs on every action of the customer search field. With no customer it does nothing, so the
     * earlier department and client state stays. With a customer it unlocks both "All" checkboxes
     * but leaves them checked, and it clears and disables the range pickers, so the department and
     * client ranges of a previous customer are never kept.
     */
    public void checkCustomerSelection() {
        if( srfCustomer.getSelectedCustomer() == null ) return;

        // Departments and clients default to "all"
        cbAllDepartments.setSelected(true);
        cbAllClients.setSelected(true);
        cbAllDepartments.setEnabled(true);
        cbAllClients.setEnabled(true);

        setDepartmentSelectionEnabled(false);
        setClientSelectionEnabled(false);
    }

    /**
     * Runs on any action of either product field and from setProductSelectionEnabled. It first
     * resets sizes and finishing methods to "all". It then unlocks their "All" boxes only when
     * both ends name the same product, as equals decides. For example, from A to A unlocks them,
     * while from A to B, or with either end empty, keeps them locked.
     */
    public void checkProductSelection() {
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);

        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);

        if( (srfFromProduct.getSelectedProduct() == null) ||
            (srfToProduct.getSelectedProduct() == null) ) {
            cbAllSizes.setEnabled(false);
            cbAllFinishingMethods.setEnabled(false);
        } else { // sizes and finishing methods only for a single product
            cbAllSizes.setEnabled(
                    srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
            cbAllFinishingMethods.setEnabled(
                    srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
        }
    }

    /**
     * OK is enabled only while at least one status box is checked, so actionOk never runs with no
     * status chosen. Its fallback status 2 is therefore reached only with not-assigned alone.
     */
    public void checkStatusSelection() {
        if( cbInCirculation.isSelected() || cbNotAssigned.isSelected() )
            btnOk.setEnabled(true);
        else
            btnOk.setEnabled(false);
    }

    /**
     * Supplies the two options of the show-level group: index 0 carries value 0 for IDs and index
     * 1 carries value 1 for products. The layout fetches the radio buttons by these same indexes.
     */
    private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
        ShowLevelRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbShowID");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbShowProduct");
        }
    }

    /**
     * Reacts to changes of the show-level group. Either choice clears show-flags, and the product
     * level also locks it, so flags can be requested only at ID level. Returning to ID level
     * unlocks show-flags but leaves it unchecked.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getSource() == btnGroupShowLevel) {
                switch(btnGroupShowLevel.getSelectedValue()) {
                    case 0: // Show ID
                            cbShowFlags.setSelected(false);
                            cbShowFlags.setEnabled(true);
                            break;
                    case 1: // Show Product
                            cbShowFlags.setSelected(false);
                            cbShowFlags.setEnabled(false);
                            break;
                }
            }
        }
    }

    /**
     * Loads the resource bundle first, because every text below comes from it. It then builds the
     * components section by section, attaches their listeners, places them on a grid panel and
     * finally applies the defaults.
     */
    public void initializeMainPanel() throws Exception {
    	
        res = ABSResourceBundle.getBundle("ReportUniqueResidentialItemsForm_Res");
        
        // Customer
        lblCustomer = new JLabel();
        lblCustomer.setText( res.getString("lblCustomer_Text") );
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        // The customer field is mandatory and filtered. Every action on it runs
        // checkCustomerSelection, which resets the department and client ranges.
        srfCustomer.setFilterForActive(true);
        srfCustomer.setFilterForProcessedOrDefaultBU(true);        
        srfCustomer.setFilterForPWB( true );
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        // Departments
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText( res.getString("cbAll") );
        // The checkbox state is inverted: a checked "All" disables the department range, and an
        // unchecked one enables and seeds it.
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled( !cbAllDepartments.isSelected() );
            }
        });
        
        // Client
        lblFromClient = new JLabel();
        lblFromClient.setText( res.getString("lblFromClient_Text") );
        srfFromClient = new JABSClientSearchField();
        srfFromClient.setNotNull(true);
        srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Neither client field filters for active clients, so inactive clients can also serve as
        // range bounds.
        srfFromClient.setFilterForActive(false);
        lblToClient = new JLabel();
        lblToClient.setText(res.getString("lblTo"));
        srfToClient = new JABSClientSearchField();
        srfToClient.setNotNull(true);
        srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToClient.setFilterForActive(false);
        linkFromToField(srfFromClient, srfToClient);
        cbAllClients = new JABSCheckBox();
        cbAllClients.setText( res.getString("cbAll") );
        cbAllClients.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setClientSelectionEnabled( !cbAllClients.isSelected() );
            }
        });
        
        // Product
        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection_Text"));
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText( res.getString("lblFromProduct_Text") );
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(5);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both product fields are set up the same way, so any product that can be the lower bound
        // can also be the upper bound. An action on either field reruns checkProductSelection.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(5);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        // Unchecking "All" for products opens the product range and, through
        // setProductSelectionEnabled, locks not-assigned.
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled( !cbAllProducts.isSelected() );
            }
        });
        
        // Size
        lblFromSize = new JLabel();
        lblFromSize.setText( res.getString("lblFromSize_Text") );
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        linkFromToField(cmbFromSize, cmbToSize);
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("cbAll"));
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled( !cbAllSizes.isSelected() );
            }
        });
        
        // Finishing Methods
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText( res.getString("lblFromFinishingMethod_Text") );
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setNotNull(true);
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setNotNull(true);
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("cbAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled( !cbAllFinishingMethods.isSelected() );
            }
        });

        // Status
        lblStatus = new JLabel();
        lblStatus.setText( res.getString("lblStatus_Text") );

        lblSelect = new JLabel();
        lblSelect.setText( res.getString("lblSelect_Text") );

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbInCirculation = new JABSCheckBox();
        cbInCirculation.setText(res.getString("cbInCirculation_Text"));
        // Both status boxes rerun checkStatusSelection on every click, keeping the OK button in
        // step with them.
        cbInCirculation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkStatusSelection();
            }
        });

        cbNotAssigned = new JABSCheckBox();
        cbNotAssigned.setText(res.getString("cbNotAssigned_Text"));
        cbNotAssigned.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkStatusSelection();
            }
        });
        
        cbShowFlags = new JABSCheckBox();
        cbShowFlags.setText(res.getString("cbShowFlags_Text"));

        // Miscellaneous
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbPgPerClient = new JABSCheckBox();
        cbPgPerClient.setText(res.getString("cbPgPerClient_Text"));

        cbStay = new JABSCheckBox();
        cbStay.setText(res.getString("cbStay_Text"));
        // The listener refers to cmbStay, which is assigned a few lines below. This works because
        // the listener runs only on a later click, after initializeMainPanel has finished.
        // Checking the box makes a stay mandatory and reloads the list, and unchecking it empties
        // and disables the combo again.
        cbStay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( cbStay.isSelected() ) {
                    cmbStay.setEnabled(true);
                    cmbStay.setNotNull(true);
                    cmbStay.refresh(5);
                } else {
                    cmbStay.setNotNull(false);
                    cmbStay.setSelectedItem(null);
                    cmbStay.setEnabled(false);
                }
            }
        });
        cmbStay = StayComboBox.createComboBox();
        cmbStay.setNotNull(false);
        cmbStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbFlag = new JABSCheckBox();
        cbFlag.setText(res.getString("cbFlag_Text"));
        // Mirrors the stay listener for flags: checking makes a flag mandatory and reloads the
        // list, and unchecking clears and disables the combo.
        cbFlag.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( cbFlag.isSelected() ) {
                    cmbFlag.setEnabled(true);
                    cmbFlag.setNotNull(true);
                    cmbFlag.refresh(4);
                } else {
                    cmbFlag.setNotNull(false);
                    cmbFlag.setSelectedItem(null);
                    cmbFlag.setEnabled(false);
                }
            }
        });
        cmbFlag = FlagComboBox.createComboBox();
        cmbFlag.setNotNull(false);
        cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbLastScan = new JABSCheckBox();
        cbLastScan.setText(res.getString("cbLastScan_Text"));
        // Checking the box enables the date field and fills in today's date, built from Calendar's
        // current time. Unchecking it clears and disables the field.
        cbLastScan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( cbLastScan.isSelected() ) {
                    dfLastScan.setEnabled(true);
                    // default to today
                    dfLastScan.setDate(
                        new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                } else {
                    dfLastScan.setNotNull(false);
                    dfLastScan.clearField();
                    dfLastScan.setEnabled(false);
                }
            }
        });
        dfLastScan = new JABSDateField();
        dfLastScan.setNotNull(false);
        dfLastScan.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        cbShowInscanDate = new JABSCheckBox();
        cbShowInscanDate.setText(res.getString("cbShowInscanDate_Text"));

        // The listener is attached right after the group is built, and fillDefaults later selects
        // value 0.
        btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
        btnGroupShowLevel.addPropertyChangeListener(new MyRBChangeListener());
        
        // Main-Panel
        mainPanel = new ABSGridBagPanel();
        // 1. row
        mainPanel.addComponent( lblCustomer, 1, 1);
        mainPanel.addComponent( srfCustomer, 1, 2, 3, 1);
        // 2. row
        mainPanel.addComponent( lblFromDepartment, 2, 1);
        // The first two numbers follow the existing row comments: row, then column. Each from/to
        // pair uses columns 2 and 6, and each "All" box uses column 9.
        mainPanel.addComponent( cmbFromDepartment, 2, 2, 3, 1);
        mainPanel.addComponent( lblToDepartment, 2, 5, 1, 1);
        mainPanel.addComponent( cmbToDepartment, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 2, 9, 1, 1 );
        // 3. row
        mainPanel.addComponent( lblFromClient, 3, 1);
        mainPanel.addComponent( srfFromClient, 3, 2, 3, 1);
        mainPanel.addComponent( lblToClient, 3, 5, 1, 1);
        mainPanel.addComponent( srfToClient, 3, 6, 3, 1);
        mainPanel.addComponent( cbAllClients, 3, 9, 1, 1);
        // 4. row
        mainPanel.addFilledComponent(lblProductSelection, 4, 1, 9, 1,
                        2 );
        // 5. row
        mainPanel.addComponent( lblFromProduct, 5, 1);
        mainPanel.addComponent( srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent( lblToProduct, 5, 5, 1, 1);
        mainPanel.addComponent( srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent( cbAllProducts, 5, 9, 1, 1);
        // 6. row
        mainPanel.addComponent(lblFromSize, 6, 1);
        mainPanel.addComponent(cmbFromSize, 6, 2, 3, 1);
        mainPanel.addComponent(lblToSize, 6, 5, 1, 1);
        mainPanel.addComponent(cmbToSize, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, 6, 9, 1, 1);
        // 7. row
        mainPanel.addComponent(lblFromFinishingMethod, 7, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 7, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 7, 5, 1, 1);
        mainPanel.addComponent(cmbToFinishingMethod, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 7, 9, 1, 1);
        // 8. row
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1,
                2 );
        // 9. row
        mainPanel.addComponent(lblStatus, 9, 1, 1, 1);
        // Rows 9 to 14 put the filters in column 2, with their combo or date fields in column 3,
        // and the output options (show level, flags, page break, selections, preview) in columns 6
        // and 7.
        mainPanel.addComponent(cbInCirculation, 9, 2, 1, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), 9, 6, 1, 1);
        mainPanel.addComponent(cbShowFlags, 9, 7, 1, 1);
        // 10. row
        mainPanel.addComponent(cbNotAssigned, 10, 2, 1, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 10, 6, 1, 1);
        // 11. row
        mainPanel.addComponent(lblSelect, 11, 1, 1, 1);
        mainPanel.addComponent(cbLastScan, 11, 2, 1, 1);
        mainPanel.addComponent(dfLastScan, 11, 3, 2, 1);
        mainPanel.addComponent(cbPgPerClient, 11, 6, 1, 1);
        // 12. row
        mainPanel.addComponent(cbStay, 12, 2, 1, 1);
        mainPanel.addComponent(cmbStay, 12, 3, 2, 1);
        mainPanel.addComponent(cbSelections, 12, 6, 1, 1);
        // 13. row
        mainPanel.addComponent(cbFlag, 13, 2, 1, 1);
        mainPanel.addComponent(cmbFlag, 13, 3, 2, 1);
        mainPanel.addComponent(cbPreview, 13, 6, 1, 1);
        // 14. row
        mainPanel.addComponent(cbShowInscanDate, 14, 2, 3, 1);

        // Fill some components with initial values
        fillDefaults();
    }

    /**
     * Validates the dialog and starts the report. The checks run in a fixed order: customer,
     * departments, clients, products, sizes, finishing methods, last scan, stay, then flag. The
     * first failure shows an error and returns false. Unselected ranges get fixed wide bounds, and
     * the optional filters get sentinels: -1 for stay and flag, null for last scan. It returns
     * true once the thread has started, not once the report has printed.
     */
    public boolean actionOk() {

        if( srfCustomer.getSelectedCustomer() == null ) {
            JOptionPane.showMessageDialog( this,
                    res.getString("msgCustomer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        // Take all data fields containing information on which subset of our
        // database we want to print report of.
        long customerNo = srfCustomer.getSelectedCustomer().getNumber();
        // The customer number, ID and name are each sent to the report as separate parameters.
        long customerId = srfCustomer.getSelectedCustomer().getID();
        String customerName = srfCustomer.getSelectedCustomer().getName();
        // Departments
        long minDepartmentCode, maxDepartmentCode;
        if( !cbAllDepartments.isSelected() ) {
            if( cmbFromDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMinDepartment"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if( cmbToDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxDepartment"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            // Department bounds are compared by number. For example, from 20 to 10 fails with
            // msgMaxDepartment1, while equal numbers are accepted as a one-department range.
            if( maxDepartmentCode < minDepartmentCode ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxDepartment1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else { // we'd like to print for all Departments
            // With "All" checked, the bounds 0 and 999999 are sent to the report as they are.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        // Clients
        long minClientNo, maxClientNo;
        if( !cbAllClients.isSelected() ) {
            if( srfFromClient.getPersistentObject() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMinClient"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            // Client bounds are the client numbers of the objects held in the two search fields.
            minClientNo = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
            if( srfToClient.getPersistentObject() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxClient"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
            // For example, from client 500 to client 120 fails here with msgMaxClient1.
            if( maxClientNo < minClientNo ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxClient1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else { // we'd like to print for all Clients
            // With "All" checked, the bounds are 0 and 999999999999, a long literal.
            minClientNo = 0;
            maxClientNo = 999999999999L;
        }
        // Products
        String minProduct, maxProduct;
        if( !cbAllProducts.isSelected() ) {
            if( srfFromProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMinimum_Product"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if( srfToProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaximum_Product"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode(); 
            // Product codes are compared with String.compareTo, character by character. So "B10"
            // to "B9" is accepted because '1' sorts before '9', while "B9" to "B10" is rejected.
            if( minProduct.compareTo(maxProduct) > 0 ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaximum_Product1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else {
            // When all products are selected, a single space and a run of twelve Z characters are
            // sent as the bounds.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        // Sizes
        String minSize, maxSize;
        // The size range can only be open when checkProductSelection found a single product. Size
        // codes are compared as strings, the same way as product codes.
        if( !cbAllSizes.isSelected() ) {
            if( cmbFromSize.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMinSize"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            if( cmbToSize.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxSize"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            if( minSize.compareTo(maxSize) > 0 ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxSize1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else {
            // When all sizes are selected, a single space and six Z characters are sent as the
            // bounds; the finishing methods below use the same pair.
            minSize = " ";
            maxSize = "ZZZZZZ";
        }
        // Finishing Methods
        String minFinishingMethod, maxFinishingMethod;
        // Finishing-method codes follow the same rule: a lower bound that sorts after the upper
        // bound is rejected.
        if( !cbAllFinishingMethods.isSelected() ) {
            if( cmbFromFinishingMethod.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMinFinishingMethod"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
            if( cmbToFinishingMethod.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxFinishingMethod"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
            if( minFinishingMethod.compareTo(maxFinishingMethod) > 0 ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgMaxFinishingMethod1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }
        // Status: 1 = in circulation, 2 = not assigned, 3 = both
        int status;
        // For example, with both boxes checked the status is 3, and with only not-assigned checked
        // it falls through to 2.
        if ( cbInCirculation.isSelected() && cbNotAssigned.isSelected() ) {
            status = 3;
        } else if ( cbInCirculation.isSelected() )
            status = 1;
        else
            status = 2;
        //
        Date lastScan; // nullable
        // A checked last-scan box with an empty date stops here. An unchecked box gives null,
        // which run sends as the text "null" through String.valueOf.
        if (cbLastScan.isSelected()) {
            if( dfLastScan.getDate() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgLastScan_date"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else {
                lastScan = dfLastScan.getSQLDate();
            }
        } else {
            lastScan = null;
        }
        // Miscellaneous Settings
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean showFlags = cbShowFlags.isSelected();
        boolean pgPerClient = cbPgPerClient.isSelected();
        boolean showInscanDate = cbShowInscanDate.isSelected();
        boolean showLevel;
        // Value 0 maps to false, and any other value, here only 1, maps to true. The result is
        // sent as PARAM_SHOW_PRODUCT_LEVEL.
        if ( btnGroupShowLevel.getSelectedValue() == 0 ) //Show ID
            showLevel = false;
        else
            showLevel = true;

        // A selected stay sends its ID. An unchecked box sends -1, and a checked box with no stay
        // chosen stops with msgStay.
        long stayId;
        if( cbStay.isSelected() ) {
            if( cmbStay.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgStay"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else {
                Stay stay = (Stay)cmbStay.getSelectedItem();
                stayId = stay.getID();
            }
        } else
            stayId = -1;


        // Flags follow the same pattern as stays: the selected flag's ID, -1 when unchecked, or
        // msgFlag when checked but empty.
        long flagId;
        if( cbFlag.isSelected() ) {
            if( cmbFlag.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this,
                        res.getString("msgFlag"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else {
                Flag flag = (Flag)cmbFlag.getSelectedItem();
                flagId = flag.getID();
            }
        } else
            flagId = -1;

        // Language
        Language language = null;
        // Uses the current language when it translates descriptions, otherwise the language of the
        // current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();        
        } else {
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try{
	        // Reloads the chosen language from the server by its ID before reading its code. If
	        // this throws, the exception is handled and the object picked above is used instead.
	        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
	        								genericLoad(language.getID(), Language.class);
        } catch (Exception ex)
		{        	
        	ExceptionHandler.handle(ex);
		}
        String languageCode = language.getCode();

        // Create a background thread where the report engine
        // should be executed within
        try {
            // Every value goes to the thread as a primitive, String or Date, so the report runs
            // with the values as validated here even if the dialog is changed afterwards.
            MyThread myThread = new MyThread(customerNo, customerId, customerName,
                            minDepartmentCode, maxDepartmentCode,
                            minClientNo, maxClientNo,
                            minProduct, maxProduct, minSize, maxSize,
                            minFinishingMethod, maxFinishingMethod, status, lastScan, stayId, flagId,
                            showLevel, selections, preview, showFlags, pgPerClient, showInscanDate, languageCode);
            myThread.start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Background thread that holds a fixed copy of the report parameters and reads no widgets
     * while it runs.
     */
    private class MyThread extends Thread {
        long customerNo;
        long customerId;
        String customerName;
        long minDepartmentCode, maxDepartmentCode;
        long minClientNo, maxClientNo;
        String minProduct, maxProduct, minSize, maxSize,
            minFinishingMethod, maxFinishingMethod;
        int status; Date lastScan; long stayId; long flagId;
        boolean showLevel, selections, preview, showFlags, pgPerClient, showInscanDate; String languageCode;

        MyThread( long customerNo, long customerId, String customerName,
                    long minDepartmentCode, long maxDepartmentCode,
                    long minClientNo, long maxClientNo,
                    String minProduct, String maxProduct, String minSize, String maxSize,
                    String minFinishingMethod, String maxFinishingMethod, int status, Date lastScan,
                    long stayId, long flagId, boolean showLevel, boolean selections, boolean preview,
                    boolean showFlags, boolean pgPerClient, boolean showInscanDate, String languageCode
                )
                                throws RemoteException {
            // Marked as a daemon, so a report still running does not keep the JVM alive once all
            // non-daemon threads have ended.
            setDaemon(true);
            this.customerNo = customerNo;
            this.customerId = customerId;
            this.customerName = customerName;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minClientNo = minClientNo;
            this.maxClientNo = maxClientNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
            this.status = status;
            this.lastScan = lastScan;
            this.stayId = stayId;
            this.flagId = flagId;
            this.showLevel = showLevel;
            this.selections = selections;
            this.preview = preview;
            this.showFlags = showFlags;
            this.pgPerClient = pgPerClient;
            this.languageCode = languageCode;
            this.showInscanDate = showInscanDate;
        }

        /**
         * Opens the report, sets each parameter as a string under its name and then prints
         * directly or shows a preview, depending on the preview flag. The plant name is read from
         * ABSSettings at run time, not when OK was pressed. Any exception, including one from
         * printing, goes to ExceptionHandler, and nothing is passed back to the dialog.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew("UniqueResidentialItems.rpt");
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName() );
                ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerId) );
                ren.setParameter("{?PARAM_CUSTOMER_NAME}", customerName );
                ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", String.valueOf(customerNo) );
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode) );
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode) );
                ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClientNo) );
                ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClientNo) );
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct );
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct );
                ren.setParameter("{?PARAM_MIN_SIZE}", minSize );
                ren.setParameter("{?PARAM_MAX_SIZE}", maxSize );
                ren.setParameter("{?PARAM_MIN_FINMETHOD}", minFinishingMethod );
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", maxFinishingMethod );
                ren.setParameter("{?PARAM_STATUS}", String.valueOf(status));
                // String.valueOf of a null Date yields the text "null", which is what the report
                // receives when last scan is off.
                ren.setParameter("{?PARAM_LASTSCANDATE}", String.valueOf(lastScan));
                ren.setParameter("{?PARAM_STAY_ID}", String.valueOf(stayId));
                ren.setParameter("{?PARAM_FLAG_ID}", String.valueOf(flagId));
                ren.setParameter("{?PARAM_SHOW_PRODUCT_LEVEL}", String.valueOf(showLevel));
                ren.setParameter("{?PARAM_SHOW_FLAG}", String.valueOf(showFlags));
                ren.setParameter("{?PARAM_PAGEBREAKPERCLIENT}", String.valueOf(pgPerClient));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // languageCode is already a String, and String.valueOf turns a null code into the
                // text "null".
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_SHOW_INSCAN_DATE}", String.valueOf(showInscanDate));
                // preview reflects cbPreview as it was when OK was pressed; fillDefaults checks
                // it, so a preview is the default.
                if( !preview ) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

            } catch( Exception e ) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
