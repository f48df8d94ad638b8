package obvatia.forms.scan;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.Cursor;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

// Returns unique and non-unique garments to stock, together with the related
// wearer, product and grade selection.
public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {

	private transient ABSResourceBundle res;

	ReasonCodeComboBox cmbReason;
	JABSRealTextField txtResidualValue;
	JABSRealTextField txtCalculatedValue;
	QualityGradeComboBox cmbStockGrade;

	JLabel lblStockGrade;
	JABSOKButton btnReturn;
	RowLocationButton btnRowLocation;
	
	UniqueItem uniqueitem;

	// NON UNIQUE:
	// Customer section
	JABSCustomerSearchField srfCustomer;
	JABSWearerEmploymentSearchField srfWearer;
	ProductComboBox cmbProduct;
	SizeDefinitionComboBox cmbSizeDefinition;
	JABSRedisplayField txtModificationNU1;
	JABSRedisplayField txtModificationNU2;
	JABSRedisplayField txtModificationNU3;
	NonUniqueItemsTable garmentsTable;

	// ReturnToStock section
	JABSButton btnReasonNU;
	ReasonCodeComboBox cmbReasonNU;
	JABSRealTextField txtResidualValueNU;
	JABSRealTextField txtCalculatedValueNU;
	ABSRBBtnGroup btnActionNU;
	ABSRBBtnGroup btnReturnToStockNU;
	JABSCheckBox cbRelatedToCustomerNU;
	QualityGradeComboBox cmbStockGradeNU;
	SizeDefinitionComboBox cmbSizeNU;
	JABSComboBox cmbWaistNU;
	JABSComboBox cmbLengthNU;
	JABSButton btnRagReasonNU;
	RagReasonComboBox cmbRagReasonNU;
	Customer customer;
	WearerEmployment wearerEmployment;

	JABSOKButton btnReturnNU;

	WearerInventory wearerInventory;

	private boolean wearerInventoryUsesMBYO;

	/**
	 * ID of the wearer inventory whose garments are shown; -1 means none yet, so the first match
	 * always fills the table.
	 */
	long prevWI = -1;

	int ageInWeeksNU;
	JABSDateField txtDateInactive;


	//Saves the last used values
	private SizeDefinition previousSizeDefinitionNU = null;
	ReasonCode prevReasonCodeNU;
	QualityGrade prevQualityGrade;
	int prevActionNU = 1;

	private ReasonCode defaultReasonCodeNU = null;

	private JGenericScanPanel scanParentPanel;
	
	
	JABSRedisplayField txtQtyOrdered;
	JABSRedisplayField txtQtyOrderedNU;
	long stockAvailable;
	
	private JLabel lblEasyCareResidualValueNU;
	
	@LicenseModuleAvailable(moduleCode="MERCHANDISEBUYOUTCHARGE")
	private boolean hasMerchandiseBuyoutCharge;
	
	
	/**
	 * Read once for the class and shared by every instance, so all forms see the same
	 * return-to-stock settings.
	 */
	private static ReturnToStockSettings returnToStockSettings =  ReturnToStockSettings.getInstance();

	/**
	 * Items with emblems take the emblem path instead of the direct return or rag; a checkpoint
	 * parent form is told about the item either way.
	 */
	private void actionReturnButton() {
		if (ReturnToStockHelper.hasUniqueItemEmblems(uniqueitem))
			actionDetachEmblems();
		else
			actionReturnToStockOrRagReason();

		if (scanParentPanel != null && scanParentPanel instanceof CheckPointScanForm)
			((CheckPointScanForm)scanParentPanel).itemRagged(uniqueitem);

		resetIDCodeFieldStatus();
	}
	
	
	
	/**
	 * Focus goes to the return button first, so a chosen reason can be confirmed at once; the
	 * residual value is recalculated only when a reason is set.
	 */
	private void actionAfterCmbReasonChanged() {

		btnReturn.requestFocusInWindow();

		if (cmbReason.getSelectedItem() != null) {
			calculateAndDisplayResValue();
		}

	}
	
	protected void calculateAndDisplayResValue() {
		double resVal = determineResidualValue(uniqueitem);

		txtResidualValue.setValue(resVal);
		// The calculated value copies the residual value as the text field holds it.
		txtCalculatedValue.setValue(txtResidualValue.getValue());
		
		displayReplacementPrice();
	}	

	public void customerSelected() {
		// The wearer employment is cleared when the customer is changed.
		wearerEmployment = null;

		// Changing the customer empties the garment table and points the wearer search at the new
		// customer; with no customer the wearer search is disabled.
		if (srfCustomer.getSelectedCustomer() != null) {
			customer = srfCustomer.getSelectedCustomer();
			srfWearer.setPersistentObject(null);
			srfWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
			srfWearer.setEnabled(true);

			garmentsTable.getTableModel().removeAllRows();
			srfWearer.requestFocus();

			// Reset the last selection criteria of the table.
			garmentsTable.setCurrentSelectionCriteria(null);

			// Load the customer's rag reasons
			if (customer.isHasRagReasons()) {
				// Rag reasons are reloaded only for customers that have them; otherwise the combo
				// boxes keep their earlier content.
				this.cmbRagReasonNU.refresh(true, "ReturnToStock",customer.getID());
				this.cmbReasonNU.refreshForRagBatch(null, true,customer.getID());
			}

		} else {
			customer = null;
			srfWearer.setEnabled(false);
			garmentsTable.getTableModel().removeAllRows();
		}
	}
	
	protected void wearerSelected() {

		if (srfWearer.getPersistentObject() == null || customer == null) {
			garmentsTable.getTableModel().removeAllRows();
			cmbProduct.setEnabled(false);
			lblEasyCareResidualValueNU.setText("");
			return;
		}

		cmbProduct.setEnabled(true);

		// The same wearer employment again returns early so the server is not called a second time
		// and the table selection criteria survive.
		if (wearerEmployment != null && wearerEmployment.getID() == srfWearer.getPersistentObject().getID())
			return;

		// Reset the last selection criteria of the table.
		garmentsTable.setCurrentSelectionCriteria(null);

		wearerEmployment = (WearerEmployment)srfWearer.getPersistentObject();

		getRootPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			
			// The employment from the search field is replaced by a fresh copy from the server
			// before its products and inventories are used.
			wearerEmployment = (WearerEmployment)ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(wearerEmployment.getID());

			cmbProduct.refreshForWorkOrderNonPool(customer.getID(), wearerEmployment);
			cmbProduct.setEnabled(true);
			Wearer wearer = ((WearerEmployment)srfWearer.getPersistentObject()).getWearer();
			
			//We have to reload the wearer info to get the inactive date.
			wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wearer.getID());
			
			txtDateInactive.setDate(wearer.getDateInactive());
			txtDateInactive.setEnabled(false);

			//Render the inactive date in red once it has passed.
			if (ABSUtil.compareSQLDates(new Date(System.currentTimeMillis()), 
					                    wearer.getDateInactive()) > 0)				
				txtDateInactive.setBackground(ABSStyleProperties.NEW_RED_COLOR);				

			if (cmbProduct.getSelectedItem() == null)
				garmentsTable.getTableModel().removeAllRows();
		}
		catch(Exception e)	{
			ExceptionHandler.handle(e);
		}

		// Not in a finally block, but every exception is caught above, so the cursor is always
		// reset.
		getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void actionWearerInventorySelected() {

		Product product = (Product)cmbProduct.getSelectedItem();
		SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();

		// Without a size no inventory can be matched, and the earlier wearerInventory, prevWI and
		// table stay as they were.
		if (size == null){//size is needed
			return;
		}

		wearerInventory = null;		

		if (wearerEmployment.getWearerInventories() != null) {
			for (Iterator i = wearerEmployment.getWearerInventories().iterator(); i.hasNext(); ) {
				WearerInventory wi = (WearerInventory)i.next();

				if (product != null) {
					if (wi.getProduct().getID() == product.getID() && wi.getSizeDefinition().getID() == size.getID()) {
						wearerInventory = wi;
						break;
					}
				}
			}
		}

		//Support Easy Care residual value.
		if (returnToStockSettings.hasEASYCARE())	 {
			try {
				// Runs even when no inventory matched, so a null wearerInventory or product here
				// reaches the exception handler instead of setting the label.
				boolean isEasyCareFromPLPC = ProxyAppServer.getInstance().
						                     getProductMgr().
						                     isEasyCareFromPLPC(product.getID(), 
						                    		            size.getID(),
						                    		            wearerInventory.getFinishingMethod().getID(),
						                    		            srfCustomer.getSelectedCustomer().getID());
				
				lblEasyCareResidualValueNU.setText(isEasyCareFromPLPC ? res.getString("lblEasyCareYes"):res.getString("lblEasyCareNo"));
				
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		// Only a change of wearer inventory reloads the table, the modification fields and the
		// buyout check; choosing the same product and size again keeps the current row selection.
		if (wearerInventory != null && (wearerInventory.getID() != prevWI)) {
			//Check whether the selected WearerInventory uses merchandise buyout (MBYO)
			if (hasMerchandiseBuyoutCharge) {
				wearerInventoryUsesMBYO = false;
				try {
					wearerInventoryUsesMBYO = ProxyAppServer.getInstance().getGarmentMgr().wearerInventoryUsesMBYO(this.srfCustomer.getSelectedCustomer().getID(),wearerInventory);
				} catch (ServerArchipelException sae) {
					ExceptionHandler.handle(sae);
				}

				// A merchandise buyout inventory cannot go back to stock, so value 2 of the group
				// is forced and locked; actionSelectNonUnique repeats this for every new
				// selection.
				if (wearerInventoryUsesMBYO){//Force the charge action
					btnReturnToStockNU.setSelectedValue(2);

					//We disable the chance to change the behaviour.
					btnReturnToStockNU.setEnabled(false);

					//We display a message
					JOptionPane.showMessageDialog(this,res.getString("msgMBYOCannotBeReturnedToStock"));				
				}
			}

			WearerInventoryModification modif;

			// The table is cleared before the modification fields are set and before populate, so
			// rows of the previous inventory never remain.
			garmentsTable.getTableModel().removeAllRows();

			// At most the first three modifications are shown, one per field; a code without a
			// description in the current language is shown on its own.
			if (!ABSUtil.isEmpty(wearerInventory.getAllModifications())) {
				modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(0);

				if(modif.getDescription(ABSSettings.getCurrentLanguage()) != null){
					txtModificationNU1.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				}
				else {
					txtModificationNU1.setText(modif.getCode());
				}

				if (wearerInventory.getAllModifications().size() > 1) {
					modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(1);
					if(modif.getDescription(ABSSettings.getCurrentLanguage())!=null){
						txtModificationNU2.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
					}
					else {
						txtModificationNU2.setText(modif.getCode());
					}
				}

				if (wearerInventory.getAllModifications().size() > 2) {
					modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(2);
					if(modif.getDescription(ABSSettings.getCurrentLanguage())!=null){
						txtModificationNU3.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
					}
					else {
						txtModificationNU3.setText(modif.getCode());
					}
				}
			}
			else {
				txtModificationNU1.setText("");
				txtModificationNU2.setText("");
				txtModificationNU3.setText("");
			}

			garmentsTable.populate(wearerInventory);
			// Save the last display wearer inventory ID.
			prevWI = wearerInventory.getID();
			garmentsTable.setAccessLevel(0);

		}

	}// actionWearerInventorySelected

	/**
	 * Returns two values: index 0 a Boolean telling whether any row is selected, index 1 the issue
	 * date of the first selected row, or null.
	 */
	private ArrayList getIssueDateNU() {
		boolean somethingSelected = false;
		Date issueDate = null;
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();

		if (dataArray != null) {
			for (NonUniqueItem obj : dataArray) {
				// only the first selected item is used for the residual
				// value calculation, this imitates the logic for unique items
				if (obj.isSelected()) {
					somethingSelected = true;
					issueDate = obj.getIssueDate();
					break;
				}
			}
		}

		// Capacity 2 matches the fixed pair read back by actionSelectNonUnique.
		ArrayList retValues = new ArrayList(2);
		retValues.add(Boolean.valueOf(somethingSelected));
		retValues.add(issueDate);

		return retValues;
	}

	private void calculateNrItemsSelected() {
		int nrItemsSelected = 0;
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();

		if (dataArray != null) {
			for (NonUniqueItem obj : dataArray) {
				if (obj.isSelected())
					nrItemsSelected++;
			}
		}

		// The count field exists only on some table layouts.
		if (garmentsTable.getTxtNrItemsSelected() != null)
			garmentsTable.getTxtNrItemsSelected().setText(nrItemsSelected + "");

	}// calculateNrItemsSelected

	private void actionSelectNonUnique() {
		calculateNrItemsSelected();

		ArrayList al = getIssueDateNU();
		boolean somethingSelected = ((Boolean)al.get(0)).booleanValue();
		Date issueDate = (Date)al.get(1);

		ReasonCode rc = getDefaultReasonCodeForNonUnique();

		boolean prevDefault = false;
		// True when the previous selection had a default reason code but this one has none, so
		// that default must not linger in the combo box.
		prevDefault = (defaultReasonCodeNU != null && rc == null);

		if (somethingSelected) {

			// Size combo entries come from the product of the current wearer inventory, so a row
			// can only be selected after actionWearerInventorySelected has set wearerInventory.
			cmbSizeNU.refresh(wearerInventory.getProduct().getID(),false);

			//Only when the size has changed.
			if(previousSizeDefinitionNU== null || previousSizeDefinitionNU.getID() != ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID()){
				//We call the following function, to display the last used values
				actionSizeNUSelected((SizeDefinition)cmbSizeDefinition.getSelectedItem());
			}

			// Residual value for article
			txtResidualValueNU.setEnabled(true);
			// Set once early and again below after the reason code is known, because the residual
			// value depends on the selected reason.
			txtResidualValueNU.setValue(determineResidualValueNU(issueDate));
			txtCalculatedValueNU.setEnabled(false);
			txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());

			// Buyout forces value 2 and locks it; otherwise the last chosen action is kept so a
			// run of items can be marked quickly.
			if (hasMerchandiseBuyoutCharge && this.wearerInventoryUsesMBYO){
				//Force and disable
				btnReturnToStockNU.setSelectedValue(2);
				btnReturnToStockNU.setEnabled(false);
			}
			else {
				btnReturnToStockNU.setEnabled(true);
				//We keep the last entered value (for marking)
				btnReturnToStockNU.setSelectedValue(prevActionNU);
			}

			Product product = (Product)cmbProduct.getSelectedItem();

			// Products without the grade/category/defect scheme only offer the new and used
			// grades.
			if(product != null && !product.isUseGradeCategoryDefect()){
				cmbStockGradeNU.refreshOnlyForNewAndUsed();
			}
			else {
				cmbStockGradeNU.refresh();
			}

			// On a touch screen the reason is picked through its button and the combo box stays
			// disabled.
			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnReasonNU.setEnabled(true);
				this.cmbReasonNU.setEnabled(false);
			}
			else {
				cmbReasonNU.setEnabled(true);
			}

			//Easy Care: 3rd party return codes (PLPC).
			if (returnToStockSettings.hasEASYCARE())	{
				cmbReasonNU.refreshForEasyCare(product.getID(),((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(),wearerInventory.getFinishingMethod().getID(),srfCustomer.getSelectedCustomer().getID());
			}
			
			// Stores the default ReasonCode
			defaultReasonCodeNU = rc;

			if (rc != null) {
				cmbReasonNU.setSelectedItem(rc);
			} else {
				// If we have a previous reasoncode set, we display it here (for marking the rest)
				cmbReasonNU.setSelectedItem(prevReasonCodeNU);

				if (prevDefault)
					cmbReasonNU.clearField();
			}

			if (cmbReasonNU.getSelectedItem() != null) {
				double resVal = determineResidualValueNU(issueDate);
				txtResidualValueNU.setValue(resVal);
				txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());
			}

			// Setting 0 chooses a grade in order: grade from age, overridden by the product
			// default, else the last used grade when still empty; setting 1 leaves the grade
			// empty; other values keep the current grade.
			if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 0) {
				cmbStockGradeNU.setSelectedItem(determineTheoreticalGradeForAgeInWeeksNU(ageInWeeksNU));

				if (product != null && product.getDefaultQualityGrade() != null) {
					cmbStockGradeNU.setSelectedItem(product.getDefaultQualityGrade());
				} else if (cmbStockGradeNU.getSelectedItem() == null) {
					//If we have a previous value set, we display it here (for marking the rest)
					cmbStockGradeNU.setSelectedItem(prevQualityGrade);
				}
			}
			else if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 1) {
				cmbStockGradeNU.setSelectedItem(null);
			}
			// Called for every setting so the dependent fields follow the grade, even when it is
			// empty.
			actionStockGradeNUSelected();

			// Return stays disabled here; enableActionNU decides afterwards whether it may be
			// used.
			btnReturnNU.setEnabled(false);

			displayReplacementPriceNU();
			reselectDefaultLocation(false);
			this.revalidate();

			enableActionNU();
		}
		else {
			cmbReasonNU.setEnabled(false);

			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnReasonNU.setEnabled(false);
			}

			if (prevDefault)
				cmbReasonNU.clearField();

			txtResidualValueNU.setEnabled(false);
			txtCalculatedValueNU.setEnabled(false);
			btnReturnToStockNU.setEnabled(false);
			cbRelatedToCustomerNU.setEnabled(false);
			cmbStockGradeNU.setEnabled(false);
			cmbSizeNU.setEnabled(false);
			cmbWaistNU.setEnabled(false);
			cmbLengthNU.setEnabled(false);
			cmbRagReasonNU.setEnabled(false);

			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnRagReasonNU.setEnabled(false);
			}

			btnReturnNU.setEnabled(false);
			displayReplacementPriceNU();

			// Enables and disables
			btnActionNU.setSelectedValueNone();
			btnActionNU.setEnabled(false);

			if (returnToStockSettings.isLST())
				this.txtQtyOrderedNU.setText("");
		}

	}// actionSelectNonUnique

	
	public void actionStockGradeSelected() {		
		
		lblStockGrade.setText("");
		// The label is cleared first so an empty grade leaves no stale text.
		if (cmbStockGrade.getSelectedItem() == null)
			return;

		QualityGrade qg = (QualityGrade)cmbStockGrade.getSelectedItem();

		if (qg.isDefectItem())
			lblStockGrade.setText(res.getString("lblStockGradeDefect_Text"));
		else if (qg.isNewGarment())
			lblStockGrade.setText(res.getString("lblStockGrade_Text"));
		else
			lblStockGrade.setText(res.getString("lblStockGrade_Text1"));

		reselectDefaultLocation(true);

	    calculateAvailableStock();			
	    
		// Set the Quantity ordered
		if (returnToStockSettings.isLST() && btnRowLocation.getStockRoom() != null) {
			
			long qtyOrdered = determineOrderedQtyByReservation(uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),btnRowLocation.getStockRoom().getID(),qg.getPriority(),uniqueitem.getID());
			
			this.txtQtyOrdered.setText(qtyOrdered + "");
			if (qtyOrdered > stockAvailable)
				txtQtyOrdered.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		}
		
		checkOOS();
		
	}
}
