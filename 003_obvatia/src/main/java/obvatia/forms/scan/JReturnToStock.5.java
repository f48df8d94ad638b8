package obvatia.forms.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {
	
	private transient ABSResourceBundle res;

	/* Non-unique Items Sub-view */
	QualityGradeComboBox cmbStockGradeNU;	
	JABSComboBox cmbLengthNU;
	RagReasonComboBox cmbRagReasonNU;
	RowLocationButton btnRowLocationNU;
	Customer customer;
	WearerEmployment wearerEmployment;
	JABSOKButton btnReturnNU;
	WearerInventory wearerInventory;

	ReasonCode prevReasonCodeNU;

	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

	/**
	 * Entry point for the non-unique items view. Gathers the selected rows, validates them, then
	 * returns them to stock, rags them or replaces them depending on the two radio groups.
	 */
	public void actionReturnToStockOrRagReasonNU(ArrayList emblems) {
		this.emblems = emblems;
		previousSizeDefinitionNU = null;
		previousQualityGradeNU = null;
		nonUniqueItems = new ArrayList<>();
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();
		if(dataArray != null) {
			Iterator<NonUniqueItem> it = dataArray.iterator();
			while(it.hasNext()) {
				NonUniqueItem obj = it.next();
				if(obj.isSelected()) {
					nonUniqueItems.add(obj);
				}
			}
		}
		// Only rows ticked in the table take part. A failed validation cancels the whole
		// transaction rather than leaving the form half-filled.
		if (!validateNU()) {
			// validation failed. Cancel transaction.
			actionBtnCancelOnEDT();
			return;
		}
		// The chosen reason and action are remembered before the server call so the form can offer
		// them again for the next item.
		prevReasonCodeNU = (ReasonCode) cmbReasonNU.getSelectedItem();
		prevActionNU = btnReturnToStockNU.getSelectedValue();
		if(btnReturnToStockNU.getSelectedValue() == 1) {
			// Location checks run only when the PSPOOS setting is on and the user chose return to
			// stock (value 1); the rag branch never checks locations.
			if(returnToStockSettings.hasPSPOOS()) {
				StockRoomLocation srl = null;
				if(stockRoomLocations != null)
					srl = stockRoomLocations.get(0);
				try{
					// The first location is reloaded from the server so its location type is
					// current before the checks below. A load failure shows an error and ends the
					// action without returning or ragging anything.
					if(srl!= null)srl = (StockRoomLocation ) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srl.getID(), StockRoomLocation.class);
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
					return;
				}
				// The looked-up restriction is not assigned here, so oosRestriction keeps the
				// value it already had; a null field skips both location checks below.
				if(oosRestriction == null && btnRowLocationNU.getStockRoom() != null) 
					ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocationNU.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
				// A restriction with ID 3 accepts only location type 11 as the first stock room
				// location; any other type stops the return before anything is sent to the server.
				// The check is skipped when no location is chosen.
				if(oosRestriction != null && oosRestriction.getID() == 3L && srl != null && srl.getLocationType().getID() != 11L) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgOnlyBlock"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
				// A restriction with ID 4 also admits picking locations besides location type 11.
				// Both checks look only at the first entry of stockRoomLocations.
				if(oosRestriction != null && oosRestriction.getID() == 4L && srl != null 
                    && srl.getLocationType().getID() != 11L 
                    && !srl.getLocationType().isPickingLocation()) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgOnlyBlockOrPicking"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			// Action 3 means replace, which takes the same route in both branches and skips the
			// table refresh afterwards.
			if(btnActionNU.getSelectedValue() == 3) actionReplace(prevReasonCodeNU);
			else actionReturnToStockNU(false);
		}
		else {
			if(btnActionNU.getSelectedValue() == 3) actionReplace(prevReasonCodeNU);
			else actionRagNU(emblems,false);
		}
		// The table is reloaded after return or rag so the ticked rows reflect the new inventory
		// counts.
		if(btnActionNU.getSelectedValue() != 3) garmentsTable.populate(wearerInventory);
	}

	/**
	 * Sends the selected non-unique items back to stock. waitLock picks the server call that waits
	 * for a lock over the one that does not; both take the same arguments.
	 */
	public void actionReturnToStockNU(boolean waitLock) {
		QualityGrade quality = (QualityGrade) cmbStockGradeNU.getSelectedItem();
		prevQualityGrade = (QualityGrade) cmbStockGradeNU.getSelectedItem();
		ReasonCode reason = (ReasonCode) cmbReasonNU.getSelectedItem();
		double enteredPercentage = txtResidualValueNU.getValue();
                double calculatedPercentage = txtCalculatedValueNU.getValue();		

		try {
			    // The button stays disabled while the call runs; the inventory is reselected in
			    // finally whether the call succeeds or fails.
			    btnReturnNU.setEnabled(false);
				Customer cust = customer;
			    // Customer details are reloaded so the default business unit and the garment
			    // budget flag are current.
			    cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
			    long sizeID = wearerInventory.getSizeDefinition().getID();
			    // A visible length box with a different size overrides the size of the inventory
			    // line.
			    if(cmbLengthNU.isVisible() && cmbLengthNU.getSelectedItem() != null && ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID() != sizeID)
			    	sizeID = ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID();
			    if(waitLock)
				ProxyAppServer.getInstance().getScanMgr().returnToStockNonUniqueItem(nonUniqueItems, 
															wearerInventory.getProduct().getID(), 
															sizeID, 
															cust.getID(), 
															cust.getDefaultBU().getID(), 
															wearerEmployment.getID(), 
															wearerEmployment.getDistributionPoint().getID(), 
															calculatedPercentage, 
															enteredPercentage, 
															reason,
															quality.getID(), 
															cbRelatedToCustomerNU.isSelected(), 
															normLifeTimeNU, 
															returnToStockSettings.hasSTOCKROOMMODULE() ? btnRowLocationNU.getStockRoom().getID() : 0, 
															returnToStockSettings.hasSTOCKROOMMODULE() ? stockRoomLocations : null, 
															emblems,
															createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(),
															btnActionNU.getSelectedValue());
			    else
					ProxyAppServer.getInstance().getScanMgr().returnToStockNonUniqueItemNoWait(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														sizeID, 
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(), 
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														quality.getID(), 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														returnToStockSettings.hasSTOCKROOMMODULE() ? btnRowLocationNU.getStockRoom().getID() : 0, 
														returnToStockSettings.hasSTOCKROOMMODULE() ? stockRoomLocations : null, 
														emblems,
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(),
														btnActionNU.getSelectedValue());

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_return_to"));
		} finally {
			actionWearerInventorySelected();
		}
	}

	/**
	 * Rags the selected non-unique items. Unlike the return, the inputs are checked here and each
	 * missing one shows its own message; the finally block still reselects the inventory on those
	 * early returns.
	 */
	public void actionRagNU(ArrayList emblems, boolean waitLock) {
		RagReason ragReason = (RagReason) cmbRagReasonNU.getSelectedItem();
		prevRagReasonNU = (RagReason) cmbRagReasonNU.getSelectedItem();
		ReasonCode reason = (ReasonCode) cmbReasonNU.getSelectedItem();
		double enteredPercentage = txtResidualValueNU.getValue();
                double calculatedPercentage = txtCalculatedValueNU.getValue();		
		try {
		    btnReturnNU.setEnabled(false);
			Customer cust = customer;
			cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
			if(nonUniqueItems == null || nonUniqueItems.isEmpty()) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoLineSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerInventory == null || wearerInventory.getProduct() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoProductSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerInventory.getSizeDefinition() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoSizeSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerEmployment == null || wearerEmployment.getDistributionPoint() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoWearerEmploymentSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(waitLock)
				ProxyAppServer.getInstance().getScanMgr().ragNonUniqueItem(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														wearerInventory.getSizeDefinition().getID(),
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(),
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														ragReason, 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														emblems, 
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(), 
														btnActionNU.getSelectedValue());
			else
				ProxyAppServer.getInstance().getScanMgr().ragNonUniqueItemNoWait(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														wearerInventory.getSizeDefinition().getID(),
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(),
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														ragReason, 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														emblems, 
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(), 
														btnActionNU.getSelectedValue());
                          
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_rag"));
		} finally {
			actionWearerInventorySelected();
		}
		
	}


	/**
	 * For unique items: when the related customer box is ticked and enabled, the related customer
	 * is looked up. If none exists, the user may go on with the box cleared or cancel the whole
	 * form. Unticking clears the item's related customer.
	 */
	public void actionCheckRelatedToCustomer() {
		if (cbRelatedToCustomer.isSelected() && cbRelatedToCustomer.isEnabled()) {
			try {
				Customer cust = ProxyAppServer
						.getInstance()
						.getCustomerMgr()
						.getCustomerRelatedInfo(
							uniqueitem.getCustomer().getID());
				if (cust == null) {
					// no default customer for this customer
					// ask if allow to continue
					int op = JOptionPane.showConfirmDialog(this,
							res.getString("msgItem_cannot_be_sent"),
							res.getString("msgError"),
							JOptionPane.YES_OPTION);
					if (op == JOptionPane.YES_OPTION) 
						cbRelatedToCustomer.setSelected(false);
					else {
						getParentDataEntryForm().actionCancel();
						return;
					}
				}
				// Reached also after the user agreed to go on without one, so the related customer
				// is set to null then.
				uniqueitem.setRelatedCustomer(cust);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		} else
			uniqueitem.setRelatedCustomer(null);
	}
	
	/**
	 * Same check for non-unique items, but nothing is stored on an item; only the checkbox or the
	 * form state changes.
	 */
	public void actionCheckRelatedToCustomerNU() {
		if (cbRelatedToCustomerNU.isSelected() && cbRelatedToCustomerNU.isEnabled()) {
			try {
				Customer cust = ProxyAppServer
						.getInstance()
						.getCustomerMgr()
						.getCustomerRelatedInfo(customer.getID());
				if (cust != null) 
					return;
				// no default customer for this customer
				// ask if allow to continue
				int op = JOptionPane.showConfirmDialog(this,
						res.getString("msgItem_cannot_be_sent"),
						res.getString("msgError"),
						JOptionPane.YES_OPTION);
				if (op == JOptionPane.YES_OPTION) 
					cbRelatedToCustomerNU.setSelected(false);
				else {
					getParentDataEntryForm().actionCancel();
					return;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}


    	JABSCheckBox cbRelatedToCustomer;
    	UniqueItem uniqueitem;
	int normLifeTimeNU;
	NonUniqueItemsTable garmentsTable;
	ReasonCodeComboBox cmbReasonNU; 
	JABSRealTextField txtResidualValueNU;
	JABSRealTextField txtCalculatedValueNU;
	ABSRBBtnGroup btnActionNU;
	JABSCheckBox cbRelatedToCustomerNU;
	ABSRBBtnGroup btnReturnToStockNU;
	private ArrayList<StockRoomLocation> stockRoomLocations;
	private SizeDefinition previousSizeDefinitionNU = null; 
	private QualityGrade previousQualityGradeNU = null; 
	RagReason prevRagReasonNU;
	QualityGrade prevQualityGrade;
	ArrayList<NonUniqueItem> nonUniqueItems;
	ArrayList emblems;
	int prevActionNU = 1;
	boolean createWearerGarmBudgetTrans;
	private OOSRestriction oosRestriction;
	
}
