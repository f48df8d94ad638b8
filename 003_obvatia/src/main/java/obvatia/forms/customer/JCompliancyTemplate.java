/*
 * Edits a compliancy template: a code, a description and, beneath them, a table of contract
 * attribute lines. Loading and deleting go through the application access manager. Create and
 * store send the template together with the table's data array to the customer manager's
 * processCompliancyTemplateLines. mapObjectToScreen also hands the template to the attribute
 * table, so the table shows the lines of the object on screen.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.contract.ContractAttributeTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

public class JCompliancyTemplate extends JABSPresentationObject
{
    ABSResourceBundle res;
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private ContractAttributeTable contractAttributeTable;
    
    public JCompliancyTemplate()
    {
        CompliancyTemplate ct = new CompliancyTemplate();
        setCurrentObject(ct);
    }

    @Override
	protected void mapObjectToScreen(PersistentObject po)
    {
    	// A null object leaves the fields and the table unchanged.
    	if(po == null){
    		return;
    	}
        CompliancyTemplate ct = (CompliancyTemplate) po;
        txtDescription.setText(ct.getDescription());
        txtCode.setText(ct.getCode());
        // The table receives the template itself so that its rows follow the loaded object.
        contractAttributeTable.setCompliancyTemplate(ct);
    }

    @Override
	protected void mapScreenToObject(PersistentObject po)
    {
    	// Only the code and description are copied here; store and create read the attribute lines
    	// directly from the table.
    	if(po == null){
    		return;
    	}
        CompliancyTemplate ct = (CompliancyTemplate) po;
        ct.setDescription(txtDescription.getText());
        ct.setCode(txtCode.getText());
    }


    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtDescription.setNoOfChars(40);
        txtDescription.setNotNull(true);
        lblDescription.setLabelFor(txtDescription);
        contractAttributeTable = new ContractAttributeTable();
        // Gives the table this form as its parent presentation object.
        contractAttributeTable.setParentPresentationObject(this);
    }

    /**
     * Passes the resulting access level on to the attribute table, so this must run after
     * initialize has created the table.
     */
    public void setAccessLevel(int accessLevel){
        super.setAccessLevel(accessLevel);
        contractAttributeTable.setAccessLevel(getAccessLevel());
    }

    @Override
	protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addFilledComponent(txtDescription, 2, 2, 2, 1, 2);
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);
        add(contractAttributeTable,BorderLayout.CENTER);
        // Sets a fixed preferred size of 602 by 600 pixels for the whole form.
        setPreferredSize(new Dimension(602, 600));
    }

    public PersistentObject load(long oID) throws Exception
    {
    	return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, CompliancyTemplate.class);
    }

    public void store() throws Exception
    {
        try
        {
            CompliancyTemplate ct = (CompliancyTemplate) getCurrentObject();
            // Sends the whole table data array with the template in one call. A
            // ServerArchipelException is passed to ExceptionHandler and not rethrown; any other
            // exception reaches the caller.
            ProxyAppServer.getInstance().getCustomerMgr().processCompliancyTemplateLines(ct, contractAttributeTable.getTableModel().getDataArray());
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandler.handle(e);
        }
    }

    public void create() throws Exception
    {
        try
        {
            CompliancyTemplate ct = (CompliancyTemplate) getCurrentObject();
            // Makes the same call as store, but its return value becomes the template's ID.
            ct.setID(ProxyAppServer.getInstance().getCustomerMgr().processCompliancyTemplateLines(ct, contractAttributeTable.getTableModel().getDataArray()));
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandler.handle(e);
        }
    }

    @Override
	public void remove() throws Exception
    {
    	ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), CompliancyTemplate.class);
    }

}
