/*
 * Shows the instruction records of one customer in a table panel, filtered by customer and, by
 * default, limited to active entries. populate(long) stores the customer ID and builds the
 * selection criteria. The active-only check box and a successful save in the nested dialog both
 * re-run it with that stored ID. Rows are read and deleted through the application access manager
 * of the app server proxy. Adding is allowed only for a saved parent with full access.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.models.applicationaccess.CustomerUserInstructionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerUserInstructionsTable extends JABSTablePanel  {

	/**
	 * Assigned only in createAddToolPanel, not at declaration.
	 */
	ABSResourceBundle res;
    JABSCheckBox cbActiveOnly;
    long customerID;
    
    public CustomerUserInstructionsTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);  
        // setTitle reads res, which this class assigns only in createAddToolPanel, so that method
        // must already have run when this line executes or res is still null.
        setTitle(res.getString("tabSpecific"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }    
    
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");
		cbActiveOnly = new JABSCheckBox();
		cbActiveOnly.setText(res.getString("cbActiveOnly_Text1"));
		// Starts selected, so the first populate call adds the dateInactive condition.
		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// Re-queries with the customer ID remembered by the last populate call; before any
				// such call it is 0, and the table is just cleared.
				populate(customerID);
			}
		});

		addToolPanel = new JPanel();
		addToolPanel.add(cbActiveOnly);
	}    
        
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	return new CustomerUserInstructionDialog(getAccessLevel(), this.tableModel);        
    } 
    
    public void deleteRecord (long id)throws Exception {    	
    	// Removes the record from the database directly by its ID through the generic delete of
    	// the application access manager.
    	ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete (id, CustomerUserInstruction.class);
    } 
    
    protected IABSTableModel initTableModel() {
        return new CustomerUserInstructionTableModel();
    }
    
    /**
     * Four columns for model indices 0 to 3, with preferred widths 75, 75, 300 and 105.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2,300));
        tcm.addColumn(new TableColumn(3, 105));               
        return tcm;
    }
    
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Only access level 0 counts as full access.
        boolean fullAccess = this.getAccessLevel() == 0 ? true : false;
        // The parent must exist and have an ID above 0, so no instruction can be added before the
        // customer itself has been saved.
        btnAdd.setEnabled(fullAccess && this.getParentObject()!=null &&this.getParentObject().getID()>0);
        }
    
    public class CustomerUserInstructionDialog extends JDataEntryDialog {
    	ABSResourceBundle res = ABSResourceBundle.getBundle ("CustomerUserInstruction_Res");
        public CustomerUserInstructionDialog(int accessLevel, IABSTableModel myModel)throws Exception {
       	 
             super(accessLevel, myModel);
    		 setTitleForm (res.getString("titleSpecific_User"));	     
          
        }
               
        
        protected JABSPresentationObject createPresentationObject() {
                return new JCustomerUserInstructionDetail();
        }
        protected boolean isParentInModifyMode()
        {
          // Always true, whatever state the parent form is in.
          return true;
        }

        public boolean actionSave() {
            boolean ret = super.actionSave();
            if (ret)
            {
              // Reloads with the outer panel's stored customer ID only when the save succeeded; a
              // failed save leaves the rows as they were.
              populate(customerID);
            }
            return ret;
          }
        
    }    
    
    public void populate(long customerID)
    {
      // Stored before the check, so the toolbar and later reloads use the new ID even when it is 0
      // or negative.
      this.customerID = customerID;
      refreshToolbar();
      
      if (customerID <= 0) {
    	  tableModel.removeAllRows();
    	  return;
      }
      
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition 
      ("customer", 1, new Long(customerID),
				9);
      // Unticking the box drops this condition, so inactive entries are listed too.
      if (cbActiveOnly.isSelected())
      {
        sc.addCondition
        ("dateInactive", 4, new Date(System.currentTimeMillis()),
  				9);
      }
      populate (sc);
    }

	public Collection getCollection (SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, CustomerUserInstruction.class);	
	}
        
}
