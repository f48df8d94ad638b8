/*
 * Swing form for entering one soil count line (product, size, finishing method and keypad
 * quantity) under a soil count, with customer, department, distribution point and count date shown
 * read-only as context. mapObjectToScreen, or fillFieldsFromStraightEvenReturn, fills that context
 * and passes the customer and date to the selection panel, and mapScreenToObject copies the
 * panel's choices back onto the line. create and store then look up a delayed even exchange value
 * for that customer and selection before saving through the billing manager. The customer field is
 * set only by those two fill methods, so they must run before create or store. If they have not,
 * the lookup fails inside its try and the default of 1 is kept.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JSoilCountProductPerConsPoint extends JABSPresentationObject
{   
    ABSResourceBundle res;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JLabel lblDepartment;
    JABSRedisplayField txtDepartment;
    JLabel lblDistributionPoint;
    JABSRedisplayField txtDistributionPoint;
    JLabel lblDate;
    JABSDateField dfDate;
    JSelectProductSizeFinishingMethodPanel selectPanel;
    /**
     * Set by mapObjectToScreen or fillFieldsFromStraightEvenReturn. Read by the delayed even
     * exchange lookups in create and store and by the master account check.
     */
    Customer customer;
    /**
     * Cached COUNTMODE setting, valid only once settingRead is true.
     */
    private int countMode;
    private boolean settingRead = false;

    /**
     * Whether the current plant has the MASTERACCOUNTMANAGEMENT module. Set in jbInit and false
     * when that check throws.
     */
    private boolean hasMasterAccMgmt;
    
    //This boolean is needed to determine whether the form was called from a straightEven return in the frame
    //JFStraightEvenReturn. This means that the SoilCount is not the parent of this soilCountLine, but actually the soil
    //count of the soilCountLine.
    private boolean isCalledFromStrEvenReturn = false;
    
    /**
     * Starts with an empty SoilCountLine so the form always has a current object to map into.
     */
    public JSoilCountProductPerConsPoint()
    {
        super();
        setCurrentObject(new SoilCountLine());
    }

    /**
     * Inserts the current line. The delayed even exchange value comes from the delivery manager
     * for the customer, product, size and finishing method. Any exception there, including a null
     * customer or an unselected part, is only logged and leaves the value at 1.
     */
    public void create() throws Exception
    {
    	PersistentObject po = getCurrentObject();
    	
        SoilCountLine soilCountLine = (SoilCountLine)po;
    	
    	int delayevenexchange = 1;
        try
        {
            delayevenexchange = ProxyAppServer.getInstance().getDeliveryMgr().getDelayedEvenExchangeFromPLCP(customer.getID(), soilCountLine.getProduct().getID(), soilCountLine.getSizeDefinition().getID(), soilCountLine.getFinishingMethod().getID());
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "Error at getDelayedEvenExchangeFromPLCP");
        }
        soilCountLine.setDelayedEvenExchange(delayevenexchange);
    	
		// The server returns the new ID, which is stored on the line. The second flag is the
		// negation of the panel's isSelectedProductFromPLPC. The third flag tells the billing
		// manager that the line came from the straight even return path.
		soilCountLine.setID(ProxyAppServer.getInstance().getBillingMgr().addSoilCountLine(po, !selectPanel.isSelectedProductFromPLPC(), this.isCalledFromStrEvenReturn));
    }

    public PersistentObject load(long id) throws Exception
    {
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, SoilCountLine.class);
    }

    public void remove() throws Exception
    {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), SoilCountLine.class);
    }

    /**
     * Repeats create's delayed even exchange lookup and its fallback to 1, then updates the line
     * instead of adding it. A change to the lookup needs making in both methods.
     */
    public void store() throws Exception
    {
    	PersistentObject po = getCurrentObject();
    	
        SoilCountLine soilCountLine = (SoilCountLine)po;
    	
    	int delayevenexchange = 1;
        try
        {
            delayevenexchange = ProxyAppServer.getInstance().getDeliveryMgr().getDelayedEvenExchangeFromPLCP(customer.getID(), soilCountLine.getProduct().getID(), soilCountLine.getSizeDefinition().getID(), soilCountLine.getFinishingMethod().getID());
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "Error at getDelayedEvenExchangeFromPLCP");
        }
        soilCountLine.setDelayedEvenExchange(delayevenexchange);
        
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
    }

    public JComponent getFocusedComponent(int mode)
    {
        return selectPanel!=null ? selectPanel.getFocusedComponent() : null;
    }

    /**
     * The soil count normally comes from the parent object. On the straight even return path it is
     * the line's own soil count instead. If either the line or the soil count is null, the line is
     * left unchanged.
     */
    protected void mapScreenToObject(PersistentObject po)
    {
    	SoilCountLine soilCountLine = (SoilCountLine)po;
        SoilCount sc = (SoilCount)getParentObject();
        
        //JFStraightEvenReturn?
        if( isCalledFromStrEvenReturn )
        {
        	sc = soilCountLine.getSoilCount();
        }
        
    	if( soilCountLine==null || sc==null )
    	{
    		return;
    	}
    
		// Soil count in soilCountLine
		soilCountLine.setSoilCount(sc);
                
		// selected product
		soilCountLine.setProduct(selectPanel.getSelectedProduct());
        
		// selected size
		soilCountLine.setSizeDefinition(selectPanel.getSelectedSizeDefinition());
        
		// selected finishing method
		soilCountLine.setFinishingMethod(selectPanel.getSelectedFinishingMethod());

		// keypad count only with the new count method, otherwise -999
		if( getParentDataEntryForm()!=null && getParentDataEntryForm() instanceof SoilCountProductPerConsPointDialog )
        {
			// With no parent form, or a parent of another type, the outer else also stores -999.
			// So the selected quantity is kept only when this dialog reports the new count method.
			if(((SoilCountProductPerConsPointDialog)(getParentDataEntryForm())).isNewCountMethod())
            {
		
				soilCountLine.setCountKeyPad(selectPanel.getSelectedQuantity());
		
            }
            else
		    {
                soilCountLine.setCountKeyPad(-999);
		    }
        }
            else
                soilCountLine.setCountKeyPad(-999);
        
        //no visual representation for these counts, so always -999
		soilCountLine.setCountConverted(-999);
		soilCountLine.setCountLightFrame(-999);
    }
    
    /**
     * Quantity chosen in the selection panel, read directly rather than from the mapped line.
     */
    public int getQuantity()
    {
        return selectPanel.getSelectedQuantity();
    }
    
    /**
     * Derives the context by walking the parent soil count's distribution point to its department
     * and then its customer. If that walk throws, the error is handled and customer keeps whatever
     * value it had before. The date and selection panel are still set, because those calls sit
     * outside the try.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
    	SoilCountLine soilCountLine = (SoilCountLine)po;
        SoilCount sc = (SoilCount)getParentObject();
        if( soilCountLine==null || sc==null )
        {
            return;
        }
        try
        {
            Department department = sc.getDistributionPoint().getDepartment();
            customer = department.getCustomer();
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
            txtDepartment.setText(String.valueOf(department.getNumber()), department.getDescription());
            txtDistributionPoint.setText(String.valueOf((sc.getDistributionPoint().getDistributionPointNumber())), sc.getDistributionPoint().getDescription());
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        dfDate.setDate(sc.getCountDate());
        selectPanel.setCustomerAndDate(customer, sc.getCountDate());

        //disable selection based on product-table if master account management is active and the customer has contract usage = 1
        selectPanel.setSelectionBasedOnProductTableNotEnabled(hasMasterAccMgmt && customer!=null && customer.getContractUsage()==1);
    }

    /**
     * Builds the header fields from the SoilCountEntryPerConsPoint_Res bundle. Rows 1 to 4 hold
     * the context, and row 5 holds the selection panel spanning four columns.
     */
    protected void jbInit()
    {
    	res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");

    	lblCustomer = new JLabel();
    	lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDepartment.setLabelFor(txtDepartment);
        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("lblConsumptionPoint_Text"));
        txtDistributionPoint = new JABSRedisplayField();
        txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDistributionPoint.setLabelFor(txtDistributionPoint);
        lblDate = new JLabel(res.getString("lblDate_Text"));
        // The override ignores its argument and always disables the field. This keeps the count
        // date read-only even when the form enables its components.
        dfDate = new JABSDateField() { public void setEnabled(boolean enabled) { super.setEnabled(false);  } };
        dfDate.setEnabled(false);
        
        // Reset before the module lookup, and again in the catch, so a failed lookup means no
        // master account restriction.
        hasMasterAccMgmt = false;
        try
        {
        	hasMasterAccMgmt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
        }
        catch(Exception ex) 
        {
        	ExceptionHandler.handle(ex);
        	hasMasterAccMgmt = false;
        }

        selectPanel = new JSelectProductSizeFinishingMethodPanel(null, null);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCustomer, 1, 1);
        panel.addFilledComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblDepartment, 2, 1);
        panel.addFilledComponent(txtDepartment, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblDistributionPoint, 3, 1);
        panel.addFilledComponent(txtDistributionPoint, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblDate, 4, 1, 1, 1);
        panel.addComponent(dfDate, 4, 2, 3, 1);
        panel.addFilledComponent(selectPanel, 5, 1, 4, 10, GridBagConstraints.HORIZONTAL);
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
    }
    
    /**
     * Reads COUNTMODE from the app server once, and a value of 1 counts as the new mode.
     * settingRead is set even when the read throws, so a failure is not retried and countMode
     * stays 0, giving false.
     */
    private boolean isNewCountMode()
	{
		if(!settingRead)
		{
			try{
				countMode = ProxyAppServer.getInstance().getIntegerSettingValue("COUNTMODE");
			}catch(Exception e){
				ExceptionHandler.handle(e);
			}
		}
		settingRead = true;
		if(countMode == 1)
			return true;
		return false;
    }

    /**
     * Adds two checks on top of the base validation: a product and a size must be selected. The
     * finishing method is not checked. The first missing item shows an error dialog and returns
     * false.
     */
    protected boolean validateObject()
    {
        boolean valid = super.validateObject();
        if( valid )
        {
        	if (selectPanel.getSelectedProduct()==null)
        	{
        		JOptionPane.showMessageDialog(this, res.getString("msgSelectProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	if (selectPanel.getSelectedSizeDefinition()==null)
        	{
        		JOptionPane.showMessageDialog(this, res.getString("msgSelectSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        }
        return valid;
    }

    /**
     * Sets the given soilCountLine as current object and fills the form fields with the information of the deliveryOrPickUp (from where it was called from). 
     */
    public void fillFieldsFromStraightEvenReturn (SoilCountLine soilCountLine, DeliveryOrPickUp deliveryOrPickUp, Date date)
    {
    	// The current object is replaced first, so later mapping works on the line passed in.
    	this.setCurrentObject(soilCountLine);
    	
    	try
    		{
    		// The customer comes from the delivery's stop, while department and distribution point
    		// come from the delivery's distribution point. A failure in these lookups is handled,
    		// and the date and panel are still set below.
    		customer = deliveryOrPickUp.getStop().getCustomer();
            Department department = deliveryOrPickUp.getDistributionPoint().getDepartment();
            DistributionPoint distributionPoint = deliveryOrPickUp.getDistributionPoint();
            
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
            txtDepartment.setText(String.valueOf(department.getNumber()), department.getDescription());
            txtDistributionPoint.setText(String.valueOf((distributionPoint.getDistributionPointNumber())), distributionPoint.getDescription());
            }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        
        dfDate.setDate(date);
        
        selectPanel.setCustomerAndDate(customer, date);
        
        // Set last. From now on mapScreenToObject uses the line's own soil count instead of the
        // parent object, and create passes true to the billing manager. The shown code never
        // clears this flag.
        isCalledFromStrEvenReturn=true;
    }
}
