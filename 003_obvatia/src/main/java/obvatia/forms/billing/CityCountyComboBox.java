/*
 * Combo box listing the cities or counties of one state, loaded from the billing manager through a
 * CityCountyComboModel. refreshCity and refreshCounty ignore state IDs of zero or less. When
 * optimiseCombo is set, they skip the query if the state, tax-info flag and type equal those of
 * the previous load. Otherwise they record the new key and call refresh, which builds the
 * selection criteria and replaces the model's data.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CityCounty;
import obvatia.models.billing.CityCountyComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class CityCountyComboBox extends JABSComboBox {
	private CityCountyComboModel cmbTableModel;

	// Used to optimise the combo: we store the state id, the type and the tax-info flag
	// of the last query to the combo
	private long previousStates_id = -2;
	private boolean previousLoadRelatedTax;
	private int previousType;


	private CityCountyComboBox(CityCountyComboModel cmbTableModel) {
		super(cmbTableModel);
		this.cmbTableModel = cmbTableModel;
	}

	// static creator
	public static CityCountyComboBox createComboBox() {
		CityCountyComboModel cmbTableModel = new CityCountyComboModel();
		return new CityCountyComboBox(cmbTableModel);
	}

	public void refreshCounty(long states_id) {
		refreshCounty(states_id, true);
	}

	public void refreshCounty(long states_id, boolean loadRelatedTaxRateInfo) {
		if (states_id <= 0)
			return;

		// The cache key includes the type, so switching between city and county loads
		// for the same state and flag reloads the list.
		if (optimiseCombo) {
			if (previousStates_id == states_id && previousLoadRelatedTax == loadRelatedTaxRateInfo
					&& previousType == CityCountyTable.COUNTY_TYPE)
				return;

			previousStates_id = states_id;
			previousLoadRelatedTax = loadRelatedTaxRateInfo;
			previousType = CityCountyTable.COUNTY_TYPE;
		}

		refresh(CityCountyTable.COUNTY_TYPE, states_id, loadRelatedTaxRateInfo);
	}

	public void refreshCity(long states_id) {
		refreshCity(states_id, true);
	}

	public void refreshCity(long states_id, boolean loadRelatedTaxRateInfo) {
		if (states_id <= 0)
			return;

		if (optimiseCombo) {
			if (previousStates_id == states_id && previousLoadRelatedTax == loadRelatedTaxRateInfo
					&& previousType == CityCountyTable.CITY_TYPE)
				return;

			previousStates_id = states_id;
			previousLoadRelatedTax = loadRelatedTaxRateInfo;
			previousType = CityCountyTable.CITY_TYPE;
		}

		refresh(CityCountyTable.CITY_TYPE, states_id, loadRelatedTaxRateInfo);
	}

	private void refresh(int type, long states_id) {
		refresh(type, states_id, true);
	}

	private void refresh(int type, long states_id, boolean loadRelatedTaxRateInfo) {
		ArrayList cityCountys = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("type", 1, Integer.valueOf(type), 9);

			if (states_id > 0)
				sc.addCondition("states", 1, Long.valueOf(states_id), 9);
			
			// Tax-rate information is requested by default; only a false flag adds the condition
			// that suppresses it.
			if (!loadRelatedTaxRateInfo)
				sc.addCondition("doNotLoadRelatedTaxRateInfo", 1, Boolean.valueOf(true), 9);

			cityCountys = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, CityCounty.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// Resetting the cached state ID makes the next refresh query again, even for the same
			// key.
			previousStates_id = -2;
			return;
		} finally {
			// The model always receives the query result, which is null when the call threw.
			cmbTableModel.setDataArray(cityCountys);
		}
	}
}
