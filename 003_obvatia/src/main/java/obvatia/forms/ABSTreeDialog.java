/*
 * A dialog that hosts an AbsTreePanelComponent in its centre, under a header with save and exit
 * buttons. It forwards most tree operations, the access level and the mode to that panel. The
 * constructor runs jbInit, then pack, then places the dialog relative to the given frame. The save
 * button follows the panel's changed flag: setSomethingChanged enables it, a successful actionSave
 * disables it, and closing with unsaved changes asks whether to save, discard or cancel.
 */
package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.IAbsTreeDialogCallbackAction;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JAbsTreeDialogPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public abstract class ABSTreeDialog extends ABSSimpleDialog implements
		IABSTreeDialog {
	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("Dialog_Res");
	private AbsTreePanelComponent treePanelComponent;
	private int accessLevel;
	private JABSButton btnSaveAll;
	private AbsTreeDialogListBuilder.TreeDialogType dialogType;
	private int mode;

	public ABSTreeDialog(Frame parentFrame, int accessLevel,
			AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		// The owner comes from the no-argument super constructor; parentFrame only sets the
		// position.
		super();
		this.accessLevel = accessLevel;
		this.dialogType = dialogType;

		// A failed jbInit is reported and construction goes on, so pack still runs.
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		pack();
		setLocationRelativeTo(parentFrame);
	}


	public void jbInit() throws Exception {
		// This header replaces the one from super.jbInit in the NORTH slot of the BorderLayout,
		// and adding titleForm here moves the label out of the first header.
		super.jbInit();
		btnSaveAll = new JABSSaveButton(true);
		btnSaveAll.setTABTraverseable(false);
		btnSaveAll.setTABTraverseable(false);
		btnSaveAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		});

		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

		listToolBar.add(this.btnSaveAll);
		listToolBar.add(this.btnExit);

		// Built directly rather than through buildToolBar, with save placed before exit.
		this.toolBar = new JABSScrollableToolBar(listToolBar);
		this.toolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(titleForm, BorderLayout.NORTH);
		headerPanel.add(this.toolBar, BorderLayout.CENTER);
		this.getContentPane().add(headerPanel, BorderLayout.NORTH);

		this.treePanelComponent = new AbsTreePanelComponent(this, dialogType);
		this.getContentPane().add(treePanelComponent, BorderLayout.CENTER);
	}

	protected boolean actionSave() {
		// Returns the panel's save result; on success the button is disabled, and on failure it
		// stays enabled for another try.
		boolean ret = treePanelComponent.actionSave();
		btnSaveAll.setEnabled(!ret);
		return ret;
	}

	public boolean actionsBeforeClosing() {
		// With no changes it returns true without asking. Yes returns the save result, so a failed
		// save keeps the dialog open. No clears the changed flags on the children and lets it
		// close. Cancel, or closing the prompt, keeps it open.
		boolean ret = true;
		if (isSomethingChanged()) {
			int option = JOptionPane.showConfirmDialog(this, res
					.getString("msgSave"), res.getString("msgWarning"),
					JOptionPane.YES_NO_CANCEL_OPTION);

			if (option == JOptionPane.YES_OPTION) {
				ret = actionSave();
			} else if (option == JOptionPane.NO_OPTION) {
				setSomethingChangedForChilds(false);
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private boolean isSomethingChanged() {
		return treePanelComponent.isSomethingChanged();
	}

	private void setSomethingChangedForChilds(boolean somethingChanged) {
		treePanelComponent.setSomethingChangedForChilds(somethingChanged);
	}

	public void setSomethingChanged(boolean somethingChanged) {
		btnSaveAll.setEnabled(somethingChanged);
	}

	public void setParentPresentationObject(JABSPresentationObject parent) {
		// Creates the panel when jbInit did not, before copying the parent's tree settings, access
		// level and mode.
		if (this.treePanelComponent == null) {
			this.treePanelComponent = new AbsTreePanelComponent(this,
					dialogType);
		}
		this.treePanelComponent.setParentPresentationObject(parent);
		this.setAccessLevel(parent.getAccessLevel());
		this.setMode(parent.getMode());
	}

	public void setParentObject(PersistentObject object) {
		treePanelComponent.setParentObject(object);
	}

	protected void setTreeCellRenderer(TreeCellRenderer renderer) {
		treePanelComponent.setTreeCellRenderer(renderer);
	}

	protected void refreshCompliancyDelegate(IAbsTreeDialogCallbackAction
			callback) {
		treePanelComponent.refreshCompliancyDelegate(callback);
	}

	protected void openDialog(IAbsTreeDialogCallbackAction callback, int dialogID) {
		treePanelComponent.openDialog(callback, dialogID);
	}

	public DefaultMutableTreeNode findNodeOfDialog(int dialogID) {
		return treePanelComponent.findNodeOfDialog(dialogID);
	}

	public void setDefaultOpenDialog(int dialogID) {
		treePanelComponent.setDefaultOpenDialog(dialogID);
	}

	public List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> getAllChildsNode(
			DefaultMutableTreeNode aNode,
			List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> list) {
		return treePanelComponent.getAllChildsNode(aNode, list);
	}

	public AbsTreePanelComponent getTreePanelComponent() {
		return treePanelComponent;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		// The panel must already exist, which jbInit or setParentPresentationObject ensures.
		treePanelComponent.setAccessLevel(accessLevel);
	}

	public void setMode(int dialogMode) {
		treePanelComponent.setMode(dialogMode);
		mode = dialogMode;
	}

	public int getMode() {
		return this.mode;
	}

	public int getAccessLevel() {
		return this.accessLevel;
	}

	public void actionDestroy() {
		// The tree panel is destroyed before the reflective walk over the subclass fields.
		treePanelComponent.actionDestroy();
		super.actionDestroy();
	}

	public void setVisible(boolean b) {
		super.setVisible(b);

		// Brings the save button back in line with the panel's changed state after every show or
		// hide.
		setSomethingChanged(isSomethingChanged());
	}

	public AbsTreeDialogListBuilder.TreeDialogType getDialogType() {
		return this.dialogType;
	}
}
