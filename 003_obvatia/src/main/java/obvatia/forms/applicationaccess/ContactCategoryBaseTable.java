/*
 * Shows contact categories in a table panel and edits them through a dialog, with loading and
 * deleting sent to the application-access manager of the proxy app server for the ContactCategory
 * class. populate(sc) defers to the superclass and then shows the row counter in the fading label.
 * The inner table model turns each row object into five cells. The inner dialog reloads the owning
 * panel after a successful close and restores the selected row. The fetch, delete, model and
 * dialog factories can be overridden, and ContactCategoryTable subclasses them to list other
 * record types in the same layout.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContactCategoryBaseTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");
	
    public ContactCategoryBaseTable(Frame parent) {
        super(true, 111);
        setTitle(res.getString("titleContact_Categories"));
        populate();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog is handed this panel's own tableModel rather than a new one.
        return (new ContactCategoryDialog(getAccessLevel(), tableModel));
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, ContactCategory.class);
    }

    public void populate(SelectionCriteria sc) {
        super.populate(sc);
        displayCounterInFaddingLabel();
    }

    public Collection getCollection(SelectionCriteria sc) throws java.lang.Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContactCategory.class);
    }


    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // View columns exist only for model indexes 0 to 2, at initial widths 100, 400 and 75;
        // model columns 3 and 4 get no entry here.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 400));
        tcm.addColumn(new TableColumn(2, 75));
        return tcm;
    }

    protected IABSTableModel initTableModel() {
        return (new ContactCategoryTableModel());
    }

	public class ContactCategoryTableModel extends ABSPOTableModel {
		
		public ContactCategoryTableModel() {
			super();
		}
		
		public int getColumnCount() {
		    return 5;
		}
	
		public String getColumnName(int col) {
		    // res can still be null if a column name is asked for while the outer constructor's
		    // super(...) call runs, because the field initialiser runs only after that call
		    // returns.
		    if(res == null) res = ABSResourceBundle.getBundle("ContactManager_Res");
			switch (col) {
			    case 0: return res.getString("lblCode");
			    case 1: return res.getString("lblDescription");
				case 2: return res.getString("lblDefault");
			    case 3: return res.getString("lblSystem_user");
			    case 4: return res.getString("lblTimestamp");
			    default: return null;
			}	
		}
		
		public Class getColumnClass(int col) {
			switch (col) {
				case 0: return (Class)(StringAsNumber.class);
			    case 1: return (Class)(String.class);
			    case 2: return (Class)(Boolean.class);
			    case 3: return (Class)(String.class);
			    case 4: return (Class)(Timestamp.class);
			    default: return null;
			}
		}
		
		public Object getValueAt(int row, int col) {
			// With no object at the row, every column reads as null.
			ContactCategory cc = (ContactCategory)getObjectAt(row);
			if(cc == null) return null;
			
			switch (col) {                    
				// Wrapped so the value matches StringAsNumber in getColumnClass.
				case 0: return new StringAsNumber(cc.getCode());                   
				case 1:
					try {
						// If there is no description for the current language, the chained call
						// throws NullPointerException, which becomes an empty cell.
						return cc.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					}
					catch (NullPointerException npe) { 
						return null;
					}
				case 2: return cc.isDefaultContactCategory();
				// The user name is looked up through the proxy on every call for this cell.
				case 3: return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());
				case 4: return cc.getTimestamp();
				default: return null;
			}
		}
	}


    public class ContactCategoryDialog extends JDataEntryDialog {
        public ContactCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleContact_Category"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return (new JContactCategory(0));
        }

        public boolean actionClose() {
            // Read before super.actionClose() and the reload, either of which can change the
            // selection.
            int row = table.getSelectedRow();
            boolean ret = super.actionClose();
            if (ret) {
                // Only a successful close reloads the owning panel.
                tablePanel.populate();
            }
            // This runs even when closing fails. It is skipped if no row was selected (row -1) or if
            // the reload left fewer rows.
            if (row >= 0 && row < table.getRowCount()) {
                table.setRowSelectionInterval(row, row);
            }
            return ret;
        }

    }

}
