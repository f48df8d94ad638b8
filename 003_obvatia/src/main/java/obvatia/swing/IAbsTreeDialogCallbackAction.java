package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * An action applied to each child form of a tree dialog.
 */
public interface IAbsTreeDialogCallbackAction {

	void call(JAbsTreeDialogPresentationObject<? extends PersistentObject> dialog);
}
