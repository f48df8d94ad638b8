package obvatia.dal.garment;

import obvatia.bl.garment.BudgetUnit;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the budget units (BUDGETUNIT, alias BU) that a customer's budgets are kept in, with
 * their descriptions per language in BUDGETUNIT_DESC. A selection by CBU.CUSTOMER_ID lists the
 * budget units of a customer (CUSTOMERBUDGETUNIT CBU).
 */
@Repository
public class PDBudgetUnit extends PDCodeMLDescription<BudgetUnit> implements IPDBudgetUnit {

	@Autowired
	public PDBudgetUnit(DescriptionObjectPDHelper pdDescriptionObject) {
		super("BUDGETUNIT", pdDescriptionObject);
		SELECT = "select BU." + TABLE_FIELDS.replace(",", ",BU.") + " from BUDGETUNIT BU";
	}

	@Override
	protected BudgetUnit newObject() {
		return new BudgetUnit();
	}

	@Override
	protected String selectWhere(String sqlWhere) {
		if (sqlWhere == null || !sqlWhere.contains("CBU."))
			return super.selectWhere(sqlWhere);
		return SELECT + ", CUSTOMERBUDGETUNIT CBU where CBU.BUDGETUNIT_ID = BU.BUDGETUNIT_ID and " + sqlWhere;
	}
}
