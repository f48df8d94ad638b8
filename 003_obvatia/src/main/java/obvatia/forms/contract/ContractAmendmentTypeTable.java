/*
 * Lists contract amendment types in an editable table panel backed by the contract manager. The
 * constructor sets the title and loads the rows through populate, which calls getCollection.
 * deleteRecord removes a type by id on the server. Adding and editing open an inner dialog that
 * shows a JContractAmendmentType form.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractAmendmentType;
import obvatia.models.customer.ContractAmendmentTypeTableModel;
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

public class ContractAmendmentTypeTable extends JABSTablePanel {
	
	/**
	 * Initialized after the superclass constructor and before the constructor body, so the title
	 * and the inner dialog can read it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractType_Res");
	
	public ContractAmendmentTypeTable(Frame f) {
		super(true,111);
		setTitle(res.getString("titleContractAmendmentTypes"));
		// Loads the rows as soon as the panel is built.
		this.populate();
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The criteria go straight to the contract manager, so filtering happens there.
		return (Collection)ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractAmendmentType.class);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractAmendmentType.class);
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
	   return new ContractAmendmentTypeDialog(getAccessLevel(),tableModel);
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new ContractAmendmentTypeTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {		
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// The model columns are code, user, timestamp and description, in that order.
		tcm.addColumn(new TableColumn(0, 75)); //code
		tcm.addColumn(new TableColumn(1, 75)); //user
		tcm.addColumn(new TableColumn(2, 75)); //timestamp
		// The description column takes most of the width; the other three share 225 pixels.
		tcm.addColumn(new TableColumn(3, 436)); //description
		
		return tcm;
	}
	
	private class ContractAmendmentTypeDialog extends JDataEntryDialog {
		
		public ContractAmendmentTypeDialog(int accessLevel,IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleContractAmendmentType"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() {
			// Builds a new form on each call; nothing here caches it.
			return new JContractAmendmentType();
		}
		
	}
	
}
