package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.JAbsTreeDialogPresentationObject;
import obvatia.swing.button.JABSButton;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree dialog of the contract components whose forms show the compliancy of their fields for the
 * customers of the contract. The general buttons of the contract show the strongest compliancy of
 * the forms under their component.
 */
public class ABSCompliancyTreeDialog extends ABSTreeDialog {
	private transient CompliancyDelegate compliancyDelegate;

	public ABSCompliancyTreeDialog(Frame parentFrame, int accessLevel) {
		this(parentFrame, accessLevel, AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS);
	}

	public ABSCompliancyTreeDialog(Frame parentFrame, int accessLevel, AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		super(parentFrame, accessLevel, dialogType);
	}

	/** Hands the delegate (null for none) to every form of the tree. */
	public void setCompliancyDelegate(CompliancyDelegate compliancyDelegate) {
		this.compliancyDelegate = compliancyDelegate;
		refreshCompliancyDelegate(d -> {
			if (d.getDialog() instanceof JAbsPresentationObjectForCompliency) {
				((JAbsPresentationObjectForCompliency<?>) d.getDialog()).setCompliancyDelegate(compliancyDelegate);
			}
		});
	}

	/**
	 * Gives the forms the delegate again and shows on each general button the icon of the
	 * strongest compliancy of the forms of its component (the button's key is the dialog ID).
	 */
	public void refreshAndCalculateCompliencyForGeneralButtons() {
		setCompliancyDelegate(compliancyDelegate);
		if (compliancyDelegate == null || compliancyDelegate.getGeneralButtonsList() == null) {
			return;
		}
		for (Map.Entry<Integer, JABSButton> entry : compliancyDelegate.getGeneralButtonsList().entrySet()) {
			DefaultMutableTreeNode node = findNodeOfDialog(entry.getKey());
			if (node == null || entry.getValue() == null) {
				continue;
			}
			List<CompliancyDelegate.COMPLIANCY> compliancies = new ArrayList<>();
			for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : getAllChildsNode(node, new ArrayList<>())) {
				if (d.getDialog() instanceof JAbsPresentationObjectForCompliency) {
					compliancies.add(((JAbsPresentationObjectForCompliency<?>) d.getDialog()).getGeneralCompliancy());
				}
			}
			CompliancyDelegate.COMPLIANCY general = compliancyDelegate.getGeneralCompliancy(compliancies);
			entry.getValue().setIcon(general == null ? null : CompliancyDelegate.getCompliancyIcon(general));
		}
	}

	/** Only the forms with the special enablement flag stay editable (secondary contracts). */
	public void disableComponentsExceptFlaggedComponents() {
		refreshCompliancyDelegate(d -> {
			if (!d.isHasSpecialEnablementFlag() && d.getDialog() != null) {
				d.getDialog().setAccessLevel(1);
			}
		});
	}

	/** The forms with the special enablement flag become read only (static contracts). */
	public void disableFlaggedComponents() {
		refreshCompliancyDelegate(d -> {
			if (d.isHasSpecialEnablementFlag() && d.getDialog() != null) {
				d.getDialog().setAccessLevel(1);
			}
		});
	}
}
