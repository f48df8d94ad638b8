/*
 * History table limited to correction entries: it reuses the reception history view, swaps the
 * title, and overrides the record type list and the extra condition supplied to it.
 */
package obvatia.forms.garment;

import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;

public class CorrectionHistoryTable extends ReceptionHistoryTable {

	public CorrectionHistoryTable(Frame parent) {
		super(parent);
		setTitle(res.getString("titleCorrection"));
	}

	@Override
	protected ArrayList<Long> getTypes() {
		ArrayList<Long> types = new ArrayList<Long>();
		types.add(Long.valueOf(1030L));
		types.add(Long.valueOf(1031L));
		types.add(Long.valueOf(1032L));
		return types;
	}

	@Override
	protected SelectionCriteria.ConditionObject getAdditionalCondition() {
		// Extra condition on considerQty with value true, using operator codes 1 and 9.
		SelectionCriteria.ConditionObject c = new SelectionCriteria.ConditionObject();
		c.field = "considerQty";
		c.relOperator = 1;
		c.value = true;
		c.boolOperator = 9;
		return c;
	}
}
