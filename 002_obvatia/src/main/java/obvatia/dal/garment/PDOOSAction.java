/*
 * Binds the OOSACTION catalogue to the shared catalogue persistence, which also names its key
 * OOSACTION_ID and its description table OOSACTION_DESC; this class only creates empty OOSAction
 * objects and gets or sets their factory description for binding and reading.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.dal.DescriptionObjectPDHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the OOSActions (OOSACTION), a fixed catalogue whose descriptions per language are edited.
 */
@Repository
public class PDOOSAction extends PDOOSCatalogue<OOSAction> implements IPDOOSAction {

	@Autowired
	public PDOOSAction(DescriptionObjectPDHelper pdDescriptionObject) {
		super("OOSACTION", pdDescriptionObject);
	}

	@Override
	protected OOSAction newObject() {
		return new OOSAction();
	}

	@Override
	protected String getFactoryDescription(OOSAction o) {
		return o.getFactoryDescription();
	}

	@Override
	protected void setFactoryDescription(OOSAction o, String factoryDescription) {
		o.setFactoryDescription(factoryDescription);
	}
}
