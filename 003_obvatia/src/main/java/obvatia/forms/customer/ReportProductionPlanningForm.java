/*
 * Collects an optional product-group range, an optional product range and three print options in a
 * dialog, checks them, and then produces the production planning report on a background thread.
 * initializeMainPanel builds the fields, lays them out and applies the defaults. Each "All" box
 * turns its From/To pair on or off through a setter. actionOk validates the ranges and hands
 * copies of the values to MyThread. That thread resolves the report language, passes the
 * parameters to the report engine, stores the same values on the application server and then
 * prints or previews the report with the run ID it gets back.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportProductionPlanningForm extends ABSReportFormSelectionDialog {

	//resource bundle
	ABSResourceBundle res ;
	
	/**
	 * Section heading shown above the miscellaneous options, placed across the full row of the
	 * panel.
	 */
	JABSFaddingLabel 	lblMiscellaneousSelection;
	
	private JLabel 						lblFromProductGroup;
	private JLabel 						lblToProductGroup; 
	private ProductGroupComboBox 		cmbFromProductGroup; 
	private ProductGroupComboBox 		cmbToProductGroup; 
	private JABSCheckBox 				cbAllProductGroups; 
	
	private JLabel 						lblFromProduct;
	private JLabel 						lblToProduct; 
	private JABSProductSearchField		srfFromProduct;
	private JABSProductSearchField		srfToProduct;
	private JABSCheckBox 				cbAllProducts; 
	
	private JABSCheckBox 				cbSizeLevel;
	private JABSCheckBox 				cbSelections;
	private JABSCheckBox 				cbPreview; 
	
	/**
	 * Report file name handed to ReportEngineNew for every run of this dialog.
	 */
	private static final String reportName = "ProductionPlanning.rpt"; //$NON-NLS-1$

	/**
	 * res is assigned only in initializeMainPanel, so that method must already have run when this
	 * line executes; otherwise getString is called on a null field.
	 */
	public ReportProductionPlanningForm(Frame f) throws Exception{
		super(f);
		this.setTitle(res.getString("ProductionPlanning")); //$NON-NLS-1$
	}
	
	/**
	 * Turning the range off clears both combos and refreshes them with -1 before disabling them.
	 * Turning it on selects the first entry in From and the last in To, so the default range
	 * covers the whole list; with five groups, From gets index 0 and To gets index 4.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cmbFromProductGroup.refreshForActivity(-1);
			cmbToProductGroup.refreshForActivity(-1);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled){
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Unlike the group combos, the product fields get no default on enable; they stay empty until
	 * the user searches, so actionOk rejects them until both are filled.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		if (enabled){
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}else{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	} 
	
	/**
	 * Starts with every group and every product and with the size levels off, and sets both
	 * checkboxes before calling the setters so that each checkbox matches the enabled state of its
	 * fields.
	 */
	private void fillDefaults() {
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbSizeLevel.setSelected(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}
	
	public void initializeMainPanel() throws Exception {

		//  Get resource bundle
		res = ABSResourceBundle.getBundle("ReportProductionPlanningForm_Res"); //$NON-NLS-1$
		
		// from product group
    	lblFromProductGroup = new JLabel();
    	lblFromProductGroup.setText(res.getString("From_Product_Group")); //$NON-NLS-1$
		// Both group combos are built the same way; setNotNull marks them as required when the
		// range is active.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);
		
		// to product group
    	lblToProductGroup = new JLabel();
    	lblToProductGroup.setText(res.getString("to")); //$NON-NLS-1$
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);
		
	    // Pairs the From and To combos through the base dialog; how they interact afterwards is
	    // decided there.
	    linkFromToField(cmbFromProductGroup, cmbToProductGroup); 
		
		// all product groups
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All")); //$NON-NLS-1$
		// Keeps the group combos enabled only while "All" is unticked; the same pattern is used
		// for products below.
		cbAllProductGroups.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
					}
		});
		
		// from product
    	lblFromProduct = new JLabel();
    	lblFromProduct.setText(res.getString("From_Product")); //$NON-NLS-1$
		srfFromProduct = new JABSProductSearchField();
		// Both product search fields get identical type, merchandise and filter settings so that
		// From and To search the same set of products.
		srfFromProduct.setType('B');	
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(true);
		srfFromProduct.setFilterForBusinessUnit(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);
		
		// to Product
    	lblToProduct = new JLabel();
    	lblToProduct.setText(res.getString("to")); //$NON-NLS-1$
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(true);
		srfToProduct.setFilterForBusinessUnit(true);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
		
	    linkFromToField(srfFromProduct, srfToProduct); 
		
		// all product 
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All")); //$NON-NLS-1$
		cbAllProducts.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						setProductSelectionEnabled(!cbAllProducts.isSelected());
					}
		});
		
		// Miscellaneous
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous")); //$NON-NLS-1$
		
		// show size levels
		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("lblShowSizeLevel")); //$NON-NLS-1$
		
		// print selections
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections")); //$NON-NLS-1$
		
		// preview before print
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print")); //$NON-NLS-1$
		
		// fill main panel
		mainPanel = new ABSGridBagPanel();
		// line is a row counter: each line++ inside the last call of a row moves the next
		// components one row down, giving group range, product range, heading and then two option
		// rows.
		int line = 1;
		mainPanel.addComponent(lblFromProductGroup, 	line, 1);
		mainPanel.addComponent(cmbFromProductGroup,  	line, 2,3,1);
		mainPanel.addComponent(lblToProductGroup, 		line, 5);
		mainPanel.addComponent(cmbToProductGroup, 		line, 6,3,1);
		mainPanel.addComponent(cbAllProductGroups,		line++,9);
		
		mainPanel.addComponent(lblFromProduct, 	line, 1);
		mainPanel.addComponent(srfFromProduct, 	line, 2,3,1);
		mainPanel.addComponent(lblToProduct, 	line, 5);
		mainPanel.addComponent(srfToProduct, 	line, 6,3,1);
		mainPanel.addComponent(cbAllProducts,	line++,9);
		
		// Spans all nine columns so that the heading separates the range rows from the options.
		mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1, 9,1,2);

		mainPanel.addComponent(cbSizeLevel, 	line, 2,2,1);
		// The preview box and the selections box share column 6 on consecutive rows, while the
		// size-level box sits to the left of preview.
		mainPanel.addComponent(cbPreview, 		line++, 6,3,1); 
		mainPanel.addComponent(cbSelections,	line++, 6,3,1); 

		fillDefaults();
		
	} //initializeMainPanel()

	/**
	 * Returns false and leaves the dialog open on any validation error; returns true once the
	 * report thread has started, without waiting for the report itself.
	 */
	public boolean actionOk() {
		
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
		
		// With a range chosen, both ends must be selected and From must not sort after To.
		if (!cbAllProductGroups.isSelected()){
			if (cmbFromProductGroup.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Product_Group"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode(); 
			}
			
			if (cmbToProductGroup.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product_Group"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			}
			
			// Codes are compared as strings, not as numbers, so "B10" to "B9" passes because '1'
			// sorts before '9', while "B9" to "B10" is rejected.
			if (minProductGroup.compareTo(maxProductGroup) > 0 ){
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product_Group1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With every group selected the bounds are a single space up to "ZZZZZZ", so codes
			// that sort after six Z's would fall outside the range.
			minProductGroup = " "; // start from the start //$NON-NLS-1$
			maxProductGroup = "ZZZZZZ"; // limited, but practically enough //$NON-NLS-1$
		}
		if (!cbAllProducts.isSelected()){
			if (srfFromProduct.getSelectedProduct() == null){
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Product"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			}
			
			if (srfToProduct.getSelectedProduct() == null){
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			}
			
			if (minProduct.compareTo(maxProduct) > 0 ){
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// The product bound uses twelve Z's where the group bound uses six; the same string
			// ordering applies.
			minProduct = " "; // start from the start
			maxProduct = "ZZZZZZZZZZZZ"; // limited, but practically enough
		}
		//show the size levels
		boolean sizeLevel = cbSizeLevel.isSelected();
		//print the selections
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// Only starting the thread happens here; failures inside the report run are handled in
		// MyThread.run and never reach this return value.
		try {
			new MyThread(minProductGroup,maxProductGroup,minProduct,maxProduct,sizeLevel,selections,preview).start();
		} catch (Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	} //actionOk()
	
	/**
	 * Holds a snapshot of the validated values so that later changes in the dialog do not affect a
	 * report that is already running.
	 */
	private class MyThread extends Thread {
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		boolean sizeLevel;
		boolean selections;
		boolean preview;
		
		MyThread(String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, boolean sizeLevel, boolean selections,boolean preview) 
		throws java.rmi.RemoteException{
			// A daemon thread does not keep the JVM alive if the application exits while a report
			// is still running.
			this.setDaemon(true);
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.sizeLevel = sizeLevel;
			this.selections = selections;
			this.preview = preview;
		}
		
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setDialogCode("ReportProductionPlanning"); //$NON-NLS-1$
									
			    //find language for the report 
								
				Language language = null;
		        // Uses the user's current language when it translates descriptions, and otherwise
		        // the language of the current business unit's plant.
		        if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
		        	language = ABSSettings.getCurrentLanguage();
		        } else {
		        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		        }
				// Reloads the language from the server; if this fails the error is shown and the
				// already-held Language object is used instead.
				try {
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
				} catch (Exception ex){
					ExceptionHandler.handle(ex);
				}
		        String languageCode = language.getCode();

		        //Pass parameters to crystal report:
	
				//PRODUCTGROUPMIN
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}" ,String.valueOf(this.minProductGroup));
				//PRODUCTGROUPMAX
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}" ,String.valueOf(this.maxProductGroup));
				//PRODUCTMIN
				ren.setParameter("{?PARAM_MIN_PRODUCT}" ,String.valueOf(minProduct));
				//PRODUCTMAX
				ren.setParameter("{?PARAM_MAX_PRODUCT}" ,String.valueOf(maxProduct));
	
				//PRINT SIZE LEVELS
				ren.setParameter("{?PARAM_SHOW_SIZES}" ,String.valueOf(sizeLevel));

				//PRINT SELECTIONS
				ren.setParameter("{?PARAM_SHOW_SELECTION}" ,String.valueOf(selections));
		        
				//LANGUAGECODE
				ren.setParameter("{?PARAM_LANGUAGECODE}" ,String.valueOf(languageCode));
		        
				// The system user ID goes both to the report and into the stored ReportParam.
				long systemUserId = ProxyAppServer.getInstance().getCurrentSysUserID();
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(systemUserId));

				// Stores the same selection on the server as one ReportParam for the current
				// business unit. The size flag is saved here as 'Y' or 'N', while the report
				// parameter above receives "true" or "false".
				ArrayList parameters = new ArrayList();
		        ReportParam rp = null;
		        rp = new ReportParam(ABSSettings.getCurrentBusinessUnit().getID());
		        rp.setNumber1Value(systemUserId);
		        rp.setStringValue(languageCode);
		        rp.setStringValue1(minProductGroup);
		        rp.setStringValue2(maxProductGroup);
		        rp.setStringValue3(minProduct);
		        rp.setStringValue4(maxProduct);
		        rp.setStringValue7(sizeLevel?String.valueOf('Y'):String.valueOf('N'));
		        parameters.add(rp);
		        
			    // If storing the parameters fails, the error is reported and the report is not run.
			    long reportRunID = -1 ;
				try {
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e){
					ExceptionHandler.handle(e);
					return;
				}					
					//report run ID
				ren.setParameter("{?PARAM_REPORT_RUN_ID}" ,String.valueOf(reportRunID));	

				// The preview box chooses between sending straight to the printer and opening a
				// preview.
				if( !preview ){
						PrintingEngineManager.getInstance().print(ren);
				}else{
						PrintingEngineManager.getInstance().printPreview(ren);
	
				}
				
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
}//end class
