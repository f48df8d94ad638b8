/*
 * Lists compliancy templates in an editable table panel backed by the application access manager.
 * getCollection fetches matching templates; populate passes empty criteria, so all templates load.
 * deleteRecord removes a template by id on the server. Adding and editing go through an inner
 * dialog that hosts a JCompliancyTemplate form.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.forms.customer.JCompliancyTemplate;
import obvatia.models.customer.CompliancyTemplateTableModel;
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

public class CompliancyTemplateTable extends JABSTablePanel {
	/**
	 * A field initializer runs after the superclass constructor but before the constructor body,
	 * so setTitle below can use it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
	
	public CompliancyTemplateTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleCompliancyTemplates"));
		// Loads data as soon as the panel is built.
		this.populate();
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {		
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, CompliancyTemplate.class);
	}
	
	@Override
	public void populate() {
		SelectionCriteria sc = new SelectionCriteria();
		populate(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, CompliancyTemplate.class);
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new CompliancyTemplateTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 is the code and column 1 the description, with the description twice as
		// wide.
		tcm.addColumn(new TableColumn(0, 200)); // code
		tcm.addColumn(new TableColumn(1, 400)); // description
		return tcm;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CompliancyTemplateDialog(getAccessLevel(), tableModel);
	}
	
	private class CompliancyTemplateDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res"); 

		/**
		 * Has no initializer, so a value assigned by createPresentationObject while the superclass
		 * constructor runs is kept.
		 */
		private JCompliancyTemplate dlg;
		
		public CompliancyTemplateDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			// Uses the form that createPresentationObject assigned to dlg.
			dlg.setAccessLevel(accessLevel);
			setTitleForm(res.getString("titleCompliancyTemplate"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() {
			// The form is created on first request and returned again on later calls.
			if (dlg == null)
				dlg = new JCompliancyTemplate();

			return dlg;
		}
	}
	
}
