package obvatia.dal.plant;

import obvatia.bl.plant.Region;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the regions (REGION), with their descriptions per language in REGION_DESC.
 */
@Repository
public class PDRegion extends PDCodeMLDescription<Region> implements IPDRegion {

	@Autowired
	public PDRegion(DescriptionObjectPDHelper pdDescriptionObject) {
		super("REGION", pdDescriptionObject);
	}

	@Override
	protected Region newObject() {
		return new Region();
	}
}
