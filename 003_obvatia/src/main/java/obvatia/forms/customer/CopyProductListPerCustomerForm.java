/*
 * Dialog that copies a source customer's product list to a range of destination customers through
 * the application server's contract manager. The user picks a source customer, optionally a
 * product group and a product-code range, the item categories, a destination customer-number range
 * with optional chain, market segment and business-unit filters, and a create-or-copy mode.
 * initializeMainPanel builds the widgets, lays them out and applies fillDefaults, and
 * MyChangeListener keeps dependent fields consistent while the user edits. The Copy and Test Run
 * buttons both validate the selection, read every widget in startCopyProcedure and hand the values
 * to a MyThread, which shows a progress dialog and makes the remote call on its own thread. The
 * two buttons differ only in the canCommit flag they send.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyProductListPerCustomerForm extends ABSSelectionDialog {
	
	/**
	 * Assigned in initializeMainPanel, and every label, title and message in this dialog is read
	 * from it, so nothing may call getString on it before that method has run.
	 */
	ABSResourceBundle res;
	
    JABSButton btnTest;
    
    JABSFaddingLabel titleSource;
    JABSFaddingLabel titleDestination;
    JABSFaddingLabel titleMiscellaneousSelection;
    
    JLabel lblTo;
    /**
     * Two "all" boxes. Index 0 covers product groups and index 1 covers the product-code range.
     * While a box is checked, the matching selection is disabled and cleared, and unchecking it
     * enables that selection.
     */
    JABSCheckBox[] cbSelectAll;
    
    JLabel lblFromCustomer;
    JLabel lblFromProduct;
    
    JABSCustomerSearchField srfFromCustomer;
    /**
     * Lower end of the destination customer-number range. Choosing a customer here also fills
     * srfUptoCustomer.
     */
    JABSCustomerSearchField srfToCustomer;
    /**
     * Upper end of the destination range. It has no change listener of its own and is only filled
     * by the user or by a copy from srfToCustomer.
     */
    JABSCustomerSearchField srfUptoCustomer;
    
    JLabel lblProductGroup;
    JLabel lblInclude;
    
    JLabel lblToCustomer;
    JLabel lblUpto;
	
    ProductGroupComboBox cmbProductGroup;
    
    JABSCheckBox cbOnlyChain;
    JABSCheckBox cbOnlyMarketSegment;
    JABSCheckBox cbOnlyBU;
    
    JABSCheckBox cbNonGarments;
    JABSCheckBox cbGarments;
    JABSCheckBox cbSales;
    JABSCheckBox cbEmblems;
    JABSCheckBox cbResidential;
    JABSCheckBox cbCustomerSpecificPrices;
    
    ChainComboBox cmbOnlyChain;
    MarketSegmentComboBox cmbOnlyMarketSegment;
    BusinessUnitComboBox cmbOnlyBU;
    
    ABSRBBtnGroup rbCreateOrCopy;
    
    ProductComboBox cmbFromProduct;
    ProductComboBox cmbToProduct;
    
    /**
     * Set in initializeMainPanel from the module check for the current business unit's plant. It
     * decides whether the residential category is shown and preselected.
     */
    public boolean useResidentialItems;
    
    /**
     * Progress dialog of the most recent run. Each MyThread constructor replaces it, and run reads
     * the callback object back from it.
     */
    private JGenerationProgress progressDlg;
	
    /**
     * Values of the two mode radio options, which reach the server unchanged as createOrCopy.
     */
    public static final int PGPC_TYPE_CREATE = 1;
	public static final int PGPC_TYPE_COPY = 2;
	
    public CopyProductListPerCustomerForm(java.awt.Frame f) {
        super(f);
        // Relies on res having been assigned in initializeMainPanel before this line, because the
        // title text comes from the bundle.
        setTitle(res.getString("titleCopyProductListPerCustomer"));
    }
    
    /**
     * Radio model with two options, mapping PGPC_TYPE_CREATE and PGPC_TYPE_COPY to their texts. It
     * reads res, so it can only be built after the bundle is loaded, which initializeMainPanel
     * does before creating it.
     */
    private class MiscellaneousSelectionRBBtnGroup extends ABSRBBtnGroupModel {
        MiscellaneousSelectionRBBtnGroup() {
            super();
            optionValues = new int[2];
            optionText = new String[2];
            
            optionValues[0] = PGPC_TYPE_CREATE;
            optionText[0] = res.getString("rbCreateMissing");
            
            optionValues[1] = PGPC_TYPE_COPY;
            optionText[1] = res.getString("rbCopyOnlyExists");
        }
    }
    
    @Override
    public void initializeMainPanel() {
    	// The bundle is loaded first because every widget text set below is read from it.
    	res = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
    	
		try {
			// Any exception during the module lookup leaves residential items switched off instead
			// of aborting the dialog.
			useResidentialItems = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
		}catch (Exception ex){
			useResidentialItems = false;
		}
		
        btnTest = new JABSButton();
        btnTest.setText(res.getString("btnTest_Run"));
        btnTest.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/TestRun.gif"));
        btnTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionTestRun();
            }
        });
        
        // The base dialog's south panel is emptied and refilled so that Test Run sits before the
        // relabelled Copy button and Cancel.
        southPanel.removeAll();
        btnOk.setText(res.getString("btnCopy"));
        southPanel.add(btnTest);
        southPanel.add(btnOk);
        southPanel.add(btnCancel);
        
        // Create the listener
        MyChangeListener myChangeListener = new MyChangeListener();
        
        lblTo = new JLabel();
        
        // Both "all" boxes share the one change listener, which tells them apart by array index.
        cbSelectAll = new JABSCheckBox[2];
        for(int i=0; i<cbSelectAll.length; i++) {
            cbSelectAll[i] = new JABSCheckBox();
            cbSelectAll[i].setText(res.getString("cbAll"));
            cbSelectAll[i].addPropertyChangeListener(myChangeListener);
        }

        titleSource = new JABSFaddingLabel();
        titleSource.setText(res.getString("titleSource"));
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities(true);
        srfFromCustomer.addPropertyChangeListener(myChangeListener);
        lblFromCustomer.setLabelFor(srfFromCustomer);
        
        lblProductGroup = new JLabel();
        lblProductGroup.setText(res.getString("lblProductGroup"));
        cmbProductGroup = ProductGroupComboBox.createComboBox();
        cmbProductGroup.setSelectedIndex(-1);
		// Changing the group reloads both product combos for that group and the source customer.
		// When no group is selected, -1 is sent as the group id, and nothing is reloaded while no
		// source customer is chosen.
		cmbProductGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (srfFromCustomer.getSelectedCustomer() != null){
                    long productGroupID = -1;
                    if (cmbProductGroup.getSelectedItem() != null ){
                        productGroupID = ((ProductGroup) cmbProductGroup.getSelectedItem()).getID();
                    }
                    cmbFromProduct.refreshProductGroupPLPC(productGroupID,srfFromCustomer.getSelectedCustomer().getID());
                    cmbToProduct.refreshProductGroupPLPC(productGroupID,srfFromCustomer.getSelectedCustomer().getID());
                }
            }
        });
        lblProductGroup.setLabelFor(cmbProductGroup);
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct"));
        cmbFromProduct = ProductComboBox.createComboBox();
        cmbFromProduct.setSelectedIndex(-1);
        cmbFromProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e)  {
            }
        });
        lblFromProduct.setLabelFor(cmbFromProduct);
        
        lblTo = new JLabel();
        lblTo.setText(res.getString("lblTo"));
        cmbToProduct = ProductComboBox.createComboBox();
        cmbToProduct.setSelectedIndex(-1);
		cmbToProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e)  {
            }
        });
        lblTo.setLabelFor(cmbToProduct);
        
        lblInclude = new JLabel();
        lblInclude.setText(res.getString("lblInclude"));
        
        cbNonGarments = new JABSCheckBox();
        cbNonGarments.setText(res.getString("cbNonGarments"));
        cbNonGarments.addPropertyChangeListener(myChangeListener);
        
        cbGarments = new JABSCheckBox();
        cbGarments.setText(res.getString("cbGarments"));
        cbGarments.addPropertyChangeListener(myChangeListener);
        
        cbSales = new JABSCheckBox();
        cbSales.setText(res.getString("cbSales"));
        cbSales.addPropertyChangeListener(myChangeListener);
        
        cbEmblems = new JABSCheckBox();
        cbEmblems.setText(res.getString("cbEmblems"));
        cbEmblems.addPropertyChangeListener(myChangeListener);
        
        cbResidential = new JABSCheckBox();
        cbResidential.setText(res.getString("cbResidential"));
        cbResidential.addPropertyChangeListener(myChangeListener);
        
        titleDestination = new JABSFaddingLabel();
        titleDestination.setText(res.getString("titleDestination"));

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfToCustomer.addPropertyChangeListener(myChangeListener);
		
        lblUpto = new JLabel();
        lblUpto.setText(res.getString("lblUpto"));
        // Marked as required, but it gets no listener, so edits here never trigger the change
        // listener.
        srfUptoCustomer = new JABSCustomerSearchField();
        srfUptoCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfUptoCustomer.setNotNull(true);
		
        cbOnlyChain = new JABSCheckBox();
		cbOnlyChain.setText(res.getString("cbOnlyChain"));
		// Unchecking clears and disables the chain combo. The final setEnabled leaves the combo
		// enabled exactly when the box is checked.
		cbOnlyChain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!cbOnlyChain.isSelected()) {
					cmbOnlyChain.setSelectedNullItem();
					cmbOnlyChain.setEnabled(false);
				}
                cmbOnlyChain.setEnabled(cbOnlyChain.isSelected());
            }
        });
        // Created after its checkbox listener is registered. This works because the listener only
        // reads the field when the box is clicked.
        cmbOnlyChain = ChainComboBox.createComboBox();
        
        cbOnlyMarketSegment = new JABSCheckBox();
		cbOnlyMarketSegment.setText(res.getString("cbOnlyMarketSegment"));
		cbOnlyMarketSegment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!cbOnlyMarketSegment.isSelected()) {
					cmbOnlyMarketSegment.setSelectedNullItem();
					cmbOnlyMarketSegment.setEnabled(false);
				}
				cmbOnlyMarketSegment.setEnabled(cbOnlyMarketSegment.isSelected());
            }
        });
        cmbOnlyMarketSegment = MarketSegmentComboBox.createComboBox();
        
        cbOnlyBU = new JABSCheckBox();
		cbOnlyBU.setText(res.getString("cbOnlyBU"));
		// Checking preselects the current business unit, and the following setEnabled(true) leaves
		// the combo enabled so another unit can still be picked. Unchecking clears the selection
		// and disables the combo.
		cbOnlyBU.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (cbOnlyBU.isSelected()) {
                    cmbOnlyBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
                    cmbOnlyBU.setEnabled(false);
                }
                else{
                    cmbOnlyBU.setSelectedNullItem();
                }
                cmbOnlyBU.setEnabled(cbOnlyBU.isSelected());
            }
        });
        cmbOnlyBU = new BusinessUnitComboBox();
		// Offers only the business units that the combo's per-system-user population returns.
		cmbOnlyBU.populateWithBusinessUnitsPerSystemUser();
        
        titleMiscellaneousSelection = new JABSFaddingLabel();
        titleMiscellaneousSelection.setText(res.getString("titleMiscellaneousSelection"));

        rbCreateOrCopy = (new MiscellaneousSelectionRBBtnGroup()).createABSRBBtnGroup();
        // Create mode is the initial choice.
        rbCreateOrCopy.setSelectedValue(PGPC_TYPE_CREATE);
        
        cbCustomerSpecificPrices = new JABSCheckBox();
        cbCustomerSpecificPrices.setText(res.getString("cbCustomerSpecificPrices"));

        linkFromToField(cmbFromProduct, cmbToProduct);
		
        // Sections are stacked in rows 1 to 14 across eight columns. Source is in rows 1 to 5,
        // destination in rows 6 to 10, and mode and pricing in rows 11 to 14.
        mainPanel = new ABSGridBagPanel();
        
        ((ABSGridBagPanel)mainPanel).addFilledComponent(titleSource, 1, 1, 8, 1, GridBagConstraints.HORIZONTAL);

		((ABSGridBagPanel)mainPanel).addComponent(lblFromCustomer, 2, 1);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(srfFromCustomer, 2, 2, 6, 1, GridBagConstraints.HORIZONTAL);
		
        ((ABSGridBagPanel)mainPanel).addComponent(lblProductGroup, 3, 1);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbProductGroup, 3, 2, 6, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addComponent(cbSelectAll[0], 3, 8);

		((ABSGridBagPanel)mainPanel).addComponent(lblFromProduct, 4, 1);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbFromProduct, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addComponent(new JLabel("  "), 4, 4);
        ((ABSGridBagPanel)mainPanel).addComponent(lblTo, 4, 5);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbToProduct, 4, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addComponent(cbSelectAll[1], 4, 8);

        ((ABSGridBagPanel)mainPanel).addComponent(lblInclude, 5, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbNonGarments, 5, 2);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cbGarments, 5, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addComponent(cbSales, 5, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(cbEmblems, 5, 6);
        ((ABSGridBagPanel)mainPanel).addComponent(cbResidential, 5, 7);
		// Hidden rather than left out, so cbResidential still exists and still counts in the
		// listener's all-unchecked test. Without the module, fillDefaults leaves it unchecked.
		if (!useResidentialItems) cbResidential.setVisible(false);
		
        ((ABSGridBagPanel)mainPanel).addFilledComponent(titleDestination, 6, 1, 8, 1, GridBagConstraints.HORIZONTAL);

        ((ABSGridBagPanel)mainPanel).addComponent(lblToCustomer, 7, 1);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(srfToCustomer, 7, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addComponent(new JLabel("  "), 7, 4);
        ((ABSGridBagPanel)mainPanel).addComponent(lblUpto, 7, 5);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(srfUptoCustomer, 7, 6, 2, 1, GridBagConstraints.HORIZONTAL);

        ((ABSGridBagPanel)mainPanel).addFilledComponent(cbOnlyChain, 8, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbOnlyChain, 8, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cbOnlyMarketSegment, 9, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbOnlyMarketSegment, 9, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cbOnlyBU, 10, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cmbOnlyBU, 10, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        
        ((ABSGridBagPanel)mainPanel).addFilledComponent(titleMiscellaneousSelection, 11, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        
        ((ABSGridBagPanel)mainPanel).addFilledComponent(rbCreateOrCopy.getRBButton(PGPC_TYPE_CREATE), 12, 2, 6, 1, GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(rbCreateOrCopy.getRBButton(PGPC_TYPE_COPY), 13, 2, 6, 1, GridBagConstraints.HORIZONTAL);

        ((ABSGridBagPanel)mainPanel).addComponent(new JLabel(res.getString("lblInclude")), 14, 1);
        ((ABSGridBagPanel)mainPanel).addFilledComponent(cbCustomerSpecificPrices, 14, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        
        // Must run last, because it touches almost every widget created above.
        fillDefaults();
    }

    
    /**
     * Copy button handler. It validates, then starts the run with canCommit true, and returns as
     * soon as the worker thread has been started, not when the copy finishes. Any exception is
     * only logged, and false is returned.
     */
    public boolean actionOk() {
    	try {
	        if(!validateSelections()) return(false);
    		
	        startCopyProcedure(true);
	        
		    return(true);
        }
        catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            return(false);
        }
    }

    
    public void actionCancel() {
        super.actionCancel();
    }

    
    /**
     * Test Run handler, with the same flow as actionOk except that canCommit is false. The server
     * receives that flag unchanged.
     */
    public boolean actionTestRun() {
    	try {
    		if(!validateSelections()) return(false);
    		
	        startCopyProcedure(false);
	        
		    return(true);
        }
        catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            return(false);
        }
    	
    }

    
    /**
     * Starting state: every category is on, except that residential is on only when the module is
     * available. Customer-specific prices are off, both "all" boxes are checked, and the three
     * filters are unchecked with their combos cleared and disabled.
     */
    private void fillDefaults() {
        cbNonGarments.setSelected(true);
        cbGarments.setSelected(true);
        cbSales.setSelected(true);
        cbEmblems.setSelected(true);
        if (useResidentialItems) cbResidential.setSelected(true);
        else cbResidential.setSelected(false);
        cbCustomerSpecificPrices.setSelected(false);
        
        boolean selectAllChecked = true;
        for(int i=0; i<cbSelectAll.length; i++) {
            cbSelectAll[i].setSelected(selectAllChecked);
        }

        cbOnlyChain.setSelected(false);
        cbOnlyMarketSegment.setSelected(false);
        cbOnlyBU.setSelected(false);

        cmbOnlyChain.setEnabled(false);
        cmbOnlyChain.setSelectedNullItem();
        cmbOnlyMarketSegment.setEnabled(false);
        cmbOnlyMarketSegment.setSelectedNullItem();
        cmbOnlyBU.setEnabled(false);
        cmbOnlyBU.setSelectedNullItem();
        
        // Disabling group selection already disables product selection, so the next call repeats
        // that step.
        setProductGroupSelectionEnabled(false);
        setProductSelectionEnabled(false);
    }
    
    
    /**
     * Switches the product-group choice on or off. Enabling it loads the groups for the source
     * customer and selects the first one. Disabling it clears the group, re-checks "all groups"
     * and also switches off the product range.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        // Returns without effect while the combo has not been created.
        if(cmbProductGroup == null) return;

		cmbProductGroup.setEnabled(enabled);
        cmbProductGroup.setNotNull(enabled);

        if(enabled) {
            long fromCustomerID = -1;
            
            if (srfFromCustomer.isFilled())
			{
            	fromCustomerID = srfFromCustomer.getSelectedCustomer().getID();
			}
            
			// When no source customer is filled, -1 is passed as the customer id.
			cmbProductGroup.refreshForActive(fromCustomerID);
			// Selects the first group so that a value exists while the field is enabled and marked
			// as required.
			cmbProductGroup.setSelectedIndex(0);
        }
        else {
            cmbProductGroup.clearField();
            cbSelectAll[0].setSelected(true);
            cbSelectAll[0].setEnabled(true);
            
            // The product range is switched off too, because the product lists are loaded per
            // group and customer.
            setProductSelectionEnabled(false);
        }
    }
	
    
    /**
     * Same pattern as the group selection, applied to the from and to product combos and to "all"
     * box index 1.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if(cmbFromProduct == null || cmbToProduct == null) return;
		
        cmbFromProduct.setEnabled(enabled);
        cmbFromProduct.setNotNull(enabled);
        cmbToProduct.setEnabled(enabled);
        cmbToProduct.setNotNull(enabled);
		
        if(enabled) {
                // Lists are reloaded only when a source customer exists. Otherwise the combos keep
                // their current contents before the first entry is selected.
                if (srfFromCustomer.getSelectedCustomer() != null){
                    long productGroupID = -1;
                    if (cmbProductGroup.getSelectedItem() != null ){
                        productGroupID = ((ProductGroup) cmbProductGroup.getSelectedItem()).getID();
                    }
                    cmbFromProduct.refreshProductGroupPLPC(productGroupID,srfFromCustomer.getSelectedCustomer().getID());
                    cmbToProduct.refreshProductGroupPLPC(productGroupID,srfFromCustomer.getSelectedCustomer().getID());
                }
		    
            cmbFromProduct.setSelectedIndex(0);
            cmbToProduct.setSelectedIndex(0);
        }
        else {
            cmbFromProduct.clearField();
            cmbToProduct.clearField();
            cbSelectAll[1].setSelected(true);
            cbSelectAll[1].setEnabled(true);
        }
    }

    
	/**
	 * One listener serves all registered widgets and dispatches on the event source. It reacts to
	 * any property change, not only to selection, so each branch reads the current state instead
	 * of the event's values.
	 */
	private class MyChangeListener implements PropertyChangeListener {
		public MyChangeListener() {
		}
		
		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getSource() == srfFromCustomer){
                // Returns early while the destination fields have not been created.
                if (srfToCustomer == null || srfUptoCustomer == null) return;

                // A new source customer makes the destination range and the group and product
                // choices obsolete, so all of them are reset.
                srfToCustomer.setPersistentObject(null);
                srfUptoCustomer.setPersistentObject(null);

                setProductGroupSelectionEnabled(false);

                if (srfFromCustomer.getSelectedCustomer() != null){
                    SelectionCriteria sc = new SelectionCriteria();
                    // Both destination searches get a condition on customernumber, built from the
                    // source customer's number as a string, together with the codes 2 and 9 that
                    // the SelectionCriteria API takes.
                    sc.addCondition("customernumber", 2, srfFromCustomer.getSelectedCustomer().getNumber()+"",9);
                    srfToCustomer.setAdditionalSelectionCriteria(sc);
                    srfUptoCustomer.setAdditionalSelectionCriteria(sc);
                }
                else {
                    srfToCustomer.setPersistentObject(null);
                    srfUptoCustomer.setPersistentObject(null);
                }
			}
			else if ((evt.getSource() == cbNonGarments)||(evt.getSource() == cbGarments)
                                                       ||(evt.getSource() == cbSales)
                                                       ||(evt.getSource() == cbEmblems)
                                                       ||(evt.getSource() == cbResidential)){

				// Copy and Test Run stay usable as long as at least one category is checked. For
				// example, with the module off and residential unchecked, clearing the other four
				// boxes disables both buttons, and re-checking any one of them enables them again.
				if (!cbNonGarments.isSelected()&&!cbGarments.isSelected()&&!cbSales.isSelected()&&!cbEmblems.isSelected()&&!cbResidential.isSelected()) {
					btnTest.setEnabled(false);
					btnOk.setEnabled(false);
				} else {
					btnTest.setEnabled(true);
					btnOk.setEnabled(true);
				}
			}
            
            
			else if (evt.getSource() == cbSelectAll[0]) {
                // Checked "all groups" turns the group choice off, and unchecked turns it on.
                setProductGroupSelectionEnabled(!cbSelectAll[0].isSelected());
			}
			else if (evt.getSource() == cbSelectAll[1]){
                setProductSelectionEnabled(!cbSelectAll[1].isSelected());
			}

			else if (evt.getSource() == srfToCustomer){
                // Choosing a To customer copies it into Upto, so the default range is that single
                // customer. Clearing To leaves Upto as it was.
                Customer selCustomer = srfToCustomer.getSelectedCustomer();
                if (selCustomer != null){
                    srfUptoCustomer.setPersistentObject(selCustomer);
                }
			}
		}
	}
	
	/**
	 * Worker that carries one snapshot of the dialog's selection to the server call. The
	 * constructor runs on the caller's thread and opens the progress dialog, and run makes the
	 * remote call once the thread is started.
	 */
	private class MyThread extends Thread implements ABSProcessListener{
        
        boolean canCommit;
        long maxCustomerNo = 0;
        long minCustomerNo = 0;
        long fromCustomerID = 0;
        boolean allProductGroups = true;
        boolean allProducts = true;
        long fromProductGroupID = 0;
        String fromProductCode = "0";
        String toProductCode = "0";
        boolean nonGarments = true;
        boolean garments  = true;
        boolean sales = true;
        boolean emblems = true;
        boolean residential  = true;
        boolean onlyChain = false;
        boolean onlyMarketSegment = false;
        boolean onlyBU = false;
        long chainID = 0;
        long marketSegmentID = 0;
        long businessUnitID = 0;
        int createOrCopy = PGPC_TYPE_CREATE;
        boolean customerSpecificPrices = false;
        
        MyThread(long fromCustomerID,long fromProductGroupID,boolean allProductGroups,boolean allProducts,String fromProductCode,String toProductCode,
        		 boolean nonGarments,boolean garments,boolean sales,boolean emblems,boolean residential,
                 long minCustomerNo,long maxCustomerNo,
                 boolean onlyChain,long chainID,
                 boolean onlyMarketSegment,long marketSegmentID,
                 boolean onlyBU,long businessUnitID,int createOrCopy,
                 boolean customerSpecificPrices,
                 boolean canCommit) throws RemoteException{
        	
            // Daemon, so a running copy does not keep the JVM alive at exit.
            setDaemon(true);
            
            this.fromCustomerID = fromCustomerID;
            this.fromProductGroupID = fromProductGroupID;
            this.allProductGroups = allProductGroups;
            this.allProducts = allProducts;
            this.fromProductCode = fromProductCode;
            this.toProductCode = toProductCode;
            this.nonGarments = nonGarments;
            this.garments = garments;
            this.sales = sales;
            this.emblems = emblems;
            this.residential = residential;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.onlyChain = onlyChain;
            this.chainID = chainID;
            this.onlyMarketSegment = onlyMarketSegment;
            this.marketSegmentID = marketSegmentID;
            this.onlyBU = onlyBU;
            this.businessUnitID = businessUnitID;
            this.createOrCopy = createOrCopy;
            this.customerSpecificPrices = customerSpecificPrices;
            this.canCommit = canCommit;
            
            // Opening the progress dialog replaces the outer progressDlg field, which run reads
            // later.
            progressDlg = new JGenerationProgress(res.getString("titleCopyProductListPerCustomer"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // The callback object is named from this thread's hash code and handed to the dialog
            // and to a CallbackThread started here. run sends the same object to the server
            // through progressDlg.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);
            
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        
        /**
         * Required by ABSProcessListener; nothing happens when the process finishes.
         */
        public void processFinished() {
        }

        
        /**
         * Required by ABSProcessListener; nothing happens when the process starts.
         */
        public void processStarted() {
        }
        
        
        /**
         * Sends every captured value, together with canCommit, to the contract manager in one
         * remote call.
         */
        public void run() {

            try {
            	ProxyAppServer.getInstance().getContractMgr().copyProductListPerCustomer(progressDlg.getCallbackObject(),fromCustomerID,fromProductGroupID,allProductGroups,allProducts,
                                                                                         fromProductCode,toProductCode,nonGarments,garments,sales,emblems,
                                                                                         residential,minCustomerNo,maxCustomerNo,onlyChain,chainID,
                                                                                         onlyMarketSegment,marketSegmentID,onlyBU,businessUnitID,
                                                                                         createOrCopy,customerSpecificPrices,canCommit);
            }
            catch(ProcessCancelledException ex) {
            }
            catch(Exception ex) {
                // Any other failure closes the progress dialog before the error dialog is shown.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Copy"));
            }
        }
    }
    
    
    /**
     * Reads every widget into plain values and starts a MyThread with them. canCommit is true from
     * Copy and false from Test Run.
     */
    private void startCopyProcedure(boolean canCommit) {

        try{
            // Fields that are not filled send 0 or "0". For example, To = customer 1200 and Upto =
            // customer 1250 give minCustomerNo 1200 and maxCustomerNo 1250, while fromCustomerID
            // is the source customer's id, not its number.
            long maxCustomerNo = 0;
            long minCustomerNo = 0;
            long fromCustomerID = 0;
            if (srfFromCustomer.isFilled()) fromCustomerID = srfFromCustomer.getSelectedCustomer().getID();
            if (srfToCustomer.isFilled()) minCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (srfUptoCustomer.isFilled()) maxCustomerNo = srfUptoCustomer.getSelectedCustomer().getNumber();
            boolean allProductGroups = cbSelectAll[0].isSelected();
            boolean allProducts = cbSelectAll[1].isSelected();
            long fromProductGroupID = 0;
            String fromProductCode = "0";
            String toProductCode = "0";
            // Group and product values are read whenever a combo has a selection. The "all" flags
            // are sent alongside them.
            if (cmbProductGroup.getSelectedItem() != null ) fromProductGroupID = ((ProductGroup)cmbProductGroup.getSelectedItem()).getID();
            if (cmbFromProduct.getSelectedItem() != null  ) fromProductCode = ((Product)cmbFromProduct.getSelectedItem()).getCode();
            if (cmbToProduct.getSelectedItem() != null  ) toProductCode = ((Product)cmbToProduct.getSelectedItem()).getCode();
            
            boolean nonGarments = cbNonGarments.isSelected();
            boolean garments  = cbGarments.isSelected();
            boolean sales = cbSales.isSelected();
            boolean emblems = cbEmblems.isSelected();
            boolean residential  = cbResidential.isSelected();
            boolean onlyChain = cbOnlyChain.isSelected();
            boolean onlyMarketSegment = cbOnlyMarketSegment.isSelected();
            boolean onlyBU = cbOnlyBU.isSelected();
            long chainID=0, marketSegmentID=0, businessUnitID=0;
            // Filter ids are taken from the combo selection alone, independent of their
            // checkboxes, which are sent as separate flags.
            if (cmbOnlyChain.getSelectedItem() != null ) chainID = ((Chain)cmbOnlyChain.getSelectedItem()).getID();
            if (cmbOnlyMarketSegment.getSelectedItem() != null ) marketSegmentID = ((MarketSegment)cmbOnlyMarketSegment.getSelectedItem()).getID();
            if (cmbOnlyBU.getSelectedItem() != null ) businessUnitID = ((BusinessUnit)cmbOnlyBU.getSelectedItem()).getID();
            int createOrCopy = rbCreateOrCopy.getSelectedValue();
            boolean customerSpecificPrices = cbCustomerSpecificPrices.isSelected();
            
            // The MyThread constructor is declared to throw RemoteException. Such an exception
            // lands in the catch below, and then no thread is started.
            new MyThread(fromCustomerID,fromProductGroupID,allProductGroups,allProducts,fromProductCode,toProductCode,nonGarments,garments,sales,emblems,residential,minCustomerNo,maxCustomerNo,
                         onlyChain,chainID,onlyMarketSegment,marketSegmentID,onlyBU,businessUnitID,createOrCopy,customerSpecificPrices,canCommit).start();
        }
        catch(Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    
    /**
     * Requires the source, To and Upto customers, checked in that order, so the number comparison
     * runs only after all three are filled. The first failed check shows its message and returns
     * false.
     */
    private boolean validateSelections() {
    	if (!srfFromCustomer.isFilled()){
            JOptionPane.showMessageDialog(this, res.getString("From_Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }

        
    	if (!srfToCustomer.isFilled()){
            JOptionPane.showMessageDialog(this, res.getString("To_Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }
        
        
        if (!srfUptoCustomer.isFilled()){
            JOptionPane.showMessageDialog(this, res.getString("UpTo_Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }
        
        
    	// Equal numbers pass. For example, To 1200 with Upto 1150 is rejected, while 1200 with
    	// 1200 selects one customer.
    	if (srfToCustomer.getSelectedCustomer().getNumber() > srfUptoCustomer.getSelectedCustomer().getNumber()){
            JOptionPane.showMessageDialog(this, res.getString("From_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }
	
        return(true);
    }

}
