/*
 * Builds a report selection dialog that bounds a products-per-stay report by product group range,
 * product range and stay range, with a choice of three layouts and show-selections, preview and
 * page-break options. initializeMainPanel creates the widgets, wires their listeners, lays them
 * out on a grid and applies defaults through fillDefaults. The All checkboxes and the product
 * group combos decide which range fields can be edited. On OK, actionOk turns the widget state
 * into string or numeric bounds, rejects reversed ranges with an error dialog and resolves the
 * report language. It then hands a snapshot of all values to a daemon MyThread, which fills the
 * report parameters and either previews or prints the report, so the dialog does not wait for
 * printing.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.StayComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every widget field is assigned in initializeMainPanel, not in an initializer, so each one stays
 * null until that method has run.
 */
public class ReportORProductsperStayForm extends ABSReportFormSelectionDialog  {

	/**
	 * Bundle for all labels and messages. Only initializeMainPanel assigns it, and the constructor
	 * reads it afterwards.
	 */
	private ABSResourceBundle res;
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromStay;
	private JLabel lblToStay;
	private StayComboBox cmbFromStay;
	private StayComboBox cmbToStay;
	private JABSCheckBox cbAllStays;
	private JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblLayout;
	private ABSRBBtnGroup rbLayout;
	private JABSCheckBox cbShowSelections;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPageBreakPerCustomer;
	private static final String reportName = "ORProductsPerStay.rpt";

	public ReportORProductsperStayForm(Frame f) throws Exception {
		super(f);
        // Reads res, which only initializeMainPanel assigns, so that method must have run by the
        // time super(f) returns; otherwise this line hits a null bundle.
        setTitle(res.getString("titleReport_Products_per_Stay"));
	}

	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportProductsPerStayForm_Res");
		
		lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.refreshExistingActivitiesForCurrBU();
        // Each change of either group end re-runs checkProductGroupSelection, which decides
        // whether single products may be picked.
        cmbFromProductGroup.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		ReportORProductsperStayForm.this.checkProductGroupSelection();
        	}
        });

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo_Text"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.refreshExistingActivitiesForCurrBU();
		cmbToProductGroup.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ReportORProductsperStayForm.this.checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll_Text"));
	    // Ticking All disables and clears both group combos; unticking enables them and preselects
	    // the first and last entries.
	    cbAllProductGroups.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		ReportORProductsperStayForm.this.setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
	    	}
	    });	
	    
	    lblFromProduct = new JLabel();
	    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
	    srfFromProduct = new JABSProductSearchField();
        // The From and To search fields get the same settings; keep them in step when changing
        // one.
        srfFromProduct.setFilterForActive(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setAllowedTypesOfMerchandize(2, 1);
        srfFromProduct.setFilterForBusinessUnit(true);
	    
	    lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo_Text"));
	    srfToProduct = new JABSProductSearchField();
	    srfToProduct.setFilterForActive(true);
	    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfToProduct.setAllowedTypesOfMerchandize(2, 1);
	    srfToProduct.setFilterForBusinessUnit(true);
	    linkFromToField(srfFromProduct, srfToProduct);
	    
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll_Text"));
	    cbAllProducts.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		ReportORProductsperStayForm.this.setProductSelectionEnabled(!cbAllProducts.isSelected());
	    	}
	    });
	    
	    lblFromStay = new JLabel();
	    lblFromStay.setText(res.getString("lblFromStay_Text"));
	    cmbFromStay = StayComboBox.createComboBox();
	    cmbFromStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    // Stay changes need no follow-up, unlike product group changes, so this listener does
	    // nothing.
	    cmbFromStay.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// nothing
			}
		} );
	    cmbFromStay.refreshStayType1or2();
	    
		lblToStay = new JLabel();
        lblToStay.setText(res.getString("lblTo_Text"));
        cmbToStay = StayComboBox.createComboBox();
        cmbToStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToStay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// nothing
			}
		} );
        cmbToStay.refreshStayType1or2();
		linkFromToField(cmbFromStay, cmbToStay);
		
		cbAllStays = new JABSCheckBox();
		cbAllStays.setText(res.getString("lblAll_Text"));
		cbAllStays.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportORProductsperStayForm.this.setStaySelectionEnabled(!cbAllStays.isSelected());
			}
		} );
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout_Text"));
		// getSelectedValue on this group returns the values 1 to 3 defined in LayoutRBBtnGroup.
		rbLayout = (new LayoutRBBtnGroup()).createABSRBBtnGroup();
		rbLayout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Page break per customer only applies to value 3 (split per customer), so the box
				// is enabled only then and is unticked on every layout change.
				// cbPageBreakPerCustomer is created further down, which works because the field is
				// only read when an event fires after the box exists.
				cbPageBreakPerCustomer.setEnabled(rbLayout.getSelectedValue() == 3);
				cbPageBreakPerCustomer.setSelected(false);
			}
		} );
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		cbPageBreakPerCustomer = new JABSCheckBox();
		cbPageBreakPerCustomer.setText(res.getString("cbPageBreak_Text"));
		
		cbShowSelections = new JABSCheckBox();
		cbShowSelections.setText(res.getString("cbShowSelections_Text"));

        // Each range row puts its label in column 1, the From field in columns 2-3, the To label
        // in 4, the To field in 5-6 and the All box in 7. Trace: col=1 puts the field at col+1=2
        // spanning 2; col+=3 gives 4; col+=1 gives 5, with the field spanning 5-6; col+=2 gives 7.
        int line = 1;
        int col = 1;
        int spanPerMergeCols = 2;
        
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblFromProductGroup, line, col);
		mainPanel.addComponent(cmbFromProductGroup, line, col+1, spanPerMergeCols, 1);
		col += 3;
		mainPanel.addComponent(lblToProductGroup, line, col, 1, 1);
		col += 1;
		mainPanel.addComponent(cmbToProductGroup, line, col, spanPerMergeCols, 1);
		col += spanPerMergeCols;
		// line++ advances the row only after the row's last widget is placed, and col returns to 1
		// just after.
		mainPanel.addComponent(cbAllProductGroups, line++, col, 1 , 1);
		col = 1;
		
		mainPanel.addComponent(lblFromProduct, line,col);
		mainPanel.addComponent(srfFromProduct, line, col+1, spanPerMergeCols, 1);
		col += 3;
		mainPanel.addComponent(lblToProduct, line, col, 1, 1);
		col += 1;
		mainPanel.addComponent(srfToProduct, line, col, spanPerMergeCols, 1);
		col += spanPerMergeCols;
		mainPanel.addComponent(cbAllProducts, line++, col, 1, 1);
		col=1;
		
		mainPanel.addComponent(lblFromStay, line, col);
		mainPanel.addComponent(cmbFromStay, line, col+1, spanPerMergeCols, 1);
		col += 3;
		mainPanel.addComponent(lblToStay, line, col, 1, 1);
		col += 1;
		mainPanel.addComponent(cmbToStay, line, col, spanPerMergeCols, 1);
		col += spanPerMergeCols;
		mainPanel.addComponent(cbAllStays, line++, col, 1, 1);
		col=1;
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection,line++, col, 9, 1, spanPerMergeCols);
		
		// In the options block the three layout buttons stack in columns 2-3 over three rows. Show
		// selections and Preview sit in column 5 (1 plus 4) on the first two rows.
		mainPanel.addComponent(lblLayout, line, col);
		mainPanel.addComponent(rbLayout.getRBButton(LayoutRBBtnGroup.RB_VALUE_PER_PRODUCT), line, col+1, spanPerMergeCols, 1);
		col += 4;
		mainPanel.addComponent(cbShowSelections, line++, col, spanPerMergeCols, 1);
		col = 1;
		mainPanel.addComponent(rbLayout.getRBButton(LayoutRBBtnGroup.RB_VALUE_DETAILED_ID), line, col+1, spanPerMergeCols, 1);
		col += 4;
		mainPanel.addComponent(cbPreview, line++, col, spanPerMergeCols, 1);
		col = 1;
		mainPanel.addComponent(rbLayout.getRBButton(LayoutRBBtnGroup.RB_VALUE_DETAILED_SPLIT_PER_CUSTOMER), line++, col+1, spanPerMergeCols, 1);
		// The line++ on the third button puts the page break box on the row below it, at column 3,
		// under the split-per-customer option.
		mainPanel.addComponent(cbPageBreakPerCustomer, line, col+spanPerMergeCols, spanPerMergeCols, 1);
	
		// Has to come last, because it clicks checkboxes and sets the layout, which fires the
		// listeners wired above.
		fillDefaults();
	}

	/**
	 * Disabling clears both stay combos so actionOk falls back to the open bounds. Enabling
	 * preselects the first and last entries so the default range spans the whole list.
	 */
	private void setStaySelectionEnabled(boolean enabled) {
		cmbFromStay.setEnabled(enabled);
		cmbToStay.setEnabled(enabled);
		if (!enabled) {
			cmbFromStay.clearField();
			cmbToStay.clearField();
		}
		else {
			cmbFromStay.setSelectedIndex(0);
			cmbToStay.setSelectedIndex(cmbToStay.getModel().getSize()-1);
		}
	}

	private void fillDefaults() {
		// doClick toggles each All box and fires its listener. The set...Enabled(false) call after
		// it then forces the range fields disabled and cleared, whatever state the box started in.
		cbAllProductGroups.doClick();
		setProductGroupSelectionEnabled(false);
		cbAllProducts.doClick();
		setProductSelectionEnabled(false);
		cbAllStays.doClick();
		setStaySelectionEnabled(false);
		
		rbLayout.setSelectedValue(LayoutRBBtnGroup.RB_VALUE_PER_PRODUCT);
		cbShowSelections.setSelected(true);
		cbPreview.setSelected(true);
		cbPageBreakPerCustomer.setSelected(false);
		cbPageBreakPerCustomer.setEnabled(false);
	}

	/**
	 * Returns early while either end is null, as happens when setProductGroupSelectionEnabled
	 * clears them. Single products can be picked only when From and To are the same group: both
	 * search fields are filtered to that group's ID and All products stays enabled. With different
	 * groups the filter is dropped with -1 and All products is ticked and locked. Example: From A,
	 * To A filters on A's ID; From A, To C gives -1 and a locked box.
	 */
	public void checkProductGroupSelection() {
		if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null){
			return;
		}
		if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())) {
			
			srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
			// Both branches leave the product fields disabled and cleared, so a product picked
			// earlier does not survive a group change.
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(true);
			setProductSelectionEnabled(false);
		}
		else {
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
	}

	@Override
	public boolean actionOk() {

		// With All ticked both ends take the open bounds. Otherwise a missing end takes its open
		// bound and the other end still applies. Example: From group B10 with no To group gives
		// B10 to ZZZZZZ.
		String minProductGroup;
		String maxProductGroup;
		if (cbAllProductGroups.isSelected()) {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ"; 
		}
		else {
			if (cmbFromProductGroup.getSelectedItem() != null) {
				minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			}
			else {
				minProductGroup = " ";
			}
			
			if (cmbToProductGroup.getSelectedItem() != null) {
				maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			}
			else {
				maxProductGroup = "ZZZZZZ";
			}
		}
		// Reversed ranges are rejected case-insensitively before anything starts. Example: From
		// B10, To A20 gives "A20".compareToIgnoreCase("B10") < 0, so the error shows and false is
		// returned.
		if (maxProductGroup.compareToIgnoreCase(minProductGroup) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product_group1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String minProduct;
		String maxProduct;
		// Products follow the same rule, with a longer open upper bound.
		if (cbAllProducts.isSelected()) {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ"; 
		}
		else {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			}
			else {
				minProduct = " ";
			}
			
			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			}
			else {
				maxProduct = "ZZZZZZZZZZZZ";
			}
		}
		if (maxProduct.compareToIgnoreCase(minProduct) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		int minStay;
		int maxStay;
		// Stays are compared as numbers via getStayNr, with 0 and 999999 as the open bounds.
		if (cbAllStays.isSelected()) {
			minStay = 0;
			maxStay = 999999; 
		}
		else {
			if (cmbFromStay.getSelectedItem() != null) {
				minStay = ((Stay) cmbFromStay.getSelectedItem()).getStayNr();
			}
			else {
				minStay = 0;
			}
			
			if (cmbToStay.getSelectedItem() != null) {
				maxStay = ((Stay) cmbToStay.getSelectedItem()).getStayNr();
			}
			else {
				maxStay = 999999;
			}
		}
		if (maxStay < minStay) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_stay1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		Language language = null;
		// The report uses the current language when it translates descriptions, otherwise the
		// language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// Reloads the language by ID from the server. If that throws, the object taken from
			// the settings is kept and its code is used.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch (Exception e) {
			// keep the language as it was if reloading fails
		}
		String languageCode = language.getCode();
		
		// These values are read here on the dialog's thread, so the report uses the settings in
		// force when OK was pressed.
		long businessunitID = ABSSettings.getCurrentBusinessUnit().getID();
		long systemuserID = (ProxyAppServer.getInstance().getCurrentSysUserID());
		int layout = rbLayout.getSelectedValue();
		try {
			// start returns at once and the report runs in the background, so true means the
			// report was started, not printed. Only failures while building or starting the thread
			// reach this catch.
			new MyThread(minProductGroup, maxProductGroup, minProduct, maxProduct, minStay, maxStay, layout, cbPageBreakPerCustomer.isSelected(), cbPreview.isSelected(), cbShowSelections.isSelected(), businessunitID, systemuserID, languageCode).start();
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
	}

	/**
	 * Disabling empties both combos, whose listeners then return early, drops any group filter on
	 * the product fields and re-enables All products, which different groups may have locked.
	 * Enabling selects the first and last entries, which fires checkProductGroupSelection; when
	 * those two differ, the product range is locked to All.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (!enabled) {
			cmbFromProductGroup.setSelectedItem(null);
			cmbToProductGroup.setSelectedItem(null);
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			cbAllProducts.setEnabled(true);
		}
		else {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (!enabled) {
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}

	/**
	 * Feeds the three layout buttons from the parallel arrays optionValues and optionText, where
	 * index i holds button i's value and label.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
		
		/**
		 * Its own bundle field, shadowing the outer res, loaded from the same bundle name.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportProductsPerStayForm_Res");
		
		private final static int RB_VALUE_PER_PRODUCT = 1;
		private final static int RB_VALUE_DETAILED_ID = 2;
		/**
		 * Value 3 is the only layout for which the page break box is enabled.
		 */
		private final static int RB_VALUE_DETAILED_SPLIT_PER_CUSTOMER = 3;
		
		LayoutRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = RB_VALUE_PER_PRODUCT;
			optionText[0] = res.getString("rbPerProduct_Text");

			optionValues[1] = RB_VALUE_DETAILED_ID;
			optionText[1] = res.getString("rbDetailedID_Text");

			optionValues[2] = RB_VALUE_DETAILED_SPLIT_PER_CUSTOMER;
			optionText[2] = res.getString("rbDetailedSplitPerCustomer_Text");
		}
	} // End of inner class LayoutRBBtnGroup

	/**
	 * Holds a snapshot of the settings taken in actionOk, so edits made in the dialog after OK do
	 * not reach a running report.
	 */
	private class MyThread extends Thread {

		long businessunitID;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		int minStay;
		int maxStay;
		String languageCode;
		int layout;
		boolean pageBreakPerCustomer;
		boolean preview;
		boolean showSelections;


		MyThread(String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, int minStay, int maxStay, int layout, boolean pageBreakPerCustomer, boolean preview, boolean showSelections,
					long businessunitID, long systemuserID, String languageCode) throws RemoteException
        {
                // A daemon thread, so a report still running does not keep the JVM alive on exit.
                this.setDaemon(true);
                this.minProductGroup = minProductGroup;
            	this.maxProductGroup = maxProductGroup;
            	this.minProduct = minProduct;
            	this.maxProduct = maxProduct;
            	this.minStay = minStay;
            	this.maxStay = maxStay;
            	this.layout = layout;
            	this.pageBreakPerCustomer = pageBreakPerCustomer;
            	this.preview = preview;
            	this.showSelections = showSelections;
            	this.businessunitID = businessunitID;
            	this.languageCode = languageCode;
        }
		
		@Override
		public void run() {
			try {
				// Each parameter is passed as a string: booleans become "true" or "false" and stay
				// numbers their decimal form, e.g. maxStay 999999 becomes "999999".
				ReportEngineNew ren = new ReportEngineNew(reportName);
            	ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
            	ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
            	ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
            	ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
            	ren.setParameter("{?PARAM_MIN_STAYNR}", String.valueOf(minStay));
            	ren.setParameter("{?PARAM_MAX_STAYNR}", String.valueOf(maxStay));
            	ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(layout));
            	ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pageBreakPerCustomer));
            	ren.setParameter("{?PARAM_PREVIEW}", String.valueOf(preview));
            	ren.setParameter("{?PARAM_SHOWSELECTIONS}", String.valueOf(showSelections));
            	ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessunitID));
            	ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
            	ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
            	// Preview shows the report on screen; otherwise it goes straight to print.
            	if (preview) {
            		PrintingEngineManager.getInstance().printPreview(ren);
            	}
            	else {
            		PrintingEngineManager.getInstance().print(ren);
            	}
			}
			catch (Exception e) {
				// Errors are handled here on the background thread, because actionOk has already
				// returned true.
				ExceptionHandler.handle(e);
			}
		}

	} // End of inner class MyThread

}
