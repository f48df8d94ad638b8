/*
 * Ties the OOSRESTRICTION catalogue to the shared catalogue persistence, which reads and writes
 * its key, its factory description and its per-language descriptions in OOSRESTRICTION_DESC; this
 * class only creates empty OOSRestriction objects and gets or sets their factory description.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.dal.DescriptionObjectPDHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the OOSRestrictions (OOSRESTRICTION), a fixed catalogue whose descriptions per language are edited.
 */
@Repository
public class PDOOSRestriction extends PDOOSCatalogue<OOSRestriction> implements IPDOOSRestriction {

	@Autowired
	public PDOOSRestriction(DescriptionObjectPDHelper pdDescriptionObject) {
		super("OOSRESTRICTION", pdDescriptionObject);
	}

	@Override
	protected OOSRestriction newObject() {
		return new OOSRestriction();
	}

	@Override
	protected String getFactoryDescription(OOSRestriction o) {
		return o.getFactoryDescription();
	}

	@Override
	protected void setFactoryDescription(OOSRestriction o, String factoryDescription) {
		o.setFactoryDescription(factoryDescription);
	}
}
