package obvatia.forms.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the reasons why a customer or contract was gained or lost.
 */
public class GainLostReasonComboBox extends JABSComboBox {

	private GainLostReasonComboModel model;

	private GainLostReasonComboBox(GainLostReasonComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all gain and lost reasons
	 */
	public static GainLostReasonComboBox createComboBox() {
		return createComboBox(load(null));
	}

	/**
	 * @param gainReason the gain reasons (true) or the lost reasons (false)
	 */
	public static GainLostReasonComboBox createComboBox(boolean gainReason) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("gainReason", 1, gainReason ? "Y" : "N", 9);
		return createComboBox(load(sc));
	}

	/**
	 * @return a combo of the given reasons, e.g. loaded by the caller with other fixed lists
	 */
	public static GainLostReasonComboBox createComboBox(ArrayList reasons) {
		GainLostReasonComboModel model = new GainLostReasonComboModel();
		model.setDataArray(reasons);
		return new GainLostReasonComboBox(model);
	}

	private static ArrayList load(SelectionCriteria sc) {
		try {
			return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, GainLostReason.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * Model of the combo: the reason's code.
	 */
	public static final class GainLostReasonComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof GainLostReason) || col != 0) {
				return null;
			}
			return ((GainLostReason) obj).getCode();
		}

		public Class getColumnClass(int col) {
			return String.class;
		}
	}
}
