package obvatia.forms;

/**
 * The window that holds a tree of child forms (AbsTreePanelComponent): the child forms read its
 * access level and report their changes to it.
 */
public interface IABSTreeDialog {

	/** @return 0 for write access, 1 for read only */
	int getAccessLevel();

	/** marks that one of the child forms holds unsaved changes (or none) */
	void setSomethingChanged(boolean somethingChanged);
}
