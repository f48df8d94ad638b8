/*
 * Swing screen that searches OR pack data in three tabs: labels, packs and customers. Above the
 * tabs sit a business-unit panel and a date-range panel, and both feed every tab's load. jbInit
 * reads module and system settings first, then initialize builds widgets and listeners, then the
 * layout is assembled; the settings decide whether business-unit widgets exist at all and which
 * date fields and statuses are offered. Each load action checks its inputs, pushes business-unit
 * IDs, date range and type, search field, operator, value and delivery point into that tab's
 * table, then refreshes it, while getConditions turns the packs tab's fields into a
 * SelectionCriteria. Search choices persist in a per-user properties file read by loadSelections
 * and written by saveSelections.
 */
package obvatia.forms.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.dto.ors.DTOORPackStatusControlCustomer;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.customer.DeliveryPointComboModel;
import obvatia.models.plant.ORDeliverBusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSLoadButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * initDefaults, loadSelections, saveSelections and every action dereference widgets that
 * initialize creates, so they only work after jbInit has run. The processing and internal
 * business-unit widgets stay null when hasInternalCalc is false; code touching them either checks
 * that flag or null, or runs from those widgets' own listeners.
 */
public class JORPackStatusControl extends JABSPresentationObject {
	/**
	 * Tab type codes passed to actionShowTab by the F10, F11 and F12 bindings. getTabIndex maps
	 * them 1→0, 2→1 and 3→2, matching the order in which jbInit adds the labels, packs and
	 * customers tabs, so the constants and that order must change together.
	 */
	public static final int TYPE_LABELS = 1;

	public static final int TYPE_PACKS = TYPE_LABELS+1;

	public static final int TYPE_CUSTOMER = TYPE_PACKS+1;

	
	/**
	 * Action-map names shared by addKeyListeners and actionShowTab; input map entries point at
	 * these names, so actionShowTab can remove a key stroke and put it back later without
	 * recreating its action.
	 */
	private static final String IM_KEY_LABELS = "showLabelsTab";
	private static final String IM_KEY_PACKS = "showPacksTab";
	private static final String IM_KEY_CUSTOMER = "showCustomersTab";

	/**
	 * File name appended to the user config folder by getSaveSelFileName. The PROP_NAME keys below
	 * are its entries, written by saveSelections and read back through readLongProperty, each
	 * value stored as a decimal long.
	 */
	private static final String OR_PACK_STATUS_CONTROL_FILE = "ORPackStatusControl.properties";
	private static final String PROP_NAME_BUSINESSUNIT = "cmbBusinessUnitSavedValue";
	private static final String PROP_NAME_BUSINESSUNIT_INTERNAL = "cmbBusinessUnitInternalSavedValue";
	private static final String PROP_NAME_BU_ALL = "cbBUAll";
	private static final String PROP_NAME_FROM_DATE = "fromDate";
	private static final String PROP_NAME_TAB_INDEX = "mainTabbedPanelSelectedIndex";
	
	/**
	 * Labels tab search row state. The column and operator entries are combo indices, not option
	 * values, so reordering the option models changes what an existing file restores.
	 */
	private static final String PROP_NAME_SELECTION_ISSELECT = "selectionIsSelect";
	private static final String PROP_NAME_SELECTION_COLUMN = "selectionColumn";
	private static final String PROP_NAME_SELECTION_OPERATOR = "selectionOperator";
	private static final String PROP_NAME_TAB_SELECTED = "tabSelected";
	
	/**
	 * The same three entries for the customers tab search row, stored independently of the labels
	 * tab row.
	 */
	private static final String PROP_NAME_SELECTION_ISSELECT_CUSTOMER_TAB = "selectionIsSelectCustomerTab";
	private static final String PROP_NAME_SELECTION_COLUMN_CUSTOMER_TAB = "selectionColumnCustomerTab";
	private static final String PROP_NAME_SELECTION_OPERATOR_CUSTOMER_TAB = "selectionOperatorCustomerTab";
	
	
	
	/**
	 * Option values handed to the tables as the selection field. isCustomerSearch treats 0 and 1
	 * as customer-based, which swaps the free text field for the customer search field and locks
	 * the operator combo.
	 */
	public final static int SEARCH_CUSTOMER_NUMBER = 0;
	public final static int SEARCH_MASTERACC_NUMBER = 1;
	public final static int SEARCH_CLUSTER_CODE = 2;
	public final static int SEARCH_CHAIN_CODE = 3;
	
	/**
	 * Loaded in initialize; the search model constructors load it themselves when it is still
	 * null, so those models can be built even before initialize assigns it.
	 */
	private ABSResourceBundle res;
	
	/**
	 * Holds the labels, packs and customers tabs at indices 0, 1 and 2; getTabIndex, the change
	 * listener in jbInit and the saved tab index all rely on that order.
	 */
	private JTabbedPane tabbedPanel;
	
	//tab labels
	
	private ABSRBBtnGroup rbSterileLabels;
	private JLabel lblShowLabels;
	private JABSComboBox cmbShowLabels;
	
	private JLabel lblDeliveryPoint;
	private JLabel lblDeliveryPointCustomersTab;
	/**
	 * Delivery point filter of the labels tab. The sfCustomer listener fills it with the chosen
	 * customer's delivery points; when cbAllDeliveryPoints is ticked it has no selection and
	 * actionLoadLabels sends null to the labels table.
	 */
	private DeliveryPointComboBox cmbDeliveryPoint;
	
	/**
	 * Labels tab grid; actionLoadLabels sets its business units, dates, search and delivery point
	 * before refreshing it, and cmbShowLabels passes it the chosen label status.
	 */
	private ORPackStatusControlLabelsTable labelsTable;
	
	//tab packs
	
	private JLabel lblProduct;
	private JABSProductSearchField srfProduct;
	private JLabel lblChargeNumber;
	private JABSTextField txtChargeNumber;
	private JLabel lblStatus;
	private JABSComboBox cmbStatus;
	private JLabel lblLotNumber;
	private JABSTextField txtLotNumber;
	private JLabel lblSterilizer;
	private JABSComboBox cmbSterilizer;
	private JLabel lblPackingNoteNumber;
	private JABSTextField txtPackingNoteNumber;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblExpirationDateBefore;
	private JABSDateField dateExpirationDateBefore;
	
	private JLabel lblProductionDates;
	private JLabel lblLabelGenerated;
	private JABSDateField dateLabelGenerated;
	private JLabel lblPackAssembled;
	private JABSDateField datePackAssembled;
	private JLabel lblPackLoaded;
	private JABSDateField datePackLoaded;
	private JLabel lblPackSterilized;
	private JABSDateField datePackSterilized;
	private JLabel lblPackDelivered;
	private JABSDateField datePackDelivered;
	private JLabel lblInclude;
	private ABSRBBtnGroup rbSterilePacks;
	private JABSLoadButton btnLoad;
	
	/**
	 * Packs tab grid; its grid refresh is redirected to actionLoad so it runs the same validation
	 * and setup as the load button.
	 */
	private ORPackStatusControlPacksTable packsTable;
	
	private JLabel lblExpirationDateAfter;
	private JABSDateField dateExpirationDateAfter;
	
	//property Panel processing BusinessUnits Selection Criteria
	private JABSFaddingLabel titleBUSelection;
	/**
	 * Set from the INTERNALCALC module of the current plant in readModulesAndSystemSettings. When
	 * false, the processing and internal business-unit widgets are never built, and the customer
	 * search fields get the current business unit as their delivery filter.
	 */
	private boolean hasInternalCalc;
	private JLabel lblProcessingBU;
	private JLabel lblInternalProcessingBU;
	private BusinessUnitComboBox cmbBusinessUnitInternal;
	/**
	 * Processing business units, refilled for the chosen internal business unit by initDefaults
	 * and actionInternalBU. Its setEnabled override ignores the argument and follows cbAllBU.
	 */
	private ORDeliverBusinessUnitComboBox cmbBusinessUnit;
	/**
	 * Ticked means no processing business-unit filter: the combo loses its selection and -1 goes
	 * to the tables and to both customer search filters.
	 */
	private JABSCheckBox cbAllBU;

	//property panel Date selection
	private JABSFaddingLabel titleDateSelection;
	private JLabel lblFromDate;
	private JLabel lblDateSelection;
	/**
	 * Date type choice, value 1 or 2, passed as the date type to every tab's table; saveSelections
	 * stores which of its two buttons is selected.
	 */
	private ABSRBBtnGroup rbFromDate;
	/**
	 * dfFromDate and dfToDate form one date range shared by all three tabs; each load stops when
	 * the comparison of from and to is positive.
	 */
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JLabel lblTo;
	
	//property panel search fields
	private JABSCheckBox cbSelect;
	private JABSOptionsComboBox cmbSearchField;
	private JABSOptionsComboBox cmbSearchOptionStr;
	private JABSStringTextField txtSearchValue;
	/**
	 * Shown instead of txtSearchValue for customer and master account searches; actionLoadLabels
	 * then sends the chosen customer's ID, as text, as the search value.
	 */
	private JABSCustomerSearchField sfCustomer;
	private JABSCheckBox cbAllDeliveryPoints;
	private JABSLoadButton btnLoadLabels;
	
	private ORPackStatusControlCustomerTable customerTable;
	private ORPackStatusControlCustomerDetailsTable customerDetailsTable;
	
	//tab customers
	private JABSCheckBox cbSelectCustomersTab;
	private JABSOptionsComboBox cmbSearchFieldCustomersTab;
	private JABSOptionsComboBox cmbSearchOptionStrCustomersTab;
	private JABSStringTextField txtSearchValueCustomersTab;
	private JABSCustomerSearchField sfCustomerCustomersTab;
	private JABSCheckBox cbAllDeliveryPointsCustomersTab;
	private JABSLoadButton btnLoadCustomers;
	private DeliveryPointComboBox cmbDeliveryPointCustomersTab;
	
	/**
	 * Last non-null processing business unit picked; actionInternalBU looks for its ID in the
	 * refreshed list to keep the choice when the internal business unit changes.
	 */
	private ORDeliverBusinessUnit previousORBusinessUnit;
	
	/**
	 * processingBuID and internalBuID hold the IDs last pushed by the load actions and
	 * business-unit listeners, -1 standing for none or all, and are exposed through the getters at
	 * the end of the class.
	 */
	private long processingBuID;
	private long internalBuID;
	
	/**
	 * Read from the PACKLABELPRINTING setting. With 0, the label-generated and pack-loaded dates
	 * and every OR status are offered. A positive value hides those dates, drops the third status
	 * and retitles the labels tab. It must be read before initialize, which jbInit ensures.
	 */
	private int settingPackLabelPrinting = 0;
	private int settingPNLOrderedQtyEditable = 0;
	
	public void actionsAfterInit() {
	}

	public void enableKeyFields() {
	}

	/**
	 * Limits field to the whole calendar day of date by adding two conditions with different
	 * operator codes: one with that day's 00:00:00.000 timestamp and one with its 23:59:59.999
	 * timestamp. A date carrying 14:30 gives the same two bounds as one carrying 08:00.
	 */
	public void setCondition(Date date, String field, SelectionCriteria sc) {
		// The date is first combined with the system time by ABSUtil; the hour, minute, second and
		// millisecond fields are then overwritten, so the bounds depend only on the day.
		Timestamp t1= ABSUtil.getTimestampForDateWithSystemTime(date);
		Calendar c= Calendar.getInstance();
		c.setTime(t1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		t1=new Timestamp(c.getTimeInMillis());
		sc.addCondition(field, 4, t1, 9);
		
		// The same Calendar is reused, so only the time fields move; the day stays the one set
		// above.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.MILLISECOND, 999);
		
		Timestamp t2= new Timestamp(c.getTimeInMillis());
		sc.addCondition(field, 5, t2, 9);
	}

	/**
	 * One-sided variant: before true adds only the 23:59:59.999 bound of the day, before false
	 * only the 00:00:00.000 bound. getConditions uses it to turn the expiration "before" and
	 * "after" fields into bounds on a single field.
	 */
	public void setCondition(Date date, String field, SelectionCriteria sc, boolean before) {
		Calendar c= Calendar.getInstance();
		Timestamp t1= ABSUtil.getTimestampForDateWithSystemTime(date);
		c.setTime(t1);
		
		if(!before){
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.MILLISECOND, 0);
				
			t1=new Timestamp(c.getTimeInMillis());
			sc.addCondition(field, 4, t1, 9);
		} else {
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.MILLISECOND, 999);
					
			Timestamp t2= new Timestamp(c.getTimeInMillis());
			sc.addCondition(field, 5, t2, 9);
		}
	}
	
	/**
	 * Builds a new SelectionCriteria from the packs tab fields. Each filled field adds one
	 * condition and each production date adds two. An untouched tab, with the sterile choice on
	 * "all", gives no conditions, which actionLoad counts to decide whether to ask for
	 * confirmation.
	 */
	public SelectionCriteria getConditions() {
		SelectionCriteria sc = new SelectionCriteria();
		
		try {
			// Read again on every call so the production-date conditions follow the current
			// setting; if the read fails, the failure is reported and the previous value is kept.
			settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		if(srfProduct.getSelectedProduct() != null){
			sc.addCondition("orPackProduct", 1, Long.valueOf(srfProduct.getSelectedProduct().getID()), 9);
		}
		
		// The charge number is compared as text, while the packing note number below is converted
		// to a Long.
		if(!txtChargeNumber.getText().equals("") && txtChargeNumber.getText().length()>0){
			try{
				String chargeNumber = txtChargeNumber.getText();
				sc.addCondition("orPackChargeNumber", 1, chargeNumber, 9);
			}catch(Exception ex){
				ExceptionHandler.handle(ex);
			}
		}

		
		if(cmbStatus.getSelectedItem() != null){
			sc.addCondition("orPackStatus", 1, Long.valueOf(((Status)cmbStatus.getSelectedItem()).getID()), 9);
		}
		
		if(!txtLotNumber.getText().equals("") && txtLotNumber.getText().length()>0){
			sc.addCondition("orPackLotNumber", 1, txtLotNumber.getText(), 9);
		}
		
		if(cmbSterilizer.getSelectedItem() != null){
			sc.addCondition("orPackSterilizer", 1, Long.valueOf(((Sterilizer)cmbSterilizer.getSelectedItem()).getID()), 9);
		}
		
		if(!txtPackingNoteNumber.getText().equals("") && txtPackingNoteNumber.getText().length()>0){
			try{
				// Non-numeric text throws NumberFormatException, which ExceptionHandler reports;
				// no packing note condition is added and the other conditions are still returned.
				// For example "120" adds the Long 120, "12a" adds nothing.
				Long pnNumber = Long.valueOf(txtPackingNoteNumber.getText());
				sc.addCondition("orPackNoteNumber", 1, pnNumber , 9);
			}catch(Exception ex){
				ExceptionHandler.handle(ex);
			}
		}
		
		
		if(srfCustomer.getSelectedCustomer() != null)
				sc.addCondition("orPackCustomer", 1, Long.valueOf(srfCustomer.getSelectedCustomer().getID()), 9);
		
		
		// The two expiration fields work independently: "before" adds only the end-of-day bound of
		// its date, "after" only the start-of-day bound. actionLoad rejects the pair when "before"
		// is earlier than "after".
		if(dateExpirationDateBefore.getSQLDate() != null)
			setCondition(dateExpirationDateBefore.getSQLDate(), "orPackExpirationDate", sc, true);
		
		if(dateExpirationDateAfter.getSQLDate() != null)
			setCondition(dateExpirationDateAfter.getSQLDate(), "orPackExpirationDate", sc, false);

		// With a positive PACKLABELPRINTING the label-generated and pack-loaded dates are ignored
		// even if filled; jbInit then hides the label-generated field and never places the loaded
		// field.
		if(dateLabelGenerated.getSQLDate() != null && settingPackLabelPrinting == 0)
				setCondition(dateLabelGenerated.getSQLDate(), "orPackLabelGeneratedDate", sc);

		if(datePackAssembled.getSQLDate() != null)
				setCondition(datePackAssembled.getSQLDate(), "orPackAssembledDate", sc);

		if(datePackLoaded.getSQLDate() != null && settingPackLabelPrinting == 0)
			setCondition(datePackLoaded.getSQLDate(), "orPackLoadedDate", sc);

		if(datePackSterilized.getSQLDate() != null)
				setCondition(datePackSterilized.getSQLDate(), "orPackSterilizedDate", sc);

		if(datePackDelivered.getSQLDate() != null)
			setCondition(datePackDelivered.getSQLDate(), "orPackDeliveredDate", sc);

		
		// Values from ScanRBBtnGroup: 1 (rbAll) adds nothing, 2 (rbSterileOnly) requires
		// orPackSterile 1, 3 (rbNonSterileOnly) requires 0.
		if(rbSterilePacks.getSelectedValue() == 2)
			sc.addCondition("orPackSterile", 1, Long.valueOf(1), 9);
		else if(rbSterilePacks.getSelectedValue() == 3) 
				sc.addCondition("orPackSterile", 1, Long.valueOf(0), 9);

		return sc;
	}
	
	/**
	 * Sets starting selections, restores saved ones through loadSelections, then derives the
	 * customer search filters from the business units now selected. The filters come after
	 * loadSelections so they reflect the restored combos rather than the defaults.
	 */
	protected void initDefaults() {
		// Selects ID 0, the optAll entry of getLabelStatusComboboxModel.
		cmbShowLabels.setSelectedItemByID(0);
		if (hasInternalCalc) {
			cmbBusinessUnit.setEnabled(true);
			cbAllBU.setSelected(true);
			
			//only the internal BU which are allowed to work within the User Business Units
			SelectionCriteria sc = new SelectionCriteria();	            
			sc.addCondition("orservicingbu", 1, Integer.valueOf(1), 9);
			// Fills the internal combo with the user's business units and selects the current one;
			// if nothing could be selected, all three load buttons stay disabled.
			cmbBusinessUnitInternal.populateWithBusinessUnitsPerSystemUserCheckOR();
		        
			cmbBusinessUnitInternal.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
	        
			enableLoadButtons(cmbBusinessUnitInternal.getSelectedItem() != null);
			
			// The processing list depends on the internal business unit, so it is refilled for
			// that unit before the current business unit is looked up in it.
			cmbBusinessUnit.refresh(((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID()); 
			cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			// Remembered before the null selection below clears the combo, so actionInternalBU can
			// later reselect it by ID.
			previousORBusinessUnit = (ORDeliverBusinessUnit)cmbBusinessUnit.getSelectedItem();
	        
			// cbAllBU was ticked above, so the combo ends disabled and without a selection unless
			// loadSelections restores a saved state.
			cmbBusinessUnit.setEnabled(!cbAllBU.isSelected());		      
			if(cbAllBU.isSelected()){
				cmbBusinessUnit.setSelectedNullItem();
			}
		}
			
		loadSelections();
		
		if (hasInternalCalc) {
			// The processing filter gets -1 when no processing business unit is selected, as under
			// "all".
			sfCustomer.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID(): -1);
			sfCustomerCustomersTab.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID(): -1);
		}
		
		// loadSelections may have changed cbAllBU, so the combo's enabled state is applied again.
		if (hasInternalCalc) {
			cmbBusinessUnit.setEnabled(!cbAllBU.isSelected());		
		} 
				
		if (hasInternalCalc) {		
			// The delivery filter uses the internal business unit, or the current business unit
			// when none is selected; without the module the current business unit is used
			// directly.
			sfCustomer.setFilterForORDeliveryBU(cmbBusinessUnitInternal.getSelectedItem() != null ? 
							((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID() :
							ABSSettings.getCurrentBusinessUnit().getID());
			sfCustomerCustomersTab.setFilterForORDeliveryBU(cmbBusinessUnitInternal.getSelectedItem() != null ? 
					((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID() :
					ABSSettings.getCurrentBusinessUnit().getID());
			sfCustomer.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit
							.getSelectedItem()).getID() : - 1);
			sfCustomerCustomersTab.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit
					.getSelectedItem()).getID() : - 1);
		} else {
			sfCustomer.setFilterForORDeliveryBU(ABSSettings.getCurrentBusinessUnit().getID());
			sfCustomerCustomersTab.setFilterForORDeliveryBU(ABSSettings.getCurrentBusinessUnit().getID());
		}
		
		// The operator combo starts disabled; actionCbSelect and actionCmbSearchField enable it
		// again when a text search is chosen.
		cmbSearchOptionStr.setEnabled(false);

	}

	/**
	 * Creates every widget and wires its listeners; layout follows in jbInit. hasInternalCalc and
	 * settingPackLabelPrinting must already be read, since they decide whether business-unit
	 * widgets are built and which title the labels table gets.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
		//tab labels
		rbSterileLabels = (new ScanRBBtnGroup()).createABSRBBtnGroup();
		// The group's buttons are addressed from 1, so this selects the first option, value 1
		// (all).
		rbSterileLabels.getRBButton(1).setSelected(true);
		
		lblShowLabels = new JLabel(res.getString("lblShow"));
		cmbShowLabels = new JABSComboBox(getLabelStatusComboboxModel());
		cmbShowLabels.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Passes the chosen label status ID to the labels table; with no selection it passes 0,
		// the same ID as the optAll entry.
		cmbShowLabels.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(cmbShowLabels.getSelectedItem() == null)
					labelsTable.setShowLabels(0);
				else{
					long code = ((Status)cmbShowLabels.getSelectedItem()).getID();
					labelsTable.setShowLabels((int)code);
				}
			}
		});
		
		lblDeliveryPoint = new JLabel(res.getString("lblDeliveryPoint"));
		lblDeliveryPointCustomersTab = new JLabel(res.getString("lblDeliveryPoint"));
		// Inactive delivery points are drawn highlighted. The setEnabled override ANDs the
		// requested state with cbSelect and a customer-based search field, so callers cannot
		// enable it for a chain-code search or while the search row is off.
		cmbDeliveryPoint = new DeliveryPointComboBox(new DeliveryPointComboModel()){
			@Override
			protected boolean shouldAppearHightlighted(Object obj) {
				if (obj != null && obj instanceof DeliveryPoint){
					DeliveryPoint dp = (DeliveryPoint)obj;
					return !dp.isActive();
				}
				return false;
			}
			
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelect.isSelected() && isCustomerSearch() && b);
			}
		};
		cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbDeliveryPoint.setHighlightUnavailableObject(true, false);
		
		// The setting is already read at this point, so the title is lblOverview when pack label
		// printing is on; jbInit uses the same choice for the tab title.
		labelsTable = new ORPackStatusControlLabelsTable(this, 
				settingPackLabelPrinting == 0 ? res.getString("labelsTableTitle") : res.getString("lblOverview"));
		
		
		lblProduct = new JLabel(res.getString("lblProduct"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfProduct.setFilterForPackType(3);
		
		lblChargeNumber = new JLabel(res.getString("lblChargeNumber"));
		txtChargeNumber = new JABSTextField();
		txtChargeNumber.setNoOfChars(15);
		txtChargeNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		
		lblStatus = new JLabel(res.getString("lblStatus"));
		cmbStatus = new JABSComboBox(getORStatusComboboxModel());
		cmbStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblLotNumber = new JLabel(res.getString("lblLotNumber"));
		txtLotNumber = new JABSTextField();
		txtLotNumber.setNoOfChars(20);
		txtLotNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		
		lblSterilizer = new JLabel(res.getString("lblSterilizer"));
		cmbSterilizer = new JABSComboBox(getSterilizerComboboxModel());
		cmbSterilizer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblPackingNoteNumber = new JLabel(res.getString("lblPackingNoteNumber"));
		txtPackingNoteNumber = new JABSTextField();
		txtPackingNoteNumber.setNoOfChars(20);
		txtPackingNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		
		lblExpirationDateBefore = new JLabel(res.getString("lblExpirationDateBefore"));
		dateExpirationDateBefore = new JABSDateField();
		lblExpirationDateAfter = new JLabel(res.getString("lblExpirationDateAfter"));
		dateExpirationDateAfter = new JABSDateField();

		lblProductionDates = new JLabel(res.getString("lblProductionDates"));
		lblLabelGenerated = new JLabel(res.getString("lblLabelGenerated"));
		dateLabelGenerated = new JABSDateField();
		lblPackAssembled = new JLabel(res.getString("lblPackAssembled"));
		datePackAssembled = new JABSDateField();
		lblPackLoaded = new JLabel(res.getString("lblPackLoaded"));
		datePackLoaded = new JABSDateField();
		lblPackSterilized = new JLabel(res.getString("lblPackSterilized"));
		datePackSterilized = new JABSDateField();
		lblPackDelivered = new JLabel(res.getString("lblPackDelivered"));
		datePackDelivered = new JABSDateField();
		
		titleBUSelection = new JABSFaddingLabel();
		titleBUSelection.setText(res.getString("titleBusinessUnitSelection"));
		
		titleDateSelection = new JABSFaddingLabel();
		titleDateSelection.setText(res.getString("titleDateSelection"));
		
		lblInclude = new JLabel(res.getString("lblInclude"));
		// Default value 1 (all), for which getConditions adds no sterile condition.
		rbSterilePacks = (new ScanRBBtnGroup()).createABSRBBtnGroup();
		rbSterilePacks.setSelectedValue(1);
		btnLoad = new JABSLoadButton();
		btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
		btnLoad.setPreferredSize(new Dimension(100,60));
		// Runs actionLoad, the same path the packs grid uses for its own refresh.
		btnLoad.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionLoad();
			}
		});
		
		btnLoad.setEnabled(true);
		
		if (hasInternalCalc) {
			lblProcessingBU = new JLabel();
			lblProcessingBU.setText(res.getString("lblProcessing_Text"));
			// Whatever argument is passed, this combo is enabled only while cbAllBU is unticked,
			// so a setEnabled(true) elsewhere cannot unlock it under "all".
			cmbBusinessUnit = new ORDeliverBusinessUnitComboBox() {
				@Override
				public void setEnabled(boolean b) {
					super.setEnabled(!cbAllBU.isSelected());
				}
			};
			cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblProcessingBU.setLabelFor(cmbBusinessUnit);
			
			cbAllBU = new JABSCheckBox();
			cbAllBU.setText(res.getString("cbAll"));
			cbAllBU.setSelected(true);
			// Ticking clears the processing selection and removes the processing filter from both
			// customer search fields. Unticking selects the first entry and filters both fields by
			// its ID, or by -1 when the list gives no selection.
			cbAllBU.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ev) {
					cmbBusinessUnit.setEnabled(!cbAllBU.isSelected());
					
					if (cbAllBU.isSelected()) {
						cmbBusinessUnit.setSelectedNullItem();
					} else {
						cmbBusinessUnit.setSelectedIndex(0);
					}
					
					if (hasInternalCalc && cbAllBU.isSelected()) {						
						sfCustomer.setFilterForORProcessingBU(-1);
						sfCustomerCustomersTab.setFilterForORProcessingBU(-1);
					}
					
					if (hasInternalCalc && !cbAllBU.isSelected()) {
						sfCustomer.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID() : - 1);
						sfCustomerCustomersTab.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID() : - 1);
					}	
					
				}
				
			});		
			
//			internal customer business unit
			lblInternalProcessingBU = new JLabel();
			lblInternalProcessingBU.setText(res.getString("lblInternal_Text"));
			cmbBusinessUnitInternal = new BusinessUnitComboBox();
			cmbBusinessUnitInternal.setNotNull(true);
			cmbBusinessUnitInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			// Each internal business-unit change goes through actionInternalBU, which refills the
			// processing list and all dependent filters.
			cmbBusinessUnitInternal.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ev) {
					actionInternalBU();
				}					
			});	
			
			// Keeps both customer search filters, the details table and processingBuID in step
			// with the processing selection. A null selection, as under "all", sets -1 on the
			// details table but leaves previousORBusinessUnit and processingBuID unchanged.
			cmbBusinessUnit.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ev) {
					if (hasInternalCalc) {
						sfCustomer.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID() : - 1);
						sfCustomerCustomersTab.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID() : - 1);
						if (cmbBusinessUnit.getSelectedItem() != null) {
							previousORBusinessUnit = (ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem();
							customerDetailsTable.setProcessingBuID(previousORBusinessUnit.getID());
							setProcessingBuID(previousORBusinessUnit.getID());
						} else {
							customerDetailsTable.setProcessingBuID(-1);
						}
					}
				}
				
			});		
			lblInternalProcessingBU.setLabelFor(cmbBusinessUnitInternal);	
		} 			
		
		//date selection
		
		
		rbFromDate = (new FromDateRBBtnGroup()).createABSRBBtnGroup();				
		rbFromDate.setSelectedValue(1);	
				
		// clearField is overridden to do nothing, so generic field clearing keeps the date; the
		// load actions still fall back to the current time if a date is null.
		dfFromDate = new JABSDateField(Calendar.getInstance()) {
	        public void clearField(){
	        	
	        }
	    };
		
		dfToDate = new JABSDateField(Calendar.getInstance()) {
			public void clearField(){
	        	
	        }
		};		

		lblTo = new JLabel(res.getString("lblTo"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFrom"));
		lblDateSelection = new JLabel();
		lblDateSelection.setText(res.getString("lblDateSelection"));
		
		cbSelect = new JABSCheckBox(res.getString("cbSelect"));
		// Turns the labels tab search row on or off through actionCbSelect.
		cbSelect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				actionCbSelect();
			}
			
		});	
		// The field combo starts at index 0; its setEnabled override follows cbSelect only, so it
		// stays disabled until the box is ticked.
		cmbSearchField = (new SearchFieldComboModel()).createComboBox();
		cmbSearchField.setSortingAllowed(false);
		cmbSearchField.setEnabled(false);
		cmbSearchField.clearField();
		cmbSearchField.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbSearchField.setSelectedIndex(0);
		cmbSearchField.setEnabled(cbSelect.isSelected());
		
		// Item changes rerun actionCmbSearchField, which swaps the customer and text widgets and
		// resets the operator.
		cmbSearchField.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent ev) {
				actionCmbSearchField();
			}
		});
		
		cmbSearchOptionStr = (new SearchOptionComboModel()).createComboBox();
		cmbSearchOptionStr.setSortingAllowed(false);	
		cmbSearchOptionStr.clearField();
		cmbSearchOptionStr.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		cmbSearchOptionStr.setEnabled(cbSelect.isSelected());
		// Enabled only while cbSelect is ticked, whatever argument is passed. jbInit hides it at
		// first, and actionCmbSearchField shows it only for the chain-code field.
		txtSearchValue = new JABSStringTextField() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelect.isSelected());
			}
		};
		
		txtSearchValue.setPreferredSize(new Dimension(130, 19));
		sfCustomer = new JABSCustomerSearchField() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelect.isSelected());
			}
		};
		cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		// Choosing a customer with a positive ID reloads its delivery points and selects the first
		// one. Clearing the customer, or choosing ID 0 or less, empties the combo. The "all" box
		// is enabled only when such a customer is chosen.
		sfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cmbDeliveryPoint.setEnabled(isCustomerSearch() && !cbAllDeliveryPoints.isSelected());
				cbAllDeliveryPoints.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0);			   
				if(sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0){
					cmbDeliveryPoint.refresh(sfCustomer.getSelectedCustomer().getID());
					cmbDeliveryPoint.setSelectedIndex(0);
					cmbDeliveryPoint.setSelectedItem(cmbDeliveryPoint.getComboModel().getDataArray().get(0));
				}
				else
					cmbDeliveryPoint.removeAllItems();				
			}
		});
		
		// Enabled only with a ticked search row, a customer-based field and a chosen customer,
		// whatever argument is passed.
		cbAllDeliveryPoints = new JABSCheckBox(res.getString("cbAll")){
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null);
			}
		};
		// Ticked leaves the delivery point combo without a selection, so null goes to the table.
		// Unticked reselects the first loaded delivery point when the list is not empty.
		cbAllDeliveryPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cmbDeliveryPoint.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && !cbAllDeliveryPoints.isSelected());
				if (cbAllDeliveryPoints.isSelected()) {
					cmbDeliveryPoint.setSelectedNullItem();
				} else {
					if(cmbDeliveryPoint.getModel().getSize() >= 1){
						cmbDeliveryPoint.setSelectedIndex(1);
						cmbDeliveryPoint.setSelectedItem(cmbDeliveryPoint.getComboModel().getDataArray().get(0));
					}
				}			
			}
			
		});	
		btnLoadLabels = new JABSLoadButton();
		btnLoadLabels.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
		btnLoadLabels.setPreferredSize(new Dimension(100,60));
		btnLoadLabels.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionLoadLabels();
			}
		});
		
		btnLoad.setEnabled(true);
		
//		tab packs
		packsTable = new ORPackStatusControlPacksTable(this, res.getString("packsTableTitle")) {
			@Override
			public void actionRefreshGrid() {
				actionLoad();
			}
		};
		
//		customer tab
		cbSelectCustomersTab = new JABSCheckBox(res.getString("cbSelect"));
		// The customers tab repeats the labels tab search row with its own widgets and its own
		// select box, so the two rows never share state.
		cbSelectCustomersTab.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				actionCbSelectCustomersTab();
			}
			
		});	
		cmbSearchFieldCustomersTab = (new SearchFieldComboCustomersTabModel()).createComboBox();
		cmbSearchFieldCustomersTab.setSortingAllowed(false);
		cmbSearchFieldCustomersTab.setEnabled(false);
		cmbSearchFieldCustomersTab.clearField();
		cmbSearchFieldCustomersTab.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbSearchFieldCustomersTab.setSelectedIndex(0);
		cmbSearchFieldCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		
		cmbSearchFieldCustomersTab.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent ev) {
				actionCmbSearchFieldCustomersTab();
			}
		});
		
		cmbSearchOptionStrCustomersTab = (new SearchOptionComboCustomersTabModel()).createComboBox();	
		cmbSearchOptionStrCustomersTab.clearField();
		cmbSearchOptionStrCustomersTab.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbSearchOptionStrCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		// Only the customers tab operator combo has a listener; it re-applies the row's enabled
		// state and puts customer searches back on index 2, the lblEqualTo entry.
		cmbSearchOptionStrCustomersTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				actionCmbSearchOptionStrCustomersTab();
			}
		});
		
		txtSearchValueCustomersTab = new JABSStringTextField() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelectCustomersTab.isSelected());
			}
		};
		txtSearchValueCustomersTab.setPreferredSize(new Dimension(130, 19));		
		sfCustomerCustomersTab = new JABSCustomerSearchField() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelectCustomersTab.isSelected());
			}
		};
		// Same highlighting and guarded setEnabled as cmbDeliveryPoint, bound to the customers tab
		// select box and search field.
		cmbDeliveryPointCustomersTab = new DeliveryPointComboBox(new DeliveryPointComboModel()){
			@Override
			protected boolean shouldAppearHightlighted(Object obj) {
				if (obj != null && obj instanceof DeliveryPoint){
					DeliveryPoint dp = (DeliveryPoint)obj;
					return !dp.isActive();
				}
				return false;
			}
			
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && b);
			}
		};
		cmbDeliveryPointCustomersTab.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbDeliveryPointCustomersTab.setHighlightUnavailableObject(true, false);
		
		// Same rule as the labels tab: a customer with a positive ID loads its delivery points and
		// selects the first, otherwise the combo is emptied.
		sfCustomerCustomersTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cmbDeliveryPointCustomersTab.setEnabled(isCustomerSearchOnCustomersTab() && !cbAllDeliveryPointsCustomersTab.isSelected());
				cbAllDeliveryPointsCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0);			   
				if(sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0){
					cmbDeliveryPointCustomersTab.refresh(sfCustomerCustomersTab.getSelectedCustomer().getID());
					cmbDeliveryPointCustomersTab.setSelectedIndex(0);
					cmbDeliveryPointCustomersTab.setSelectedItem(cmbDeliveryPointCustomersTab.getComboModel().getDataArray().get(0));
				}
				else
					cmbDeliveryPointCustomersTab.removeAllItems();				
			}
		});
		
		cbAllDeliveryPointsCustomersTab = new JABSCheckBox(res.getString("cbAll")){
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null);
			}
		};
		// Ticked leaves no delivery point selected, so null goes to the customer table. Unticked
		// reselects the first loaded point when there is one.
		cbAllDeliveryPointsCustomersTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cmbDeliveryPointCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && !cbAllDeliveryPointsCustomersTab.isSelected());
				if (cbAllDeliveryPointsCustomersTab.isSelected()) {
					cmbDeliveryPointCustomersTab.setSelectedNullItem();
				} else {
					if(cmbDeliveryPointCustomersTab.getModel().getSize() >= 1){
						cmbDeliveryPointCustomersTab.setSelectedIndex(1);
						cmbDeliveryPointCustomersTab.setSelectedItem(cmbDeliveryPointCustomersTab.getComboModel().getDataArray().get(0));
					}
				}			
			}
			
		});	
		btnLoadCustomers = new JABSLoadButton();
		btnLoadCustomers.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
		btnLoadCustomers.setPreferredSize(new Dimension(100,60));
		btnLoadCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionLoadCustomers();
			}
		});
		// The details table is linked to the customer table and shows the packing note of the row
		// selected there.
		customerTable = new ORPackStatusControlCustomerTable(this);
		customerDetailsTable = new ORPackStatusControlCustomerDetailsTable(this);
		customerDetailsTable.setCustomersTable(customerTable);
		
		// Gives the details table starting business-unit IDs, -1 when the module is off or nothing
		// is selected yet; the business-unit listeners update them later.
		if (cmbBusinessUnit != null && cmbBusinessUnit.getSelectedItem() != null) {
			customerDetailsTable.setProcessingBuID(((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID());
		} else {
			customerDetailsTable.setProcessingBuID(-1);
		}
		
		if (cmbBusinessUnitInternal != null && cmbBusinessUnitInternal.getSelectedItem() != null) {
			customerDetailsTable.setInternalBuID(((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID());
		} else {
			customerDetailsTable.setInternalBuID(-1);
		}
		
		// Each selection change in the customer table reloads the details for the selected row's
		// packing note. Losing the selection clears the details, sets the packing note ID to 0 and
		// forgets the last selected detail rows.
		customerTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (customerTable.getSelectedObject() != null) {
					customerDetailsTable.setPackingNoteID(((DTOORPackStatusControlCustomer)
							customerTable.getSelectedObject()).getPackingNoteID());
					customerDetailsTable.populate();
				} else {
					customerDetailsTable.setPackingNoteID(0);
					customerDetailsTable.clearTable();
					customerDetailsTable.setLastSelectedRows(null);
				}
			}
		});
	}
	
	/**
	 * True for customer number and master account number; among the options the combo offers,
	 * false means chain code, which uses the free text field.
	 */
	private boolean isCustomerSearch() {		
		return cmbSearchField.getSelectedOption() == SEARCH_CUSTOMER_NUMBER || cmbSearchField.getSelectedOption() == SEARCH_MASTERACC_NUMBER;
	}
	private boolean isCustomerSearchOnCustomersTab() {		
		return cmbSearchFieldCustomersTab.getSelectedOption() == SEARCH_CUSTOMER_NUMBER || cmbSearchFieldCustomersTab.getSelectedOption() == SEARCH_MASTERACC_NUMBER;
	}
	/**
	 * Validates and loads the packs tab. It first asks for confirmation when no pack condition is
	 * set; only an explicit No cancels, so closing the dialog continues. It then rejects an
	 * inverted date range, requires an internal business unit when the module is on, and rejects
	 * an expiration "before" earlier than "after". Business units and dates then go into
	 * packsTable, and the table is populated.
	 */
	private void actionLoad(){
		int op = -1;
		// getConditions is built here only to count its conditions.
		if(getConditions().getConditions().size() == 0){
			op=JOptionPane.showConfirmDialog(this, res.getString("msgNoSelectionMade"), 
					res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
			if (op==JOptionPane.NO_OPTION)
				return;
		}
		
		// Checked before any table is touched, so a rejected range leaves the previous results on
		// screen.
		if (ABSUtil.compareSQLDates(dfFromDate.getDate(), dfToDate.getDate()) > 0) {
			JOptionPane.showMessageDialog(null,res.getString("msgCompareDates"));
			return;
		}
		
		if (hasInternalCalc && cmbBusinessUnitInternal.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(null,res.getString("msgInternalBUNull"));
			return;
		}
		
		// Applies only when both expiration dates are filled; for example "before" on day 5 and
		// "after" on day 10 compare negative and the load stops.
		if(dateExpirationDateBefore.getDate() != null && dateExpirationDateAfter.getDate() != null && 
			ABSUtil.compareSQLDates(dateExpirationDateBefore.getDate(), dateExpirationDateAfter.getDate()) < 0){
			JOptionPane.showMessageDialog(null,res.getString("msgTillShouldBeSmallerThenAfter"));
				return;
		}
		//ORDeliverBusinessUnit
		if (hasInternalCalc) {
			ORDeliverBusinessUnit bu = (ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem();
			BusinessUnit buInt = (BusinessUnit) cmbBusinessUnitInternal.getSelectedItem();
			// Under "all", or with no processing selection, the processing ID is -1. The internal
			// ID would be -1 only with no internal selection, which the check above already
			// rejected.
			packsTable.setProcBusinessUnitID(bu != null && !cbAllBU.isSelected() ? bu.getID() : -1);
			packsTable.setIntBusinessUnitID(buInt == null ? -1 : buInt.getID());
		}
		
		java.util.Date fromDate = dfFromDate.getDate();
		java.util.Date toDate = dfToDate.getDate();
		
		// A null date falls back to the current time; clearField does nothing on these fields, so
		// this is only a fallback.
		packsTable.setFromDate(fromDate != null ? new Date(fromDate.getTime()) : new Date(System.currentTimeMillis()));
		packsTable.setToDate(toDate != null ? new Date(toDate.getTime()) : new Date(System.currentTimeMillis()));
		// Date type 1 or 2 from the shared rbFromDate buttons.
		packsTable.setDateType(rbFromDate.getSelectedValue());

		packsTable.populate();		
	}
	
	/**
	 * Validates the labels tab search row and the shared date range, then configures labelsTable
	 * from the business-unit panel, dates, search row, delivery point and date type before
	 * refreshing it.
	 */
	private void actionLoadLabels(){
		// Visibility shows which search widget is active: a visible customer field needs a chosen
		// customer, and a visible text field needs non-blank text.
		if(cbSelect.isSelected() && sfCustomer.isVisible() && sfCustomer.getSelectedCustomer() == null){
			JOptionPane.showMessageDialog(null,res.getString("msgFillCustomer"));
			return;
		}
		
		if(cbSelect.isSelected() && txtSearchValue.isVisible() &&
				(txtSearchValue.getText() == null || txtSearchValue.getText().trim().equals(""))
			){
			JOptionPane.showMessageDialog(null,res.getString("msgSearchCriteria"));
			return;
		}
		
		if (ABSUtil.compareSQLDates(dfFromDate.getDate(), dfToDate.getDate()) > 0) {
			JOptionPane.showMessageDialog(null,res.getString("msgCompareDates"));
			return;
		}
		
		//ORDeliverBusinessUnit
		if (hasInternalCalc) {
			ORDeliverBusinessUnit bu = (ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem();
			BusinessUnit buInt = (BusinessUnit) cmbBusinessUnitInternal.getSelectedItem();
			// The IDs also go to processingBuID and internalBuID, so the getters report what the
			// last load used.
			setProcessingBuID(bu != null && !cbAllBU.isSelected() ? bu.getID() : -1);
			setInternalBuID(buInt == null ? -1 : buInt.getID());
			labelsTable.setProcBusinessUnitId(bu != null && !cbAllBU.isSelected() ? bu.getID() : -1);
			labelsTable.setIntBusinessUnitId(buInt == null ? -1 : buInt.getID());
		}
		
		java.util.Date fromDate = dfFromDate.getDate();
		java.util.Date toDate = dfToDate.getDate();
		
		labelsTable.setDateFrom(fromDate != null ? new Date(fromDate.getTime()) : new Date(System.currentTimeMillis()));
		labelsTable.setDateTo(toDate != null ? new Date(toDate.getTime()) : new Date(System.currentTimeMillis()));
		
		// With the search row off, -1, -1 and null tell the table there is no search. Otherwise
		// field and operator are option values, not combo indices, and a customer search sends the
		// customer ID as text, for example "4711".
		if(cbSelect.isSelected()){
			labelsTable.setSelectionField(cmbSearchField.getSelectedOption());
			labelsTable.setOperator(cmbSearchOptionStr.getSelectedOption());
			if(sfCustomer.isVisible())
				labelsTable.setValue(String.valueOf(sfCustomer.getSelectedCustomer().getID()));
			else
				labelsTable.setValue(txtSearchValue.getText());
		} else {
			labelsTable.setSelectionField(-1);
			labelsTable.setOperator(-1);
			labelsTable.setValue(null);
		}
			
		
		// With "all" unticked, whatever delivery point is selected is passed, which can be null
		// when the combo is empty.
		if(!cbAllDeliveryPoints.isSelected()){
			DeliveryPoint dp = (DeliveryPoint)cmbDeliveryPoint.getSelectedItem();
			labelsTable.setDeliverypoint(dp);
		}
		else
			labelsTable.setDeliverypoint(null);
		
		labelsTable.setDateType(rbFromDate.getSelectedValue());
		labelsTable.populateLastSelectionCriteria();
		labelsTable.actionRefresh();
	}
	
	/**
	 * Runs the same checks as the labels load, plus the internal business-unit check. It then
	 * configures customerTable from the customers tab search row and the shared panels. The
	 * details table is cleared before the refresh and filled again afterwards for whatever row is
	 * selected, so it matches the new result.
	 */
	private void actionLoadCustomers(){
		if(cbSelectCustomersTab.isSelected() && sfCustomerCustomersTab.isVisible() && sfCustomerCustomersTab.getSelectedCustomer() == null){
			JOptionPane.showMessageDialog(null,res.getString("msgFillCustomer"));
			return;
		}
		
		if(cbSelectCustomersTab.isSelected() && txtSearchValueCustomersTab.isVisible() &&
				(txtSearchValueCustomersTab.getText() == null || txtSearchValueCustomersTab.getText().trim().equals(""))
			){
			JOptionPane.showMessageDialog(null,res.getString("msgSearchCriteria"));
			return;
		}
		
		if (ABSUtil.compareSQLDates(dfFromDate.getDate(), dfToDate.getDate()) > 0) {
			JOptionPane.showMessageDialog(null,res.getString("msgCompareDates"));
			return;
		}
		
		if (hasInternalCalc && cmbBusinessUnitInternal.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(null,res.getString("msgInternalBUNull"));
			return;
		}
		
		//ORDeliverBusinessUnit
		if (hasInternalCalc) {
			ORDeliverBusinessUnit bu = (ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem();
			BusinessUnit buInt = (BusinessUnit) cmbBusinessUnitInternal.getSelectedItem();
			setProcessingBuID(bu != null && !cbAllBU.isSelected() ? bu.getID() : -1);
			setInternalBuID(buInt == null ? -1 : buInt.getID());
			customerTable.setProcBusinessUnitId(bu != null && !cbAllBU.isSelected() ? bu.getID() : -1);
			customerTable.setIntBusinessUnitId(buInt == null ? -1 : buInt.getID());
		}
		
		java.util.Date fromDate = dfFromDate.getDate();
		java.util.Date toDate = dfToDate.getDate();
		
		customerTable.setDateFrom(fromDate != null ? new Date(fromDate.getTime()) : new Date(System.currentTimeMillis()));
		customerTable.setDateTo(toDate != null ? new Date(toDate.getTime()) : new Date(System.currentTimeMillis()));
		
		customerTable.setDateType(rbFromDate.getSelectedValue());
		
		if(cbSelectCustomersTab.isSelected()){
			customerTable.setSelectionField(cmbSearchFieldCustomersTab.getSelectedOption());
			customerTable.setOperator(cmbSearchOptionStrCustomersTab.getSelectedOption());
			if(sfCustomerCustomersTab.isVisible())
				customerTable.setValue(String.valueOf(sfCustomerCustomersTab.getSelectedCustomer().getID()));
			else
				customerTable.setValue(txtSearchValueCustomersTab.getText());
		} else {
			customerTable.setSelectionField(-1);
			customerTable.setOperator(-1);
			customerTable.setValue(null);
		}

		if(!cbAllDeliveryPointsCustomersTab.isSelected()){
			DeliveryPoint dp = (DeliveryPoint)cmbDeliveryPointCustomersTab.getSelectedItem();
			customerTable.setDeliverypoint(dp);
		}
		else
			customerTable.setDeliverypoint(null);
		
		customerDetailsTable.clearTable();

		// Whether or not the refresh changes the selection and fires the selection listener, the
		// check below leaves the details matching the selected row.
		customerTable.actionRefresh();
		
		if (customerTable.getSelectedObject() != null) {
			customerDetailsTable.setPackingNoteID(((DTOORPackStatusControlCustomer)
					customerTable.getSelectedObject()).getPackingNoteID());
			customerDetailsTable.populate();
		} else {
			customerDetailsTable.setPackingNoteID(0);
			customerDetailsTable.clearTable();
		}	
		
	}
	
	@Override
	public int getMode() {
		return 5;
	}
	/**
	 * Builds the screen in a fixed order: settings, widgets, then the three tabs and the two
	 * shared panels above them.
	 */
	@Override
	protected void jbInit() {
		// Must come before initialize: hasInternalCalc decides whether the business-unit widgets
		// are created, and settingPackLabelPrinting fixes the labels title and the OR status list.
		readModulesAndSystemSettings();
		
		initialize();
//		*****************MAIN PANEL**************
		this.setLayout(new BorderLayout());

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		
		// main tabbed panel
		tabbedPanel = new JTabbedPane();
		
		
		// tab Labels
		ABSGridBagPanel tabLabels = new ABSGridBagPanel();
		
		// The search row is one left-aligned flow panel spanning seven columns, and FlowLayout
		// skips invisible components, so the hidden one of the customer and text fields takes no
		// space; rowT1 counts the rows of the labels tab.
		JPanel panelSearch = new JPanel(new FlowLayout(FlowLayout.LEFT));
		int rowT1 = 1;
		panelSearch.add(cbSelect);
		panelSearch.add(cmbSearchField);
		panelSearch.add(cmbSearchOptionStr);
		panelSearch.add(txtSearchValue);
		panelSearch.add(sfCustomer);
		panelSearch.add(lblDeliveryPoint);
		panelSearch.add(cmbDeliveryPoint);
		panelSearch.add(cbAllDeliveryPoints);
		tabLabels.addComponent(panelSearch, rowT1, 1, 7, 1);
		tabLabels.addComponent(btnLoadLabels, rowT1, 8, 1, 2);
		// Starts hidden because field index 0 is a customer search, which uses sfCustomer.
		txtSearchValue.setVisible(false);
		
		rowT1++;
		tabLabels.addComponent(rbSterileLabels.getRBButton(1), rowT1, 1);
		tabLabels.addComponent(rbSterileLabels.getRBButton(2), rowT1, 2);
		tabLabels.addComponent(rbSterileLabels.getRBButton(3), rowT1, 3);
		tabLabels.addComponent(lblShowLabels, rowT1, 5);
		tabLabels.addComponent(cmbShowLabels, rowT1, 6);
		
		rowT1++;
		tabLabels.addFilledComponent(labelsTable, rowT1, 1, 10, 10, 1);
		
		// Tab titles carry the names of the F10, F11 and F12 keys bound in addKeyListeners.
		tabbedPanel.addTab("F10 "+
				(settingPackLabelPrinting == 0 ? res.getString("labelsTableTitle") : res.getString("lblOverview"))
				,tabLabels);
		
		
		// tab Packs
		ABSGridBagPanel tabPacks = new ABSGridBagPanel();
		
		tabPacks.addComponent(lblProduct, 1, 1);
		tabPacks.addComponent(srfProduct, 1, 2);		
		tabPacks.addComponent(lblPackingNoteNumber, 1, 3);
		tabPacks.addComponent(txtPackingNoteNumber, 1, 4);
		tabPacks.addComponent(lblChargeNumber, 2, 1);
		tabPacks.addComponent(txtChargeNumber, 2, 2);		
		tabPacks.addComponent(lblCustomer, 2, 3);
		tabPacks.addComponent(srfCustomer, 2, 4, 2, 1);		
		tabPacks.addComponent(lblStatus, 3, 1);
		tabPacks.addComponent(cmbStatus, 3, 2);
		tabPacks.addComponent(lblExpirationDateBefore, 3, 3);
		tabPacks.addComponent(dateExpirationDateBefore, 3, 4);
		tabPacks.addComponent(lblExpirationDateAfter, 4, 3);
		tabPacks.addComponent(dateExpirationDateAfter, 4, 4);
		
	
		tabPacks.addComponent(lblLotNumber, 4, 1);
		tabPacks.addComponent(txtLotNumber, 4, 2);
		
		// j counts rows of the production dates column and moves only when a row is placed, so
		// leaving out pack-loaded leaves no empty row.
		int j = 1;
		tabPacks.addComponent(lblProductionDates, j, 6);
		tabPacks.addComponent(lblLabelGenerated, j, 7);
		tabPacks.addComponent(dateLabelGenerated, j++, 8);
		// The label-generated row is still placed but hidden, which matches getConditions ignoring
		// that date when the setting is positive.
		if(settingPackLabelPrinting > 0){
			dateLabelGenerated.setVisible(false);
			lblLabelGenerated.setVisible(false);
		}
		tabPacks.addComponent(lblPackAssembled, j, 7);
		tabPacks.addComponent(datePackAssembled, j++, 8);
		if (settingPackLabelPrinting == 0) {
			tabPacks.addComponent(lblPackLoaded, j, 7);
			tabPacks.addComponent(datePackLoaded, j++, 8);
		}
		tabPacks.addComponent(lblPackSterilized, j, 7);
		tabPacks.addComponent(datePackSterilized, j++, 8);
		tabPacks.addComponent(lblPackDelivered, j, 7);
		tabPacks.addComponent(datePackDelivered, j, 8);
		
		tabPacks.addComponent(lblSterilizer, 5, 1);
		tabPacks.addComponent(cmbSterilizer, 5, 2);
		
		ABSGridBagPanel tabSterile = new ABSGridBagPanel();
		tabSterile.addComponent(rbSterilePacks.getRBButton(1), 1, 1);
		tabSterile.addComponent(rbSterilePacks.getRBButton(2), 1, 2);
		tabSterile.addComponent(rbSterilePacks.getRBButton(3), 1, 3);
		tabPacks.addComponent(lblInclude, 6, 1);	
		tabPacks.addComponent(tabSterile, 6, 2, 2, 1);
		
		tabPacks.addComponent(btnLoad, 2, 10, 2, 3);
		
		tabPacks.addFilledComponent(packsTable, 7, 1, 12, 9, 1);
		
		tabbedPanel.addTab("F11 " + res.getString("packsTabTitle"), tabPacks);
		
		// on switching to the packs tab, take over the product of the selected label
		tabbedPanel.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				if(tabbedPanel.getSelectedIndex() == 0) {
					labelsTable.displayCounter();
				} else if(tabbedPanel.getSelectedIndex() == 1) {
					packsTable.displayCounter();
					DTOORPackStatusControlLabels ORLabel = (DTOORPackStatusControlLabels) labelsTable.getSelectedObject();
					if(ORLabel != null){
						Product product = new Product(ORLabel.getProductID());
						product.setCode(ORLabel.getProductCode());
						product.addDescription(new DescriptionObject('U',ABSSettings.getCurrentLanguage(), ORLabel.getProductDescription()));
						srfProduct.setPersistentObject(product);		
					}
				}
				
			}
			
		});
		
		
		// tab customers
		int customerTabRow = 1;
		// customerTabRow jumps by four so the customer grid and its details grid each span four
		// rows.
		ABSGridBagPanel tabCustomer = new ABSGridBagPanel();
		tabbedPanel.addTab("F12 " + res.getString("titleTabCustomer"), tabCustomer);		
		JPanel panelSearchCustomersTab = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelSearchCustomersTab.add(cbSelectCustomersTab);
		panelSearchCustomersTab.add(cmbSearchFieldCustomersTab);
		panelSearchCustomersTab.add(cmbSearchOptionStrCustomersTab);
		panelSearchCustomersTab.add(txtSearchValueCustomersTab);
		panelSearchCustomersTab.add(sfCustomerCustomersTab);
		panelSearchCustomersTab.add(lblDeliveryPointCustomersTab);
		panelSearchCustomersTab.add(cmbDeliveryPointCustomersTab);
		panelSearchCustomersTab.add(cbAllDeliveryPointsCustomersTab);
		
		txtSearchValueCustomersTab.setVisible(false);
		tabCustomer.addComponent(panelSearchCustomersTab, customerTabRow, 1, 8, 1);		
		tabCustomer.addComponent(btnLoadCustomers, customerTabRow, 9, 1, 1);
		
		customerTabRow += 4;
		tabCustomer.addFilledComponent(customerTable, customerTabRow, 1, 10, 4, 1);	
		customerTabRow += 4;
		tabCustomer.addFilledComponent(customerDetailsTable, customerTabRow, 1, 10, 4, 1);	
		
		
		// idx counts rows of mainPanel; the business-unit title and row are placed only with the
		// module, otherwise the date panel moves up.
		int idx = 1;
		// processing BusinessUnits selection
		if (hasInternalCalc) {
			mainPanel.addFilledComponent(titleBUSelection, idx++, 1, 9, 1, 1);
			JPanel businessUnitSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			businessUnitSelectionPanel.add(lblProcessingBU);
			businessUnitSelectionPanel.add(cmbBusinessUnit);
			businessUnitSelectionPanel.add(cbAllBU);
			businessUnitSelectionPanel.add(lblInternalProcessingBU);
			businessUnitSelectionPanel.add(cmbBusinessUnitInternal);
			mainPanel.addFilledComponent(businessUnitSelectionPanel, idx++, 1, 9, 1, 1);
		}

		mainPanel.addFilledComponent(titleDateSelection, idx++, 1, 9, 1, 1);
		JPanel dateSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dateSelectionPanel.add(lblDateSelection);				
		dateSelectionPanel.add(rbFromDate.getRBButton(1));	
		dateSelectionPanel.add(rbFromDate.getRBButton(2));					
		dateSelectionPanel.add(lblFromDate);
		dateSelectionPanel.add(dfFromDate);
		dateSelectionPanel.add(lblTo);
		dateSelectionPanel.add(dfToDate);
		mainPanel.addFilledComponent(dateSelectionPanel, idx++, 1, 9, 1, 1);
		
		// The tabbed pane takes the last row, fifteen rows high, below the shared selection
		// panels.
		mainPanel.addFilledComponent(tabbedPanel, idx++, 1, 9, 15, 1);
		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Each value is read in its own try so one failure does not skip the others; a failure is
	 * reported and leaves that field at its initial false or 0.
	 */
	private void readModulesAndSystemSettings() {
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}	
		
		try {
			settingPNLOrderedQtyEditable = ProxyAppServer.getInstance().getIntegerSettingValue("PNLORDEREDQTYEDITABLE");
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}	
	}
	
	/**
	 * Binds F10, F11 and F12 on key release, while the window has focus, to actions that show the
	 * labels, packs and customers tabs.
	 */
	public void addKeyListeners() {
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), IM_KEY_LABELS);
		getActionMap().put(IM_KEY_LABELS, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				actionShowTab(TYPE_LABELS);
			}
		});

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true), IM_KEY_PACKS);
		getActionMap().put(IM_KEY_PACKS, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				actionShowTab(TYPE_PACKS);
			}
		});

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true), IM_KEY_CUSTOMER);
		getActionMap().put(IM_KEY_CUSTOMER, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				actionShowTab(TYPE_CUSTOMER);
			}
		});
	}
	
	/**
	 * Selects the tab, then unbinds the key of that tab and binds the other two again, so the key
	 * of the tab already shown does nothing. Switching tabs with the mouse leaves the bindings as
	 * they were.
	 */
	protected void actionShowTab(int tableType) {
		tabbedPanel.setSelectedIndex(getTabIndex(tableType));
		// removing key binding
		switch (tableType) {
		case TYPE_LABELS:
			getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true), IM_KEY_PACKS);
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true), IM_KEY_CUSTOMER);
			break;
		case TYPE_PACKS:
			getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true));
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), IM_KEY_LABELS);
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true), IM_KEY_CUSTOMER);
			break;
		case TYPE_CUSTOMER:
			getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), IM_KEY_LABELS);
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true), IM_KEY_PACKS);
			break;
		default:
			assert (false);

		}
	}
	
	/**
	 * An unknown type trips the assertion when assertions are enabled, and otherwise falls through
	 * to index 0.
	 */
	private int getTabIndex(int tableType){
		switch (tableType) {
		case TYPE_CUSTOMER:
			return 2;
		case TYPE_LABELS:
			return 0;
		case TYPE_PACKS:
			return 1;
		default:
			assert (false);
		}
		return 0;
	}
	
	/**
	 * The folder string and the file name are joined without adding a separator.
	 */
	private String getSaveSelFileName() {
		return MainFrame.getFolders().getUserConfigFolder() + OR_PACK_STATUS_CONTROL_FILE;
	}
	/**
	 * Restores saved choices in this order: business units (module only), date type, labels search
	 * row, customers search row and selected tab. It returns false without changing anything when
	 * the file is missing or cannot be read.
	 */
	public boolean loadSelections() {
		// read the properties
    	File f = new File(getSaveSelFileName());
    	// A directory at that path counts the same as a missing file.
    	boolean exists = f.isFile() && f.exists();
		if (!exists) {
			return false;
		}
		Properties props = new Properties();

		FileInputStream fio = null;
		try {
			
			fio = new FileInputStream(getSaveSelFileName());
			props.load(fio);
			
		} catch (Exception e) {
			// Any read failure, including a malformed file, returns before any widget is changed.
			return false;
		} finally {
			
			try {
				if (fio != null) {
					fio.close();
				}
				fio = null;
			} catch (IOException e) {
				// nothing to handle here
			}
		}
		long id = -1;

		if (hasInternalCalc) {
			// ProcessingBusinessUnit
			id = cmbBusinessUnit.getSelectedItem() != null ? ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID() : -1;
			// The saved ID is wrapped in a new BusinessUnit to select the matching entry. When the
			// key is missing or unreadable, the ID of the current selection is used.
			cmbBusinessUnit.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT, id)));
			previousORBusinessUnit = (ORDeliverBusinessUnit)cmbBusinessUnit.getSelectedItem();

			// BU ALL
			id = readLongProperty(props, PROP_NAME_BU_ALL, id);
			cbAllBU.setSelected(id == 1);
			if (cmbBusinessUnit.getSelectedItem() == null) {
				if (cmbBusinessUnit.getSelectedIndex() >= 0) {
					cmbBusinessUnit.setSelectedIndex(cmbBusinessUnit.getSelectedIndex());
				}
			}
			// A saved "all" wins over the restored processing unit by clearing the selection
			// again.
			if (cbAllBU.isSelected()) {
				cmbBusinessUnit.setSelectedNullItem();
			}

			// Internal BusinessUnit
			id = cmbBusinessUnitInternal.getSelectedItem() != null ? ((BusinessUnit) cmbBusinessUnitInternal
						.getSelectedItem()).getID() : ABSSettings.getCurrentBusinessUnit().getID();
			// A missing or unreadable value keeps the current internal selection, or the current
			// business unit when nothing is selected.
			cmbBusinessUnitInternal.setSelectedItem(new BusinessUnit(readLongProperty(props, PROP_NAME_BUSINESSUNIT_INTERNAL,
						id)));
			}
		
		//FROM DATE
		id = readLongProperty(props, PROP_NAME_FROM_DATE, 1);	
		// The saved value 1 or 2 picks the date type button; with no entry the first button, value
		// 1, is chosen.
		rbFromDate.getRBButton((int) id).setSelected(true);
		
		// Check boxes are saved as 1 or 0; any value other than 1 leaves the row unticked.
		id = readLongProperty(props, PROP_NAME_SELECTION_ISSELECT, 0);	
		cbSelect.setSelected(((id == 1) ? true : false));
		
		id = readLongProperty(props, PROP_NAME_SELECTION_COLUMN, 0);	
		cmbSearchField.setSelectedIndex((int)id);
		
		id = readLongProperty(props, PROP_NAME_SELECTION_OPERATOR, 0);	
		cmbSearchOptionStr.setSelectedIndex((int)id);
		
		// The row is reset after its indices were set, so the saved column and operator take
		// effect only when the row was saved ticked.
		if(!cbSelect.isSelected()){
			cmbSearchField.setSelectedNullItem();
			cmbSearchOptionStr.setSelectedNullItem();
			sfCustomer.setText(null);
			txtSearchValue.setText(null);
			cmbDeliveryPoint.setSelectedNullItem();
		}
			
		
		id = readLongProperty(props, PROP_NAME_SELECTION_ISSELECT_CUSTOMER_TAB, 0);	
		cbSelectCustomersTab.setSelected(((id == 1) ? true : false));
		
		id = readLongProperty(props, PROP_NAME_SELECTION_COLUMN_CUSTOMER_TAB, 0);	
		cmbSearchFieldCustomersTab.setSelectedIndex((int)id);
		
		id = readLongProperty(props, PROP_NAME_SELECTION_OPERATOR_CUSTOMER_TAB, 0);	
		cmbSearchOptionStrCustomersTab.setSelectedIndex((int)id);
		
		
		// Restoring the tab index fires the tabbed pane's change listener when it differs from the
		// current tab, which updates that tab's counter.
		id = readLongProperty(props, PROP_NAME_TAB_SELECTED, 0);	
		tabbedPanel.setSelectedIndex((int)id);
		
		
		if(!cbSelectCustomersTab.isSelected()){
			cmbSearchFieldCustomersTab.setSelectedNullItem();
			cmbSearchOptionStrCustomersTab.setSelectedNullItem();
			sfCustomerCustomersTab.setText(null);
			txtSearchValueCustomersTab.setText(null);
		}		
		return true;
		}
	
	/**
	 * Writes the business-unit choices (module only), the date type, both search rows as a tick
	 * flag plus combo indices, and the selected tab. Write failures are printed and otherwise
	 * ignored.
	 */
	public void saveSelections() {
		Properties props = new Properties();

		long id = -1;

		if (hasInternalCalc) {
			// ProcessingBusinessUnit
			id = cmbBusinessUnit.getSelectedItem() == null ? -1 : ((ORDeliverBusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
			props.setProperty(PROP_NAME_BUSINESSUNIT, String.valueOf(id));

			// Internal BusinessUnit
			id = cmbBusinessUnitInternal.getSelectedItem() == null ? -1 : ((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID();
			props.setProperty(PROP_NAME_BUSINESSUNIT_INTERNAL, String.valueOf(id));

			// ProcessingBusinessUnit ALL
			id = cbAllBU.isSelected() ? 1 : 0;
			props.setProperty(PROP_NAME_BU_ALL, String.valueOf(id));
			

			
		}
			// date
			id = rbFromDate.getRBButton(1).isSelected() ? 1 : 2;
			props.setProperty(PROP_NAME_FROM_DATE, String.valueOf(id));		
		props.setProperty(PROP_NAME_TAB_INDEX, String.valueOf(tabbedPanel.getSelectedIndex()));
		props.setProperty(PROP_NAME_SELECTION_ISSELECT, String.valueOf(cbSelect.isSelected() ? 1 : 0));	
		props.setProperty(PROP_NAME_SELECTION_COLUMN, String.valueOf(cmbSearchField.getSelectedIndex()));
		props.setProperty(PROP_NAME_SELECTION_OPERATOR, String.valueOf(cmbSearchOptionStr.getSelectedIndex()));	
		props.setProperty(PROP_NAME_SELECTION_ISSELECT_CUSTOMER_TAB, String.valueOf(cbSelectCustomersTab.isSelected() ? 1 : 0));	
		props.setProperty(PROP_NAME_SELECTION_COLUMN_CUSTOMER_TAB, String.valueOf(cmbSearchFieldCustomersTab.getSelectedIndex()));
		props.setProperty(PROP_NAME_SELECTION_OPERATOR_CUSTOMER_TAB, String.valueOf(cmbSearchOptionStrCustomersTab.getSelectedIndex()));	
		
		props.setProperty(PROP_NAME_TAB_SELECTED, String.valueOf(tabbedPanel.getSelectedIndex()));	

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getSaveSelFileName());
			// The current timestamp becomes the comment header of the properties file.
			props.store(fos, String.valueOf(new Timestamp(System
					.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
			} catch (IOException e) {
				// nothing to handle here
			}
		}
	}
	
	/**
	 * Returns the property as a long, or defaultValue when it is missing, blank or not a number.
	 * Only the blank check trims, so "5" gives 5 while " 5" fails to parse and gives the default.
	 */
	private long readLongProperty(Properties props, String propertyName,
			long defaultValue) {
		String val = props.getProperty(propertyName);
		if (val == null || "".equalsIgnoreCase(val.trim()))
			return defaultValue;

		long lVal = defaultValue;
		try {
			lVal = (Long.parseLong(val));
		} catch (Exception e) {
			lVal = defaultValue;
		}
		return lVal;
	}
	
	/**
	 * Labels tab sterile choice: 1 all, 2 sterile only, 3 non-sterile only, as ScanRBBtnGroup
	 * defines.
	 */
	public int getSterile(){
		return rbSterileLabels.getSelectedValue();
	}
	
	private void populateLabelsTable(){
		labelsTable.populateLastSelectionCriteria();
	}
	
    /**
     * Three-option model behind both sterile choices. Its values 1, 2 and 3 are what getConditions
     * and getSterile compare against. Its texts come from res, so it has to be built after
     * initialize loads the bundle.
     */
    private class ScanRBBtnGroup extends ABSRBBtnGroupModel{
        
        ScanRBBtnGroup(){
        	optionValues = new int[3];
        	optionText = new String[3];
        	
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAll");
        
            optionValues[1] = 2;
            optionText[1] = res.getString("rbSterileOnly");
            
            optionValues[2] = 3;
            optionText[2] = res.getString("rbNonSterileOnly");        
        }

    }
    
    /**
     * Date type model labelled rbProductionDate (value 1) and rbDeliveryDate (value 2); the value
     * is what each table receives through setDateType.
     */
    private class FromDateRBBtnGroup extends ABSRBBtnGroupModel{
        
        public FromDateRBBtnGroup(){
        	optionValues = new int[2];
        	optionText = new String[2];
        	
        	optionValues[0] = 1;
        	optionText[0] = res.getString("rbProductionDate");
        
        	optionValues[1] = 2;
        	optionText[1] = res.getString("rbDeliveryDate"); 
        }
    }
    /**
     * Field choices for the labels tab search row in the order customer number, master account
     * number, chain code. The third entry has index 2 but value 3, so combo index and option value
     * differ there; the saved file holds indices.
     */
    public class SearchFieldComboModel extends ABSRBBtnGroupModel{

    	public SearchFieldComboModel(){
    		if(res == null)
    			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    		final int noOfOptions = 3;
    		optionValues = new int[noOfOptions];
    		optionText = new String[noOfOptions];
    		int idx = 0;    			
    		
    		optionValues[idx] = SEARCH_CUSTOMER_NUMBER;
    		optionText[idx] = res.getString("sfCustNumber");
    		idx++;
    		
    		optionValues[idx] = SEARCH_MASTERACC_NUMBER;
    		optionText[idx] = res.getString("sfMasterAccountNumber");
    		idx++;
    		
    		optionValues[idx] = SEARCH_CHAIN_CODE;
    		optionText[idx] = res.getString("sfChainCode");
    		idx++;
    	}
    	/**
    	 * The combo's enabled state follows cbSelect only and ignores the argument.
    	 */
    	public JABSOptionsComboBox createComboBox(){
			JABSOptionsComboBox cb = new MyComboBox(new MyTableModel()){
				@Override
				public void setEnabled(boolean b) {
					super.setEnabled(cbSelect.isSelected());
				}				
			};
			return cb;
		}
    }
    
    
    
    /**
     * The same three field choices for the customers tab, with enabling tied to
     * cbSelectCustomersTab.
     */
    public class SearchFieldComboCustomersTabModel extends ABSRBBtnGroupModel{

    	public SearchFieldComboCustomersTabModel(){
    		if(res == null)
    			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    		final int noOfOptions = 3;
    		optionValues = new int[noOfOptions];
    		optionText = new String[noOfOptions];
    		int idx = 0;    			
    		
    		optionValues[idx] = SEARCH_CUSTOMER_NUMBER;
    		optionText[idx] = res.getString("sfCustNumber");
    		idx++;
    		
    		optionValues[idx] = SEARCH_MASTERACC_NUMBER;
    		optionText[idx] = res.getString("sfMasterAccountNumber");
    		idx++;
    		
    		optionValues[idx] = SEARCH_CHAIN_CODE;
    		optionText[idx] = res.getString("sfChainCode");
    		idx++;
    	}
    	public JABSOptionsComboBox createComboBox(){
			JABSOptionsComboBox cb = new MyComboBox(new MyTableModel()){
				@Override
				public void setEnabled(boolean b) {
					super.setEnabled(cbSelectCustomersTab.isSelected());
				}				
			};
			return cb;
		}
    }
    

	
	/**
	 * Operator choices for the customers tab; the option values go unchanged to customerTable as
	 * the operator. Order matters: index 2 is the lblEqualTo entry that customer searches force.
	 */
	public class SearchOptionComboCustomersTabModel extends ABSRBBtnGroupModel{

    	public SearchOptionComboCustomersTabModel(){
    		if(res == null)
    			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    		optionValues = new int[3];
    		optionText = new String[3];
    		
    		optionValues[0] = 11; 
    		optionText[0] = res.getString("lblBeginsWith");
    		
    		optionValues[1] = 12; 
    		optionText[1] = res.getString("lblContains");
        	
    		optionValues[2] = 1; 
    		optionText[2] = res.getString("lblEqualTo");
    	}
    	public JABSOptionsComboBox createComboBox(){
			JABSOptionsComboBox cb = new MyComboBox(new MyTableModel()){
				@Override
				public void setEnabled(boolean b) {
					// Unlike the field combo, the argument counts too, so the row logic can
					// disable it for customer searches while the box is ticked.
					super.setEnabled(cbSelectCustomersTab.isSelected() && b);
				}				
			};
			return cb;
		}
    }
	
	
	/**
	 * Operator choices for the labels tab, with the same values and order as the customers tab
	 * model. actionCmbSearchField selects index 2 for customer searches and index 0 for text
	 * searches.
	 */
	public class SearchOptionComboModel extends ABSRBBtnGroupModel{

    	public SearchOptionComboModel(){
    		if(res == null)
    			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    		optionValues = new int[3];
    		optionText = new String[3];
    		
    		optionValues[0] = 11; 
    		optionText[0] = res.getString("lblBeginsWith");
    		
    		optionValues[1] = 12; 
    		optionText[1] = res.getString("lblContains");
        	
    		optionValues[2] = 1; 
    		optionText[2] = res.getString("lblEqualTo");
    	}
    	
    	public JABSOptionsComboBox createComboBox(){
			JABSOptionsComboBox cb = new MyComboBox(new MyTableModel()){
				@Override
				public void setEnabled(boolean b) {
					// The argument counts as well as cbSelect, so actionCmbSearchField can disable
					// the combo for customer searches.
					super.setEnabled(cbSelect.isSelected() && b);
				}
				
			};
			return cb;
		}
    }
	
	
	

	/**
	 * The screen edits no single persistent object, so loading by ID returns null and the map,
	 * store, create and remove hooks do nothing.
	 */
	@Override
	public PersistentObject load(long oID) {
		return null;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {		
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {		
	}

	@Override
	public void store() {	
	}
	@Override
	public void create() {
		
	}

	@Override
	public void remove() {		
	}
	/**
	 * Fixed label status list built locally, IDs 0 to 4 in display order; cmbShowLabels passes the
	 * ID to the labels table. Column 0 shows the ID and column 1 the description.
	 */
	private POCodeMLDescriptionTableModel getLabelStatusComboboxModel(){
		ArrayList statuses = new ArrayList();
		
		statuses.add(new Status(0L, res.getString("optAll")));
		statuses.add(new Status(1L, res.getString("optNeeded")));
		statuses.add(new Status(2L, res.getString("optToBeAssembled")));
		statuses.add(new Status(3L, res.getString("optToBeSterilized")));
		statuses.add(new Status(4L, res.getString("optNotYetReady")));
		
		POCodeMLDescriptionTableModel statusModel = new POCodeMLDescriptionTableModel(true){
		
			@Override
			public Object getValueAt(int row, int col) {
				Status status = (Status) getObjectAt(row);
				if (status == null) 
					return null;
				switch (col) {			
					case 0:
						return status.getID();
					case 1:
						return status.getFactoryDescription();
					default:
						return null;
				}
			}
			@Override
			public int getColumnCount() {
				return 2;
			}
		};
		statusModel.setDataArray(statuses);
		return statusModel;
		
	}
	
	/**
	 * Loads the statuses whose type is OR from the ORS manager. If the call fails, the error is
	 * reported and the model gets a null list. Column 0 shows the status code, while getConditions
	 * filters by the status ID.
	 */
	private POCodeMLDescriptionTableModel getORStatusComboboxModel(){
		ArrayList list = null;
		try{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("type", 1, "OR", 9);
			list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, Status.class);
			if(settingPackLabelPrinting > 0){
				// drop the third status when pack label printing is active
				list.remove(2);
			}
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true){
			@Override
			public Object getValueAt(int row, int col) {
				Status status = (Status) getObjectAt(row);
				if (status == null) 
					return null;
				switch (col) {			
					case 0:
						return status.getCode();
					case 1:
						return status.getFactoryDescription();
					default:
						return null;
				}
			}
		};
		myModel.setDataArray(list);
		return myModel;
	}
	
	/**
	 * Loads the sterilizers of the current business unit's plant; a failure is reported and leaves
	 * the model with a null list.
	 */
	private POCodeMLDescriptionTableModel getSterilizerComboboxModel(){
		ArrayList list = null;
		try{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
			list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, Sterilizer.class);
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true){
			@Override
			public Object getValueAt(int row, int col) {
				Sterilizer sterilizer = (Sterilizer) getObjectAt(row);
				if (sterilizer == null) 
					return null;
				switch (col) {			
					case 0:
						return sterilizer.getCode();
					case 1:
						return sterilizer.getDescription();
					default:
						return null;
				}
			}
		};
		myModel.setDataArray(list);
		return myModel;
	}
	
	/**
	 * Runs on each internal business-unit change. It refills the processing list for the new unit
	 * and tries to keep the previous processing choice. It then updates both customer search
	 * filters, the details table, internalBuID and the load buttons.
	 */
	private void actionInternalBU(){
		cmbBusinessUnit.refresh(((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem()).getID());
		if (hasInternalCalc) {
			sfCustomer.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit
					.getSelectedItem()).getID() : - 1);
			sfCustomerCustomersTab.setFilterForORProcessingBU(cmbBusinessUnit.getSelectedItem() != null ? ((ORDeliverBusinessUnit) cmbBusinessUnit
					.getSelectedItem()).getID() : - 1);
		}
		
		// Reselection happens only when "all" is off and the refreshed list has entries. The
		// previous unit is matched by ID: if ID 7 is in the new list, it is selected again; if
		// not, the screen switches to "all", with no selection and the combo disabled.
		if(!cbAllBU.isSelected() && cmbBusinessUnit.getCmbModel().getDataArray() != null && cmbBusinessUnit.getCmbModel().getDataArray().size() > 0){
			Iterator it = cmbBusinessUnit.getCmbModel().getDataArray().iterator();
			boolean found = false;
			while(it.hasNext()){
				ORDeliverBusinessUnit orBU = (ORDeliverBusinessUnit)it.next();
				if(previousORBusinessUnit != null && orBU.getID() == previousORBusinessUnit.getID()){
					cmbBusinessUnit.setSelectedItem(orBU);
					found = true;
					break;
				}
			}				
			if(!found){
				cbAllBU.setSelected(true);
				cmbBusinessUnit.setSelectedNullItem();
				cmbBusinessUnit.setEnabled(false);
			}else{
				cbAllBU.setSelected(false);
			}
		}						
		if (hasInternalCalc) {			
			sfCustomer.setFilterForORDeliveryBU(cmbBusinessUnitInternal.getSelectedItem() != null ? 
					((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID() :
					ABSSettings.getCurrentBusinessUnit().getID());
			sfCustomerCustomersTab.setFilterForORDeliveryBU(cmbBusinessUnitInternal.getSelectedItem() != null ? 
					((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID() :
					ABSSettings.getCurrentBusinessUnit().getID());
			// With no internal selection, all three load buttons are disabled and the details
			// table gets -1; the packs and customers loads also check this case.
			if (cmbBusinessUnitInternal.getSelectedItem() != null) {
				customerDetailsTable.setInternalBuID(((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID());
				setInternalBuID(((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID());
				enableLoadButtons(true);
			} else {
				customerDetailsTable.setInternalBuID(-1);
				enableLoadButtons(false);
			}
			
		} else {
			sfCustomer.setFilterForORDeliveryBU(ABSSettings.getCurrentBusinessUnit().getID());
			sfCustomerCustomersTab.setFilterForORDeliveryBU(ABSSettings.getCurrentBusinessUnit().getID());
		}

	}
	
	/**
	 * The three load buttons are always enabled or disabled together.
	 */
	private void enableLoadButtons(boolean b) {
		btnLoadLabels.setEnabled(b);
		btnLoad.setEnabled(b);
		btnLoadCustomers.setEnabled(b);
	}
	
	/**
	 * Applies the labels tab select box. Ticking starts at field index 0, a customer search, so
	 * the final branch sets the operator to index 1 and enables it. Unticking disables the row and
	 * clears field, operator, customer, text and delivery point.
	 */
	private void actionCbSelect(){
		cmbSearchField.setEnabled(cbSelect.isSelected());
		if(cbSelect.isSelected())
			cmbSearchField.setSelectedIndex(0);
		
		cmbSearchOptionStr.setEnabled(cbSelect.isSelected() && !isCustomerSearch());
		if(cbSelect.isSelected())
			cmbSearchOptionStr.setSelectedIndex(0);
		if (isCustomerSearch() && cmbSearchField.getSelectedIndex() != 0) {
			cmbSearchOptionStr.setSelectedIndex(2);
		} else {
			cmbSearchOptionStr.setSelectedIndex(1);
			cmbSearchOptionStr.setEnabled(true);
		}
		
		txtSearchValue.setEnabled(cbSelect.isSelected());
		sfCustomer.setEnabled(cbSelect.isSelected());
		// The delivery point widgets need a ticked row, a customer-based field and a customer with
		// a positive ID.
		cmbDeliveryPoint.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0 && !cbAllDeliveryPoints.isSelected());
		cbAllDeliveryPoints.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0);
		
		if(!cbSelect.isSelected()){
			cmbSearchField.setSelectedNullItem();
			cmbSearchOptionStr.setSelectedNullItem();
			sfCustomer.setText(null);
			txtSearchValue.setText(null);
			cmbDeliveryPoint.setSelectedNullItem();
		}		
	}

	/**
	 * The same sequence for the customers tab row, using only that tab's widgets.
	 */
	private void actionCbSelectCustomersTab(){
		cmbSearchFieldCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		if(cbSelectCustomersTab.isSelected())
			cmbSearchFieldCustomersTab.setSelectedIndex(0);
		
		cmbSearchOptionStrCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && !isCustomerSearchOnCustomersTab());
		if(cbSelectCustomersTab.isSelected())
			cmbSearchOptionStrCustomersTab.setSelectedIndex(0);
		if (isCustomerSearchOnCustomersTab() && cmbSearchFieldCustomersTab.getSelectedIndex() != 0) {
			cmbSearchOptionStrCustomersTab.setSelectedIndex(2);
		} else {
			cmbSearchOptionStrCustomersTab.setSelectedIndex(1);
			cmbSearchOptionStrCustomersTab.setEnabled(true);
		}
		txtSearchValueCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		sfCustomerCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		cmbDeliveryPointCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0 && !cbAllDeliveryPointsCustomersTab.isSelected());
		cbAllDeliveryPointsCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0);

		if(!cbSelectCustomersTab.isSelected()){
			cmbSearchFieldCustomersTab.setSelectedNullItem();
			cmbSearchOptionStrCustomersTab.setSelectedNullItem();
			sfCustomerCustomersTab.setText(null);
			txtSearchValueCustomersTab.setText(null);
			cmbDeliveryPointCustomersTab.setSelectedNullItem();
		}		
	}

	/**
	 * Applies a change of the labels tab search field: it reloads or empties the delivery points,
	 * shows either the customer field or the text field, and sets the operator. A disabled
	 * delivery point combo is refreshed with -1.
	 */
	private void actionCmbSearchField(){
		cmbDeliveryPoint.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0 && !cbAllDeliveryPoints.isSelected());
		if(!cmbDeliveryPoint.isEnabled())
			cmbDeliveryPoint.refresh(-1);
		else{
			if(sfCustomer.getSelectedCustomer() != null)
				cmbDeliveryPoint.refresh(sfCustomer.getSelectedCustomer().getID());
		}
		cbAllDeliveryPoints.setEnabled(cbSelect.isSelected() && isCustomerSearch() && sfCustomer.getSelectedCustomer() != null && sfCustomer.getSelectedCustomer().getID() > 0);
		
		// Only the visible widget is validated and read by actionLoadLabels, which tests
		// isVisible.
		sfCustomer.setVisible(isCustomerSearch());
		txtSearchValue.setVisible(!isCustomerSearch());
		
		// Customer-based searches lock the operator on index 2, the lblEqualTo entry; chain code
		// unlocks it and starts at index 0, the lblBeginsWith entry.
		if(isCustomerSearch()) {
			cmbSearchOptionStr.setSelectedIndex(2);
			cmbSearchOptionStr.setEditable(false);
			cmbSearchOptionStr.setEnabled(false);
		} else {
			cmbSearchOptionStr.setSelectedIndex(0);
			cmbSearchOptionStr.setEditable(true);
			cmbSearchOptionStr.setEnabled(true);
		}
			
	}
	/**
	 * The same handling for the customers tab search field and its widgets.
	 */
	private void actionCmbSearchFieldCustomersTab(){
		cmbDeliveryPointCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0 && !cbAllDeliveryPointsCustomersTab.isSelected());
		if(!cmbDeliveryPointCustomersTab.isEnabled())
			cmbDeliveryPointCustomersTab.refresh(-1);
		else{
			if(sfCustomerCustomersTab.getSelectedCustomer() != null)
				cmbDeliveryPointCustomersTab.refresh(sfCustomerCustomersTab.getSelectedCustomer().getID());
		}
		cbAllDeliveryPointsCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0);
		
		sfCustomerCustomersTab.setVisible(isCustomerSearchOnCustomersTab());
		txtSearchValueCustomersTab.setVisible(!isCustomerSearchOnCustomersTab());
		
		if(isCustomerSearchOnCustomersTab()) {
			cmbSearchOptionStrCustomersTab.setSelectedIndex(2);
			cmbSearchOptionStrCustomersTab.setEditable(false);
		    cmbSearchOptionStrCustomersTab.setEnabled(false);
		} else {
			cmbSearchOptionStrCustomersTab.setSelectedIndex(0);
			cmbSearchOptionStrCustomersTab.setEditable(true);
			cmbSearchOptionStrCustomersTab.setEnabled(true);
		}
			
	}
	
	/**
	 * Runs on every operator change on the customers tab and re-applies the whole row's enabled
	 * state. For customer searches it puts the operator back on index 2, so that choice cannot be
	 * changed there.
	 */
	private void actionCmbSearchOptionStrCustomersTab(){
		cmbSearchFieldCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		cmbSearchOptionStrCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && !isCustomerSearchOnCustomersTab());
		if (isCustomerSearchOnCustomersTab()) {
			cmbSearchOptionStrCustomersTab.setSelectedIndex(2);
		}
		
		txtSearchValueCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		sfCustomerCustomersTab.setEnabled(cbSelectCustomersTab.isSelected());
		cmbDeliveryPointCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0 && !cbAllDeliveryPointsCustomersTab.isSelected());
		if(!cmbDeliveryPointCustomersTab.isEnabled())
			cmbDeliveryPointCustomersTab.refresh(-1);
		else{
			if(sfCustomerCustomersTab.getSelectedCustomer() != null)
				cmbDeliveryPointCustomersTab.refresh(sfCustomerCustomersTab.getSelectedCustomer().getID());
		}
		cbAllDeliveryPointsCustomersTab.setEnabled(cbSelectCustomersTab.isSelected() && isCustomerSearchOnCustomersTab() && sfCustomerCustomersTab.getSelectedCustomer() != null && sfCustomerCustomersTab.getSelectedCustomer().getID() > 0);

		if(!cbSelectCustomersTab.isSelected()){
			cmbSearchFieldCustomersTab.setSelectedNullItem();
			cmbSearchOptionStrCustomersTab.setSelectedNullItem();
			sfCustomerCustomersTab.setText(null);
			txtSearchValueCustomersTab.setText(null);
			cmbDeliveryPointCustomersTab.setSelectedNullItem();
		}		
	}
	
	/**
	 * Setters and getters for the business-unit IDs last pushed by the loads and listeners, -1
	 * meaning none or all.
	 */
	public void setProcessingBuID(long processingBuID) {
		this.processingBuID = processingBuID;
	}
	
	public long getProcessingBuID() {
		return processingBuID;
	}
	
	public void setInternalBuID(long internalBuID) {
		this.internalBuID = internalBuID;
	}

	public long getInternalBuID() {
		return internalBuID;
	}
}
