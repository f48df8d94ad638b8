package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * Links a from-field to a to-field of a range: choosing a value in the from-field puts it in the
 * to-field too, except the from-field's minimum value.
 */
public class ABSTwinFieldsLinker {

	public void linkFromToField(JABSSearchField from, JABSSearchField to) {
		from.addActionListener(e -> {
			PersistentObject fromObject = from.getPersistentObject();
			if (fromObject == null || !fromObject.equals(from.getMinValue())) {
				to.setPersistentObject(fromObject);
			}
		});
	}
}
