/*
 * Shows sort batches in a two-tab panel, one tab for new batches and one for batches in
 * production, each tab holding a filter panel above a SortBatchControlTableDetail table. The outer
 * form only sets the title, and the inner presentation object builds everything in initialize,
 * which it reaches through jbInit. The two tabs share the mustPopulate flags: refreshing one tab
 * marks the other stale, and selecting a stale tab refreshes it before its counter is shown. The
 * load, store, create, remove and mapping hooks do nothing, so all data flows through the tables'
 * own populate and refresh calls.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortBatchControlForm extends JDataEntryPanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchControl_Res");
	/**
	 * Assigned by createPresentationObject. The constructor dereferences it, so it must be set
	 * before the constructor body runs.
	 */
	private SortBatchControlFormPresentationObject presentation;
  private SelectionCriteria gsc = new SelectionCriteria();

  public SortBatchControlForm(Frame f) {
    this(0, f);
  }
  
  public SortBatchControlForm(int accessType, Frame f) {
    super(accessType, f, "", false);
    setTitle(res.getString("titleSortBatch"));
    // Runs after the super constructor has built the presentation and its tables. A null
    // presentation here would mean createPresentationObject had not been called yet.
    presentation.sortBatchTableNew.setAccessLevel(0);
  }

  protected void actionEnterPressed() {}

  protected JABSPresentationObject createPresentationObject() {
    // Keeps a typed reference so the constructor and the tables can be reached directly, without
    // casting the returned JABSPresentationObject.
    presentation =
      new SortBatchControlFormPresentationObject();
		presentation.setParentPresentationObject(this);
		return presentation;
  }
 
  public void firstKeyFieldGetFocus() {}

  public void enableKeyFields() {}

  public void firstModifiableFieldGetFocus() {}

  protected class SortBatchControlFormPresentationObject
  extends JABSPresentationObject {
    protected ABSResourceBundle res;
    protected JTabbedPane mainPanel;
    
    protected SortBatchControlTableDetail sortBatchTableNew;
    protected SortBatchControlTableDetail sortBatchTableProduction;
    FilterPanel filterNew;
    FilterPanel filterProduction;
    /**
     * Per-tab staleness flags, with index 0 for the new tab and 1 for production. True means the
     * tab must be refreshed when it is next selected. Both flags start false, so a tab switch
     * refreshes nothing until populateTable or a tab refresh marks a tab stale.
     */
    protected boolean[] mustPopulate = new boolean[2]; 
    
    public int getMode() {                                                
				  return 2;
     }

    public SortBatchControlFormPresentationObject() {}

    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);
        // Both filter panels must already exist, so this works only after initialize has run.
        filterNew.disableSearchField();
        filterProduction.disableSearchField();
    }

    protected void mapObjectToScreen(PersistentObject po) {}

    protected void mapScreenToObject(PersistentObject po) {}

    public PersistentObject load(long oID) {
      return null;
    }

    public void store() {}
    public void create() {}
    public void remove() {}

    //Component initialization
    
    protected void initialize() {
      res = ABSResourceBundle.getBundle("SortBatchControl_Res");
        sortBatchTableNew =
			  	  new SortBatchControlTableDetail(this,
			  		   0) {
			  		  // Adds a customer restriction unless the filter is set to all customers. For
			  		  // example, with the filter on customer 42 and sc null, a new criteria with
			  		  // CUSTOMER 42 is built. If the caller already supplied a CUSTOMER condition,
			  		  // that condition is kept. The passed criteria object is changed in place.
			  		  public void populate(SelectionCriteria sc) {
			  			  if (!filterNew.isAllSelected()) {
			  				  if (sc == null) {
			  					  sc = new SelectionCriteria();
			  				  }
			  				  if (sc.getConditionForField("CUSTOMER") == null) {
			  					  sc.addCondition("CUSTOMER", 1, Long.valueOf(filterNew.getSelectedCustomer().getID()), 8);
			  				  }
			  				  super.populate(sc);
			  			  } else {
			  				  super.populate(sc);
			  			  }
			  		  }
			  	  };
		  	  
		  	  sortBatchTableProduction =
			  	  new SortBatchControlTableDetail(this,
			  		   1) {
			  		  
                    // Lists model column indices in display order. Model column 14 is shown first,
                    // and 13 sits between 3 and 4. Model columns 6 to 9 are not shown in this tab.
                    protected TableColumnModel initTableColumnModel() {
                        TableColumnModel tcm = new DefaultTableColumnModel();
                        tcm.addColumn(new TableColumn(14, 100)); //select
                        tcm.addColumn(new TableColumn(0, 100)); //customer
                        tcm.addColumn(new TableColumn(1, 75)); //code
                        tcm.addColumn(new TableColumn(2, 75)); //label
                        tcm.addColumn(new TableColumn(3, 180)); //description
                        tcm.addColumn(new TableColumn(13,150)); //garments in scan
                        tcm.addColumn(new TableColumn(4, 80)); //qty expected
                        tcm.addColumn(new TableColumn(5, 80)); //qty real
                        //----------measurements----------
                        tcm.addColumn(new TableColumn(10, 100)); //capture date
                        tcm.addColumn(new TableColumn(11, 100)); //export date
                        tcm.addColumn(new TableColumn(12, 100)); //real export date
                        return tcm;
                    }

			  	  
					// Builds the production toolbar. The customer button is always added, and the
					// reprocess button is added only when the sort batch interface setting is
					// non-zero.
					protected ArrayList getButtonsToolBarSpecial() {
						ArrayList listToolBar = new ArrayList();
						res = ABSResourceBundle.getBundle("SortBatchControl_Res");
			  				btnCustomer = new JABSButton(true);
			  				btnCustomer.setText(res.getString("btnCustomer"));
			  				btnCustomer.setToolTipText(res.getString("btnCustomer"));
			  				btnCustomer.setTABTraverseable(false);
			  				btnCustomer.setIcon(
			  					ABSIconProvider.getInstance().getImageIcon(
			  						"/obvatia/icons/details.gif"));
			  				btnCustomer.addActionListener(
			  					new ActionListener() {
			  						public void actionPerformed(ActionEvent e) {
			  							actionCustomers();
			  						}				
			  				});
			  				listToolBar.add(btnCustomer);
			  				
							// System settings are read once, on demand, so that
							// settingSortBatchInterface holds its real value before it is tested.
							if (! settingsRead) {
								super.readSystemSettings();
							}
			  				
			  				if (settingSortBatchInterface == 0)
			  					return listToolBar;
			  				
			  				btnReprocess = new JABSButton(true);
			  				btnReprocess.setText(res.getString("btnReprocess"));
			  				btnReprocess.setToolTipText(res.getString("btnReprocess"));
			  				btnReprocess.setTABTraverseable(false);
			  				btnReprocess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			  				btnReprocess.addActionListener(new ActionListener() {
			  					public void actionPerformed(ActionEvent e) {
			  						actionReprocess();
			  					}			
			  				});
			  				listToolBar.add(btnReprocess);
			  				
							return listToolBar;	
					}
			  	  };
		  	  
		  	  // Each filter panel is bound to its own table, so both tables must be created before
		  	  // the filters.
		  	  filterNew = new FilterPanel(sortBatchTableNew);
		  	  filterProduction = new FilterPanel(sortBatchTableProduction);

        setLayout(new BorderLayout());

        mainPanel = new JTabbedPane();

        ABSGridBagPanel tabNew = new ABSGridBagPanel();
        tabNew.addComponent(filterNew, 1, 1, 4, 1);
        tabNew.addFilledComponent(sortBatchTableNew, 2, 1, 6, 9, 1);
        ABSGridBagPanel tabProduction = new ABSGridBagPanel();
        tabProduction.addComponent(filterProduction, 1, 1, 4, 1);
        tabProduction.addFilledComponent(sortBatchTableProduction, 2, 1, 6, 9, 1);

        mainPanel.addTab(res.getString("titleNew"), tabNew);
        mainPanel.addTab(res.getString("titleProduction"), tabProduction);
        
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
                // Switching tabs repopulates the tab now shown if it is stale, marks the other tab
                // stale, and redisplays the counter of the tab now shown.
                switch (index) {
                case 0:
                    if (mustPopulate[0]) {
                        sortBatchTableNew.refreshAll();
                        mustPopulate[0] = false;
                        mustPopulate[1] = true;
                    }
                    sortBatchTableNew.displayCounter();
                    break;
                case 1: 
                    if (mustPopulate[1]) {
                        sortBatchTableProduction.refreshAll();
                        mustPopulate[0] = true;
                        mustPopulate[1] = false;
                    }
                    sortBatchTableProduction.displayCounter();
                    break;
                }
            }
        };
        mainPanel.addChangeListener(changeListener);
        
        add(mainPanel, BorderLayout.CENTER);
        
        // A click on a table whose filter is set to all customers, with no batch selected, reloads
        // the new-batches table and marks production stale. This happens for clicks on either
        // table.
        sortBatchTableProduction.getTable().addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (filterProduction.isAllSelected() && sortBatchTableProduction.getSelectedBatches().size() <= 0) {
					populateTable();
				}
				
			}
        });

        sortBatchTableNew.getTable().addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (filterNew.isAllSelected() && sortBatchTableNew.getSelectedBatches().size() <= 0) {
					populateTable();
				}
				
			}
        });
    }

    // Initialize all the components and var
    protected void jbInit() {
      initialize();
    }
    
  /**
   * Refreshes the table of new batches and marks the production tab for repopulation.
   */
  void populateTable() {
  	sortBatchTableNew.refreshAll();
  	mustPopulate[0] = false;
  	mustPopulate[1] = true;
  }
  
  }

}
