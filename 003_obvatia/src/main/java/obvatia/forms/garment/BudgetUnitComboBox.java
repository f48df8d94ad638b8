package obvatia.forms.garment;

import obvatia.bl.garment.BudgetUnit;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of budget units, shown by code and description; the units of one customer are those
 * linked to it (alias CBU, the customer's budget units).
 */
public class BudgetUnitComboBox extends JABSComboBox {

	private final POCodeMLDescriptionTableModel model;

	private BudgetUnitComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** @return a combo box of all budget units */
	public static BudgetUnitComboBox createComboBox() {
		BudgetUnitComboBox cmb = createEmptyComboBox();
		cmb.refresh(null);
		return cmb;
	}

	/** @return a combo box without budget units until it is refreshed */
	public static BudgetUnitComboBox createEmptyComboBox() {
		return new BudgetUnitComboBox(new POCodeMLDescriptionTableModel());
	}

	/** Loads the budget units of the selection; on an error the combo box is emptied. */
	public void refresh(SelectionCriteria sc) {
		ArrayList units = null;
		try {
			units = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, BudgetUnit.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} finally {
			model.setDataArray(units);
		}
	}

	/** Loads the budget units of the customer; -1 for none. */
	public void refreshForCustomerBudgetUnits(long customerID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CBU.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		refresh(sc);
	}
}
