/*
 * Dialog that collects truck, product, size and start-date ranges plus display options, then runs
 * a truck stock management report on a background thread. The constructor checks the
 * RECORDPASSIVETRUCKSTOCK setting and cancels the form when that setting is off or cannot be read.
 * initializeMainPanel loads the resource bundle, builds and lays out the fields, attaches
 * listeners and applies defaults through fillDefaults. The listeners keep each range's All check
 * box, the enabled state of its fields and the default start date in step. actionOk validates the
 * ranges, turns each All choice into fixed bound strings and passes every value to MyThread, which
 * sets the report parameters, picks a language and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Truck;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportTruckStockManagementForm extends ABSReportFormSelectionDialog {
	
    /**
     * Loaded in initializeMainPanel and read by the constructor, by the labels and by the
     * validation messages in actionOk; ShowRBBtnGroup loads its own copy of the same bundle.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromTruck,
                   lblToTruck;
    private TruckComboBox cmbFromTruck,
		                  cmbToTruck;    
    private JABSCheckBox cbAllTrucks;
    private JLabel lblFromProduct,
	               lblToProduct;
    private JABSProductSearchField srfFromProduct,
		                           srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromSize,
                   lblToSize;
    private SizeDefinitionComboBox cmbFromSize,
                                   cmbToSize;
    private JABSCheckBox cbAllSizes;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate; 
    private JLabel lblShowLevel;
    private ABSRBBtnGroup btnGroupShow;
    private JABSCheckBox cbPageBreak;
	private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
	
    /**
     * Result of the RECORDPASSIVETRUCKSTOCK lookup; it is read only in the constructor to decide
     * whether the form stays usable.
     */
    private boolean sysSet;
	
    /**
     * Report file handed to ReportEngineNew in MyThread.run.
     */
    private static final String reportName = "TruckStockManagement.rpt";
	
    /**
	 * Creates new form ReportTruckStockManagementForm
	 */
	public ReportTruckStockManagementForm(Frame f) throws Exception {
		super(f);
		this.setTitle(res.getString("titleReportTruckStockManagement"));
        
	    // establish if the truck stock manager is active
        sysSet = false;
        try {
            sysSet = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
        }
        catch(Exception ex) {
            // A failed lookup is only logged and counts as false, so the error dialog below still
            // appears and the form is cancelled.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgSystemSettingError") + " " + "RECORDPASSIVETRUCKSTOCK");
            sysSet = false;
        }
        if(!sysSet) {
            JOptionPane.showMessageDialog(this, res.getString("msgSystemSetting") + " " + "RECORDPASSIVETRUCKSTOCK" + " " + res.getString("msgIsSetTo"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            // The form is cancelled right after the message, so no report can be started while the
            // setting is not true.
            actionCancel();
        }
	}

	/**
	 * Puts every range into its All state with its fields cleared and disabled. It also selects
	 * the standard show level (value 1 of ShowRBBtnGroup), no page break, selections shown and
	 * preview on. The size All box starts disabled because no single product has been chosen yet;
	 * checkProductSelection re-enables it only when both products are equal.
	 */
	private void fillDefaults() {
        cbAllTrucks.setSelected(true);
        setTruckSelectionEnabled(false);  
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false); 
        btnGroupShow.setSelectedValue(1);             
        cbPageBreak.setSelected(false);
		cbSelections.setSelected(true);
        cbPreview.setSelected(true);
	}
    
    /**
     * Disabling clears both truck combos before turning them off. Enabling reloads both for the
     * current business unit's plant ID and preselects the first and last entries, so the initial
     * range spans the whole list.
     */
    private void setTruckSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromTruck.clearField();
            cmbToTruck.clearField();
        }
        cmbFromTruck.setEnabled(enabled);
        cmbToTruck.setEnabled(enabled);
        if (enabled) {
        	cmbFromTruck.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbToTruck.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbFromTruck.setSelectedIndex(0);
            cmbToTruck.setSelectedIndex(cmbToTruck.getModel().getSize() - 1);
        }
    }
    
	/**
	 * Unlike the truck range, enabling preselects nothing. The user has to search both ends, and
	 * actionOk rejects an empty side.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else{
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}
  
  	/**
  	 * Disabling empties the item lists of both size combos and clears them. Enabling loads sizes
  	 * only for the product in the To field, so it must run only while that field holds a product;
  	 * checkProductSelection ensures this by letting cbAllSizes be unticked only when From and To
  	 * hold the same product. The first and last sizes are then preselected.
  	 */
  	private void setSizeSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSize.removeAllItems();
			cmbToSize.removeAllItems();
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if (enabled) {
			cmbFromSize.refresh(srfToProduct.getSelectedProduct().getID());
			cmbToSize.refresh(srfToProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		}
	}
  
    /**
     * Runs whenever either product field fires and after the products All box changes. It always
     * resets sizes to All and disabled, then enables the size All box only when both products are
     * set and equal. For example, P1 to P1 allows a size range, while P1 to P2 or an empty side
     * does not.
     */
    public void checkProductSelection() {
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);
		if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null)
			cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
		else
			cbAllSizes.setEnabled(false);			
    }

    /**
     * Runs on every property change of the To truck combo. When From and To hold the same truck,
     * the start date defaults to that truck's last check date, or to today if it has none. Any
     * other combination, including an unset side, also gives today.
     */
    public void checkTruckSelection() {
        if (cmbFromTruck.getSelectedItem() != null && cmbToTruck.getSelectedItem() != null && cmbFromTruck.getSelectedItem().equals(cmbToTruck.getSelectedItem())) {
            if (((Truck)cmbToTruck.getSelectedItem()).getLastCheckDate() != null) {
				dfFromDate.setDate(((Truck)cmbToTruck.getSelectedItem()).getLastCheckDate());
			}
			else {
				dfFromDate.setDate(new Date(System.currentTimeMillis()));
			}
        }
		else {
			dfFromDate.setDate(new Date(System.currentTimeMillis()));
		}
    }
    
    /**
     * Initialize main panel. Overwrites method in super-class.
     * Every component is layouted separately from its label.
     */

	public void initializeMainPanel() throws Exception {

        // setting resource bundle to use
		res = ABSResourceBundle.getBundle("ReportTruckStockManagementForm_Res");
        
        // initialize components
        
        // LABELS
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		lblFromTruck = new JLabel();
		lblFromTruck.setText(res.getString("lblFromTruck_Text"));
		lblToTruck = new JLabel();
		lblToTruck.setText(res.getString("lblTo"));
        lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));     
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel_Text"));
        
        // FIELDS
		cmbFromTruck = TruckComboBox.createComboBox();
		cmbFromTruck.setNotNull(true);
		cmbFromTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToTruck = TruckComboBox.createComboBox();
		cmbToTruck.setNotNull(true);
		cmbToTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromTruck, cmbToTruck);
        cmbToTruck.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
                checkTruckSelection();
			}
		});
		cbAllTrucks = new JABSCheckBox();
		cbAllTrucks.setText(res.getString("lblAll"));
		cbAllTrucks.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking the box disables and clears the truck fields; unticking reloads them and
				// preselects the full range.
				setTruckSelectionEnabled(!cbAllTrucks.isSelected());
			}
		});
		// Both product search fields are configured identically, so the two ends of the range
		// search the same set of products.
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Besides toggling the product fields, this reruns checkProductSelection, so sizes
				// fall back to All and are offered again only once equal products are chosen.
				setProductSelectionEnabled(!cbAllProducts.isSelected());
				checkProductSelection();
			}
		});
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		linkFromToField(cmbFromSize, cmbToSize);
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("lblAll"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking loads the sizes of the chosen product; the box is only enabled while
				// both product fields hold the same product.
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
        // Mandatory start date, filled by checkTruckSelection or by the user; actionOk refuses to
        // run without it.
        dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		// The radio buttons come from the ShowRBBtnGroup model and are placed further down by
		// their option constants.
		btnGroupShow = (new ShowRBBtnGroup()).createABSRBBtnGroup();
		cbPageBreak = new JABSCheckBox();
		cbPageBreak.setText(res.getString("cbPageBreak_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
        
        // layout components from up to down

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromTruck, 2, 1);
		mainPanel.addComponent(cmbFromTruck, 2, 2, 2, 1);
		mainPanel.addComponent(lblToTruck, 2, 4);
		mainPanel.addComponent(cmbToTruck, 2, 5, 2, 1);
		mainPanel.addComponent(cbAllTrucks, 2, 7, 1, 1);
		mainPanel.addComponent(lblFromProduct, 3, 1);
		mainPanel.addComponent(srfFromProduct, 3, 2, 2, 1);
		mainPanel.addComponent(lblToProduct, 3, 4);
		mainPanel.addComponent(srfToProduct, 3, 5, 2, 1);
		mainPanel.addComponent(cbAllProducts, 3, 7);
		mainPanel.addComponent(lblFromSize, 4, 1);
		mainPanel.addComponent(cmbFromSize, 4, 2, 2, 1);
		mainPanel.addComponent(lblToSize, 4, 4);
		mainPanel.addComponent(cmbToSize, 4, 5, 2, 1);
		mainPanel.addComponent(cbAllSizes, 4, 7);
        mainPanel.addComponent(lblFromDate, 5, 1, 2, 1);
        mainPanel.addComponent(dfFromDate, 5, 3, 1, 1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1, 2);        
		mainPanel.addComponent(lblShowLevel, 7, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(ShowRBBtnGroup.OPTION_STANDARD), 7, 2);
		mainPanel.addComponent(btnGroupShow.getRBButton(ShowRBBtnGroup.OPTION_DETAILED), 8, 2);
		mainPanel.addComponent(btnGroupShow.getRBButton(ShowRBBtnGroup.OPTION_VERYDETAILED), 9, 2);
		mainPanel.addComponent(cbPageBreak, 7, 5, 2, 1);
		mainPanel.addComponent(cbSelections, 8, 5, 2, 1);
        mainPanel.addComponent(cbPreview, 9, 5, 2, 1);
        
		// Defaults are applied last, after every component exists and its listeners are attached.
		fillDefaults();
	}
	

	// Event handling
	
	public boolean actionOk() {
		// Each bound starts as null and is replaced either by the code of the chosen object or by
		// fixed strings when All is ticked.
		String minTruck = null;
		String maxTruck = null;
		String minProduct = null;
		String maxProduct = null;
		String minSize = null;
		String maxSize = null;
		Date Date = null;
		int show = 0;
        boolean pageBreak;
		boolean selections;
        boolean preview;

        // check values
        
        if (!cbAllTrucks.isSelected()) {
            if (cmbFromTruck.getSelectedItem() == null) { // check if minTruck is set
                JOptionPane.showMessageDialog(this, res.getString("msgMinTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            minTruck = ((Truck)cmbFromTruck.getSelectedItem()).getCode();
            if (cmbToTruck.getSelectedItem() == null) { // check if maxTruck is set
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            maxTruck = ((Truck)cmbToTruck.getSelectedItem()).getCode();
            // Codes are compared as strings, character by character. From "B1" to "A9" gives a
            // positive result and is refused, while equal codes pass as a one-truck range.
            if (minTruck.compareTo(maxTruck) > 0) { // check if minTruck is "lower" as maxTruck
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
        } 
		else {
            // With All trucks, a single space and twelve Z characters go to the report as lower
            // and upper bounds in place of real codes.
            minTruck = " ";
            maxTruck = "ZZZZZZZZZZZZ";
        }
		
		if (!cbAllProducts.isSelected()) {
            // As with trucks, the From product is checked before the To product, and each message
            // names the missing side.
            if (srfFromProduct.getSelectedProduct() == null) { // check if minProduct is set
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) { // check if maxProduct is set
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) { // check if minProduct is "lower" as maxProduct
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            } 
		else {
            // With All products, the same space and twelve-Z bounds are used as for trucks.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }       
		// A size range can only be chosen when both products are equal, so these codes are sizes
		// of that one product.
		if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) { // check if minSize is set
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            if (cmbToSize.getSelectedItem() == null) { // check if maxSize is set
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            if (minSize.compareTo(maxSize) > 0) { // check if minSize is "lower" as maxSize
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            } 
		else {
            minSize = " ";
            // The upper size bound has six Z characters, shorter than the truck and product
            // bounds.
            maxSize = "ZZZZZZ";
            }
        // A missing date stops the dialog; the value passed on is the field's SQL date form.
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }
        Date = dfFromDate.getSQLDate();
		
        // get Selection parameters
		
		show = btnGroupShow.getSelectedValue();
        pageBreak = cbPageBreak.isSelected();
		selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();
        
        // init report and print
        
		try {
			// The report runs on a separate thread, so true is returned as soon as the thread
			// starts. Errors inside run are handled there and never affect this return value; only
			// a failure to create or start the thread leads to false.
			MyThread ren = new MyThread(minTruck, maxTruck, minProduct, maxProduct, minSize, maxSize, Date, show, pageBreak, selections, preview);
			ren.start();
		    return(true);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
			return(false);
		}
	}
		   
	
	// Inner classes
	
	private class MyThread extends Thread {
		/**
		 * Values captured in actionOk; run reads only these fields and never the dialog's
		 * controls.
		 */
		String minTruck;
		String maxTruck;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		java.sql.Date Date;
		int show;
        boolean pageBreak;
		boolean selections;
        boolean preview;
		
		MyThread(String minTruck, String maxTruck, String minProduct, String maxProduct, String minSize, String maxSize, java.sql.Date Date, int show, boolean pageBreak, boolean selections, boolean preview) throws RemoteException {
			// As a daemon thread, it does not keep the JVM alive, so a report still being prepared
			// stops if the application exits.
			this.setDaemon(true);
			this.minTruck = minTruck;
			this.maxTruck = maxTruck;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.Date = Date;
            this.show = show;
			this.selections = selections;
            this.pageBreak = pageBreak;
            this.preview = preview;
		}
		
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// set values for new parameters
				ren.setParameter("{?PARAM_MIN_TRUCK}", String.valueOf(minTruck));
				ren.setParameter("{?PARAM_MAX_TRUCK}", String.valueOf(maxTruck));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
                ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
				// String.valueOf on the java.sql.Date yields its yyyy-mm-dd text.
				ren.setParameter("{?PARAM_START_DATE}", String.valueOf(Date));
				ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(show));
                // Booleans reach the report as the strings "true" or "false".
                ren.setParameter("{?PARAM_PAGEBREAK_PER_TRUCK}", String.valueOf(pageBreak));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
		       
                Language language = null;
                // The user's current language is used when it translates descriptions; otherwise
                // the plant language of the current business unit is used.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                }
                else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                
                try {
                    // The chosen language is reloaded by ID through the customer manager. If that
                    // fails, the error is reported and the object picked above is kept for its
                    // code.
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                } catch(Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				// The preview flag chooses between direct printing and preview; any failure while
				// setting parameters or printing goes to ExceptionHandler.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch(Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}  
  
  private class ShowRBBtnGroup extends ABSRBBtnGroupModel {

    /**
     * A separate bundle instance, loaded when the model is created, supplies the button texts.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTruckStockManagementForm_Res");

    //constants needed to identify group values!  
    static final int OPTION_STANDARD = 1;
	static final int OPTION_DETAILED = 2;
	static final int OPTION_VERYDETAILED = 3;

    ShowRBBtnGroup() {
      super();

      //initialize
      optionValues = new int[3];
      // optionValues and optionText are parallel arrays, with index i pairing a value and its
      // label. fillDefaults and actionOk work with the values 1 to 3, not the indices.
      optionText = new String[3];

      //just copy&paste and replace array index in sequential order to set up new 
      //radio buttons
      optionValues[0] = OPTION_STANDARD;
      optionText[0] = res.getString("rbStandard");
      optionValues[1] = OPTION_DETAILED;
      optionText[1] = res.getString("rbDetailed");
      optionValues[2] = OPTION_VERYDETAILED;
      optionText[2] = res.getString("rbVeryDetailed");
    }
  }
  
}
