/*
 * Dialog that creates a wearer for one customer from just a wearer number, a full name and a
 * department. The constructor fills in the customer display, asks the garment manager for a
 * suggested wearer number and loads that customer's departments. actionOk checks the three inputs
 * in order and then asks the server to create the wearer. The created ID is kept in newWearerID,
 * and a caller reads it with getNewWearerID after a successful OK.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class WearerSmallForm extends ABSSelectionDialog
{
    /**
     * Set in initializeMainPanel. It has no initializer, so a value assigned while the superclass
     * constructor runs is kept.
     */
    ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblWearerNumber;
    private JABSNumberTextField txtWearerNumber;
    private JLabel lblFullName;
    private JABSStringTextField txtFullName;
    private Customer customer;
    private JLabel lblDepartment;
    private DepartmentComboBox cmbDepartment;
    /**
     * Stays 0 until actionOk reaches the create call. It is -1 when that call threw, and otherwise
     * holds whatever the server returned.
     */
    private long newWearerID;

    public WearerSmallForm()
        throws Exception
    {
        this(MainFrame.getInstance(), null);
    }

    public WearerSmallForm(Frame f, Customer customer)
        throws Exception
    {
        super(f, false);

	    // res and the input fields are read right after super returns, so initializeMainPanel must
	    // have assigned them by then.
	    setTitle(res.getString("titleAddWearer"));
	    setLocationRelativeTo(f);
	    setModal(true);
	    
	    this.customer = customer;
	    
	    // The number starts at 1 and keeps that value when there is no customer or the lookup
	    // throws, since the error is only logged. A server answer of 0 or less empties the field:
	    // 0 shows nothing, 7 shows 7.
	    long no = 1;
	    try
	    {
		    if(customer != null)
		    {
		        no = ProxyAppServer.getInstance().getGarmentMgr().getDefaultNewWearerNumber(customer.getID());
		    }
	    }
	    catch(Exception ex)
	    {
	        ExceptionHandler.handleWithLogOnly(ex, "");
        }
	    if(no >= 1)
	        txtWearerNumber.setValue(no);
	    else 
	        txtWearerNumber.setText(null);
	    
	    // Without a customer, the customer display and the department list stay empty.
	    if(customer != null)
	    {
	        txtCustomer.setText(customer.getNumber() + "", customer.getName());
	        cmbDepartment.refresh( customer.getID());
	    }
	}

	public void initializeMainPanel() throws Exception
	{
	    res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
	    
		JLabel lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		JLabel lblWearerNumber = new JLabel();
		lblWearerNumber.setText(res.getString("lblWearerNumber_Text"));
		txtWearerNumber = new JABSNumberTextField();
		txtWearerNumber.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		txtWearerNumber.setNoOfChars(12);
		txtWearerNumber.setNotNull(true);
		lblWearerNumber.setLabelFor(txtWearerNumber);
		
		JLabel lblFullName = new JLabel();
		lblFullName.setText(res.getString("lblWearerName_Text"));
		txtFullName = new JABSStringTextField();
		txtFullName.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		txtFullName.setNotNull(true);
		txtFullName.setNoOfChars(40);
		lblFullName.setLabelFor(txtFullName);
		
		JLabel lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		cmbDepartment.setNotNull(true);
		lblDepartment.setLabelFor(cmbDepartment);
		
		// Four rows each hold a label in column 1 and its input in column 2.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addFilledComponent(txtCustomer, 1, 2, 1, 1, 2);
		mainPanel.addComponent(lblWearerNumber, 2, 1);
		mainPanel.addComponent(txtWearerNumber, 2, 2);
		mainPanel.addComponent(lblFullName, 3, 1);
		mainPanel.addFilledComponent(txtFullName, 3, 2, 1, 1, 2);
		mainPanel.addComponent(lblDepartment, 4, 1);
		mainPanel.addFilledComponent(cmbDepartment, 4, 2, 1, 1, 2);
	}

    public boolean actionOk()
    {
	    try
	    {
	        // Checks run in the order number, name, department. The first failure shows its
	        // message and returns false without calling the server. A name made only of spaces
	        // counts as empty.
	        if(txtWearerNumber.getValue() == 0)
	        {
       			JOptionPane.showMessageDialog(this, res.getString("msgWearer_Number_must_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		        return false;
	        }
	        if(txtFullName.getText() == null || txtFullName.getText().trim().equals(""))
	        {
       			JOptionPane.showMessageDialog(this, res.getString("msgWearer_Name_must_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		        return false;
	        }
	        if(cmbDepartment.getSelectedItem() == null ) { 
	          JOptionPane.showMessageDialog(this, res.getString("msgDept_must_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
          }
	        // Reset before the call so that, if the call throws, getNewWearerID reports -1 rather
	        // than an ID from an earlier attempt.
	        newWearerID = -1;
	        // This needs a non-null customer. With none, getID throws and the catch below reports
	        // msgWearerCreatedNot.
	        newWearerID = ProxyAppServer.getInstance().getGarmentMgr().createWearerMinimum(customer.getID(), txtWearerNumber.getValue(), txtFullName.getText(), (Department) cmbDepartment.getSelectedItem());
	        
	        // Only an ID of 1 or more counts as created. A reply of 0 or a negative number is
	        // shown as an error.
	        if(newWearerID >= 1)
			    return true;
		    else
		    {
       			JOptionPane.showMessageDialog(this, res.getString("msgWearerCreatedNot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		        return false;
		    }
	    }
	    catch(Exception e)
	    {
		    ExceptionHandler.handleWithDialog(e, res.getString("msgWearerCreatedNot"));
	        return false;
	    }
	}
	
	/**
	 * Holds the new wearer's ID only after actionOk returned true.
	 */
	public long getNewWearerID()
	{
	    return newWearerID;
	}
}
