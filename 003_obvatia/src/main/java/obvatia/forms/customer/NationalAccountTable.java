/*
 * Lists national accounts in a table panel and opens an inner dialog to maintain one. The
 * constructor sets the title from NationalAccount_Res and calls populate. getCollection and
 * deleteRecord forward to the customer manager's generic methods with NationalAccount.class.
 * createDataEntryDialog wraps the panel's access level and shared tableModel in
 * NationalAccountDialog, which shows a JNationalAccount form.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.models.customer.NationalAccountTableModel;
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
 * NATIONALACCOUNT table module
 */

public class NationalAccountTable extends JABSTablePanel {
	/**
	 * Package-private bundle used for the panel title and for the dialog title, which the inner
	 * class reads from the enclosing panel.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("NationalAccount_Res");

	public NationalAccountTable(Frame f){	
		super(true, 111);
		setTitle(res.getString("titleNationalAccounts"));
		populate();
	}
        
        public class NationalAccountDialog extends JDataEntryDialog{
            public NationalAccountDialog(int accessLevel, IABSTableModel myModel) throws Exception{
                super(accessLevel, myModel );
                setTitleForm(res.getString("titleNationalAccount"));
                
            }
        
            /**
             * Each dialog gets a new JNationalAccount form as its presentation object.
             */
            protected JABSPresentationObject createPresentationObject(){
                    return new JNationalAccount();
            }

        }

        @Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		return new NationalAccountDialog(getAccessLevel(), tableModel);
	}
	
	public void deleteRecord(long id)throws Exception{
		ProxyAppServer.getInstance().getCustomerMgr().
			genericDelete(id, NationalAccount.class);
	}
	
	protected IABSTableModel initTableModel(){
		return new NationalAccountTableModel();	
	}
	protected TableColumnModel initTableColumnModel(){
		// Widths 75 and 300 for model columns 0 and 1; those indices must exist in
		// NationalAccountTableModel.
		TableColumnModel tcm =  new DefaultTableColumnModel();
		tcm.addColumn (new TableColumn(0,  75));	//Code
		tcm.addColumn (new TableColumn(1, 300));	//Description
		return tcm;
	}
	public Collection getCollection(SelectionCriteria sc) throws Exception{
		// Criteria from the panel go to the server unchanged.
		return ProxyAppServer.getInstance().getCustomerMgr().
			genericGetAll(sc, NationalAccount.class);
	}


}
