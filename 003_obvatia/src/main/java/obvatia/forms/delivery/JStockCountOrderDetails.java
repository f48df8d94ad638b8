/*
 * Read-only detail view of one stock count order. load asks the stock counting manager for the
 * order. mapObjectToScreen fills the customer, department and ConsPoint fields from the order, and
 * the date, status and lines table from its internet order. create and store always throw, and
 * mapScreenToObject writes nothing back, so the form never saves. getStatusString is static and
 * needs no form instance.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * JStockCountOrderDetails
 *
 */
public class JStockCountOrderDetails extends JABSPresentationObject 
{
    
    /** res */    
    private transient ABSResourceBundle res;

    //Details
    private JLabel lblCustomer;
    private JLabel lblDepartment;
    private JLabel lblConsPoint;
    private JLabel lblDate;
    private JLabel lblStatus;

    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtDepartment;
    private JABSRedisplayField txtConsPoint;
    private JABSRedisplayField txtStatus;
    private JABSRedisplayDate txtDate;
    
    //IOLines
    private StockCountOrderDetailLinesTable linesTable;
    
    /** Constructor */
    public JStockCountOrderDetails() 
    {
        super();
        // Starts with an empty StockCountOrder as the current object.
        setCurrentObject(new StockCountOrder());
    }
    
    /*
     *  (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#create()
     */
    public void create() throws Exception {
		// Always throws, so this form cannot insert orders.
		throw new IllegalArgumentException("StockCountOrder is a dummy object... cannot be inserted in DB...");
    }

    /*
     * @see obvatia.swing.JABSPresentationObject#load(long id)
     */
    public PersistentObject load(long id) throws Exception 
    {
       return ProxyAppServer.getInstance().getStockCountingMgr().getStockCountOrderDetails(id);
    }
    
    /*
     * (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#remove()
     */
    public void remove() throws Exception 
    {
    }
    
    /*
     *  (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#store()
     */
    public void store() throws Exception 
    {
		throw new IllegalArgumentException("StockCountOrder is a dummy object... cannot be stored in DB...");
    }

    /**
     * mapScreenToObject   
     * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
     */
    protected void mapScreenToObject(PersistentObject po) 
    {
        StockCountOrder sco = (StockCountOrder) po;
    }
    
    /**
     * mapObjectToScreen   
     * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
     */
    protected void mapObjectToScreen(PersistentObject po) 
    {
        StockCountOrder sco = (StockCountOrder) po;

        // The lines table is cleared before the null check. A null order therefore leaves it
        // empty, while the other fields keep their previous values.
        linesTable.clearTable();
        if(sco == null)
            return;
        
        // Numbers become strings by concatenation with "" and are shown beside their name or
        // description.
        txtCustomer.setText("" + sco.getCustomerNumber(),sco.getCustomerName());
        txtDepartment.setText("" + sco.getDepartmentNumber(),sco.getDepartmentDescription());
        txtConsPoint.setText("" + sco.getDpointNumber(),sco.getDpointDescription());
        // Without an internet order, date and status are cleared, and populate is still called
        // with null.
        if(sco.getInternetOrder() == null)
        {
            txtDate.clearField();
            txtStatus.clearField();
        }
        else
        {
            txtDate.setDate(sco.getInternetOrder().getDate());
            String status = getStatusString(sco.getInternetOrder().getStatus());
            txtStatus.setText(status);
        }
        //populate lines
        linesTable.populate(sco.getInternetOrder());
    }
    
    /**
     * @param ioStatus - InternetOrder status
     * @return i18n String representing the status
     */
    public static String getStatusString(int ioStatus)
    {
		// The bundle is fetched on every call. Statuses 1 to 4 map to their resource texts, and
		// any other value, such as 0 or 5, yields an empty string. Example: 2 returns the
		// statusCounted text.
		ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");
        String status = "";
        switch(ioStatus)
        {
	        case 1:
	                status = res.getString("statusNotCounted");
	            break;
	        case 2:
	                status = res.getString("statusCounted");
	            break;
	        case 3:
	                status = res.getString("statusConfirmed");
	            break;
	        case 4:
	                status = res.getString("statusPackingInProgress");
	            break;
        }
        return status;
    }
    

    /**
     * initialize layout components
     */
    protected void initialize() 
    {
    	// Labels and status texts share this one bundle.
    	res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

    	lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(txtDepartment);

		lblConsPoint = new JLabel();
		lblConsPoint.setText(res.getString("lblConsPoint"));
		txtConsPoint = new JABSRedisplayField();
		txtConsPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblConsPoint.setLabelFor(txtConsPoint);

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		txtDate = new JABSRedisplayDate(4);
		txtDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		lblDate.setLabelFor(txtDate);
		
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblStatus.setLabelFor(txtStatus);
				
		linesTable = new StockCountOrderDetailLinesTable(this);
		linesTable.setPreferredSize(new Dimension(300, 300));		
    }    

    /**
     * jbInit
     */
    protected void jbInit() 
    {
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // idx tracks the grid row. Customer and date share row 1, department and status share row
        // 2, the ConsPoint field takes row 3, and the lines table starts at row 4.
        int idx = 1;
        gridBagPanel.addComponent(lblCustomer, idx, 1, 1,1);
        gridBagPanel.addFilledComponent(txtCustomer, idx, 2, 3, 1, 2);		
        gridBagPanel.addComponent(lblDate, idx, 5, 1,1);
        gridBagPanel.addFilledComponent(txtDate, idx, 6, 1,1,2);        
        
        idx++;
        gridBagPanel.addComponent(lblDepartment, idx, 1,1,1);
		gridBagPanel.addFilledComponent(txtDepartment, idx, 2, 3,1,2);			
		gridBagPanel.addComponent(lblStatus, idx,5,1,1);
		gridBagPanel.addFilledComponent(txtStatus, idx,6, 3,1,2);	
						
		idx++;
		gridBagPanel.addComponent(lblConsPoint, idx, 1,1,1);
		gridBagPanel.addFilledComponent(txtConsPoint, idx, 2, 3,1,2);		
		
		idx++;		
    	final int NO_OF_ROWS =8;
		// The lines table is placed from column 1, with NO_OF_ROWS and 9 as its span arguments.
		gridBagPanel.addFilledComponent(linesTable, idx, 1, NO_OF_ROWS, 9 ,1);
		idx += NO_OF_ROWS;
		
		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.CENTER);
	
    }
    

}
