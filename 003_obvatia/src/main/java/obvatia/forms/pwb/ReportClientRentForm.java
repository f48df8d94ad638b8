/*
 * Collects the range filters and options for the client rent report and starts the report on a
 * background thread. initializeMainPanel builds from/to fields with an All checkbox for customers,
 * departments, clients and products, plus a reference date, a show-level radio group and the
 * selections and preview flags, then applies fillDefaults. Listeners keep the ranges consistent:
 * department and client ranges can only be opened when the from and to customer are the same one,
 * and checkCustomerSelection resets them whenever either customer changes. actionOk validates each
 * range, replaces ranges marked All with wide bounds, resolves a language code and hands
 * everything to MyThread, which fills the ClientRent.rpt parameters and prints or previews.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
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
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Titre : ReportClientRentForm</p>
 * <p>Description : Formulaire sélection pour le rapport 'Loyers clients'.</p>
 */

public class ReportClientRentForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message on the form; it is only assigned at the top of
     * initializeMainPanel, so nothing may read it before that method has run.
     */
    ABSResourceBundle res;
    
    private JLabel lblFromCustomer, lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    private JLabel lblFromDepartment, lblToDepartment;
    private DepartmentComboBox cmbFromDepartment, cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    
    private JLabel lblFromClient, lblToClient;
    private JABSClientSearchField srfFromClient, srfToClient;
    private JABSCheckBox cbAllClients;
    
    private JLabel lblFromProduct, lblToProduct;
    private JABSProductSearchField srfFromProduct, srfToProduct;
    private JABSCheckBox cbAllProducts;

    /**
     * Heading label spanning the row above the date, selections, preview and show-level controls.
     */
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblDate;
    private JABSDateField dfDate;
    private JLabel lblShow;
    private ABSRBBtnGroup btnGroupShowLevel;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    
    /**
     * Values written back into the customer fields whenever customer selection is re-enabled; this
     * class never assigns them, so they stay null unless set elsewhere.
     */
    private Customer minCustomer, maxCustomer;
    /**
     * Lowest and highest client of the selected customer, fetched from the server in
     * setClientSelectionEnabled and shown as default bounds in the client fields.
     */
    private Client minClient, maxClient;
    
    
    public ReportClientRentForm(Frame f) throws Exception {
        super(f);
        // Reads res, so res must already hold the bundle loaded in initializeMainPanel when this
        // line runs.
        setTitle(res.getString("titleReport"));
    }

    
    /**
     * Puts the form in its starting state: every range is on All. Customers and products may be
     * unticked right away, while departments and clients stay locked because they only make sense
     * once a single customer is chosen.
     */
    private void fillDefaults() {
    	try {
    		cbAllCustomers.setSelected(true);
    		cbAllCustomers.setEnabled(true);
    		// Disabling customer selection also clears both customer fields and cascades into the
    		// department and client rows, so those rows are reset here as well.
    		setCustomerSelectionEnabled(false);

    		cbAllDepartments.setSelected(true);
    		cbAllDepartments.setEnabled(false);
    		setDepartmentSelectionEnabled(false);
    		
    		cbAllClients.setSelected(true);
    		cbAllClients.setEnabled(false);
    		setClientSelectionEnabled(false);
    		
    		cbAllProducts.setSelected(true);
    		cbAllProducts.setEnabled(true);
    		setProductSelectionEnabled(false);
    		
		} catch (Exception e) {
            // A failure in the range setup is reported but does not stop the checkboxes, date and
            // radio group below from being initialised.
            ExceptionHandler.handle(e);
		}
    	
    	cbSelections.setSelected(true);
    	cbPreview.setSelected(true);
    	
    	dfDate.setEnabled(true);
    	// Value 0 is the first option of ShowLevelRBBtnGroup, so the summary-per-customer layout
    	// is the default.
    	btnGroupShowLevel.setSelectedValue(0);
    }
    
    
    /**
     * Opens or closes the customer range. Closing it clears both fields and forces departments and
     * clients back to All and disabled, because those narrower ranges depend on a chosen customer.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
    	// reset gridfields for customer if the 'All' checkbox is enabled
    	if (!enabled) {
    		srfFromCustomer.clearField();
    		srfToCustomer.clearField();
    		cbAllDepartments.setSelected(true);
    		cbAllClients.setSelected(true);
    		
    		cbAllDepartments.setEnabled(false);
    		cbAllClients.setEnabled(false);
    		setDepartmentSelectionEnabled(false);
    		setClientSelectionEnabled(false);
    	}

    	// When enabled, each field is filled back from minCustomer and maxCustomer, so the user
    	// starts from those values rather than from an empty field.
    	srfFromCustomer.setEnabled(enabled);
    	if (enabled)
        	srfFromCustomer.setPersistentObject(minCustomer);
    	
    	srfToCustomer.setEnabled(enabled);
    	if (enabled) 
        	srfToCustomer.setPersistentObject(maxCustomer);
    }
    
    
    /**
     * Opens or closes the department range. When opening, both combos are loaded with the
     * departments of the from customer only; callers reach this only when from and to customer are
     * equal.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
    	// Clearing before disabling makes sure a department picked under a previous customer
    	// cannot leak into the next run.
    	if (!enabled) {
    		cmbFromDepartment.clearField();
    		cmbToDepartment.clearField();
    	}
    	
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if (enabled) {
			// if from customer field not yet selected, do nothing
			if (srfFromCustomer.getSelectedCustomer() == null)
				return;
			// Both combos are refreshed with the same customer ID, so both list the same
			// departments in the same order.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0); // set min department as hints !
			// The to combo gets the last entry of the from combo's list, so with three departments
			// the range starts at index 0 and ends at index 2, covering them all.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1); // set max department as hints !
		}
    }
    
    
    /**
     * Opens or closes the client range. When opening, both search fields are restricted to the
     * from customer and prefilled with that customer's lowest and highest client as fetched from
     * the server.
     */
    private void setClientSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		srfFromClient.clearField();
    		srfToClient.clearField();
    	}
    	
    	srfFromClient.setEnabled(enabled);
    	srfToClient.setEnabled(enabled);
		
		if (enabled) {
			// if from customer field not yet selected, do nothing
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			
			srfFromClient.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToClient.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			
			// try to set min/max as hints !
    		try {
	            // Two separate server calls; if either throws, the handler reports it and the
	            // fields keep whatever they held before the failing call.
	            minClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMinClient(srfFromCustomer.getSelectedCustomer().getID());
				srfFromClient.setPersistentObject(minClient);
	            maxClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMaxClient(srfFromCustomer.getSelectedCustomer().getID());
				srfToClient.setPersistentObject(maxClient);
    		} catch (Exception e) {
    		    ExceptionHandler.handle(e);
    		}
        }
    }
    
    
    private void setProductSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		srfFromProduct.clearField();
    		srfToProduct.clearField();
    	}
    	
    	srfFromProduct.setEnabled(enabled);
    	srfToProduct.setEnabled(enabled);
    }

    
    /**
     * Réinitialise la sélection de départements et de clients. Si la sélection de clients se limite
     * à un seul client, on permet la sélection de départements et de clients et on filtre les produits
     * sur ce client ; sinon le filtre de produits est supprimé.
     */
    public void checkCustomerSelection() {
		// pre-define values, and after check if necessary update fields based on min and max customer code !
		cbAllDepartments.setSelected(true);
		// Department and client rows are first forced back to All and locked; the checks below
		// only re-enable the checkboxes and leave them ticked, so the user must untick them again
		// after every customer change.
		cbAllDepartments.setEnabled(false);
		setDepartmentSelectionEnabled(false);
		cbAllClients.setSelected(true);
		cbAllClients.setEnabled(false);
		setClientSelectionEnabled(false);
		
		// return if there is no from and/or to customer defined !
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			return;
		
		// Only when both ends name the same customer can departments and clients be narrowed,
		// since both lists are loaded for that single customer.
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setEnabled(true);
			cbAllClients.setEnabled(true);

			// filter products based on customer selection !
			srfFromProduct.setFilterForResidentialRent(srfFromCustomer.getSelectedCustomer().getID());
			// Both product fields are filtered on the customer's ID; from and to are equal here,
			// so they use the same customer.
			srfToProduct.setFilterForResidentialRent(srfToCustomer.getSelectedCustomer().getID());
		} else {
			cbAllDepartments.setEnabled(false);
			cbAllClients.setEnabled(false);

			// filter products based on customer selection !
			srfFromProduct.setFilterForResidentialRent(-1L);
			// Per the Javadoc above, -1L removes the product filter when the range spans several
			// customers.
			srfToProduct.setFilterForResidentialRent(-1L);
		}
    }

    
    
	/************************************
	 * private classes for RadioButtons *
	 ************************************/
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Radio options for the report layout: value 0 shows a summary per customer, value 1 shows
		 * detail per client; the chosen value is passed through as PARAM_LAYOUT.
		 */
		ShowLevelRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("rbSummaryPerCustomer");			
			optionValues[1] = 1;
			optionText[1] = res.getString("rbDetailedPerClient");			
		}
	}
	
	
    /*******************************************
	 *	Formulaire de sélection (paramètres)   *
	 *******************************************/
    public void initializeMainPanel() throws Exception {
        // Must be the first statement: every label below, and the constructor's setTitle, read
        // from this bundle.
        res = ABSResourceBundle.getBundle("ReportClientRentForm_Res");
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField(); 
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setFilterForPWB(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any action on either customer field re-runs checkCustomerSelection, so department,
		// client and product settings always follow the current pair of customers.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setFilterForPWB(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("cbAll"));
        // The product filter is cleared after checkCustomerSelection runs, so toggling All always
        // leaves products unfiltered, even when checkCustomerSelection has just filtered them to a
        // single customer.
        cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				checkCustomerSelection();
				srfFromProduct.setFilterForResidentialRent(-1L);
				srfToProduct.setFilterForResidentialRent(-1L);
			}
		});
        
        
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
        cbAllDepartments.setText(res.getString("cbAll"));
        // Unticking All opens the department combos and loads them for the from customer; ticking
        // it again clears and locks them.
        cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
        
        
        lblFromClient = new JLabel();
        lblFromClient.setText(res.getString("lblFromClient_Text"));
        srfFromClient = new JABSClientSearchField(); 
        srfFromClient.setNotNull(true);
        srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Inactive clients are not filtered out, so the client range can still start or end on
        // one.
        srfFromClient.setFilterForActive(false);
        
        lblToClient = new JLabel();
        lblToClient.setText(res.getString("lblTo"));
        srfToClient = new JABSClientSearchField();
        srfToClient.setNotNull(true);
        srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToClient.setFilterForActive(false);
        
        linkFromToField(srfFromClient, srfToClient);
        
        cbAllClients = new JABSCheckBox();
        cbAllClients.setText(res.getString("cbAll"));
        cbAllClients.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClientSelectionEnabled(!cbAllClients.isSelected());
			}
		});
        
        
        // Zone 3 : Sélection de produits
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product fields are configured identically, so the from and to searches offer the
        // same products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
        

        // Zone 4 : Diverses sélections
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));
        dfDate = new JABSDateField();
        // The field itself allows an empty date, but actionOk refuses to run the report without
        // one.
        dfDate.setNotNull(false);
        dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
    	btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

        
    	/*************************
    	 * Position des Objets 	 *
    	 *************************/
    	mainPanel = new ABSGridBagPanel();

        // Rows 1 to 4 share one pattern: from label, from field, to label, to field and the All
        // checkbox, so the four ranges line up in columns.
        mainPanel.addComponent(lblFromCustomer, 1, 1);
        mainPanel.addComponent(srfFromCustomer, 1, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 1, 5, 1, 1);
        mainPanel.addComponent(srfToCustomer, 1, 6, 2, 1);
        mainPanel.addComponent(cbAllCustomers, 1, 8, 1, 1);
        
        mainPanel.addComponent(lblFromDepartment, 2, 1);
        mainPanel.addComponent(cmbFromDepartment, 2, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 2, 5, 1, 1);
        mainPanel.addComponent(cmbToDepartment, 2, 6, 2, 1);
        mainPanel.addComponent(cbAllDepartments, 2, 8, 1, 1);
        
        mainPanel.addComponent(lblFromClient, 3, 1);
        mainPanel.addComponent(srfFromClient, 3, 2, 3, 1);
        mainPanel.addComponent(lblToClient, 3, 5, 1, 1);
        mainPanel.addComponent(srfToClient, 3, 6, 2, 1);
        mainPanel.addComponent(cbAllClients, 3, 8, 1, 1);
        
        mainPanel.addComponent(lblFromProduct, 4, 1);
        mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 4, 5, 1, 1);
        mainPanel.addComponent(srfToProduct, 4, 6, 2, 1);
        mainPanel.addComponent(cbAllProducts, 4, 8, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, 2);
        mainPanel.addComponent(lblDate, 6, 1, 1, 1);
        mainPanel.addComponent(dfDate, 6, 2, 2, 1);
        mainPanel.addComponent(cbSelections, 6, 6, 1, 1);

        mainPanel.addComponent(lblShow, 7, 1, 1, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), 7, 2, 1, 1);
        mainPanel.addComponent(cbPreview, 7, 6, 1, 1);

        // The second radio button sits on its own row under the first, beside which the preview
        // checkbox is placed.
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 8, 2, 1, 1);

        // remplir avec des parametres de default
        fillDefaults();
    }

    
    
 	
    /**********************************
	 *  Action OK [active le report]  *
	 **********************************/
    public boolean actionOk() {
    	// Validates the form and starts the report. Each check shows an error dialog and returns
    	// false at the first problem; true only means the report thread was started, not that
    	// printing succeeded.
    	long minCustomerNo, maxCustomerNo;
    	if (!cbAllCustomers.isSelected()) {
    		if (srfFromCustomer.getSelectedCustomer() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
    		if (srfToCustomer.getSelectedCustomer() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
    		// Customers are compared by number, so picking customer 120 as from and 45 as to is
    		// rejected here.
    		if (maxCustomerNo < minCustomerNo) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
    	} 
    	else {
    		minCustomerNo = 0;
    		// When All is ticked the range is widened to bounds that every customer number is
    		// expected to fall between.
    		maxCustomerNo = 999999999999L;
    	}
        
    	long minDepartmentCode, maxDepartmentCode;
    	if (!cbAllDepartments.isSelected()) {
    		if (cmbFromDepartment.getSelectedItem() == null)  {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		// The combo entries are cast to Department, so the combo is assumed to hold only
    		// Department objects.
    		minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
    		if (cmbToDepartment.getSelectedItem() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
    		if (maxDepartmentCode < minDepartmentCode) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
    	}
    	else {
    		minDepartmentCode = 0;
    		maxDepartmentCode = 999999;
    	}

    	long minClientNo, maxClientNo;
    	if (!cbAllClients.isSelected()) {
    		// Clients are read through getPersistentObject, the same slot
    		// setClientSelectionEnabled fills with the min and max client.
    		if (srfFromClient.getPersistentObject() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMinClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		minClientNo = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
    		if (srfToClient.getPersistentObject() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
    		if (maxClientNo < minClientNo) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaxClient1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
    	}
    	else {
    		minClientNo = 0;
    		maxClientNo = 999999999999L;
    	}
        
        
        // product selection 
    	String minProduct, maxProduct;
    	if (!cbAllProducts.isSelected()) {
    		if (srfFromProduct.getSelectedProduct() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		minProduct = srfFromProduct.getSelectedProduct().getCode();
    		if (srfToProduct.getSelectedProduct() == null) {
	            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
    		}
    		maxProduct = srfToProduct.getSelectedProduct().getCode();
    		// Product codes are compared as strings, character by character, so "B10" sorts before
    		// "B9" and a range from B9 to B10 is refused.
    		if (minProduct.compareTo(maxProduct) > 0) {
		    	JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		        return false;
		    }
    	}
    	else {
    		minProduct = " ";
    		// Products use text bounds when All is ticked: a single space as the lower bound and a
    		// run of Z as the upper bound.
    		maxProduct = "ZZZZZZZZZZZZ";
    	}

    	// date de référence
        if (dfDate.getDate() == null) {
            JOptionPane.showMessageDialog(ReportClientRentForm.this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // getSQLDate is read only after the null check above, so refDate is never taken from an
        // empty field.
        java.sql.Date refDate = dfDate.getSQLDate();

        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        int showLevel = btnGroupShowLevel.getSelectedValue();
        
    	Language language = null;
    	// Descriptions follow the user's language when it is marked for translation; otherwise the
    	// language of the current business unit's plant is used.
    	if (ABSSettings.getCurrentLanguage().isTranslateDescription())
    		language = ABSSettings.getCurrentLanguage();
    	else
    		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    	// actually load the language to get the code
    	try {
    		// The language object is reloaded from the server to get its code; if that fails the
    		// error is reported and the code is taken from the object held before the reload.
    		language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),	Language.class);
    	} catch (Exception ex) {
    		ExceptionHandler.handle(ex);
    	}
    	String languageCode = language.getCode();
        
		try {
            // All values are copied into the thread now, so later edits to the form do not change
            // a report that is already running.
            new MyThread(minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
            			minClientNo, maxClientNo, minProduct, maxProduct, refDate, 
            			showLevel, selections, preview, languageCode).start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            // Only a failure while creating or starting the thread makes actionOk return false;
            // errors inside run are handled there.
            return false;
        }
        return true;
    }
    
    
    
    
    /**
     * Thread de Rendu du Report (Impression ou affichage Visu).
     */
    private class MyThread extends Thread {
        // définition des paramètres generiques du report
    	long minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
    		minClientNo, maxClientNo;
    	String minProduct, maxProduct;
    	/**
    	 * java.sql.Date, from the import, is what getSQLDate returns.
    	 */
    	Date refDate;
    	int showLevel;
        boolean selections, preview;
        String languageCode;

        
        MyThread(long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, 
        		long minClientNo, long maxClientNo, String minProduct, String maxProduct, Date refDate,
        		int showLevel, boolean selections, boolean preview, String languageCode) throws RemoteException {
            // A daemon thread does not keep the JVM alive if the application exits while a report
            // is still being produced.
            setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minClientNo = minClientNo;
            this.maxClientNo = maxClientNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.refDate = refDate;
            this.showLevel = showLevel;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }
        
        
        /**
         * Fills every report parameter as a string and then prints or previews. The business unit
         * and system user IDs are read here, when the thread runs, not when OK was pressed.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew("ClientRent.rpt");

                ren.setParameter("{?PARAM_BUSINESUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
    			ren.setParameter("{?PARAM_MIN_CUSTOMERNR}", String.valueOf(minCustomerNo));
    			ren.setParameter("{?PARAM_MAX_CUSTOMERNR}", String.valueOf(maxCustomerNo));
    			ren.setParameter("{?PARAM_MIN_DEPARTMENTNR}", String.valueOf(minDepartmentCode));
    			ren.setParameter("{?PARAM_MAX_DEPARTMENTNR}", String.valueOf(maxDepartmentCode));
    			ren.setParameter("{?PARAM_MIN_CLIENTNR}", String.valueOf(minClientNo));
    			ren.setParameter("{?PARAM_MAX_CLIENTNR}", String.valueOf(maxClientNo));
    			ren.setParameter("{?PARAM_MIN_PRODUCTCODE}", minProduct);
    			ren.setParameter("{?PARAM_MAX_PRODUCTCODE}", maxProduct);
    			// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
    			ren.setParameter("{?PARAM_REFDATE}", String.valueOf(refDate));
    			ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(showLevel));
    			// The flag is sent as the text "true" or "false".
    			ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
    			// If languageCode is null, String.valueOf sends the text "null" rather than
    			// failing.
    			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
    			ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));

                // imprimer ou afficher
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e) {
                // Any failure while building, printing or previewing the report goes to the shared
                // handler; the form is not informed.
                ExceptionHandler.handle(e);
            }
        }
    }
    
}
