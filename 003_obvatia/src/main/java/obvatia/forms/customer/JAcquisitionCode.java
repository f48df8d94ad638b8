/*
 * Provides the form that edits an AcquisitionCode's code and description, copying values between
 * the object and two text fields. Server calls go through the customer manager. create asks the
 * server to create the current object and stores the ID it returns, load fetches by ID, and store
 * sends the current object as an update. initialize builds the fields and must run before the map
 * methods, and jbInit calls it before laying the fields out in two rows.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.AcquisitionCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JAcquisitionCode  extends JABSPresentationObject
{

    private ABSResourceBundle res;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSStringTextField txtDescription;

    public JAcquisitionCode ( )
    {
        // Starts with a new, empty AcquisitionCode, so a new entry has an object to map into.
        setCurrentObject( new AcquisitionCode() );
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        AcquisitionCode acquisitioncode = (AcquisitionCode)po;
        txtCode.setText(acquisitioncode.getCode());
        txtDescription.setText(acquisitioncode.getDescription());
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        AcquisitionCode acquisitioncode = (AcquisitionCode)po;
        acquisitioncode.setCode(txtCode.getText());
        acquisitioncode.setDescription(txtDescription.getText());
    }

    public JComponent getFocusedComponent(int mode)
    {
        switch (mode)
        {
            // Mode 2 puts focus on the description. Every other mode focuses the code field.
            case 2:
                return txtDescription;
        }
        return txtCode;
    }


    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The ID the server returns is written back to the object, so later updates use the stored
        // record.
        po.setID( ProxyAppServer.getInstance().getCustomerMgr().genericCreate( po ) );
    }

    public PersistentObject load(long id) throws Exception
    {
        PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, AcquisitionCode.class);
        return po;
    }

    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate( getCurrentObject() );
    }

    public void remove() throws Exception
    {
        // not implemented
    }

    protected  void initialize()
    {
        res = ABSResourceBundle.getBundle("AcquisitionCode_Res");
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        // The code is required, limited to 6 characters and entered in uppercase. The description
        // allows up to 30.
        txtCode.setNotNull( true );
        txtCode.setNoOfChars( 6 );
        txtCode.setUppercase( true );
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars( 30 );
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
    }

    protected void jbInit ()
    {
        // Creates the components before they are placed in the grid.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // row 1
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2);
        // row 2
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2);
        // add gridBagPanel
        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);
    }
}
