package obvatia.dal.garment;

import obvatia.bl.garment.Placement;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the placements of emblems on a garment (PLACEMENT), with their descriptions per
 * language in PLACEMENT_DESC.
 */
@Repository
public class PDPlacement extends PDCodeMLDescription<Placement> implements IPDPlacement {

	public PDPlacement() {
		super("PLACEMENT", "PL", "");
	}

	@Override
	protected Placement newObject() {
		return new Placement();
	}
}
