package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the criteria by which purchase orders are split (POSPLITCRITERIONTYPE), with their
 * descriptions per language in POSPLITCRITERIONTYPE_DESC. A selection names the columns of the
 * criterion under the alias PST (PST.ITEMTYPE: 1 linen, 2 garments, 3 sales disposables, 4 emblems).
 */
@Repository
public class PDPOSplitCriterionType extends PDCodeMLDescription<POSplitCriterionType> implements IPDPOSplitCriterionType {

	@Autowired
	public PDPOSplitCriterionType(DescriptionObjectPDHelper pdDescriptionObject) {
		super("POSPLITCRITERIONTYPE", pdDescriptionObject, "ITEMTYPE");
		SELECT = "select PST." + TABLE_FIELDS.replace(",", ",PST.") + " from POSPLITCRITERIONTYPE PST";
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, POSplitCriterionType o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		stmt.setInt(idx++, o.getItemType());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, POSplitCriterionType o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		o.setItemType(rs.getInt(idx++));
		return idx;
	}

	@Override
	protected POSplitCriterionType newObject() {
		return new POSplitCriterionType();
	}
}
