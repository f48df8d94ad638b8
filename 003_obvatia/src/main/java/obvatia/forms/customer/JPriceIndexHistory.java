/*
 * Edits one step of a price index: a required start date and one percentage per price type. The
 * mapping methods copy these values between the fields and the record, and mapScreenToObject also
 * links the step to its parent index. create, store and remove make no server call. create and
 * store only set the record's db flag to 'I' or 'U', and remove does nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one step of a price index: its start date and the percentage of each price type. Steps
 * are saved with their price index.
 */
public class JPriceIndexHistory extends JABSPresentationObject {
	private JABSDateField dfStartDate;
	/**
	 * Holds one field per price type; type t is shown in txtPercentages[t - 1].
	 */
	private JABSRealTextField[] txtPercentages;

	public JPriceIndexHistory() {
		setCurrentObject(new PriceIndexHistory());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PriceIndexHistory pih = (PriceIndexHistory) po;
		dfStartDate.setDate(pih.getStartDate());
		for (int type = 1; type <= PriceIndex.PRICE_TYPES; type++) {
			txtPercentages[type - 1].setValue(pih.getPercentage(type));
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		PriceIndexHistory pih = (PriceIndexHistory) po;
		// The step is linked to an index only when the parent object is a PriceIndex; otherwise
		// its current link is kept.
		if (getParentObject() instanceof PriceIndex) {
			pih.setPriceIndex((PriceIndex) getParentObject());
		}
		pih.setStartDate(dfStartDate.getSQLDate());
		for (int type = 1; type <= PriceIndex.PRICE_TYPES; type++) {
			pih.setPercentage(type, txtPercentages[type - 1].getValue());
		}
	}

	public void create() {
		((PriceIndexHistory) getCurrentObject()).setDbFlag('I');
	}

	public void store() {
		PriceIndexHistory pih = (PriceIndexHistory) getCurrentObject();
		// A step created but not yet saved keeps 'I' through later edits, so it is still treated
		// as an insert; any other step is marked 'U'.
		if (pih.getDbFlag() != 'I') {
			pih.setDbFlag('U');
		}
	}

	/**
	 * Does nothing, so no flag or server call marks the step for deletion here.
	 */
	public void remove() {
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colStartDate")), 1, 1);
		panel.addComponent(dfStartDate, 1, 2);
		txtPercentages = new JABSRealTextField[PriceIndex.PRICE_TYPES];
		for (int i = 0; i < txtPercentages.length; i++) {
			txtPercentages[i] = new JABSRealTextField();
			txtPercentages[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			// Row 2 + i holds price type i + 1 and uses the same "priceType" keys as the price
			// index form.
			panel.addComponent(new JLabel(res.getString("priceType" + (i + 1))), 2 + i, 1);
			panel.addComponent(txtPercentages[i], 2 + i, 2);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
