package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.swing.JAbsTreeDialogPresentationObject;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The window that holds a tree of child forms (AbsTreePanelComponent): the child forms read its
 * access level and report their changes to it.
 */
public interface IABSTreeDialog {

	/** @return 0 for write access, 1 for read only */
	int getAccessLevel();

	/** marks that one of the child forms holds unsaved changes (or none) */
	void setSomethingChanged(boolean somethingChanged);

	/** @return the node of the tree that shows the dialog, null when none does */
	DefaultMutableTreeNode findNodeOfDialog(int dialogID);

	/** @return the list given, with the forms of the node's children (all levels) added */
	List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> getAllChildsNode(DefaultMutableTreeNode aNode,
			List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> list);

	/** @return whether the window may close: false keeps it open (e.g. unsaved changes kept) */
	boolean actionsBeforeClosing();
}
