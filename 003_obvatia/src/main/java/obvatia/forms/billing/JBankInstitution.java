/*
 * Edits one BankInstitution record in a Swing form. jbInit builds the fields through initialize,
 * checks once whether the current business unit's plant has the CLIEOP03 module, and lays the
 * fields out in a grid panel. mapObjectToScreen copies a record into the fields, and
 * mapScreenToObject copies them back into the object that create and store send to the application
 * server's billing manager. The laundry-bank checkbox decides which account fields are enabled and
 * required. The module flag, fixed at init, decides whether the eleven-proof checkbox is shown,
 * mapped and checked.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.forms.customer.CountryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JBankInstitution extends JABSPresentationObject 
{
    ABSResourceBundle res;
    JLabel lblCode;
    JABSStringTextField txtCode;

    JLabel lblName;
    JABSStringTextField txtName;

    JLabel lblAddress;
    JABSStringTextField txtAddress;

    JLabel lblZipCode;
    JABSStringTextField txtZipCode, txtCity;

    JLabel lblCountry;
    CountryComboBox cmbCountry;

    JLabel lblInternalCode;
    JABSStringTextField txtInternalCode;

    JLabel lblLaundryAccount;
    JABSStringTextField txtLaundryAccount;

    JABSCheckBox cbLaundryBank;

    JABSCheckBox cbDefaultLaundryBank;
    
    JLabel lblIbanno;
    JABSStringTextField txtIbanno;

    JABSCheckBox cbElevenProof;
    
    /**
     * Set once in jbInit and false whenever the module lookup fails; it gates where cbElevenProof
     * is placed, whether its value is mapped, and whether validateObject runs the account check.
     */
    boolean hasClieop03;

	public JBankInstitution() 
	{
		super();
		// Starts with a fresh, unsaved BankInstitution, so the form holds an object to map before
		// any record is loaded.
		setCurrentObject(new BankInstitution());
	}
    
    public void create() throws Exception
    {
	       PersistentObject po = getCurrentObject();
	           // genericCreate returns the new ID, which is written back onto the current object
	           // so that later store and remove calls address the same record.
	           po.setID( ProxyAppServer.getInstance().getBillingMgr().genericCreate(po) );   
    }

     
    public PersistentObject load(long id) throws Exception
    {
        // Returns the loaded record without making it current; the class argument tells the
        // generic loader which type to build.
        return( ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, BankInstitution.class));
    }

    public void remove() throws Exception
    {
        // Deletes by the current object's ID, so the record must have been created or loaded
        // first.
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), BankInstitution.class);
    }

    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate( getCurrentObject());   
    }
   
    protected void mapScreenToObject(PersistentObject po)
    {
    	BankInstitution bi = (BankInstitution) po;
    	bi.setIdCode(txtCode.getText());
        bi.setDescription(txtName.getText());

        // Reuses the record's existing Address object rather than replacing it, and creates one
        // only when the record has none.
        Address address = (bi.getAddress() != null ? bi.getAddress() : new Address());
    	address.setStreet(txtAddress.getText());
    	address.setZipCode(txtZipCode.getText());
    	address.setCity(txtCity.getText());
        bi.setAddress(address);

        // The combo's selected item is cast to Country; with nothing selected the cast passes null
        // through to the record.
        bi.setCountry( (Country)cmbCountry.getSelectedItem());

    	bi.setInternalIdCode(txtInternalCode.getText());
    	bi.setLaundryBank(cbLaundryBank.isSelected());
    	bi.setDefaultLaundryBank(cbDefaultLaundryBank.isSelected());
    	bi.setLaundryBankAccount(txtLaundryAccount.getText());
    	
    	bi.setIbanno(txtIbanno.getText());
    	
    	// Without the module the flag is always stored as false, so saving a record that had it
    	// set clears the flag.
    	if( hasClieop03 )
    	    bi.setElevenProof(cbElevenProof.isSelected());
    	else
    	    bi.setElevenProof(false);
    }
    
    protected void mapObjectToScreen(PersistentObject po)
    {
    	BankInstitution bi = (BankInstitution) po;
    	txtCode.setText(bi.getIdCode());
    	txtName.setText(bi.getDescription());

    	// A record without an address blanks the three fields, so values from a previously shown
    	// record do not remain.
    	if( bi.getAddress() != null )
    	{
	    	txtAddress.setText( bi.getAddress().getStreet() );
	    	txtZipCode.setText( bi.getAddress().getZipCode() );
	    	txtCity.setText( bi.getAddress().getCity() );
    	}
    	else
    	{
	    	txtAddress.setText("");
	    	txtZipCode.setText("");
	    	txtCity.setText("");
    	}

    	cmbCountry.setSelectedItem( bi.getCountry() );

    	txtInternalCode.setText(bi.getInternalIdCode());
    	cbLaundryBank.setSelected(bi.isLaundryBank());
    	cbDefaultLaundryBank.setSelected(bi.isDefaultLaundryBank());
    	txtLaundryAccount.setText(bi.getLaundryBankAccount());

    	txtIbanno.setText(bi.getIbanno());
    	
    	// Applies the laundry-bank rules after the checkbox is set. For a record that is not a
    	// laundry bank, this clears the account and IBAN text just filled in and deselects the
    	// default box, so those show blank.
    	actionLaundryBank();
    	
    	// Without the module the checkbox is left as is; it is not on the panel in that case.
    	if( hasClieop03 ) 
            cbElevenProof.setSelected(bi.isElevenProof());
    }
  
    protected void initialize()
    {
        // The bundle must be loaded before any label text is read below.
        res = ABSResourceBundle.getBundle("BankingInstitution_Res");

        lblCode = new JLabel();
        lblCode.setText( res.getString("lblCode_Text") );
        txtCode = new JABSStringTextField();
        // Required, at most 30 characters, and entered in upper case.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(30);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCode.setLabelFor(txtCode);

        lblName = new JLabel();
        lblName.setText( res.getString("lblName_Text") );
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(40);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblName.setLabelFor(txtName);

        lblAddress = new JLabel();
        lblAddress.setText( res.getString("lblAddress_Text") );
        txtAddress = new JABSStringTextField();
        txtAddress.setNotNull(true);
        txtAddress.setNoOfChars(30);
        txtAddress.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAddress.setLabelFor(txtAddress);

        lblZipCode = new JLabel();
        lblZipCode.setText( res.getString("lblZipCode_Text") );
        txtZipCode = new JABSStringTextField();
        txtZipCode.setNotNull(true);
        txtZipCode.setNoOfChars(15);
        txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        JLabel lblZip = new JLabel(res.getString("Zipcode"));
        lblZip.setLabelFor(txtZipCode);
        
        txtCity = new JABSStringTextField();
        txtCity.setNotNull(true);
        txtCity.setNoOfChars(30);
        txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        JLabel lblCity = new JLabel(res.getString("City"));
        lblCity.setLabelFor(txtCity);
        
        lblCountry = new JLabel();
        lblCountry.setText( res.getString("lblCountry_Text") );      
        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setNotNull(true);
        cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCountry.setLabelFor(cmbCountry);

        lblInternalCode = new JLabel();
        lblInternalCode.setText( res.getString("lblInternalCode_Text") );
        txtInternalCode = new JABSStringTextField();
        txtInternalCode.setNotNull(true);
        txtInternalCode.setNoOfChars(30);
        txtInternalCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblInternalCode.setLabelFor(txtInternalCode);
        
        lblLaundryAccount = new JLabel();
        lblLaundryAccount.setText( res.getString("lblLaundryAccount_Text") );
        txtLaundryAccount = new JABSStringTextField();
        txtLaundryAccount.setNotNull(true);
        txtLaundryAccount.setNoOfChars(30);
        txtLaundryAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLaundryAccount.setLabelFor(txtLaundryAccount);

        cbLaundryBank = new JABSCheckBox();
        cbLaundryBank.setText(res.getString("LaundryBank"));
        // Each click on the checkbox re-applies the enable and required rules for the laundry
        // fields.
        cbLaundryBank.addActionListener(new ActionListener()
    			{
    				public void actionPerformed(ActionEvent e) 
    				{
    					actionLaundryBank();
    				}
    			});
        
        cbDefaultLaundryBank = new JABSCheckBox();
        cbDefaultLaundryBank.setText(res.getString("DefaultLaundryBank"));

        lblIbanno = new JLabel();
        lblIbanno.setText( res.getString("IBANNumber") );
        txtIbanno = new JABSStringTextField();
        // 34 characters is the longest IBAN the standard allows; the field starts optional and
        // becomes required only through actionLaundryBank.
        txtIbanno.setNoOfChars(34);
        txtIbanno.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblIbanno.setLabelFor(txtIbanno);
        
        // Always created, but added to the panel only when the module is present.
        cbElevenProof = new JABSCheckBox();
        cbElevenProof.setText(res.getString("11Proof"));
    }
    
   protected void jbInit()
   {       
        initialize();
      	hasClieop03 = false;
        
    	try{
    	    // The lookup is keyed by the plant code of the current business unit. Any exception
    	    // leaves the flag false, so the form still opens without the module.
    	    hasClieop03 = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIEOP03");
    	}catch (Exception e){
    	    hasClieop03 = false;
    	}
           
      	ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
          
      	panelGeneral.addComponent(lblCode, 1, 1);
      	panelGeneral.addComponent(txtCode, 1, 2, 4, 1);
      	panelGeneral.addComponent(lblName, 2, 1);
        panelGeneral.addFilledComponent(txtName, 2, 2, 4, 1, 2);
      	panelGeneral.addComponent(lblAddress, 3, 1);
        panelGeneral.addFilledComponent(txtAddress, 3, 2, 4, 1, 2);
      	panelGeneral.addComponent(lblZipCode, 4, 1);
      	panelGeneral.addComponent(txtZipCode, 4, 2, 1, 1);
        panelGeneral.addFilledComponent(txtCity, 4, 3, 3, 1, 2);
        panelGeneral.addComponent(lblCountry, 5, 1);
        panelGeneral.addFilledComponent(cmbCountry, 5, 2, 4, 1, 2);
      	panelGeneral.addComponent(lblInternalCode, 6, 1);
      	panelGeneral.addComponent(txtInternalCode, 6, 2, 4, 1);
      	
      	// The eleven-proof checkbox sits on the internal-code row only when the module is present.
      	if( hasClieop03 )
    	    panelGeneral.addComponent(cbElevenProof, 6, 7);
    	    
      	panelGeneral.addComponent(cbLaundryBank, 7,2,2, 1);
      	panelGeneral.addComponent(cbDefaultLaundryBank, 8, 2,2, 1);
      	panelGeneral.addComponent(lblLaundryAccount, 9, 1);
      	panelGeneral.addComponent(txtLaundryAccount, 9, 2, 4, 1);
      	panelGeneral.addComponent(lblIbanno, 10, 1);
      	panelGeneral.addComponent(txtIbanno, 10, 2, 4, 1);

        setLayout(new BorderLayout());
      	add(panelGeneral, BorderLayout.CENTER);
    }

    /**
     * When the laundry-bank box is ticked, the default box, account and IBAN are enabled only when
     * getAccessLevel() returns 0, and account and IBAN become required. When it is unticked, all
     * three are disabled, the default box is cleared, and account and IBAN are emptied and made
     * optional. Because of this, a non-laundry bank always saves an empty account and IBAN and a
     * false default flag.
     */
    protected void actionLaundryBank()
    {
        if( cbLaundryBank.isSelected() )
    	{
    	    cbDefaultLaundryBank.setEnabled(getAccessLevel() == 0);
            txtLaundryAccount.setEnabled(getAccessLevel() == 0);
            txtLaundryAccount.setNotNull(true);
            
            txtIbanno.setEnabled(getAccessLevel() == 0);
            txtIbanno.setNotNull(true);   
    	}
        else
    	{
            cbDefaultLaundryBank.setEnabled(false);
    	    cbDefaultLaundryBank.setSelected(false);
    		txtLaundryAccount.setEnabled(false);
            txtLaundryAccount.setNotNull(false);
    		txtLaundryAccount.setText("");
    		
    		txtIbanno.setEnabled(false);
    		txtIbanno.setNotNull(false);
    		txtIbanno.setText("");
    	}
    }

    /**
     * Controle op de Elfproef van de Bank Rekening
     */
    protected boolean validateObject()
    {
        // The account check runs only when the module is present, the box is ticked and the
        // account is not blank. Example: with the module present, the box ticked and an account
        // that BankInstitution.isElevenProof rejects, an error dialog is shown and false is
        // returned without calling the inherited validation.
        if( hasClieop03 && cbElevenProof.isSelected() && txtLaundryAccount.getText() != null && !txtLaundryAccount.getText().trim().equals("") && !BankInstitution.isElevenProof( txtLaundryAccount.getText()))
    	{
        	JOptionPane.showMessageDialog(this, res.getString("msgElevenProof"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
    	}
    
    	// In every other case the inherited validation decides, including the required-field
    	// settings made above.
    	return super.validateObject();
    }
}
