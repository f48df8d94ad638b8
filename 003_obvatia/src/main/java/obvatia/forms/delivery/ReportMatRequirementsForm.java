/*
 * Collects the settings for a material requirements report and runs it in a background thread. The
 * settings are ranges of business units, activities, product groups, products and sizes, plus a
 * starting year and week and a number of weeks. Each range has an All box: ticking it clears and
 * disables the range, and actionOk then sends fixed wide bounds in its place. A size range can be
 * chosen only when both product fields hold the same product, which checkProductSelection enforces
 * each time a product changes. initializeMainPanel loads the resource bundle, builds every widget
 * and ends with fillDefaults. actionOk validates the input, picks the report language and hands
 * plain values to MyThread, which sets the report parameters, stores a ReportParam on the server,
 * and then prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Παραμετροποίηση τυπώματος Απαιτήσεων Υλικών.
 */
public class ReportMatRequirementsForm extends ABSReportFormSelectionDialog { 
	/**
	 * Resource bundle for every label, title and message on the form. Only initializeMainPanel
	 * assigns it, so nothing may read it before that method has run.
	 */
	ABSResourceBundle res;	
	 
	/**
	 * Section heading labels that open the activity, product and miscellaneous groups of the
	 * layout.
	 */
	JABSFaddingLabel lblActivitySelection; 
	JABSFaddingLabel lblProductSelections; 
	JABSFaddingLabel lblMiscellaneousSelection; 

	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	/**
	 * Each cbAll box below is paired with a from/to range. When it is ticked the range is cleared
	 * and disabled, and actionOk ignores the range fields.
	 */
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromActivity;
	private JLabel lblToActivity;
	private ActivityComboBox cmbFromActivity;
	private ActivityComboBox cmbToActivity;
	private JABSCheckBox cbAllActivitys;	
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
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	/**
	 * Unlike the other All boxes, this one is enabled only while both product fields hold the same
	 * product.
	 */
	private JABSCheckBox cbAllSizes;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblWeek;
	private JABSSpinField dfWeek;
	private JLabel lblNoOfWeeks;
	private JABSSpinField dfNoOfWeeks;
	/**
	 * Its state reaches the report as PARAM_PRINTSELECTIONS, as the text "true" or "false".
	 */
	private JABSCheckBox cbSelections;
	/**
	 * Chooses between printPreview and print in MyThread.run. Its default comes from the
	 * workstation's stored print configuration.
	 */
	private JABSCheckBox cbPreview;
	
	/**
	 * Used both to look up the stored print configuration in fillDefaults and to build the
	 * ReportEngineNew in MyThread, so both refer to the same report file.
	 */
	private static final String reportName = "MatRequirements.rpt";
	
		
	/**
	 * Constructor
	 * @throws Exception
	 */
	public ReportMatRequirementsForm(Frame f) throws Exception{
		super(f);
		// This line reads res, which only initializeMainPanel assigns. That method must therefore
		// have run by now, or this line would fail with a NullPointerException.
		setTitle(res.getString("titleReportMatRequirements"));
	}
	
	
	
	/**
	 * init() defaults
	 */
	private void fillDefaults(){		
		// Year and week both come from ABSUtil's week-numbering helpers on the same date. This
		// keeps the default year consistent with the default week when today falls in a week that
		// belongs to a neighbouring year.
		Date today = new Date(System.currentTimeMillis());			
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
		dfWeek.setIntValue(ABSUtil.getWeekNumber(today));
		// Twelve is also the upper limit set on this spinner in initializeMainPanel, so the
		// default is the widest span allowed.
		dfNoOfWeeks.setIntValue(12);				
				
		cbAllBusinessUnits.setSelected(true);
		cbAllBusinessUnits.setEnabled(true);
		setBusinessUnitSelectionEnabled(false);		
		
		cbAllActivitys.setSelected(true);
		cbAllActivitys.setEnabled(true);
		setActivitySelectionEnabled(false);		
		
		cbAllProductGroups.setSelected(true);
		cbAllProductGroups.setEnabled(true);
		setProductGroupSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);

        cbAllSizes.setSelected(true);
        // The All sizes box starts ticked but disabled, because no products are chosen yet.
        // checkProductSelection enables it later, once both product fields hold the same product.
        cbAllSizes.setEnabled(false);
        setSizeDefinitionSelectionEnabled(false);

		cbSelections.setSelected(true);

		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportMatRequirements",
				ReportMatRequirementsForm.reportName,
				ABSSettings.getWorkstationSettings());
		// If no print configuration is stored for this form, report and workstation, the default
		// is to preview rather than print.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

	}

	

	/**
	 * Toggles the product group range. Disabling clears both combos. Enabling picks the first and
	 * last entries, so the initial range spans the whole list, for example index 0 to index 4 for
	 * a list of five groups.
	 */
	private void setProductGroupSelectionEnabled(boolean b) {
	    if(! b){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
	    }
		
		cmbFromProductGroup.setEnabled(b);
		cmbToProductGroup.setEnabled(b);
		if (b){
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Enabling only unlocks the search fields and leaves them empty for the user to fill.
	 * Disabling clears them and then calls checkProductSelection, which resets sizes to All and
	 * locks the size box, because no single product is chosen any more.
	 */
	private void setProductSelectionEnabled(boolean b) {
		if (b){
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);			
		}
		else{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
            checkProductSelection();
		}
	}
    
    /**
     * Sizes can only be selected when both product fields hold the same product.
     */
    private void setSizeDefinitionSelectionEnabled(boolean b){
          // Clearing happens before the enable state changes, so a disabled size range never keeps
          // an old selection.
          if(! b){
                  cmbFromSize.clearField();
                  cmbToSize.clearField();
          }
          cmbFromSize.setEnabled(b);
          cmbToSize.setEnabled(b);
          if(b){
              // If either product is missing, the method returns after enabling the combos and
              // before loading or selecting any size.
              if(srfFromProduct.getSelectedProduct()==null)
                  return;
              if(srfToProduct.getSelectedProduct()==null)
                  return;

              // Equal products are required before the size lists are loaded. Both combos are
              // loaded by the from-product's ID, which is also the to-product's ID here.
              if(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())){
                  cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
                  cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());

              }
                  cmbFromSize.setSelectedIndex(0);
                  cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
          }
    }

	/**
	 * Toggles the activity range. Disabling clears the selection with setSelectedItem(null).
	 * Enabling selects the first and last entries, so the initial range covers the whole list.
	 */
	private void setActivitySelectionEnabled(boolean b) {		
		cmbFromActivity.setEnabled(b);
		cmbToActivity.setEnabled(b);
		
		if (!b){
      	      cmbFromActivity.setSelectedItem(null);
			  cmbToActivity.setSelectedItem(null);
		}
        else{
			  cmbFromActivity.setSelectedIndex(0);						
			  cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize()-1);						
        }        
		
	}	

	/**
	 * Toggles the business unit range. Disabling sets both selections to null, which actionOk
	 * would otherwise reject as a missing bound.
	 */
	private void setBusinessUnitSelectionEnabled(boolean b) {
		if (!b){			
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.setSelectedItem(null);
		}
						
		cmbFromBusinessUnit.setEnabled(b);
		cmbToBusinessUnit.setEnabled(b);
		
		if(b){
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbFromBusinessUnit.getModel().getSize()-1);
		}
			
	}
	
	/**
	 * initializeMainPanel()
	 */
	public void initializeMainPanel() throws Exception {
		// The bundle must be loaded first, because every widget created below takes its text from
		// it.
		res = ABSResourceBundle.getBundle("ReportMatRequirementsForm_Res");
		
		lblActivitySelection = new JABSFaddingLabel();
		lblActivitySelection.setText(res.getString("lblActivitySelection_Text"));	
		
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		// Both business unit combos are filled by populateWithBusinessUnitsPerSystemUser, so the
		// range can only be built from the units that call offers for the current user.
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The listener passes the negation of the box. Ticking All disables the range, and
				// unticking enables it with first and last entries preselected.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}		
		});
		
		lblFromActivity = new JLabel();
		lblFromActivity.setText(res.getString("lblFromActivity_Text"));
		cmbFromActivity = ActivityComboBox.createComboBox();
		cmbFromActivity.setNotNull(true);
		cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToActivity = new JLabel();
		lblToActivity.setText(res.getString("lblTo"));
		cmbToActivity = ActivityComboBox.createComboBox();
		cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToActivity.setNotNull(true);
		linkFromToField(cmbFromActivity, cmbToActivity);
		cbAllActivitys = new JABSCheckBox();
		cbAllActivitys.setText(res.getString("lblAll"));
		cbAllActivitys.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setActivitySelectionEnabled(!cbAllActivitys.isSelected());
			}		
		});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));	
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup =  ProductGroupComboBox.createComboBox();
		// Both product group combos are set up identically, with the BU filter off and the same
		// refresh(-1L) call, so they offer the same list.
		cmbFromProductGroup.setFilterForBU(false);
		cmbFromProductGroup.refresh(-1L);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox();
		cmbToProductGroup.setFilterForBU(false);
		cmbToProductGroup.refresh(-1L);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);		
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}		
		});		
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();		
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1,2,4,3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
		srfFromProduct.setNotNull(true);
        // Every change in either product field calls checkProductSelection, which resets sizes to
        // All and decides again whether a size range may be chosen.
        srfFromProduct.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            checkProductSelection();
            }
        });
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();		
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1,2,4,3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
        srfToProduct.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            checkProductSelection();
            }
        });
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}		
		});

        lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));        
        // The size combos are created empty here. They are loaded only in
        // setSizeDefinitionSelectionEnabled, after both products are known to be equal.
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
		cbAllSizes.setText(res.getString("lblAll"));
		cbAllSizes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setSizeDefinitionSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear"));
		dfYear = new JABSSpinField();
		// The spinner limits bound the input: year 1950 to 2099, week 1 to 53 and span 1 to 12.
		// actionOk still checks week 53 against the chosen year.
		dfYear.setMinMaxValues(1950, 2099);
		lblYear.setLabelFor(dfYear);
		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek"));
		dfWeek = new JABSSpinField();
		dfWeek.setMinMaxValues(1, 53);
		lblWeek.setLabelFor(dfWeek);
		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks.setText(res.getString("lblNoOfWeeks"));
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setMinMaxValues(1, 12);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblActivitySelection,1,1,9,1,2);
		mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 2, 2,3,1);
		mainPanel.addComponent(lblToBusinessUnit, 2, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 2, 6,3,1);
		mainPanel.addComponent(cbAllBusinessUnits, 2, 9,1,1);		
		
		mainPanel.addComponent(lblFromActivity, 3, 1);
		mainPanel.addComponent(cmbFromActivity, 3, 2,3,1);
		mainPanel.addComponent(lblToActivity, 3, 5);
		mainPanel.addComponent(cmbToActivity, 3, 6,3,1);
		mainPanel.addComponent(cbAllActivitys, 3, 9,1,1);

		mainPanel.addFilledComponent(lblProductSelections,4,1,9,1,2);
		mainPanel.addComponent(lblFromProductGroup, 5, 1);
		mainPanel.addComponent(cmbFromProductGroup, 5, 2,3,1);
		mainPanel.addComponent(lblToProductGroup, 5, 5);
		mainPanel.addComponent(cmbToProductGroup, 5, 6,3,1);
		mainPanel.addComponent(cbAllProductGroups, 5, 9,1,1);
		mainPanel.addComponent(lblFromProduct, 6, 1);
		mainPanel.addComponent(srfFromProduct, 6, 2,3,1);
		mainPanel.addComponent(lblToProduct, 6, 5);
		mainPanel.addComponent(srfToProduct, 6, 6,3,1);
		mainPanel.addComponent(cbAllProducts, 6, 9,1,1);
		mainPanel.addComponent(lblFromSize, 7, 1);
		mainPanel.addComponent(cmbFromSize, 7, 2,3,1);
		mainPanel.addComponent(lblToSize, 7, 5);
		mainPanel.addComponent(cmbToSize, 7, 6,3,1);
		mainPanel.addComponent(cbAllSizes, 7, 9,1,1);		
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1,9,1,2);
		mainPanel.addComponent(lblYear, 9, 1);
		mainPanel.addComponent(dfYear, 9, 2,1,1);
		mainPanel.addComponent(lblWeek, 9, 6);
		mainPanel.addComponent(dfWeek, 9, 7,1,1);		
		mainPanel.addComponent(lblNoOfWeeks, 10, 1);
		mainPanel.addComponent(dfNoOfWeeks, 10, 2,1,1);
		mainPanel.addComponent(cbSelections, 10, 6,3,1);
		mainPanel.addComponent(cbPreview, 11, 6,3,1);
		
		// Defaults are applied last, because fillDefaults touches every field created above and
		// would hit null references if it ran earlier.
		fillDefaults();
	}

	
	


	/**
	 * OK Button
	 */
	public boolean actionOk() {
		// The checks run in a fixed order: year, week, number of weeks, then each range from
		// business units to sizes. The first failure shows its message and returns false, so later
		// checks are not reached.
		int year = dfYear.getIntValue();
		if(year==0){
			JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int week = dfWeek.getIntValue();
		if(week==0){
			JOptionPane.showMessageDialog(this, res.getString("msgWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Week 53 exists only in some years.
		if(week > ABSUtil.getWeeksInYear(year)){
			JOptionPane.showMessageDialog(this, res.getString("msgWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int noOfWeeks = dfNoOfWeeks.getIntValue();
		if(noOfWeeks==0){
			JOptionPane.showMessageDialog(this, res.getString("msgNoOfWeeks"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//Business Units
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		// The pattern below repeats for every range. Both ends must be selected, and the to-code
		// must not sort before the from-code. For example, from "B20" to "a10" compares "a10"
		// against "b20" ignoring case, gives a negative result and is rejected.
		if (!cbAllBusinessUnits.isSelected()){
			if(cmbFromBusinessUnit.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if(cmbToBusinessUnit.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			if (maxBusinessUnitCode.compareToIgnoreCase(minBusinessUnitCode) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else{
			// When All is ticked, a single space and "ZZZZZZ" are sent as the range bounds instead
			// of real codes.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";			
		}

		//Activity
		String minActivityCode;
		String maxActivityCode;
		if (!cbAllActivitys.isSelected()){
			if(cmbFromActivity.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinActivity"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minActivityCode = ((Activity) cmbFromActivity.getSelectedItem()).getCode();
			if(cmbToActivity.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxActivity"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxActivityCode = ((Activity) cmbToActivity.getSelectedItem()).getCode();
			if (maxActivityCode.compareToIgnoreCase(minActivityCode) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxActivity1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else{
			minActivityCode = " ";
			maxActivityCode = "ZZZZZZ";			
		}		
		
		//Product Groups
		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()){
			if(cmbFromProductGroup.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			if(cmbToProductGroup.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();			
			if (maxProductGroup.compareToIgnoreCase(minProductGroup) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else{
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";			
		}
		
		//Products
		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()){
			if(srfFromProduct.getSelectedProduct()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (maxProduct.compareToIgnoreCase(minProduct) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else{
			minProduct = " ";
			// Products use a longer run of Z's as the upper bound than the other ranges do.
			maxProduct = "ZZZZZZZZZZZZ";			
		}

		//Size Definitions
		String minSizeDefinition;
		String maxSizeDefinition;
		// This range can only be set when both product fields hold the same product, because
		// checkProductSelection keeps the All sizes box ticked otherwise.
		if (!cbAllSizes.isSelected()){
			if(cmbFromSize.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
            minSizeDefinition = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
			if(cmbToSize.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
            maxSizeDefinition = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();

			if (maxSizeDefinition.compareToIgnoreCase(minSizeDefinition) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else{
			minSizeDefinition = " ";
			maxSizeDefinition = "ZZZZZZ";			
		}
		

		boolean selections = cbSelections.isSelected();

		boolean preview = cbPreview.isSelected();

		Language language = null;		
		// The language depends on the current language's translate-description flag: if it is set,
		// the user's current language is used; otherwise the current business unit's plant
		// language is used.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
		  language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		
		try {
			// The language is reloaded from the server by its ID. If the load throws, the
			// exception is handled and the code carries on with the language object chosen above.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		} catch (Exception ex) {			
			ExceptionHandler.handle(ex);
		}
		
		String languageCode = language.getCode();
		
		try{
			// Only plain values are passed to the thread, so it never reads the widgets. The
			// dialog can then close while the report is still running.
			MyThread t = new MyThread(year,week,noOfWeeks,
					minBusinessUnitCode, maxBusinessUnitCode,
					minActivityCode, maxActivityCode,
					minProductGroup, maxProductGroup,
					minProduct, maxProduct, 
                    minSizeDefinition, maxSizeDefinition, 
					selections, preview, languageCode);
			t.start();
		}catch (Exception e) {
			ExceptionHandler.handle(e);		
			return false;
		}
		// True means the report thread started, not that printing succeeded. Errors inside the
		// thread are handled there and never reach this method.
		return true;
	}
	
	
    /**
     * Resets the size range to All every time a product changes, so any size selection for an
     * earlier product is dropped.
     */
    public void checkProductSelection(){         
         cbAllSizes.setSelected(true);
         setSizeDefinitionSelectionEnabled(false);
         // The All sizes box is disabled before the null checks, so it stays locked whenever
         // either product field is empty.
         cbAllSizes.setEnabled(false);
         if(srfFromProduct.getSelectedProduct()==null)
             return;
         if(srfToProduct.getSelectedProduct()==null)
             return;
         
         // The box is enabled only when both fields hold equal products. For example, P1 to P1
         // enables it, and P1 to P2 keeps it locked. Unticking it then calls
         // setSizeDefinitionSelectionEnabled(true), which loads the sizes for P1.
         cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));

    }

	


	/**
	 * Thread that prints or previews the report
	 */
	private class MyThread extends Thread {
		int year;
		int week;		
		int noOfWeeks;
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minActivityCode;
		String maxActivityCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSizeDefinition;
		String maxSizeDefinition;
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(int year, int week,
				int noOfWeeks,				
				String minBusinessUnitCode, String maxBusinessUnitCode,
				String minActivityCode, String maxActivityCode,
				String minProductGroup, String maxProductGroup,
				String minProduct, String maxProduct,
				String minSizeDefinition, String maxSizeDefinition,
				boolean selections, boolean preview,
				String languageCode)
		throws RemoteException {
			// As a daemon thread, a running report does not keep the JVM alive on exit.
			this.setDaemon(true);
			                                     
			this.year = year;
			this.week = week;							
			this.noOfWeeks = noOfWeeks;
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.minActivityCode = minActivityCode;
			this.maxActivityCode = maxActivityCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSizeDefinition = minSizeDefinition;
			this.maxSizeDefinition = maxSizeDefinition;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// The report parameters are set by name. Each value is sent as text, including the
				// year, week and flag values converted with String.valueOf.
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT_CODE}",minBusinessUnitCode);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT_CODE}",maxBusinessUnitCode);
				ren.setParameter("{?PARAM_MIN_ACTIVITY_CODE}",String.valueOf(minActivityCode));
				ren.setParameter("{?PARAM_MAX_ACTIVITY_CODE}",String.valueOf(maxActivityCode));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP_CODE}",minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP_CODE}",maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT_CODE}",minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT_CODE}",maxProduct);
				ren.setParameter("{?PARAM_MIN_SIZEDEFINITION_CODE}",String.valueOf(minSizeDefinition));
				ren.setParameter("{?PARAM_MAX_SIZEDEFINITION_CODE}",String.valueOf(maxSizeDefinition));
				ren.setParameter("{?PARAM_YEAR}",String.valueOf(year));
				ren.setParameter("{?PARAM_WEEK}",String.valueOf(week));				
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",String.valueOf(noOfWeeks));
				// The number of weeks in the chosen year is computed again here and sent along
				// with the week and span.
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}",String.valueOf(ABSUtil.getWeeksInYear(year)));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(selections));
				// The plant name is read from the current business unit when the thread runs, not
				// when OK was pressed.
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());

				//Store the report parameters on the server and pass their run id to the report
				Date d1 = ABSUtil.getDateFromYearWeekDay(year,week,ABSUtil.getLastDayOfWeek());
				ReportParam rp = new ReportParam(year);
				rp.setDateValue1(d1);
				rp.setNumber1Value(noOfWeeks);
				rp.setNumber2Value(week);
				rp.setNumber3Value(ABSUtil.getWeeksInYear(year));				
				rp.setStringValue(minBusinessUnitCode);
				rp.setStringValue1(maxBusinessUnitCode);
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				// The server stores the parameter list and returns a run ID. The report receives
				// only this ID for these values.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

				
				// The preview flag was copied from cbPreview when OK was pressed, so later changes
				// in the dialog do not affect this run.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren); 
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				// Any failure while building, storing or printing is handed to ExceptionHandler.
				// The thread then ends without retrying.
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Radio button model with two options: value 1 uses the monthly text and value 2 the weekly
	 * text, both taken from res.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
		LayoutRBBtnGroup() {
			// optionValues and optionText are parallel arrays, so an option's value and its text
			// share the same index.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbMonthly");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbWeekly");
		}
	}
}
