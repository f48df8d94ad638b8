package obvatia.forms.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.models.billing.BankInstitutionTableModel;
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

/**
 * BankingInstitution class
 */
public class BankingInstitutionTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("BankingInstitution_Res");
	
	/**
	* BankingInstitution constructor comment.
	 */
	public BankingInstitutionTable(Frame f) {
		// The numeric argument is passed through to the base table panel unchanged.
		super(true,111);
		setTitle(res.getString("titleBankingInstitutions"));
		// populate the table data
		populate();
	}
	
	/**
		*   Returns a <code>Collection</code> of objects according to the specified criteria.
		* If sc is null the the method will return all the objects.
		*/
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, BankInstitution.class);
	}
	
	/** 	  
		* To delete the record in the database with the specified unique id 	  
		*/	  
		public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete( id, BankInstitution.class);
	}
	
	/**
		* Retuns a JDataEntryDialog specific for this form
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new BankInstitutionDialog(getAccessLevel(), tableModel);
	}
	/**
		* Creates the table model for the form
	 */
	protected IABSTableModel initTableModel() {
		return new BankInstitutionTableModel();
	}
	
	/**
		* Creates the table column model for the form
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		// The third visible column shows model column 4; columns 2 and 3 are not displayed.
		tcm.addColumn(new TableColumn(4, 150));
		return tcm;
		}
	
	/**
	 *DataEntryForm specific for this form
	 */
	private class BankInstitutionDialog extends JDataEntryDialog {		
		
		public BankInstitutionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel,myModel,true);
			setTitleForm(res.getString("titleBankingInstitution"));
		}
		
		protected JABSPresentationObject createPresentationObject(){
			return new JBankInstitution();
		}
		
		public boolean saveCurrentRecord(){
			// The selected row is taken before saving because populate reloads the table and drops
			// the selection.
			int row = table.getSelectedRow();
			boolean ret;
			ret = super.saveCurrentRecord();
			if (ret){
				tablePanel.populate();
			}
			// Restores the earlier row even if the save failed, when that row still exists.
			if (row >= 0 && row < table.getRowCount())
				table.setRowSelectionInterval(row,row);
			return ret;
		}
		
	}
}
