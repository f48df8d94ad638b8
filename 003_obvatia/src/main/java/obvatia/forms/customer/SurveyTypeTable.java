/*
 * Lists every survey type in a grid and loads the data as soon as the panel is built.
 * getCollection fetches SurveyType records through the customer manager using the given selection
 * conditions. deleteRecord removes one by ID the same way. Adding or editing a row opens a dialog
 * that holds a JSurveyType form, with the same bundle title as the grid.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.models.customer.SurveyTypeTableModel;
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

public class SurveyTypeTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyType_Res");

	public SurveyTypeTable(Frame f) {
		super(true, 111);
		this.setTitle(res.getString("Survey_Type"));
		// Rows are loaded here in the constructor, so the grid already holds data when the panel
		// is first shown.
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		// Every SurveyType that matches the conditions is fetched from the customer manager.
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, SurveyType.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// The delete is typed as SurveyType so the customer manager removes a record of that kind.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SurveyType.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SurveyTypeDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SurveyTypeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// default column widths
		final int code = 75;
		final int desc = 365;
		final int type = 75;
		final int is_active = 75;

		// Four view columns map to model columns 0 to 3, with a preferred total width of
		// 75+365+75+75 = 590.
		tcm.addColumn(new TableColumn(0, code));
		tcm.addColumn(new TableColumn(1, desc));
		tcm.addColumn(new TableColumn(2, type));
		tcm.addColumn(new TableColumn(3, is_active));

		return tcm;
	}

	/**
	 * Add and edit dialog for one survey type; its presentation object is a new JSurveyType.
	 */
	private class SurveyTypeDialog extends JDataEntryDialog {
		public SurveyTypeDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {

			super(accessLevel, myModel);
			this.setTitleForm(res.getString("Survey_Type"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JSurveyType();
		}
	}
}
