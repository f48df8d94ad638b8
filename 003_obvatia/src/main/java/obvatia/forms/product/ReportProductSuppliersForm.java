/*
 * Builds a dialog that collects supplier, product-group and product ranges plus display options,
 * checks them, and then prints or previews a product-supplier report on a background thread.
 * initializeMainPanel builds and lays out the widgets and then applies the defaults, with every
 * range starting at "all" and its fields turned off. The "All" checkboxes turn the matching
 * from/to fields on or off, and the supplier checkbox also decides whether the show-option radio
 * group can be used. actionOk turns the selections into bounds, shows an error and returns false
 * on the first bad one, and otherwise hands copies of the values to MyThread.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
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

public class ReportProductSuppliersForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Bundle for every caption and message; it is only assigned in initializeMainPanel, so nothing
	 * may read it before that method has run.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblSupplierSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromSupplier;
	private JLabel lblToSupplier;
	private SupplierComboBox cmbFromSupplier;
	private SupplierComboBox cmbToSupplier;
	private JABSCheckBox cbAllSuppliers;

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
	
	private JLabel lblShow;	
	private ABSRBBtnGroup btnGroupShow;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * Used both to look up the saved print configuration in fillDefaults and to open the report in
	 * MyThread.run, so the two always refer to the same report.
	 */
	private static final String reportName = "ProductSuppliers.rpt";
	
	public ReportProductSuppliersForm(Frame f) throws Exception {		
		super(f);
		// This needs res already loaded by initializeMainPanel during super(f). If that is how it
		// gets set, res and the widget fields must keep having no initializers, because Java runs
		// subclass field initializers after super returns and would reset them.
		setTitle(res.getString("titleProductsSuppliersReport"));
	}
	
	/**
	 * Must run after every widget exists, which is why initializeMainPanel calls it last.
	 */
	private void fillDefaults() {
		cmbFromSupplier.refresh();
		cmbToSupplier.refresh();
		cbAllSuppliers.setSelected(true);
		setSupplierSelectionEnabled(false);

		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
	                                     "ReportProductSuppliers", 
	                                     reportName, 
	                                     ABSSettings.getWorkstationSettings());

		// The preview box follows the print configuration saved for this report and workstation,
		// and falls back to preview when none is stored.
		cbPreview.setSelected(fpc!=null ? fpc.isPreview() : true);		
			
	}
	
	
	/**
	 * When disabling, the fields are cleared before they are turned off so no stale group bounds
	 * remain. When enabling, the whole list is preselected, for example indices 0 and 4 for five
	 * groups.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (! enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Disabling clears both search fields, so actionOk never sees a product that was picked before
	 * "All" was ticked again.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}
	
	/**
	 * Supplier and show option are coupled. An explicit supplier range turns the show group off
	 * and sets it to 0, and actionOk then sends report type 0. "All suppliers" turns the group
	 * back on with value 1, the first option.
	 */
	private void setSupplierSelectionEnabled(boolean enabled) {
		if (! enabled) {
              cmbFromSupplier.clearField();
              cmbToSupplier.clearField();
              btnGroupShow.setEnabled(true);
              btnGroupShow.setSelectedValue(1);
		}
		cmbFromSupplier.setEnabled(enabled);
		cmbToSupplier.setEnabled(enabled);
		
		if (enabled) {
  	          btnGroupShow.setEnabled(false);
    	      btnGroupShow.setSelectedValue(0);

    	      cmbFromSupplier.setSelectedIndex(0);
			// The last index is computed from the size of cmbFromSupplier's model.
			cmbToSupplier.setSelectedIndex(cmbFromSupplier.getModel().getSize()-1);
		}
	} 
	
	public void initializeMainPanel() throws Exception {
		
		// Loaded first because every caption set below, and the option texts in ShowRBBtnGroup,
		// read from it.
		res = ABSResourceBundle.getBundle("ReportProductSuppliersForm_Res");
		
		//Supplier Selection
		lblSupplierSelection = new JABSFaddingLabel();
		lblSupplierSelection.setText(res.getString("lblSupplierSelection_Text"));
		
		lblFromSupplier = new JLabel();
		lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
		
		cmbFromSupplier = SupplierComboBox.createComboBox();
		cmbFromSupplier.setNotNull(true);
		cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToSupplier = new JLabel();
		lblToSupplier.setText(res.getString("to"));
		
		cmbToSupplier = SupplierComboBox.createComboBox();
		cmbToSupplier.setNotNull(true);
		cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		
		linkFromToField(cmbFromSupplier, cmbToSupplier);
		
		cbAllSuppliers = new JABSCheckBox();
		cbAllSuppliers.setText(res.getString("lblAll"));
		cbAllSuppliers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Ticking "All" turns the range fields off and unticking turns them on, so the
				// fields stay the inverse of the checkbox.
				setSupplierSelectionEnabled(! cbAllSuppliers.isSelected());
			}
		});
		
		//Product Group Selection
		lblProductSelections  = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setNotNull(true);	
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductGroupSelectionEnabled(! cbAllProductGroups.isSelected());
			}
		});
		
		//Product Selection
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);	
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfFromProduct.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e) {	
	    	checkProductSelection();
	    }});
	    
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);	
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfToProduct.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e) {
	    	checkProductSelection();
		}});
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				                           setProductSelectionEnabled(! cbAllProducts.isSelected());
			}
		});
		
		//Miscellaneous selection
		lblMiscellaneousSelection  = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));
		// The group's values 1, 2 and 3 come from ShowRBBtnGroup; the selected value becomes the
		// report type only when all suppliers are chosen.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));	
		
		// gui elements
		
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblSupplierSelection,1,1,9,1,2);
		
		mainPanel.addComponent(lblFromSupplier,2,1);
		mainPanel.addComponent(cmbFromSupplier,2,2,3,1);
		mainPanel.addComponent(lblToSupplier,2,5);
		mainPanel.addComponent(cmbToSupplier,2,6,3,1);		
		mainPanel.addComponent(cbAllSuppliers,2,9,1,1);

		mainPanel.addFilledComponent(lblProductSelections,3,1,9,1,2);
		
		mainPanel.addComponent(lblFromProductGroup,4,1);
		mainPanel.addComponent(cmbFromProductGroup,4,2,3,1);
		mainPanel.addComponent(lblToProductGroup,4,5);
		mainPanel.addComponent(cmbToProductGroup,4,6,3,1);		
		mainPanel.addComponent(cbAllProductGroups,4,9,1,1);

		mainPanel.addComponent(lblFromProduct ,5,1);
		mainPanel.addComponent(srfFromProduct,5,2,3,1);
		mainPanel.addComponent(lblToProduct ,5,5);
		mainPanel.addComponent(srfToProduct,5,6,3,1);
		mainPanel.addComponent(cbAllProducts,5,9,1,1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection,6,1,9,1,2);
		
		mainPanel.addComponent(lblShow,7,1);
		mainPanel.addComponent(btnGroupShow.getRBButton(1),7,2,3,1);
		mainPanel.addComponent(cbSelections,7,6,3,1);
		
		mainPanel.addComponent(btnGroupShow.getRBButton(2),8,2,3,1);
		mainPanel.addComponent(cbPreview,8,6,3,1);
		
		mainPanel.addComponent(btnGroupShow.getRBButton(3),9,2,3,1);
		
		// Sets the starting state only after every component has been created and added.
		fillDefaults();
	}
	
	
	/**
	 * Checks suppliers, then product groups, then products, each with a null check on both ends
	 * and an order check. On the first failure it shows an error dialog and returns false. True
	 * only means the report thread was started, not that the report has finished.
	 */
	public boolean actionOk() {
		int minSupplierCode;
		int maxSupplierCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		boolean selections;
		boolean preview;
		int reportType;
		
		if (!cbAllSuppliers.isSelected()) {
			
			reportType=0;
			
			if (cmbFromSupplier.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinSupplier"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSupplierCode = ((Supplier)cmbFromSupplier.getSelectedItem()).getSupplierNumber();
			
			if (cmbToSupplier.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxSupplier"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}		
			maxSupplierCode = ((Supplier)cmbToSupplier.getSelectedItem()).getSupplierNumber();
			
			// Supplier numbers are compared as integers, so 5 to 12 is accepted.
			if (minSupplierCode>maxSupplierCode) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxSupplier1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all suppliers the range 0 to 999999 is sent, and the report type comes from the
			// show radio group instead of being fixed at 0.
			minSupplierCode=0;
			maxSupplierCode=999999;
			reportType = btnGroupShow.getSelectedValue();
		}
		
		if (!cbAllProductGroups.isSelected()) {
			
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}		
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			
			// Group codes are compared as strings with String.compareTo, which orders them
			// character by character: "A10" sorts before "A9" because '1' is less than '9', so the
			// range A10 to A9 passes.
			if (minProductGroup.compareTo(maxProductGroup)>0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space sorts before digits and letters in compareTo order, and "ZZZZZZ"
			// after any uppercase code of up to six characters, so these bounds cover such group
			// codes.
			minProductGroup=" ";
			maxProductGroup="ZZZZZZ";
		}
		
		if (!cbAllProducts.isSelected()) {
			
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinProduct"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}		
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			
			if (minProduct.compareTo(maxProduct)>0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Same bounds idea as for groups, with the upper bound extended to twelve characters.
			minProduct=" ";
			maxProduct="ZZZZZZZZZZZZ";
		}
		
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();
		
		Language language = null;
        // Descriptions use the user's current language when it translates descriptions, and
        // otherwise the language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // Reloads the language by its ID through the application server. If that fails, the
            // error goes to ExceptionHandler and the language picked above is still used for its
            // code.
            language =  (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        }catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
		
		try {			
			// Every value is read from the widgets here, on the calling thread, and passed in, so
			// the worker never touches Swing components. A failure to create or start the thread
			// is reported and keeps the dialog from returning true.
			new MyThread(minSupplierCode,maxSupplierCode,minProductGroup,maxProductGroup,minProduct,maxProduct,reportType,selections,preview,languageCode).start();
		} catch (Exception e) {
  		     ExceptionHandler.handle(e);
  		     return false;
   	    }
		
		return true;
	}
	
	/**
	 * Runs one report job off the calling thread. It is a daemon thread, so a report still running
	 * does not keep the JVM alive on exit.
	 */
	private class MyThread extends Thread {
		
		int minSupplierCode;
		int maxSupplierCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		int reportType;
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(int minSupplierCode,int maxSupplierCode,String minProductGroup,String maxProductGroup,String minProduct,String maxProduct,int reportType,boolean selections,boolean preview,String languageCode) throws RemoteException {
			setDaemon(true);
		
			this.minSupplierCode = minSupplierCode;
			this.maxSupplierCode = maxSupplierCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;			
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;			
			this.reportType = reportType;
		}
		
		/**
		 * Every bound is passed to the report engine as a string parameter. The plant name is read
		 * here, when the thread runs, not when OK was pressed. Any exception, including one from
		 * printing, goes to ExceptionHandler inside this thread, so it never reaches the caller.
		 */
		public void run() {
			try {				
                ReportEngineNew ren = new ReportEngineNew(reportName);                 
                ren.setParameter("{?PARAM_MIN_SUPPLIER}",String.valueOf(minSupplierCode));
                ren.setParameter("{?PARAM_MAX_SUPPLIER}",String.valueOf(maxSupplierCode));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);                
                ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                ren.setParameter("{?PARAM_REPORT_TYPE}",String.valueOf(reportType));
                
                // Unticking preview sends the report straight to print; otherwise it opens in the
                // preview window.
                if (!preview){
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
               
	        } catch (Exception e) {
               ExceptionHandler.handle(e);
            }
		}
	}
	
	/**
	 * Model for the three show options; each option text sits at the same index as its value, so
	 * value 1 is paired with "rbProductsOneSupplier".
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel {

		ShowRBBtnGroup() {
			optionValues = new int[3];
			optionText   = new String[3];

			optionValues[0] = 1;
			optionText[0]   = res.getString("rbProductsOneSupplier");
			
			optionValues[1] = 2;
			optionText[1]   = res.getString("rbProductsNoSupplier");

			optionValues[2] = 3;
			optionText[2]   = res.getString("rbAllProducts");

		}
		
	}

	
	/*
	 * Hook for validating the from/to product selection; it performs no check yet.
	 */
	public void checkProductSelection() {
		// Called from the action listeners of both product search fields; it returns early until
		// both ends hold a product.
		if((srfFromProduct.getSelectedProduct()==null) || (srfToProduct.getSelectedProduct()==null))
			return;
		
		
	}

}
