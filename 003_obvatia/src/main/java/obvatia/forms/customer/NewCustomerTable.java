/*
 * Shows customer interface rows whose criteria pair insertStatus with 0 and plantNumber with the
 * current business unit's code, and lets the user turn the selected row into a customer. Selecting
 * a row rebuilds the shared rec field from that row's list of values and enables the add button.
 * Opening the dialog copies rec, asks the server to add the chain and national account, sets the
 * interface status to 2 and reloads, then hands the copy to the JCustomer form. Saving clears that
 * copy and reloads. Cancelling, or closing the window, sets the status back to 0 if the form still
 * holds the copy.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.models.customer.NewCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * NEW CUSTOMERS table module
 */
public class NewCustomerTable extends JABSTablePanel {
	/**
	 * The panel and the dialog both take their titles from this bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ChangeNatAccChain_Res");
        
        private JABSButton btnAccept;
        
        /**
         * Row the user last picked in the table; actionSelectionChanged writes it and the dialog's
         * actionOpen reads it, so a selection must come first.
         */
        private CustomerInterface rec;
        /**
         * Default filter reused for every reload by this panel and its dialog, so each refresh
         * keeps the same insertStatus and plantNumber conditions.
         */
        SelectionCriteria sc;

        
	public NewCustomerTable(Frame f){	
		super(true, 97);
		setTitle(res.getString("titleNewCustomer"));
                sc = new SelectionCriteria();
                sc.addCondition("insertStatus", 1, 0, 9);
                sc.addCondition("plantNumber", 1, ABSSettings.getCurrentBusinessUnit().getCode(), 9);
                populate(sc);
        
                getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
                    actionSelectionChanged();
		}
            });
                // Runs once after the first load so the add button starts disabled when no rows
                // came back.
                actionSelectionChanged();
	}
        
        
        /**
         * Empty override, so no toolbar refresh runs here; btnAdd is switched only by
         * actionSelectionChanged and the dialog.
         */
        @Override
        protected void refreshToolbar(){
        }
        
	public class NewCustomerDialog extends JDataEntryDialog{
            public NewCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception{
                super(accessLevel, myModel );
                setTitleForm(res.getString("titleNewCustomer"));
                setSize(1000, 650);
                centerDialog();
            }
        
            protected void refreshToolbar(){
            }
            
            @Override
            protected void processWindowEvent(WindowEvent e) {
                // A window close goes through actionCancel first, so the status change made in
                // actionOpen is reverted before the window closes.
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    actionCancel();
                }
        
                super.processWindowEvent(e);
            }
            
            @Override
            public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
                // Copied before the server calls below, which are given rec itself; the form
                // receives this copy.
                CustomerInterface openedInterface =  (CustomerInterface)rec.makeCopy();
                try {
                    //add chain and natacc
                    ProxyAppServer.getInstance().getCustomerMgr().addChainAndNationalAccount(rec);
                    
                    //open dialog for editing customer
        
                    ProxyAppServer.getInstance().getCustomerMgr().updateStatusForCRMI(rec.getID(), rec.getPlantNumber(), rec.getRecNum(), 2);
                    // Reloads with sc so the list reflects the status just set on the server.
                    populate(sc);
        
                    ((JCustomer)getPresentationObject()).setCustInterface(openedInterface);
        
                    // Add stays off while the dialog is open; the catch below turns it back on if
                    // a server call fails.
                    btnAdd.setEnabled(false);
                    return super.actionOpen(mode, tablePanel, parentPresentationObject);
                } catch (Exception e) {
                    btnAdd.setEnabled(true);
                    ExceptionHandler.handle(e);
                    return false;
                }
            }        
            
            @Override
            public boolean actionSave() {
                boolean ok = super.actionSave();
                if (ok) {
                    ((JCustomer) getPresentationObject()).setCustInterface(null);
                    populate(sc);
                    // Rebuilds rec and the add button state from the current selection after the
                    // reload.
                    actionSelectionChanged();
                }
                return ok;
            }
            
            @Override
            public void actionCancel() {
                try {
                    //revert changes in interface status
                    CustomerInterface crmi = ((JCustomer)getPresentationObject()).getCustInterface();
                    if (crmi != null) {
                        // Resets the status to 0, the value the panel's filter uses, undoing the 2
                        // set in actionOpen.
                        ProxyAppServer.getInstance().getCustomerMgr().updateStatusForCRMI(crmi.getID(), crmi.getPlantNumber(), crmi.getRecNum(), 0);
                        populate(sc);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
        
                // Cleared before actionClose so the discarded edits are not left flagged as
                // changed.
                absPresentationObject.setSomethingChanged(false);
                actionClose();
            }
            
            @Override
            public synchronized boolean actionClose(){
                return super.actionClose();
            }
            
            @Override
            protected JABSPresentationObject createPresentationObject(){
            	return new JCustomer();	
            }
        }
        
        
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception{
            return new NewCustomerDialog(getAccessLevel(), tableModel);
	}
	
	/**
	 * Empty: nothing is deleted from this panel.
	 */
	@Override
        public void deleteRecord(long id)throws Exception{
	}
	
	@Override
        protected IABSTableModel initTableModel(){
    	return new NewCustomerTableModel();	
        }

	@Override
        protected TableColumnModel initTableColumnModel(){
            TableColumnModel tcm =  new DefaultTableColumnModel();
            // Six displayed columns at model indices 0 to 5, each with a fixed width.
            tcm.addColumn (new TableColumn(0,  150));	//Customer Name
            tcm.addColumn (new TableColumn(1,  150));	//Natacc name
            tcm.addColumn (new TableColumn(2,  80));	//Address
            tcm.addColumn (new TableColumn(3,  100));	//Zip
            tcm.addColumn (new TableColumn(4,  80));	//City
            tcm.addColumn (new TableColumn(5, 125));	//Country
            return tcm;
	}
        
        public void actionSelectionChanged()
	{
		   
                // Maps the selected view row to a model row so that sorting does not change which
                // record is read.
                int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
                // An empty model disables add and stops before any row is read.
                if(tableModel.getRowCount() == 0){
                    btnAdd.setEnabled(false);
                    return;
                }
                // With no selection, rec and the button keep their previous state.
                if(row == -1){
                  return;
                }

                // Each model row is a list of values by position: 0 id, 1 name, 2 to 4 address,
                // zip and city, 5 and 6 chain and national account codes, 7 and 8 their
                // descriptions, 9 country code, 10 phone, 11 absDelToCustNr, 12 record number, 15
                // plant number.
                ArrayList record = ((ArrayList<ArrayList>)getTableModel().getObjectAt(row));
                
                rec = new CustomerInterface((Long)record.get(0));
                rec.setCustomerName((String)record.get(1));
                rec.setChainCode((String)record.get(5));
                rec.setNationalAccountCode((String)record.get(6));
                rec.setChainDesc((String)record.get(7));
                rec.setNationalAccountDesc((String)record.get(8));
                rec.setAddress((String)record.get(2));
                rec.setZipcode((String)record.get(3));
                rec.setCity((String)record.get(4));
                rec.setCountrycode((String)record.get(9));
                rec.setPhonenumber((String)record.get(10));
                rec.setAbsDelToCustNr((String)record.get(11));
                rec.setRecNum((Long)record.get(12));
                rec.setPlantNumber((String)record.get(15));
                
                
                btnAdd.setEnabled(true);

        }
        
        public Collection getCollection(SelectionCriteria sc) throws Exception {
        // With no conditions, the two defaults from the constructor are added to the caller's
        // criteria object in place, so an unfiltered reload still applies the same insertStatus
        // and plantNumber filter.
        if(sc.getConditions().size() == 0){
            sc.addCondition("insertStatus", 1, 0, 9);
            sc.addCondition("plantNumber", 1, ABSSettings.getCurrentBusinessUnit().getCode(), 9);
        }
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CustomerInterface.class);
    }
        
}
