package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.WorkOrderIssuer;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener
{
	public JIDCodeFieldNew		txtPrimaryID;

	int							previousAction		= -1;
	Date						currentDate			= new Date(System.currentTimeMillis());
	// modification fields
	JABSRedisplayField			txtModification1;
	JABSRedisplayField			txtModification2;
	JABSRedisplayField			txtModification3;
	ABSRBBtnGroup				rbAction;
	ABSRBBtnGroup				btnReturnToStock;

	// clears all modification fields
	JABSButton					btnClearModifications;
	// working variables
	UniqueItem					uniqueitem;
	boolean						pantsNU;

	int							normLifeTimeNU;
	JABSCustomerSearchField		srfCustomer;
	ReasonCodeComboBox			cmbReasonNU;
	ABSRBBtnGroup				btnActionNU;
	JLabel						lblSizeNU;
	SizeDefinitionComboBox		cmbSizeNU;
	JLabel						lblWaistNU;
	JABSComboBox				cmbWaistNU;
	JLabel						lblLengthNU;
	JABSComboBox				cmbLengthNU;

	WearerInventory				wearerInventory;
	int							ageInWeeksNU;

	boolean						modifications;

	private javax.swing.JDialog	parentDialog;

	ProductListPerCustomer		plpcU;

	ProductListPerCustomer		plpcNU;

	private boolean				isProductConverted;

	private long				replReqFlagID;

	private long				replItemFlagID;

	private transient WorkOrderIssuer workOrderIssuer	= new WorkOrderIssuer(this, null);

	private JLabel				lblEasyCareResidualValueU;

	private static ReturnToStockSettings returnToStockSettings 	= ReturnToStockSettings.getInstance();

	private boolean isCustomerMBYO() {
		boolean isMBYO = false;
		try {
			// On a server error the exception is handled and the customer counts as not MBYO.
			isMBYO = ProxyAppServer.getInstance().getContractMgr().isMerchandiseBuyoutCharge(uniqueitem.getCustomer().getID());
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		return isMBYO;
	}

	// The on/off for the action radio button depends on system settings
	private void enableAction() {
		boolean ssActionEnable = !returnToStockSettings.isFixedOUTOFCIRCACTION();
		// The stored setting is zero-based while the radio options are numbered from 1.
		int ssActionValue = returnToStockSettings.getSsOUTOFCIRCACTION() + 1;
		initializeActionButton(ssActionEnable, ssActionValue);
		// The action buttons are reset from settings even with no item loaded; the item-specific
		// rules below need an item.
		if (uniqueitem == null)
			return;

		// Option value 2 of the return-to-stock group marks a rag.
		boolean isRag = btnReturnToStock.getSelectedValue() == 2;// If is a
																 // rag returned
		boolean isGarment = uniqueitem instanceof UniqueItemNonPool && uniqueitem.getProduct().getTypeOfMerchandise() == 2;
		boolean hasAutoFlag = false;
		boolean hasManualFlag = false;
		Flag flagAutomaticDecrease = null;
		Flag flagManualDecrease = null;
		try {

			flagAutomaticDecrease = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(16);
			flagManualDecrease = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(7);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// check whether the item carries the automatic or the manual decrease flag
		if (flagAutomaticDecrease != null && uniqueitem.getAllUniqueItemFlags().size() > 0) {
			Iterator<UniqueItemFlag> it = uniqueitem.getAllUniqueItemFlags().iterator();
			while (it.hasNext()) {
				Flag uif = it.next();
				if (flagAutomaticDecrease.getID() == uif.getID()) {
					hasAutoFlag = true;
				}
				if (flagManualDecrease != null && flagManualDecrease.getID() == uif.getID()) {
					hasManualFlag = true;
				}

			}
		}

		// working variables for the rags
		int plpcAct = 0;
		if (plpcU != null) {
			plpcAct = plpcU.getRaggedItemAction();
		}

		// Ragged item actions 1 to 3 leave the choice manual, 4 to 6 fix it; 2/5 map to action 2,
		// 3/6 to action 3, anything else to action 1.
		boolean manualPlpcAct = plpcAct < 4;
		int actionPlpcAct = 1;
		if (plpcAct == 2 || plpcAct == 5) {
			actionPlpcAct = 2;
		} else if (plpcAct == 3 || plpcAct == 6) {
			actionPlpcAct = 3;
		}
		// working variables for the rags end

		if (uniqueitem.getStatus().getCode().equals("25")
				|| (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1)
				|| uniqueitem.getStatus().getCode().equals("70")) {
			// Items in these statuses only allow the first action
			rbAction.setOptionEnabled(2, false);
			rbAction.setOptionEnabled(3, false);
			rbAction.setSelectedValue(1);
		}

		// Check Flow depending on Works Order's situations and Items
		else if (isRag && returnToStockSettings.hasPHASEINOUTPLPC() && isProductConverted && uniqueitem instanceof UniqueItemNonPool
				&& ((UniqueItemNonPool) uniqueitem).getReplacementWorkOrderLine() == null) {
			rbAction.setOptionEnabled(1, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
			if (((UniqueItemNonPool) uniqueitem).getWearerInventory() != null
					&& ((UniqueItemNonPool) uniqueitem).getWearerInventory().getMaxInventory() > 0) {
				rbAction.setOptionEnabled(2, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
			} else {
				rbAction.setOptionEnabled(2, false);
				rbAction.setOptionEnabled(3, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
				rbAction.setSelectedValue(plpcAct == 0 ? ssActionValue : actionPlpcAct);
			}
		} else if (!hasManualFlag && isGarment
				&& (hasAutoFlag || !(uniqueitem instanceof UniqueItemNonPool) || ((UniqueItemNonPool) uniqueitem).getWearerInventory() == null || ((UniqueItemNonPool) uniqueitem)
						.getWearerInventory().getQtyToBeReturnedDecreaseMax() <= 0)) {
			if (hasAutoFlag) {
				// an item with the automatic decrease flag gets a fixed action
				initializeActionButton(false, 2);
			} else if (isGarment) {
				if (returnToStockSettings.getSsLOSSCHARGEINVENTORYTYPE() == 2
						&& (((UniqueItemNonPool) uniqueitem).getWearerInventory() != null && ABSUtil.compareSQLDates(currentDate,
								((UniqueItemNonPool) uniqueitem).getWearerInventory().getDateInActive()) >= 0) && !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()) {
					initializeActionButton(false, 2);
				} else {
					// an item with a replacement work order line keeps the first action
					if (((UniqueItemNonPool) uniqueitem).getReplacementWorkOrderLine() != null) {
						initializeActionButton(false, 1);
					} else {
						if (!isRag || (isRag && plpcAct == 0)) {
							if (uniqueitem.getSubstituteProduct() != null || uniqueitem.getSubstituteSizeDefinition() != null) {
								initializeActionButton(false, 1);
							} else {
								// The previous action is only reused when the user may change the
								// action; otherwise the settings value is forced.
								initializeActionButton(ssActionEnable, ssActionEnable
										&& previousAction != -1 ? previousAction : ssActionValue);
							}
						} else if (isRag) {
							initializeActionButton(manualPlpcAct, actionPlpcAct);
						}
					}
				}
			}
		} else {
			// Actions are locked in this branch; pool items are then switched to the first action.
			initializeActionButton(false, ssActionValue);
			if (uniqueitem instanceof UniqueItemPool) {
				rbAction.setSelectedValue(1);// pool items go into stock
			}
		}

		// If the department is BNL, can be that the product linked to the
		// unique item is not allowed to be replaced within an active product list per customer
		if (returnToStockSettings.isBNL()) {
			// This check runs last so that it can override every selection made above.
			if (!uniqueitem.isAllowToReplaceInActivePLPC()) {
				rbAction.setOptionEnabled(3, false);
				// The selection moves away from action 3 because that option has just been
				// disabled.
				if (rbAction.getSelectedValue() == 3) {
					rbAction.setSelectedValue(1);
				}
			}
		}

	}

	// Enables or disables all three actions and selects the given one
	private void initializeActionButton(boolean ssActionEnable, int ssActionValue) {
		// Enabling applies to all three options together; callers that need a finer split set
		// options afterwards.
		rbAction.setOptionEnabled(1, ssActionEnable);
		rbAction.setOptionEnabled(2, ssActionEnable);
		rbAction.setOptionEnabled(3, ssActionEnable);
		rbAction.setSelectedValue(ssActionValue);
	}

	// enables the action button (working variables for the new unique item) for
	// the
	// out circulation action
	private void enableActionNU() {
		// the action is enabled and preset from the department settings
		btnActionNU.setEnabled(!returnToStockSettings.isFixedOUTOFCIRCACTION());
		btnActionNU.setSelectedValue(returnToStockSettings.getSsOUTOFCIRCACTION() + 1);

		// This line selects the value that is already selected.
		btnActionNU.setSelectedValue(btnActionNU.getSelectedValue() == 1 ? 1 : btnActionNU.getSelectedValue());
	}

	// Shows the waist/length combos for trousers, otherwise the size combo
	private void actionSizeNUSelected(SizeDefinition size) {
		cmbSizeNU.refresh(wearerInventory.getProduct().getID(), false);
		try{
			// The size is reloaded in full; if loading fails the passed object is used as it
			// stands.
			size = (SizeDefinition) ProxyAppServer.getInstance().getProductMgr().genericLoad(size.getID(), SizeDefinition.class);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Sizes without width and length use the single size combo; any other size is shown as
		// waist plus length.
		if (size.getWidth() == null && size.getLength() == null) {
			lblWaistNU.setVisible(false);
			cmbWaistNU.setVisible(false);
			lblLengthNU.setVisible(false);
			cmbLengthNU.setVisible(false);

			lblSizeNU.setVisible(true);
			cmbSizeNU.setVisible(true);
			cmbSizeNU.setSelectedItem(size);
			pantsNU = false;
		} else {
			lblSizeNU.setVisible(false);
			cmbSizeNU.setVisible(false);

			lblWaistNU.setVisible(true);
			cmbWaistNU.setVisible(true);
			lblLengthNU.setVisible(true);
			cmbLengthNU.setVisible(true);

			((WaistLengthComboModel) cmbWaistNU.getModel()).setDataArray(((ABSPOTableModel) cmbSizeNU.getModel()).getDataArray());
			cmbWaistNU.setEnabled(true);
			cmbWaistNU.setSelectedItem(size.getWidth());
			cmbLengthNU.setEnabled(true);
			// The length list depends on the chosen waist; with no waist it is emptied.
			if (cmbWaistNU.getSelectedItem() != null) {
				((WaistLengthComboModel) cmbLengthNU.getModel()).refresh(((SizeDefinition) cmbWaistNU.getSelectedItem()).getWidth(),
						((ABSPOTableModel) cmbSizeNU.getModel()).getDataArray());
			} else {
				((WaistLengthComboModel) cmbLengthNU.getModel()).setDataArray(null);
			}
			// The length combo holds the full size definition, while the waist combo is matched on
			// the width value.
			cmbLengthNU.setSelectedItem(size);
			pantsNU = true;
		}
	}

	// Method that fill the modification comboboxes with the list of
	// modifications linked to the unique item.
	private void putModifications() {
		// working variables
		UniqueItemModification modif1 = null;
		UniqueItemModification modif2 = null;
		UniqueItemModification modif3 = null;
		clearAndDisableModificationControls();
		// getting the list of modifications from the unique item
		List<UniqueItemModification> modificationsList = ReturnToStockHelper.getModifications(uniqueitem);
		// Positions 0 to 2 are read without a size check, so a non-empty list must hold at least
		// three entries, unused slots being null.
		if (!modificationsList.isEmpty()) {
			modif1 = (UniqueItemModification) modificationsList.get(0);
			modif2 = (UniqueItemModification) modificationsList.get(1);
			modif3 = (UniqueItemModification) modificationsList.get(2);

			// filling modification comboboxes
			if (modif1 != null) {
				updateModificationField(modif1, txtModification1);
			}

			if (modif2 != null) {
				updateModificationField(modif2, txtModification2);
			}

			if (modif3 != null) {
				updateModificationField(modif3, txtModification3);
			}

			// The clear button is enabled for any non-empty list, even when all three slots are
			// null.
			btnClearModifications.setEnabled(true);
			modifications = true;
		}

	}

	/** This method clears and disables all the modification fields. */
	public void clearAndDisableModificationControls() {
		txtModification1.setText("");
		txtModification1.setEnabled(false);
		txtModification2.setText("");
		txtModification2.setEnabled(false);
		txtModification3.setText("");
		txtModification3.setEnabled(false);

		modifications = false;
		// remove modifications button is adjusted
		btnClearModifications.setEnabled(false);

	}

	public void updateModificationField(UniqueItemModification modif1, JABSRedisplayField textField) {
		if (modif1.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			textField.setText(
					modif1.getCode(),
					modif1.getDescription(ABSSettings.getCurrentLanguage())
							.getDescription());
		} else {
			textField.setText(
					modif1.getCode());
		}

		// Green marks a modification that allows stock with standard size, red one that does not.
		if (modif1.isStockWithStandardSize())
			textField.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		else
			textField.setBackground(ABSStyleProperties.NEW_RED_COLOR);
	}

	// common methods
	@Override
	protected void mapScreenToObject(PersistentObject o) {
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getScanMgr().getUniqueItem(id);
		return po;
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

	// Returns the value according the residual value scheme linked to the plpc
	// object determined
	private double determineResidualValueNU(Date issueDate) {
		normLifeTimeNU = 0;
		// Age in weeks is rounded, not truncated: 3 days rounds to 0 weeks and 4 days to 1 week.
		ageInWeeksNU = (int) ABSUtil.round(ABSUtil.getDaysBetween(issueDate, new Date(System.currentTimeMillis())) / 7.0, 0);

		int age = ageInWeeksNU;
		// A brand new item (age rounds to 0) is worth 100% without any lookup.
		if (age == 0)
			return 100;
		try {
			// get product list per customer
			ProductListPerCustomer plpc = null;
			// prefer a plpc matching the finishing method
			if (wearerInventory.getFinishingMethod() != null) {
				plpc = ProxyAppServer.getInstance().getScanMgr()
						.getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
								wearerInventory.getProduct().getID(),
								wearerInventory.getSizeDefinition().getID(),
								wearerInventory.getFinishingMethod().getID(),
								ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}

			// if none with finishing method found check for product without
			// finishing method
			if (plpc == null) {
				// Fallback lookup with -1 as the finishing method id, used when no
				// finishing-method match exists or the inventory has none.
				plpc = ProxyAppServer.getInstance().getScanMgr()
						.getProductListPerCustomer(
								srfCustomer.getPersistentObject().getID(), wearerInventory
										.getProduct().getID(), wearerInventory
										.getSizeDefinition().getID(), -1L,
								ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}
			// plpcNU is overwritten on every call, and becomes null when neither lookup finds a
			// match.
			plpcNU = plpc;
			if (plpc != null) {
				// manage for BNL reason dependent residual value scheme
				ResidualValueScheme rvs = null;
				if (returnToStockSettings.isBNL()) {
					if (cmbReasonNU.getSelectedItem() != null) {
						rvs = ProxyAppServer.getInstance().getContractMgr().getResidualValSchemeForPLPCReasonCode(plpc.getID(), ((ReasonCode)
								cmbReasonNU.getSelectedItem()).getID());
					}
				}
				if (rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				// the residual value scheme must be loaded
				rvs = (ResidualValueScheme) ProxyAppServer.getInstance().getContractMgr()
						.genericLoad(rvs.getID(), ResidualValueScheme.class);
				// Calculation basis 2 always yields 100% regardless of age.
				if (rvs.getCalculationBasis() == 2) {
					return 100;
				} else {
					ArrayList definitions = rvs.getDefinitions();
					if (definitions != null && definitions.size() > 0) {
						Iterator it = definitions.iterator();
						ResValSchemeDefinition def;
						double residualValue = 0;
						while (it.hasNext()) {
							def = (ResValSchemeDefinition) it.next();
							// the first definition whose range holds the age is used
							if (age <= def.getRangeEnd() && age >= def.getRangeStart()) {
								// The norm lifetime is set only when a definition matches;
								// otherwise it stays 0 from the reset at the top.
								normLifeTimeNU = def.getRangeEnd() - def.getRangeStart();
								// A positive fixed percentage overrides the interpolation for its
								// whole range.
								if (def.getFixedPercentage() > 0) {
									return def.getFixedPercentage();
								} else {
									// A definition with equal range ends would divide by zero, so
									// the span is forced to 1.
									int d = def.getRangeEnd() - def.getRangeStart();
									if (d == 0) {
										d = 1;
									}
									// Straight line through (rangeStart, startPercentage) and
									// (rangeEnd, endPercentage). Example: range 0..100 weeks, 100%
									// to 0%, age 25 gives a = -1, b = 100, value 75.
									double a = (def.getEndPercentage() - def.getStartPercentage()) / d;
									double b = ((def.getStartPercentage() * def.getRangeEnd())
											- (def.getEndPercentage() * def.getRangeStart())) / d;
									residualValue = (a * age + b);
									// The interpolated value is rounded to a whole percentage
									// before it is returned.
									residualValue = (int) ABSUtil.round(residualValue, 0);
									return residualValue;
								}
							}

						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// Reached when there is no plpc, no scheme definitions, no range holding the age, or a
		// handled exception.
		return 0;

	}

	public void actionBtnCancelOnEDT() {
		ABSUtil.executeOnEventDispatchThreadSilently(() -> actionBtnCancel());
	}

	public void actionBtnCancel() {
		// Modifications are reloaded from the current item, discarding cleared fields.
		putModifications();
		if (returnToStockSettings.hasEASYCARE()) {
			lblEasyCareResidualValueU.setText("");
		}
		// A form with no dialog only cancels and reopens the ID field; in a dialog the form is
		// cancelled if it is a ReturnToStockForm and the dialog is hidden.
		if (getParentDataEntryForm() != null && getParentDataEntryForm() instanceof ReturnToStockForm && parentDialog == null) {
			((ReturnToStockForm) getParentDataEntryForm()).actionCancel();
			txtPrimaryID.setEditable(true);
		} else if (parentDialog != null) {
			if (getParentDataEntryForm() instanceof ReturnToStockForm) {
				((ReturnToStockForm) getParentDataEntryForm()).actionCancel();
			}
			parentDialog.setVisible(false);
		}
	}

	private boolean canEnableWorkOrder() {
		// Enabled only for items carrying a replacement flag and a replacement work order line
		if (uniqueitem.getPoolItem() == 2 && uniqueitem.getAllUniqueItemActiveFlags() != null) {
			Iterator it = uniqueitem.getAllUniqueItemActiveFlags().iterator();
			boolean found = false;
			while (it.hasNext()) {
				Flag flag = (Flag) it.next();
				// Either of the two replacement flags is enough.
				if (flag.getID() == replReqFlagID || flag.getID() == replItemFlagID) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		} else {
			return false;
		}
		UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueitem;
		return uinp.getReplacementWorkOrderLine() != null;
	}

	public void actionWorkOrder() {
		// Callers must ensure the item is non-pool and has a replacement work order line, as
		// canEnableWorkOrder checks.
		UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueitem;
		ArrayList wo = new ArrayList();

		wo.add(uinp.getReplacementWorkOrderLine().getWorkOrder());

		workOrderIssuer.issueAllWorkOrders(wo);
	}

}
