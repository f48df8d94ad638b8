/*
 * Shows every GeneralUserInstruction record in a table panel. Rows are loaded and deleted by id
 * through the application access manager. The base panel calls back into the overrides here for
 * its model, column layout, rows and edit dialog.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.models.applicationaccess.GeneralUserInstructionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralUserInstructionTable extends JABSTablePanel {

	public GeneralUserInstructionTable(Frame parent) {
		// Rows are loaded once, at the end of construction; the Frame argument is not passed on or
		// stored.
		super(true, 111);

		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralUserInstructionDialog(getAccessLevel(), this.tableModel);
	}

	@Override
	public void deleteRecord(final long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id,
				GeneralUserInstruction.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new GeneralUserInstructionTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		final TableColumnModel tcm = new DefaultTableColumnModel();

		// Five columns bound to model indexes 0 to 4; the second one, at 300 pixels, is the widest
		// and the rest stay narrow.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 105));

		return tcm;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Collection getCollection(final SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericGetAll(sc, GeneralUserInstruction.class);
	}

	public class GeneralUserInstructionDialog extends JDataEntryDialog {
		/**
		 * The bundle key titleGeneral_User gives the dialog title, and the dialog edits rows of
		 * the panel's own table model through a JGeneralUserInstruction form.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");

		public GeneralUserInstructionDialog(final int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);

			setTitleForm(res.getString("titleGeneral_User"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralUserInstruction();
		}
	}
}
