/*
 * Edits the rag reasons of one customer, with a header showing the customer's number and name and
 * a single tab holding the rag reason table. setCustomer stores the customer and makes it the
 * current object; mapObjectToScreen fills the header and hands the same customer to the table.
 * store sends the table's new rag reason collection to the scan manager when there is one, then
 * sets the customer's rag reason flag from the table's row count.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JCustomerRagReason extends JABSPresentationObject{
	private transient ABSResourceBundle res;

    //Labels
    private JLabel lblCustomer;

    //customer
    private JABSRedisplayField txtCustomer;

    //table-Rag Reasons
    protected CustomerRagReasonTable customerRagReasonTable;

    //current customer
    private Customer customer;
	
    //current has RR flag
    private boolean customerhas;
    
    /** Implementation of the abstract methods in JABSPresentationObject*/
	
    @Override
    public void store() throws Exception{
    	// The server update is made only when the table has available rag reasons with a non-null
    	// new collection; otherwise store only sets the flag.
    	if(customerRagReasonTable.getAvailableRagReason() != null && customerRagReasonTable.getAvailableRagReason()

				.getNewCollection() != null)
    		ProxyAppServer.getInstance().getScanMgr().updateCustomerRagReasons(customerRagReasonTable.

    					getAvailableRagReason().getNewCollection());

    	// Only updates the in-memory customer, from the rag reasons now in the table; nothing here
    	// persists the flag.
    	customerhas = customerRagReasonTable.getTableModel().getRowCount() > 0;
    	// With 3 rows in the table the flag becomes true, and with 0 rows false; store throws if
    	// no customer has been set.
    	customer.setHasRagReasons(customerhas);

    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
      // Nothing is copied back, since the edits are held and sent by the table.
      if(po == null) return;

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
      if(po == null) return;
      // Any non-Customer object throws ClassCastException here.
      customer = (Customer)po;

      txtCustomer.setText(String.valueOf(customer.getNumber()),customer.getName());

      customerRagReasonTable.setCustomer(customer);


  }

	protected void initialize() {
		// store and mapObjectToScreen use the field and table created here, so this must run
		// first, as jbInit does.
		res=ABSResourceBundle.getBundle("RagReason_Res");

		//labels
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));

		//customer
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(new Dimension(393, 19));
		lblCustomer.setLabelFor(txtCustomer);

		//table
		customerRagReasonTable = new CustomerRagReasonTable(this);
		customerRagReasonTable.setPreferredSize(new Dimension(300, 200));

	}

	@Override
	protected void jbInit() {
		//populating
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
 		gridBagPanel.addComponent(lblCustomer,1,1);
 		// The customer field spans two columns of the first row.
 		gridBagPanel.addComponent(txtCustomer,1,2,2,1);
 		         
 		JTabbedPane tabPanel = new JTabbedPane();

		//Setting tabs
		JPanel panelRagReason = new JPanel(new BorderLayout());
		panelRagReason.add(customerRagReasonTable,BorderLayout.CENTER);
		tabPanel.addTab(res.getString("titleRag_Reasons"),panelRagReason);

		//layout
		setLayout(new BorderLayout());
		add( gridBagPanel, BorderLayout.NORTH);
		add(tabPanel, 
			BorderLayout.CENTER);
		
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
		// Caches the flag until store sets it from the rag reasons; a null customer fails here.
		this.customerhas = customer.isHasRagReasons();
		this.setCurrentObject(customer);
	}

	public Customer getCustomer() {
		return customer;
	}
	
}
