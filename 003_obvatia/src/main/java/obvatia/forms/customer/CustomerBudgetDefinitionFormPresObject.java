/*
 * Presentation for budget definitions: a customer search field above two tabs, one with the
 * budget-unit table and one with the budget-definition table. Picking a customer sets it as the
 * current object and tells both tables to react. Switching tabs refreshes the counter of the
 * visible table. The object always reports mode 2, and its load, store, create and remove do
 * nothing, so each table handles its own data.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.garment.CustomerBudgetUnitTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presentation for the customer budget definition form:<br>
 *   - customer selection section <br>
 *   - tabbed pane with the budget units and budget definitions tables. <br>
 */
public class CustomerBudgetDefinitionFormPresObject
  extends JABSPresentationObject {

  private ABSResourceBundle res;

  private JLabel lblCustomer;

  private JABSCustomerSearchField srfCustomer;

  private JTabbedPane tabbedPanel;

  private CustomerBudgetUnitTable customerBudgetUnitsTable;
  private CustomerBudgetDefinitionTable customerBudgetDefinitionTable;

public CustomerBudgetDefinitionFormPresObject() {
    super();
  }

  /**
   * Mode 2 is fixed and does not follow the parent form's state.
   */
  public int getMode() {
    return 2;
  }



  protected void mapObjectToScreen(PersistentObject po) {
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  public PersistentObject load(long oID) {
    return null;
  }

  public void store() {
  }

  public void create() {
  }
  public void remove() {
  }

  /**
   * Runs on every action event from the search field and from enableKeyFields. The selected
   * customer is set before the tables are told, since they may read it as the current object.
   */
  private void actionCustomerChanged(){
    Customer cust = srfCustomer.getSelectedCustomer();


    setCurrentObject(cust);

    customerBudgetUnitsTable.actionAfterSelectingCustomer();
    customerBudgetDefinitionTable.actionAfterSelectingCustomer();
  }

  /**
   * Called at the start of jbInit, so the labels, tables and search field exist before the layout
   * adds them. Both tables get this object as their owner.
   */
  protected void initialize() {

    res = ABSResourceBundle.getBundle(
      "CustomerBudgetDefinition_Res");

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer"));

    customerBudgetUnitsTable = new CustomerBudgetUnitTable(this);
    customerBudgetDefinitionTable = new CustomerBudgetDefinitionTable(this);

    //Setup Customer search field
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setNotNull(Boolean.TRUE);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    
    srfCustomer.setFilterForInvoicedOrDefaultBU(true);

    srfCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        actionCustomerChanged();
      }
    });

  }

  void populateTable() {
	  customerBudgetUnitsTable.populate();
	  customerBudgetDefinitionTable.populate();
  }

  protected void jbInit() {
    initialize();

    //Setup Header Panel layout 
    JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    headerPanel.add(lblCustomer);
    headerPanel.add(srfCustomer);

    tabbedPanel = new JTabbedPane();
    tabbedPanel.addTab(res.getString("titleTabBudgetUnits"),
    		customerBudgetUnitsTable);
    tabbedPanel.addTab(res.getString("titleTabBudgetDefinitions"),
    		customerBudgetDefinitionTable);
    // The counter is refreshed only for the tab now selected. Any other index, including -1 when
    // no tab is selected, is ignored.
    tabbedPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JTabbedPane ptPS = (JTabbedPane) e.getSource();
                int index = ptPS.getSelectedIndex();

                switch (index) {
                	case 0: customerBudgetUnitsTable.displayCounter();
                		break;
                	case 1: customerBudgetDefinitionTable.displayCounter();
    					break;
                         default:
                             break;
                     }
            }
        });

    
    //Setup Parent layout
    setLayout(new BorderLayout());
    add(headerPanel, BorderLayout.NORTH);
    add(tabbedPanel, BorderLayout.CENTER);

   
  }



  /**
   * Index 1 selects the definitions table, and every other index, including -1, falls back to the
   * budget-units table.
   */
  public JABSTablePanel getTableForCounter(){
    JABSTablePanel tp = customerBudgetUnitsTable;
    int index = tabbedPanel.getSelectedIndex();
    
    switch (index) {
    	case 1: tp = customerBudgetDefinitionTable;
			    break;
    	default: break;
		}

    return tp;
  }

	public void setFocusOnFirstField(){
		srfCustomer.selectDefaultValue();
	}
	
	/**
	 * Re-enables the customer field and then re-runs the selection logic, so the tables match the
	 * customer currently selected.
	 */
	public void enableKeyFields(){
		srfCustomer.setEnabled(true);
		actionCustomerChanged();
	}
}
