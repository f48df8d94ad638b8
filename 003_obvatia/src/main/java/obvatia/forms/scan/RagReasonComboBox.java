package obvatia.forms.scan;

import obvatia.bl.scan.RagReason;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of rag reasons. Reasons can be limited to active ones, to those selectable in a
 * dialog, to those of operating room pack contents, and a customer's own rag reasons can be
 * listed.
 */
public class RagReasonComboBox extends JABSComboBox {

	private static final int AND = 9;

	private POCodeMLDescriptionTableModel model;

	private RagReasonComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all rag reasons
	 */
	public static RagReasonComboBox createComboBox() {
		return createComboBox(false);
	}

	public static RagReasonComboBox createComboBox(boolean onlyActive) {
		return createComboBox(onlyActive, null);
	}

	/**
	 * @param dialogCode the dialog whose rag reasons are listed, null for all
	 */
	public static RagReasonComboBox createComboBox(boolean onlyActive, String dialogCode) {
		RagReasonComboBox cmb = new RagReasonComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.refresh(onlyActive, dialogCode);
		return cmb;
	}

	public ArrayList getDataArray() {
		return model.getDataArray();
	}

	public void refresh(boolean onlyActive, String dialogCode) {
		refresh(onlyActive, dialogCode, -1L);
	}

	/**
	 * @param customerID a customer whose own rag reasons are listed, -1 for the general ones
	 */
	public void refresh(boolean onlyActive, String dialogCode, long customerID) {
		refresh(onlyActive, dialogCode, customerID, null);
	}

	/**
	 * Lists the rag reasons that meet the criteria too; the conditions are added to them.
	 */
	public void refresh(boolean onlyActive, String dialogCode, long customerID, SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		if (onlyActive) {
			sc.addCondition("active", 1, "Y", AND);
		}
		if (dialogCode != null) {
			sc.addCondition("filterForDialog", 1, dialogCode, AND);
		}
		if (customerID > 0) {
			sc.addCondition("customerRagReason", 1, Long.valueOf(customerID), AND);
		}
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, RagReason.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the active rag reasons of the dialog for a garment dispenser's imports.
	 */
	public void refreshForGarmentDispenser(String dialogCode) {
		refresh(true, dialogCode);
	}

	/**
	 * Lists the rag reasons of the dialog for the contents of operating room packs.
	 */
	public void refreshForORPackContent(boolean onlyActive, String dialogCode, long customerID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("orContentsItems", 1, "Y", AND);
		refresh(onlyActive, dialogCode, customerID, sc);
	}

	public void refreshForEasyCare(boolean onlyActive, long customerID, long productID, long sizeID,
			long finishingMethodID) {
		refreshForEasyCare(onlyActive, customerID, productID, sizeID, finishingMethodID, null);
	}

	public void refreshForEasyCare(boolean onlyActive, long customerID, long productID, long sizeID,
			long finishingMethodID, String dialogCode) {
		refreshForEasyCare(onlyActive, customerID, productID, sizeID, finishingMethodID, dialogCode, -1L);
	}

	/**
	 * Lists the easy care (third party) rag reasons of the customer's product in the size and
	 * finishing method.
	 *
	 * @param ragReasonCustomerID a customer whose own rag reasons are listed too, -1 for none
	 */
	public void refreshForEasyCare(boolean onlyActive, long customerID, long productID, long sizeID,
			long finishingMethodID, String dialogCode, long ragReasonCustomerID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getScanMgr().getAllRagReasonsForEasyCare(onlyActive, customerID,
					productID, sizeID, finishingMethodID, dialogCode, ragReasonCustomerID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}
}
