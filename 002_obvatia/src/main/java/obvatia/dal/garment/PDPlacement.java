package obvatia.dal.garment;

import obvatia.bl.garment.Placement;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the placements of emblems on a garment (PLACEMENT), with their descriptions per
 * language in PLACEMENT_DESC.
 */
@Repository
public class PDPlacement extends PDCodeMLDescription<Placement> implements IPDPlacement {

	@Autowired
	public PDPlacement(DescriptionObjectPDHelper pdDescriptionObject) {
		super("PLACEMENT", pdDescriptionObject);
		SELECT = "select PL." + TABLE_FIELDS.replace(",", ",PL.") + " from PLACEMENT PL";
	}

	@Override
	protected Placement newObject() {
		return new Placement();
	}
}
