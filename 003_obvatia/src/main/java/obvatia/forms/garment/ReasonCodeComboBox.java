package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.garment.ReasonCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of reason codes. A combo made for a dialog (its dialog code) lists only the reason
 * codes selectable in that dialog; the refresh methods narrow the list to garment or linen
 * reasons, issues, invoice adjustments and the like.
 */
public class ReasonCodeComboBox extends JABSComboBox {

	/** connector of a condition that is joined to the next one with OR */
	private static final int OR = 10;
	private static final int AND = 9;

	private POCodeMLDescriptionTableModel model;
	/** the dialog whose reason codes are listed; null for no dialog filter */
	private String dialogCode;

	private ReasonCodeComboBox(POCodeMLDescriptionTableModel model, String dialogCode) {
		super(model);
		this.model = model;
		this.dialogCode = dialogCode;
	}

	/**
	 * @return a combo of all reason codes
	 */
	public static ReasonCodeComboBox createComboBox() {
		return createComboBox(true, null);
	}

	/**
	 * @param load whether to list the dialog's reason codes at once; otherwise the combo stays
	 *            empty until a refresh
	 * @param dialogCode the dialog whose reason codes are listed, null for all
	 */
	public static ReasonCodeComboBox createComboBox(boolean load, String dialogCode) {
		ReasonCodeComboBox cmb = new ReasonCodeComboBox(new ReasonCodeComboModel(), dialogCode);
		if (load) {
			cmb.refresh(null);
		}
		return cmb;
	}

	public static ReasonCodeComboBox createComboBoxEmpty(String dialogCode) {
		return createComboBox(false, dialogCode);
	}

	public static ReasonCodeComboBox createComboBoxForGarment() {
		return createComboBoxForGarment(null);
	}

	public static ReasonCodeComboBox createComboBoxForGarment(String dialogCode) {
		ReasonCodeComboBox cmb = createComboBox(false, dialogCode);
		cmb.refreshGarmentReason();
		return cmb;
	}

	public static ReasonCodeComboBox createComboBoxGarmentReason(String dialogCode) {
		return createComboBoxForGarment(dialogCode);
	}

	public static ReasonCodeComboBox createComboBoxForLinen(String dialogCode) {
		ReasonCodeComboBox cmb = createComboBox(false, dialogCode);
		cmb.refreshLinenReason();
		return cmb;
	}

	/**
	 * @return a combo of the reason codes that are garment or linen reasons
	 */
	public static ReasonCodeComboBox createComboBoxForLinenOrGarment() {
		ReasonCodeComboBox cmb = createComboBox(false, null);
		cmb.populateGarmentORLinen();
		return cmb;
	}

	public static ReasonCodeComboBox createComboBoxForRagBatch(String dialogCode, boolean garmentReason) {
		ReasonCodeComboBox cmb = createComboBox(false, dialogCode);
		cmb.refreshForRagBatch(dialogCode, garmentReason);
		return cmb;
	}

	/**
	 * @return a combo of the reason codes that allow preparation charges
	 */
	public static ReasonCodeComboBox createComboBoxForGeneralPrepCharge() {
		ReasonCodeComboBox cmb = createComboBoxFor("allowPrepCharges", "Y");
		// The price grid shows its cells as ReasonCodeForCombo, so the items are wrapped.
		ArrayList items = new ArrayList();
		for (Object obj : cmb.getDataArray()) {
			items.add(new ReasonCodeForCombo((ReasonCode) obj));
		}
		cmb.setDataArray(items);
		return cmb;
	}

	/**
	 * @return a combo of the garment and linen reasons of the dialog for replacements, that issue
	 *         free of charge
	 */
	public static ReasonCodeComboBox createForReplacementGarmentAndLinenReason(String dialogCode) {
		ReasonCodeComboBox cmb = createComboBox(false, dialogCode);
		cmb.refreshGarmentAndLinenReason(dialogCode, true);
		return cmb;
	}

	/**
	 * @return a combo of the reason codes that adjust invoice lines (settlement)
	 */
	public static ReasonCodeComboBox createComboBoxForInvoiceLineAdjustment() {
		ReasonCodeComboBox cmb = createComboBox(false, null);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceAdjustment", 2, Integer.valueOf(0), AND);
		cmb.refresh(sc);
		return cmb;
	}

	/**
	 * @return a combo of the reason codes of miscellaneous charges when there is no settlement:
	 *         those that affect the current invoice
	 */
	public static ReasonCodeComboBox createComboBoxForEU() {
		return createComboBoxFor("affectCurrentInvoice", "Y");
	}

	/**
	 * @return a combo of the reason codes for an invoice that could not be delivered
	 */
	public static ReasonCodeComboBox createComboBoxForInvoiceHeader() {
		return createComboBoxFor("customerUndelivered", "Y");
	}

	private static ReasonCodeComboBox createComboBoxFor(String property, Object value) {
		ReasonCodeComboBox cmb = createComboBox(false, null);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(property, 1, value, AND);
		cmb.refresh(sc);
		return cmb;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public ArrayList getDataArray() {
		return model.getDataArray();
	}

	public void setDataArray(ArrayList data) {
		model.setDataArray(data);
	}

	/**
	 * Lists the reason codes that meet the criteria, within the combo's dialog. The dialog
	 * condition is added to the given criteria.
	 */
	public void refresh(SelectionCriteria sc) {
		load(dialogCode, sc);
	}

	/** Lists only the given reason code; refresh(null) takes the selection criteria form and lists them all. */
	public void refresh(Object reasonCode) {
		ArrayList data = new ArrayList();
		if (reasonCode != null) {
			data.add(reasonCode);
		}
		model.setDataArray(data);
	}

	private void load(String dialogCode, SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		if (dialogCode != null) {
			sc.addCondition("filterForDialog", 1, dialogCode, AND);
		}
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCode.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	private static SelectionCriteria criteria(String property, Object value) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(property, 1, value, AND);
		return sc;
	}

	public void refreshGarmentReason() {
		refreshGarmentReason(dialogCode);
	}

	public void refreshGarmentReason(String dialogCode) {
		refreshGarmentReason(dialogCode, null);
	}

	public void refreshGarmentReason(String dialogCode, SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		sc.addCondition("garmentReason", 1, "Y", AND);
		load(dialogCode, sc);
	}

	public void refreshLinenReason() {
		refreshLinenReason(dialogCode);
	}

	public void refreshLinenReason(String dialogCode) {
		load(dialogCode, criteria("linenReason", "Y"));
	}

	/**
	 * Lists the garment and linen reasons of the dialog.
	 *
	 * @param freeOfCharge only the reasons that issue free of charge (inventory trigger 5)
	 */
	public void refreshGarmentAndLinenReason(String dialogCode, boolean freeOfCharge) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("garmentReason", 1, "Y", OR);
		sc.addCondition("linenReason", 1, "Y", AND);
		if (freeOfCharge) {
			sc.addCondition("inventoryTrigger", 1, Integer.valueOf(5), AND);
		}
		load(dialogCode, sc);
	}

	/**
	 * Lists the reason codes that are garment or linen reasons.
	 */
	public void populateGarmentORLinen() {
		refreshGarmentAndLinenReason(dialogCode, false);
	}

	/**
	 * Lists the reasons of the dialog that issue first or sample items.
	 */
	public void populateForIssue(String dialogCode, boolean firstIssue, boolean sampleIssue) {
		SelectionCriteria sc = new SelectionCriteria();
		if (firstIssue) {
			sc.addCondition("firstIssue", 1, "Y", AND);
		}
		if (sampleIssue) {
			sc.addCondition("sampleIssue", 1, "Y", AND);
		}
		load(dialogCode, sc);
	}

	/**
	 * Lists the garment or the linen reasons for ragging items.
	 */
	public void refreshForRagBatch(String dialogCode, boolean garmentReason) {
		refreshForRagBatch(dialogCode, garmentReason, -1L);
	}

	/**
	 * @param customerID a customer whose own rag reasons are listed too, -1 for none
	 */
	public void refreshForRagBatch(String dialogCode, boolean garmentReason, long customerID) {
		SelectionCriteria sc = criteria(garmentReason ? "garmentReason" : "linenReason", "Y");
		if (customerID > 0) {
			sc.addCondition("customerRagReason", 1, Long.valueOf(customerID), AND);
		}
		load(dialogCode, sc);
	}

	/**
	 * Lists the reasons of the dialog that neither trigger an inventory transaction nor adjust an
	 * invoice.
	 */
	public void refreshForNotInventoryTriggerAndNotInvoiceAdjustment(String dialogCode) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("inventoryTrigger", 1, Integer.valueOf(0), AND);
		sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(0), AND);
		load(dialogCode, sc);
	}

	/**
	 * Lists the reasons for rejected operating room packs.
	 */
	public void refreshORPack() {
		load(dialogCode, criteria("orpackreason", "Y"));
	}

	/**
	 * Lists the reasons that charge a residual value, for residual value schemes per customer
	 * product.
	 */
	public void refreshForPLPC() {
		load(dialogCode, criteria("chargeResidualValue", "Y"));
	}

	/**
	 * Lists the delivery variation reasons for the types of merchandise asked for.
	 */
	public void refreshForDeliveryAverage(boolean forGarment, boolean forLinen, boolean forSales) {
		SelectionCriteria sc = new SelectionCriteria();
		String[] properties = { "garmentReason", "linenReason", "salesReason" };
		boolean[] wanted = { forGarment, forLinen, forSales };
		String last = null;
		for (int i = 0; i < properties.length; i++) {
			if (wanted[i]) {
				if (last != null) {
					sc.addCondition(last, 1, "Y", OR);
				}
				last = properties[i];
			}
		}
		if (last == null) {
			// Nothing asked for: no reason fits.
			model.setDataArray(null);
			return;
		}
		sc.addCondition(last, 1, "Y", AND);
		load(dialogCode, sc);
	}

	/**
	 * Lists the delivery variation reasons of the dialog for a type of merchandise.
	 *
	 * @param typeOfMerchandise 2 for garment reasons, another type for linen reasons, -1 for any
	 * @param forSales only the reasons for sales
	 */
	public void refreshForDeliveryVariationsRC(int typeOfMerchandise, boolean forSales) {
		SelectionCriteria sc = new SelectionCriteria();
		if (typeOfMerchandise >= 0) {
			sc.addCondition(typeOfMerchandise == 2 ? "garmentReason" : "linenReason", 1, "Y", AND);
		}
		if (forSales) {
			sc.addCondition("salesReason", 1, "Y", AND);
		}
		load(dialogCode, sc);
	}

	/**
	 * Lists the easy care (third party) garment reasons of the customer's product, size and
	 * finishing method.
	 */
	public void refreshForEasyCare(long productID, long sizeID, long finishingMethodID, long customerID) {
		loadEasyCare(dialogCode, true, customerID, productID, sizeID, finishingMethodID);
	}

	public void refreshGarmentReasonEasyCare(String dialogCode, long customerID, long productID, long sizeID,
			long finishingMethodID) {
		loadEasyCare(dialogCode, true, customerID, productID, sizeID, finishingMethodID);
	}

	public void refreshLinenReasonEasyCare(String dialogCode, long customerID, long productID, long sizeID,
			long finishingMethodID) {
		loadEasyCare(dialogCode, false, customerID, productID, sizeID, finishingMethodID);
	}

	/**
	 * Lists the reasons of the dialog allowed for the customer's easy care product in the size and
	 * finishing method.
	 */
	private void loadEasyCare(String dialogCode, boolean garmentReason, long customerID, long productID,
			long sizeID, long finishingMethodID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getGarmentMgr().getAllReasonCodesForEasyCare(dialogCode,
					garmentReason, customerID, productID, sizeID, finishingMethodID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * A reason code as an item of a combo in a price grid: its code and description.
	 */
	public static class ReasonCodeForCombo extends ReasonCode {

		private static final long serialVersionUID = 1L;

		public ReasonCodeForCombo(ReasonCode reasonCode) {
			super(reasonCode.getID());
			setCode(reasonCode.getCode());
			setDescription(reasonCode.getDescription());
			setAllDescriptions(reasonCode.getAllDescriptions());
		}
	}
}
