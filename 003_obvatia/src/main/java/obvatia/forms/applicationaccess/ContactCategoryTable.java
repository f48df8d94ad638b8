/*
 * Builds a data-entry panel with three tabs, each a ContactCategoryBaseTable. The first shows
 * contact categories as the base class defines them, and two anonymous subclasses point fetching,
 * deleting, the cell values and the edit dialog at ContactCause and ContactResolution. jbInit()
 * loads the resource bundle, calls initialize() to create the three tables, then adds them to a
 * tabbed pane whose listener refreshes the counters of whichever tab is selected. Each tab's
 * dialog builds a JContactCategory with its own argument (0, 1 or 2). After a save, the dialog
 * empties that tab's table model and calls populate(). The panel has no fields of its own, so its
 * form hooks are empty.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContactCategoryTable extends JDataEntryPanel
{
  
	/**
	 * None of these fields has an initialiser; one would run after the superclass constructor and
	 * overwrite any value assigned during it.
	 */
	private ABSResourceBundle res;
	
	//tabs in the TabbedPanel
	private ContactCategoryBaseTable contactCategoriesTable;
	private ContactCategoryBaseTable contactCausesTable;
	private ContactCategoryBaseTable contactResolutionsTable;

    public ContactCategoryTable(Frame f)
    {
        this(0, f);
    }

    public ContactCategoryTable(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        // contactCategoriesTable is assigned only in MyPresentation.initialize(), so that must
        // have run by the time super(...) returns, or this line throws NullPointerException.
        contactCategoriesTable.setAccessLevel(0);
    }
    
    /**
     * There are no fields to clear on this panel; the tabs are separate table panels.
     */
    public void clearAllFields()
    {
    	
    }    

    protected JABSPresentationObject createPresentationObject()
    {
        return new MyPresentation(this);
    }

    private class MyPresentation extends JABSPresentationObject
    {
    	
    	public MyPresentation(DataEntryFormIC dataEntryFormIC) {
    		super(dataEntryFormIC);
    	}
    	
    	protected void initialize()
    	{
            // Keeps the base fetch, delete and model for ContactCategory and replaces only the
            // dialog, adding the reload after a save.
            contactCategoriesTable = new ContactCategoryBaseTable(getParentFrame())
            {
                protected DataEntryFormIC createDataEntryDialog() throws Exception
                {
                    return (new ContactCategoryDialog(getAccessLevel(), tableModel)
                    {
                        protected JABSPresentationObject createPresentationObject()
                        {
                            return new JContactCategory(0);
                        }

                        public void actionAfterSave()
                        {
                            // Goes through the outer field, not this dialog, to reach the tab's
                            // table model; its rows are removed before populate() is called.
                            contactCategoriesTable.getTableModel().removeAllRows();
                            populate();
                        }
                    });
                }
            };
            contactCategoriesTable.setAccessLevel(0);
            // The first tab is selected as soon as it is added, and the change listener is
            // attached after that, so this tab's counter has to be shown here.
            contactCategoriesTable.displayCounter();
    		
            contactCausesTable = new ContactCategoryBaseTable(getParentFrame())
            {
                protected DataEntryFormIC createDataEntryDialog() throws Exception
                {
                    // Same dialog as the categories tab, but with argument 1 and its own title.
                    ContactCategoryDialog dialog = new ContactCategoryDialog(getAccessLevel(), tableModel)
                    {
                        protected JABSPresentationObject createPresentationObject()
                        {
                            return new JContactCategory(1);
                        }

                        public void actionAfterSave()
                        {
                            contactCausesTable.getTableModel().removeAllRows();
                            populate();
                        }
                    };
                    dialog.setTitleForm(res.getString("titleContactCause"));
                    return dialog;
                }
                public void deleteRecord(long id) throws Exception
                {
                    ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, ContactCause.class);
                }

                // Java dispatches to these overrides even while the base constructor runs, so they
                // are in effect for the populate() call made there.
                public Collection getCollection(SelectionCriteria sc) throws java.lang.Exception
                {
                    return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContactCause.class);
                }

                protected IABSTableModel initTableModel()
                {
                    // Keeps the column count, names and classes of ContactCategoryTableModel; only
                    // the way a ContactCause fills the cells changes, with column 2 taken from
                    // isDefaultCause().
                    return (new ContactCategoryTableModel()
                    {
                        public Object getValueAt(int row, int col)
                        {
                            // A row with no object gives null for every column, as in the base
                            // model.
                            ContactCause cc = (ContactCause)getObjectAt(row);
                            if (cc == null) { return(null); }

                            switch (col)
                            {
                                case 0: return new StringAsNumber(cc.getCode());
                                case 1:
                                    try
                                    {
                                        // A missing description for the current language surfaces
                                        // as NullPointerException and shows as an empty cell.
                                        return (cc.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                                    }
                                    catch (NullPointerException npe)
                                    {
                                        return(null);
                                    }
                                case 2: return cc.isDefaultCause();
                                case 3: return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());
                                case 4: return cc.getTimestamp();
                                default: return(null);
                            }
                        }
                    });
                }
            };
            // Replaces the categories title that the base constructor set.
            contactCausesTable.setTitle(res.getString("tabContactCausesTable"));
            
            // Mirrors the causes tab for ContactResolution, with dialog argument 2, the resolution
            // title and the isDefaultResolution() flag.
            contactResolutionsTable = new ContactCategoryBaseTable(getParentFrame())
            {
                protected DataEntryFormIC createDataEntryDialog() throws Exception
                {
                    ContactCategoryDialog dialog = new ContactCategoryDialog(getAccessLevel(), tableModel)
                    {
                        protected JABSPresentationObject createPresentationObject()
                        {
                            return new JContactCategory(2);
                        }

                        public void actionAfterSave()
                        {
                            contactResolutionsTable.getTableModel().removeAllRows();
                            populate();
                        }
                    };
                    dialog.setTitleForm(res.getString("titleContactResolution"));
                    return dialog;
                }
                public void deleteRecord(long id) throws Exception
                {
                    ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, ContactResolution.class);
                }

                public Collection getCollection(SelectionCriteria sc) throws java.lang.Exception
                {
                    // As in the causes tab, these overrides also govern the load started by the
                    // base constructor.
                    return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContactResolution.class);
                }

                protected IABSTableModel initTableModel()
                {
                    return (new ContactCategoryTableModel()
                    {
                        public Object getValueAt(int row, int col)
                        {
                            ContactResolution cc = (ContactResolution)getObjectAt(row);
                            if (cc == null) { return(null); }

                            switch (col)
                            {
                                case 0: return new StringAsNumber(cc.getCode());
                                case 1:
                                    try
                                    {
                                        return (cc.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                                    }
                                    catch (NullPointerException npe)
                                    {
                                        return(null);
                                    }
                                case 2: return cc.isDefaultResolution();
                                case 3: return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());
                                case 4: return cc.getTimestamp();
                                default: return(null);
                            }
                        }
                    });
                }
            };
            // Also replaces the inherited categories title.
            contactResolutionsTable.setTitle(res.getString("tabContactResolutionsTable"));
            
    	}
        protected void jbInit()
        {
        	// Loaded before initialize(), whose setTitle calls read it.
        	res = ABSResourceBundle.getBundle("ContactManager_Res");
        	initialize();
        	
        	// The order the tabs are added in sets the indices 0, 1 and 2 that the listener below
        	// switches on.
        	JTabbedPane southPanel = new JTabbedPane();
            southPanel.addTab(res.getString("tabContactCategoriesTable"), contactCategoriesTable);
            southPanel.addTab(res.getString("tabContactCausesTable"), contactCausesTable);
            southPanel.addTab(res.getString("tabContactResolutionsTable"), contactResolutionsTable);
            southPanel.addChangeListener( new ChangeListener() {
            	public void stateChanged(ChangeEvent e) {
            		// getSelectedIndex() is -1 when no tab is selected, which falls to default and
            		// does nothing.
            		int index = ((JTabbedPane)e.getSource()).getSelectedIndex(); 
            		switch(index){
	        			// Both counter methods are called for the tab that has just become
	        			// selected.
	        			case 0 : contactCategoriesTable.displayCounter();
	        					 contactCategoriesTable.displayCounterInFaddingLabel();
	        					 break;
	        			case 1 : contactCausesTable.displayCounter();
	        					 contactCausesTable.displayCounterInFaddingLabel();
	        					 break;
	        			case 2 : contactResolutionsTable.displayCounter();
			        			 contactResolutionsTable.displayCounterInFaddingLabel();
			        			 break; 
	        			default : break; 
	        		}           		    
            	}
            });
            setLayout(new BorderLayout());
            add(southPanel,BorderLayout.CENTER);
        }
              
        
    }
    
      
    /**
     * With no fields of its own, this panel leaves this and the following form hooks doing
     * nothing.
     */
    public void enableKeyFields() {
    	
    }
        
    public void firstKeyFieldGetFocus() {
        
    }
    
    public void firstModifiableFieldGetFocus() {
        
    }

    protected void actionEnterPressed() {
    }    
}
