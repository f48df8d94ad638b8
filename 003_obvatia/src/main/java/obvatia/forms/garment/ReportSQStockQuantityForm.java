/*
 * Collects the selections for a stock-quantity report over a range of stockrooms and weeks, checks
 * them, and hands them to a background thread that fills the report's parameters and prints or
 * previews it. initializeMainPanel builds every widget and lays it out, then ends with
 * fillDefaults, so all fields exist before any default is set. Radio groups are built from small
 * models whose option values drive both MyRBChangeListener, which enables and clears the dependent
 * fields, and actionOk, which reads only the fields of the chosen option. actionOk validates in a
 * fixed order and stops at the first error with a message, keeping the dialog open. On success it
 * passes copies of the values to MyThread.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQStockQuantityForm extends ABSReportFormSelectionDialog {
	/**
	 * Shared resource bundle, assigned at the start of initializeMainPanel and read by the
	 * constructor and by actionOk for the title and the error messages.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JABSCheckBox cbAllStockrooms;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblFromWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblNoOfWeeks;
	private JABSSpinField dfNoOfWeeks;
	private JLabel lblStockType;
	private ABSRBBtnGroup btnGroupLaundryCustomerOwned;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblProductSelection;
	private ABSRBBtnGroup btnGroupProductSelection;
	private ProductGroupComboBox cmbProductGroup;
	private JABSProductSearchField srfParentProduct;
	private JABSProductSearchField srfProduct;
	private JLabel lblSize;
	private SizeDefinitionComboBox cmbSize;
	private JABSCheckBox cbAllSizes;
	private JLabel lblCategory;
	private ABSRBBtnGroup btnGroupCategory;
	private JLabel lblTypeOfProduct;
	private ABSRBBtnGroup btnTypeOfProduct;
	private JLabel lblReportType;
	private ABSRBBtnGroup btnGroupReportType;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Used both to look up the workstation's saved print configuration in fillDefaults and to
	 * create the report engine in MyThread.
	 */
	private final static String reportName = "StatusQuoStockQuantity.rpt";
    
	public ReportSQStockQuantityForm(Frame f) throws Exception {
		super(f);
		// Reads res, so it relies on res having been assigned by the time super returns.
		setTitle(res.getString("titleStatusQuoStockQuantity"));
	}

	/**
	 * Model for the radio button group; the group itself is created
	 * with the createABSRBBtnGroup method.
	 */
	private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res");
		
		LaundryCustomerOwnedRBBtnGroup() {
			// Value 1 is laundry-owned and 2 is customer-owned; MyRBChangeListener switches on
			// these values, and actionOk requires a customer only when the selected value is 2.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0]  = res.getString("rbLaundryOwned");
			optionValues[1] = 2;
			optionText[1]  = res.getString("rbCustomerOwned");
		}
	}

	/**
	 * Model for the radio button group; the group itself is created
	 * with the createABSRBBtnGroup method.
	 */
	private class ProductSelectionRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res");
		
		ProductSelectionRBBtnGroup() {
			// Values 1, 2 and 3 select by product group, parent product or single product; the
			// same numbers are the cases in MyRBChangeListener and in the switch in actionOk.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0]  = res.getString("rbProductGroup");
			optionValues[1] = 2;
			optionText[1]  = res.getString("rbParentProduct");
			optionValues[2] = 3;
			optionText[2]  = res.getString("rbProduct");
		}
	}

	/**
	 * Model for the radio button group; the group itself is created
	 * with the createABSRBBtnGroup method.
	 */
	private class CategoryRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res");
		
		CategoryRBBtnGroup() {
			// The selected value 1, 2 or 3 is sent unchanged to the report as its
			// unique/non-unique parameter.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0]  = res.getString("rbUniqueItems");
			optionValues[1] = 2;
			optionText[1]  = res.getString("rbNonUniqueItems");
			optionValues[2] = 3;
			optionText[2]  = res.getString("rbBoth");
		}
	}

	/**
	 * Model for the radio button group; the group itself is created
	 * with the createABSRBBtnGroup method.
	 */
	private class TypeOfProductRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res");
		
		TypeOfProductRBBtnGroup() {
			// The selected value is sent unchanged to the report as its new/used parameter.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0]  = res.getString("rbNewOnly");
			optionValues[1] = 2;
			optionText[1]  = res.getString("rbUsedOnly");
			optionValues[2] = 3;
			optionText[2]  = res.getString("rbBoth");
		}
	}

	/**
	 * Model for the radio button group; the group itself is created
	 * with the createABSRBBtnGroup method.
	 */
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res");
		
		ReportTypeRBBtnGroup() {
			// actionOk turns value 1 into report data only, 2 into graph only and 3 into both; any
			// other value falls into the report-only branch.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0]  = res.getString("rbReport");
			optionValues[1] = 2;
			optionText[1]  = res.getString("rbGraph");
			optionValues[2] = 3;
			optionText[2]  = res.getString("rbBoth");
		}
	}
	
	/**
	 * Puts every selection back to its starting state, so it must run only after
	 * initializeMainPanel has created all widgets. All stockrooms is ticked and the range combos
	 * are disabled and cleared. Stock type starts as laundry-owned, and category, product type and
	 * report type start on their third option. Product selection starts on product group, with the
	 * product and size fields disabled and all sizes ticked.
	 */
	private void fillDefaults() {
		cmbFromStockroom.refresh(null);
		cmbToStockroom.refresh(null);
		cbAllStockrooms.setSelected(true);
		setStockroomSelectionEnabled(false);
		// The default period is the five weeks before the current week: the start is five weeks
		// back and the count is five. Year and week both come from the start date, so a start date
		// late in the previous year gives that year.
		Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
		Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);
		btnGroupLaundryCustomerOwned.setSelectedValue(1);
		btnGroupCategory.setSelectedValue(3);
		btnTypeOfProduct.setSelectedValue(3);
		btnGroupReportType.setSelectedValue(3);
		btnGroupProductSelection.setSelectedValue(1);
		cmbProductGroup.setEditable(true);
		srfParentProduct.setEnabled(false);
		srfProduct.setEnabled(false);
		cmbSize.setEnabled(false);
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		
		cbSelections.setSelected(false);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSQStockQuantity",reportName, ABSSettings.getWorkstationSettings());
		// When no print configuration is saved for this report and workstation, preview is ticked;
		// otherwise the saved preview flag is used.
		cbPreview.setSelected( fpc != null ? fpc.isPreview() : true );
	}
	
	/**
	 * One instance is registered on each of the two groups; it tells them apart by the event
	 * source, and events from any other source are ignored.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupLaundryCustomerOwned) {
				switch (btnGroupLaundryCustomerOwned.getSelectedValue()) {
				// Laundry-owned stock needs no customer: the field is made optional, emptied and
				// disabled.
				case 1:
					srfCustomer.setNotNull(false);
					srfCustomer.clearField();
					srfCustomer.setPersistentObject(null);
					srfCustomer.setEnabled(false);
					break;
				// Customer-owned stock needs a customer: the old choice is cleared and the field
				// becomes required and editable; actionOk rejects the form while it stays empty.
				case 2:
					srfCustomer.clearField();
					srfCustomer.setPersistentObject(null);
					srfCustomer.setNotNull(true);
					srfCustomer.setEnabled(true);
					break;
				}
			} else if (evt.getSource() == btnGroupProductSelection) {
				switch (btnGroupProductSelection.getSelectedValue()) {
				// Each case enables only the field for its option and clears the others, so a
				// value chosen under an earlier option is not left behind. Size is reset to all
				// sizes and stays locked outside the single-product option.
				case 1:
					cmbProductGroup.setEnabled(true);
					srfParentProduct.setPersistentObject(null);
					srfParentProduct.setEnabled(false);
					srfProduct.setPersistentObject(null);
					srfProduct.setEnabled(false);
					cmbSize.setSelectedItem(null);
					cmbSize.setEnabled(false);
					cbAllSizes.setSelected(true);
					cbAllSizes.setEnabled(false);
					break;
				case 2:
					cmbProductGroup.setSelectedItem(null);
					cmbProductGroup.setEnabled(false);
					srfParentProduct.setEnabled(true);
					srfProduct.setPersistentObject(null);
					srfProduct.setEnabled(false);
					cmbSize.setSelectedItem(null);
					cmbSize.setEnabled(false);
					cbAllSizes.setSelected(true);
					cbAllSizes.setEnabled(false);
					break;
				// Only the single-product option unlocks the all-sizes box, since the size list is
				// loaded by that product's ID.
				case 3:
					cmbProductGroup.setSelectedItem(null);
					cmbProductGroup.setEnabled(false);
					srfParentProduct.setPersistentObject(null);
					srfParentProduct.setEnabled(false);
					srfProduct.setEnabled(true);
					cmbSize.setSelectedItem(null);
					cmbSize.setEnabled(false);
					cbAllSizes.setSelected(true);
					cbAllSizes.setEnabled(true);
					break;
				}
			}
		}	
	}

	/**
	 * Enabled means the user picks a range: the from combo is set to its first entry and the to
	 * combo to its last, so the initial range covers every listed stockroom. Disabled means all
	 * stockrooms: both combos are cleared, and actionOk then uses its fixed bounds instead of
	 * reading them.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		cmbFromStockroom.setEnabled(enabled);
		cmbToStockroom.setEnabled(enabled);
		if (! enabled ) {
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}
		if ( enabled ) {
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
		}
	}
	
	
	
	
	/**
	 * This method is responsible for creating and initializing the main panel 
	 * of this form. The panel created here will fill the central part 
	 * of the form.
	 * The main panel can be versatile and hold other panels and tabbed panes etc.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded first because every label below reads its text from it.
		res = ABSResourceBundle.getBundle("ReportSQStockQuantityForm_Res"); //$NON-NLS-1$

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection
				.setText(res.getString("lblMainSelection_Text")); //$NON-NLS-1$
		lblFromStockroom = new JLabel();
		lblFromStockroom
				.setText(res.getString("lblFromStockroom_Text")); //$NON-NLS-1$
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToStockroom = new JLabel();
		lblToStockroom
				.setText(res.getString("to")); //$NON-NLS-1$
		cmbToStockroom = StockRoomComboBox.createComboBox();
		cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.linkFromToField(cmbFromStockroom, cmbToStockroom);
		cbAllStockrooms = new JABSCheckBox();
		cbAllStockrooms.setText(res.getString("All")); //$NON-NLS-1$
		// Ticking All disables and clears the range; unticking enables it with the full range
		// preselected.
		cbAllStockrooms.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text")); //$NON-NLS-1$
		dfYear = new JABSSpinField();
		dfYear.setNotNull(true);
		// The spin limits keep the year between 1980 and 2099, the start week between 1 and 53 and
		// the number of weeks between 1 and 5; actionOk still rejects a zero from any of them.
		dfYear.setMinMaxValues(1980,2099);
		lblYear.setLabelFor(dfYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek
				.setText(res.getString("lblFromWeek_Text")); //$NON-NLS-1$
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setNotNull(true);
		dfMinWeek.setMinMaxValues(1,53);
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks
				.setText(res.getString("lblNoOfWeeks_Text")); //$NON-NLS-1$
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setNotNull(true);
		dfNoOfWeeks.setMinMaxValues(1,5);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
		
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text")); //$NON-NLS-1$
		btnGroupLaundryCustomerOwned = (new LaundryCustomerOwnedRBBtnGroup()).createABSRBBtnGroup();
		// The listener clears and toggles the customer field whenever the stock type changes.
		btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text")); //$NON-NLS-1$

		lblProductSelection = new JLabel();
		lblProductSelection
				.setText(res.getString("lblProductSelection_Text")); //$NON-NLS-1$
		btnGroupProductSelection = (new ProductSelectionRBBtnGroup()).createABSRBBtnGroup();
		btnGroupProductSelection.addPropertyChangeListener(new MyRBChangeListener());
		cmbProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// One criteria object is shared by the parent-product and product search fields, so both
		// lookups apply the same extra condition.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock",1,"Y",9);
		srfParentProduct = new JABSProductSearchField();
		srfParentProduct.setType('P');
		srfParentProduct.setAllowedTypesOfMerchandize(1,2,4,3);
		srfParentProduct.setAdditionalSelectionCriteria(sc);
		srfParentProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setAllowedTypesOfMerchandize(1,2,4,3);
		srfProduct.setAdditionalSelectionCriteria(sc);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Picking another product makes any size choice stale, so the size combo is cleared and
		// locked and All sizes is ticked again.
		srfProduct.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				cmbSize.clearField();
				cmbSize.setEnabled(false);
				cbAllSizes.setSelected(true);
			}
		});
		
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text")); //$NON-NLS-1$
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSize.setNotNull(true);
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All")); //$NON-NLS-1$
		// Unticking enables the combo, loads the sizes of the chosen product and preselects the
		// first; if no product is chosen yet, the combo is enabled but not reloaded. Ticking
		// reloads the combo with -1, clears it and locks it.
		cbAllSizes.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( ! cbAllSizes.isSelected()) {
					cmbSize.setEnabled(true);
					if ( srfProduct.getSelectedProduct() != null ) {
						cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
						cmbSize.setSelectedIndex(0);
					}
				} else {
					cmbSize.refreshWithoutStar(-1L);
					cmbSize.setSelectedItem(null);
					cmbSize.setEnabled(false);
				}
			}
		});

		lblCategory = new JLabel();
		lblCategory.setText(res.getString("lblCategory_Text")); //$NON-NLS-1$

		btnGroupCategory = (new CategoryRBBtnGroup()).createABSRBBtnGroup();

		lblTypeOfProduct = new JLabel();
		lblTypeOfProduct.setText(res.getString("lblTypeOfProduct_Text")); //$NON-NLS-1$
		btnTypeOfProduct = (new TypeOfProductRBBtnGroup()).createABSRBBtnGroup();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection
				.setText(res.getString("lblMiscellaneousSelection_Text")); //$NON-NLS-1$
		
		lblReportType = new JLabel();
		lblReportType.setText(res.getString("lblReportType_Text")); //$NON-NLS-1$
		btnGroupReportType = (new ReportTypeRBBtnGroup()).createABSRBBtnGroup();
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text")); //$NON-NLS-1$
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text")); //$NON-NLS-1$
		
		// Components are placed by row and column: rows 1, 7 and 14 hold the full-width section
		// headings, lookup fields sit in column 6 spanning three columns, and the All boxes sit in
		// column 9.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromStockroom, 2, 1);
		mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);
		mainPanel.addComponent(lblToStockroom, 2, 5);
		mainPanel.addComponent(cmbToStockroom, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllStockrooms, 2, 9, 1, 1);
		mainPanel.addComponent(lblYear, 3, 1);
		mainPanel.addComponent(dfYear, 3, 2, 1, 1);
		mainPanel.addComponent(lblFromWeek, 4, 1);
		mainPanel.addComponent(dfMinWeek, 4, 2, 1, 1);
		mainPanel.addComponent(lblNoOfWeeks, 4, 3);
		mainPanel.addComponent(dfNoOfWeeks, 4, 4, 1, 1);
		mainPanel.addComponent(lblStockType, 5, 1);
		// Each radio button is fetched by its option value, so these numbers must match the option
		// values set in the model.
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1), 5, 2, 1, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2), 6, 2, 1, 1);
		mainPanel.addComponent(srfCustomer, 6, 6, 3, 1);

		mainPanel.addFilledComponent(lblProductSelections, 7, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblProductSelection, 8, 1);
		mainPanel.addComponent(btnGroupProductSelection.getRBButton(1), 8, 2, 1, 1);
		mainPanel.addComponent(cmbProductGroup, 8, 6, 3, 1);
		mainPanel.addComponent(btnGroupProductSelection.getRBButton(2), 9, 2, 1, 1);
		mainPanel.addComponent(srfParentProduct, 9, 6, 3, 1);
		mainPanel.addComponent(btnGroupProductSelection.getRBButton(3), 10, 2, 1, 1);
		mainPanel.addComponent(srfProduct, 10, 6, 3, 1);
		mainPanel.addComponent(lblSize, 11, 5, 1, 1);
		mainPanel.addComponent(cmbSize, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, 11, 9, 1, 1);

		mainPanel.addComponent(lblCategory, 12, 1);
		mainPanel.addComponent(btnGroupCategory.getRBButton(1), 12, 2, 1, 1);
		mainPanel.addComponent(btnGroupCategory.getRBButton(2), 12, 3, 2, 1);
		mainPanel.addComponent(btnGroupCategory.getRBButton(3), 12, 7, 2, 1);
		mainPanel.addComponent(lblTypeOfProduct, 13, 1);
		mainPanel.addComponent(btnTypeOfProduct.getRBButton(1), 13, 2, 1, 1);
		mainPanel.addComponent(btnTypeOfProduct.getRBButton(2), 13, 3, 2, 1);
		mainPanel.addComponent(btnTypeOfProduct.getRBButton(3), 13, 7, 2, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 14, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblReportType, 15, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(1), 15, 2, 1, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(2), 15, 3, 2, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(3), 15, 7, 2, 1);
		mainPanel.addComponent(cbSelections, 16, 2, 3, 1);
		mainPanel.addComponent(cbPreview, 16, 6, 3, 1);
		
		// Called last because it sets values on every widget built above.
		fillDefaults();
	}



	/**
	 * This method is called when the OK button has been pressed in the edit form
	 * 
	 * @return This method should return true if the dialog can be closed and false if
	 * not. 
	 */
	@Override
	public boolean actionOk() {
		// Every value is read from the widgets here and copied into MyThread, so the report later
		// runs without touching the form.
		String minStockroom;
		String maxStockroom;
		int minYear;
		int maxYear;
		int minWeek;
		int maxWeek;
		int noOfWeeks;
		long customerNo;
		String productGroup;
		String parentProduct;
		String product;
		String size;
		int category;
		int productType;
		boolean selections;
		boolean preview;
		boolean showReportData;
		boolean showGraph;
		String languageCode;
		
		// With a chosen range, both ends must be present and the from code may not sort after the
		// to code. Codes compare as strings, so "B10" sorts before "B9".
		if ( ! cbAllStockrooms.isSelected()) {
	        if (cmbFromStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"),
											res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
	        }
			minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
	        if (cmbToStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"),
											res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
	        }
			maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
			if (minStockroom.compareTo(maxStockroom) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"),//$NON-NLS-1$
											res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
				return false;
			}
		} else {
			// With All ticked, fixed bounds of a single space and a run of Z's are sent in place
			// of real codes.
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}

		minYear = dfYear.getIntValue();
		// A zero from any of the three spin fields is rejected with its own message before the end
		// week is computed.
		if ( minYear == 0 ) {
			JOptionPane.showMessageDialog(this, res.getString("msgYear"),//$NON-NLS-1$
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
			return false;
		}
		minWeek = dfMinWeek.getIntValue();
		if ( minWeek == 0 ) {
			JOptionPane.showMessageDialog(this, res.getString("msgStartWeek"),//$NON-NLS-1$
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
			return false;
		}
		noOfWeeks = dfNoOfWeeks.getIntValue();
		if ( noOfWeeks == 0 ) {
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"),//$NON-NLS-1$
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
			return false;
		}
		// The end week is derived from the start week and the count, rolling into the next year
		// when the range passes the year's last week. Example with 52 weeks: start 50 and count 5
		// gives 50+5-52=3, which is above 1, so the end is week 2 of the next year (weeks 50, 51,
		// 52, 1, 2). Start 48 and count 5 gives 1, so the end stays week 52 of the same year.
		int weeksInYear = ABSUtil.getWeeksInYear(minYear);
		if (minWeek + noOfWeeks - weeksInYear > 1) {
			maxWeek = minWeek + noOfWeeks - weeksInYear - 1;
			maxYear = minYear + 1;
		} else {
			maxYear = minYear;
			maxWeek = minWeek + noOfWeeks - 1;
		}

		// -1 is sent when no customer is chosen, that is, for laundry-owned stock.
		customerNo = -1;
		if (btnGroupLaundryCustomerOwned.getSelectedValue() == 2) {
			if (srfCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCustomer"),//$NON-NLS-1$
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
				return false;
			}
			customerNo = srfCustomer.getSelectedCustomer().getNumber();
		}
		// Unused product filters are sent as a single space. The switch fills only the filter for
		// the selected option, plus size when a single product is chosen with All sizes unticked.
		productGroup = String.valueOf(' ');
		parentProduct = String.valueOf(' ');
		product = String.valueOf(' ');
		size = String.valueOf(' ');
		switch (btnGroupProductSelection.getSelectedValue()) {
			case 1:
				if (cmbProductGroup.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgProductGroup"),//$NON-NLS-1$
									res.getString("msgError"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
					return false;
				}
				productGroup = ((ProductGroup)cmbProductGroup.getSelectedItem()).getCode();
				break;
			case 2:
				if (srfParentProduct.getSelectedProduct() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgParentProduct"), //$NON-NLS-1$
											res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return false;
				}
				parentProduct = srfParentProduct.getSelectedProduct().getCode();
				break;
			case 3:
				if (srfProduct.getSelectedProduct() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgProduct"), //$NON-NLS-1$
											res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return false;
				}
				product = srfProduct.getSelectedProduct().getCode();
				if ( ! cbAllSizes.isSelected()) {
					if (cmbSize.getSelectedItem() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgSize"), //$NON-NLS-1$
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						return false;
					}
					size = ((SizeDefinition)cmbSize.getSelectedItem()).getCode();
				}
				break;
		}
		category = btnGroupCategory.getSelectedValue();
		productType = btnTypeOfProduct.getSelectedValue();
		// Value 3 gives both, 2 gives graph only, and anything else gives report only.
		if ( btnGroupReportType.getSelectedValue() == 3) {
			showReportData = true;
			showGraph = true;
		} else if (btnGroupReportType.getSelectedValue() == 2) {
			showReportData = false;
			showGraph = true;
		} else {
			showReportData = true;
			showGraph = false;
		}
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();
		// Descriptions use the user's language when it is marked for translation, otherwise the
		// plant's language. The chosen language is then reloaded from the application server, and
		// if that fails the one picked here is kept.
		Language language = null;
		if( ABSSettings.getCurrentLanguage().isTranslateDescription())
		    language = ABSSettings.getCurrentLanguage();
		else
		    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try
		{
		    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(), Language.class);
		}
		catch( Exception e )
		{
			// keep the language chosen above
		}
		languageCode = language.getCode();
		// The report runs on a separate thread, so true is returned as soon as the thread starts
		// and the dialog can close; only a failure while creating or starting the thread keeps it
		// open.
		try {
			(new MyThread(minStockroom,maxStockroom,minYear,maxYear,minWeek,maxWeek,noOfWeeks,
						customerNo,productGroup,parentProduct,product,size,
						category,productType,showReportData,showGraph,selections,preview,languageCode)).start();
			return true;
		} catch(Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	/**
	 * Carries a copy of the validated selections and runs the report away from the event thread.
	 */
	private class MyThread extends Thread {
		String minStockroom;
		String maxStockroom;
		int minYear;
		int maxYear;
		int minWeek;
		int maxWeek;
		int noOfWeeks;
		long customerNo;
		String productGroup;
		String parentProduct;
		String product;
		String size;
		int category;
		int productType;
		boolean selections;
		boolean preview;
		boolean showReportData;
		boolean showGraph;
		String languageCode;

	    MyThread(String minStockroom,String maxStockroom,int minYear,int maxYear,
	    		int minWeek,int maxWeek,int noOfWeeks,long customerNo,
	    		String productGroup,String parentProduct,String product,String size,
				int category,int productType,boolean showReportData,boolean showGraph,boolean selections,boolean preview,String languageCode) throws RemoteException {
	        // Daemon, so an unfinished report does not keep the application alive on exit.
	        setDaemon(true);
			this.minStockroom = minStockroom;
			this.maxStockroom = maxStockroom;
			this.minYear = minYear;
			this.maxYear = maxYear;
			this.minWeek = minWeek;
			this.maxWeek = maxWeek;
			this.noOfWeeks = noOfWeeks;
			this.customerNo = customerNo;
			this.productGroup = productGroup;
			this.parentProduct = parentProduct;
			this.product = product;
			this.size = size;
			this.category = category;
			this.productType = productType;
			this.showReportData = showReportData;
			this.showGraph = showGraph;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
	    }
	    @Override
	    public void run() {
	        try {
	        	// Every parameter is passed as text: booleans become true or false, and numbers
	        	// their decimal form.
	        	ReportEngineNew ren = new ReportEngineNew(reportName);
	        	ren.setParameter("{?PARAM_MIN_STOCKROOM}",String.valueOf(minStockroom));
				ren.setParameter("{?PARAM_MAX_STOCKROOM}",String.valueOf(maxStockroom));
				ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minYear));
				ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(maxYear));
				ren.setParameter("{?PARAM_MIN_WEEK}",String.valueOf(minWeek));
				ren.setParameter("{?PARAM_MAX_WEEK}",String.valueOf(maxWeek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",String.valueOf(noOfWeeks));
				ren.setParameter("{?PARAM_CUSTOMER}",String.valueOf(customerNo));
				ren.setParameter("{?PARAM_PRODUCTGROUP}",String.valueOf(productGroup));
				ren.setParameter("{?PARAM_PARENTPRODUCT}",String.valueOf(parentProduct));
				ren.setParameter("{?PARAM_PRODUCT}",String.valueOf(product));
				ren.setParameter("{?PARAM_SIZE}",String.valueOf(size));
				ren.setParameter("{?PARAM_UNIQUE_NONUNIQUE}",String.valueOf(category));
				ren.setParameter("{?PARAM_NEW_USED}",String.valueOf(productType));
				ren.setParameter("{?PARAM_SHOW_GRAPH}",String.valueOf(showGraph));
				ren.setParameter("{?PARAM_SHOW_REPORTDATA}",String.valueOf(showReportData));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				// The plant name is read when the thread runs, not captured in actionOk.
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// Preview shows the report on screen; otherwise it goes straight to print.
				if ( ! preview ) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
	        } catch (Exception e) {
	        	ExceptionHandler.handle(e);
	        }    	
	    }
	}

}
