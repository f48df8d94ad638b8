package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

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
		super("POSPLITCRITERIONTYPE", pdDescriptionObject);
		SELECT = "select PST." + TABLE_FIELDS.replace(",", ",PST.") + " from POSPLITCRITERIONTYPE PST";
	}

	@Override
	protected POSplitCriterionType newObject() {
		return new POSplitCriterionType();
	}
}
