package obvatia.forms.customer;

import obvatia.bl.customer.Chain;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo box of customer chains: code and name.
 */
public class ChainComboBox extends JABSComboBox {

	private ChainComboModel model;

	private ChainComboBox(ChainComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all chains
	 */
	public static ChainComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param empty whether the combo starts empty, to be filled by a refresh later
	 */
	public static ChainComboBox createComboBox(boolean empty) {
		ChainComboBox cmb = new ChainComboBox(new ChainComboModel());
		if (!empty) {
			cmb.refresh();
		}
		return cmb;
	}

	/**
	 * Lists all chains.
	 */
	public void refresh() {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Chain.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the chains of the customers that the business unit invoices.
	 */
	public void refreshForDebtorsForBusinessUnit(long businessUnitID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr().getAllChainsForDebtorsOfBusinessUnit(businessUnitID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Model of the combo: chain code and name.
	 */
	public static final class ChainComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof Chain)) {
				return null;
			}
			switch (col) {
				case 0:
					return new StringAsNumber(((Chain) obj).getCode());
				case 1:
					return ((Chain) obj).getName();
				default:
					return null;
			}
		}
	}
}
