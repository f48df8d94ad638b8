/*
 * Lists the components of a signal lights set and edits them in a ComponentDialog built on
 * JSignalLightsSetComponent. The rows live in the table model and are not deleted from the
 * database, so the set keeps them and stores them with itself. populate takes the set's list. The
 * dialog sets the highest position before it opens, and it numbers a new component when it comes
 * back to the table.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.SignalLightsSetComponent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The components (lights and buzzers) of a signal lights set; they are kept in the set and stored
 * with it.
 */
public class SignalLightsSetComponentTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("SignalLightsSet_Res");

	public SignalLightsSetComponentTable(JSignalLightsSet parent) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setParentPresentationObject(parent);
		// Deleting a row removes it from the list only; the component goes when the set is stored.
		setDelFromDatabase(false);
	}

	/** Shows the given components. */
	public void populate(ArrayList components) {
		// A null list is shown as no components, so the model never holds null.
		tableModel.setDataArray(components == null ? new ArrayList() : components);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each add or modify opens a new ComponentDialog on the same table model.
		return new ComponentDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ComponentModel();
	}

	private class ComponentDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;

		ComponentDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(res.getString("lblSignalLightsSet"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JSignalLightsSetComponent();
		}

		/** a new component comes after the components of the set */
		@Override
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			((JSignalLightsSetComponent) absPresentationObject).setMaxPosition(tablePanel.getTableModel().getRowCount());
			// The form is limited to the current row count before it opens. For example, with
			// three components the highest position it allows is 3.
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}

		/** a new component gets the position shown for it */
		@Override
		protected PersistentObject formObjectToTableObject(PersistentObject po) {
			SignalLightsSetComponent component = (SignalLightsSetComponent) po;
			// Integer.valueOf(-1).equals is also false for a null sequence number, so only the -1
			// marker is replaced and a null is left as it is.
			if (Integer.valueOf(-1).equals(component.getSequenceNumber())) {
				// With three rows in the table, a new component gets sequence number 4 and so goes
				// after them.
				component.setSequenceNumber(tableModel.getRowCount() + 1);
			}
			return po;
		}
	}

	/** Sequence number, component type, description and event of each component. */
	private class ComponentModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * These button groups are used only to turn the stored type and event codes into their
		 * option texts for the cells.
		 */
		private final JSignalLightsSetComponent.SignalTypeRBBtnGroup types = new JSignalLightsSetComponent.SignalTypeRBBtnGroup();
		private final JSignalLightsSetComponent.EventRBBtnGroup events = new JSignalLightsSetComponent.EventRBBtnGroup();

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int row, int col) {
			SignalLightsSetComponent c = (SignalLightsSetComponent) getObjectAt(row);
			switch (col) {
			case 0: return c.getSequenceNumber();
			case 1: return types.getOptionText(c.getComponentType());
			case 2: return c.getDescription();
			// The default branch serves column 3, the event.
			default: return events.getOptionText(c.getEvent());
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("SequenceNumber");
			case 1: return res.getString("ComponentType");
			case 2: return res.getString("lblDescription");
			default: return res.getString("Event");
			}
		}
	}
}
