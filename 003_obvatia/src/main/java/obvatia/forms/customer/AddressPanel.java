/*
 * Set of address input components with their labels: two street lines, house number and extension,
 * zip code, city and state. The label text and required rules depend on the country code of the
 * business unit's plant, with "US" and "CA" handled specially. The panel holds no container of its
 * own; its fields are public so an enclosing form can place them. It copies values between an
 * Address and the fields, copies them from another AddressPanel, and switches enabled, visible and
 * required state for the group and attaches one document listener to all inputs.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.plant.BusinessUnit;
import obvatia.swing.ABSDataEntryContainer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.event.DocumentListener;

public class AddressPanel implements ABSDataEntryContainer {
	/**
	 * Field initializers run before the constructor body, so the bundle is ready when jbInit uses
	 * it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	public JLabel lblStreet, lblStreet2;
	public JABSStringTextField txtStreet,txtStreet2;
	public JLabel lblZipcode;
	public JABSStringTextField txtZipcode;
	public JLabel lblCity;
	public JABSStringTextField txtCity;
 	public JLabel lblCity_State_Zip;
	public JABSStringTextField txtState;
	public JLabel lblZipCodeCity;
	
	public   JLabel lblStreetHouse;
	public   JABSNumberTextField txtHouse;
	public   JABSStringTextField txtHouseNrExt;
	BusinessUnit currentBU;
	String addressType;

	/**
	 * Uses the current business unit and an empty address type, so both street labels read "" (or
	 * " " for US).
	 */
	public AddressPanel(){
		this(ABSSettings.getCurrentBusinessUnit(),"");
	}

	public AddressPanel(BusinessUnit currentBU, String addressType){
		this.currentBU = currentBU;
		this.addressType = addressType;
		// An exception partway through jbInit is only reported, leaving the fields after the
		// failing step null.
		try{
		    jbInit();
		}catch(Exception e){
		    ExceptionHandler.handle(e);
		}
	}
	
	private void jbInit(){
		lblStreet = new JLabel();
		// For US the street label gets a trailing space: address type "Billing" gives "Billing "
		// rather than "Billing".
		if (currentBU.getPlant().getCountry().getCode().equals("US")){
			lblStreet.setText(addressType + " ");
		}else{
			lblStreet.setText(addressType);
		}
		lblStreet2 = new JLabel();
		if (currentBU.getPlant().getCountry().getCode().equals("US")){
			lblStreet2.setText(addressType + " ");
		}else{
			lblStreet2.setText(addressType);
		}

		txtStreet = new JABSStringTextField();
		txtStreet.setNoOfChars(30);
		txtStreet.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtStreet.setNotNull(false);
		lblStreet.setLabelFor(txtStreet);

		txtStreet2 = new JABSStringTextField();
		txtStreet2.setNoOfChars(30);
		txtStreet2.setNotNull(false);
		txtStreet2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblStreet2.setLabelFor(txtStreet2);
		
		lblZipcode = new JLabel();
		lblZipcode.setText(res.getString("lblZipcode_Text"));
		txtZipcode = new JABSStringTextField();
		txtZipcode.setNoOfChars(15);
		txtZipcode.setNotNull(false);
		txtZipcode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblZipcode.setLabelFor(txtZipcode);
		
		lblCity = new JLabel();
		lblCity.setText(res.getString("lblCity_Text"));
		txtCity = new JABSStringTextField();
		txtCity.setNoOfChars(30);
		// City is the only input required by default; setNotNull can later change this.
		txtCity.setNotNull(true);
		txtCity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCity.setLabelFor(txtCity);
		
		txtState = new JABSStringTextField();
		txtState.setNoOfChars(20);
		txtState.setNotNull(false);
		txtState.setPreferredSize(new Dimension(47, 19));

		lblCity_State_Zip = new JLabel();
		// Canadian plants use a separate resource key for the combined city/state/zip label.
		if (currentBU.getPlant().getCountry().getCode().equals("CA")){
			lblCity_State_Zip.setText(res.getString("lblCity_State_Zip_Text_CA"));
		}else{
			lblCity_State_Zip.setText(res.getString("lblCity_State_Zip_Text"));
		}
		
		lblZipCodeCity = new JLabel();
		lblZipCodeCity.setText(res.getString("lblZipcode_Text") + " / " + res.getString("lblCity_Text"));
		
		lblStreetHouse = new JLabel();
		lblStreetHouse.setText(res.getString("lblStreet_Text") + " / " + res.getString("lblHouse_Text") + " / " + res.getString("lblHouseExt_Text"));
		// This combined label points at the same street field as lblStreet.
		lblStreetHouse.setLabelFor(txtStreet);
		
		txtHouse = new JABSNumberTextField();
		txtHouse.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		txtHouse.setNoOfChars(5);
		
		txtHouseNrExt = new JABSStringTextField();
		txtHouseNrExt.setNoOfChars(6);
		txtHouseNrExt.setNotNull(false);
		txtHouseNrExt.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	}
	
	/**
	 * A null address leaves every field unchanged.
	 */
	public void mapObjectToPanel(Address address) {
		if(address == null)
			return;

		txtStreet.setText(address.getStreet());
		txtStreet2.setText(address.getStreet2());
		txtCity.setText(address.getCity());
		txtZipcode.setText(address.getZipCode());
		txtState.setText(address.getState());
		txtHouse.setValue(address.getHouseNr());
		txtHouseNrExt.setText(address.getHouseNrExt());
	}
	
	/**
	 * The address must not be null; all seven values are written back, including empty ones.
	 */
	public void mapPanelToObject(Address address) {
		address.setStreet(txtStreet.getText());
		address.setStreet2(txtStreet2.getText());
		address.setCity(txtCity.getText());
		address.setZipCode(txtZipcode.getText());
		address.setState(txtState.getText());
		address.setHouseNr(txtHouse.getValue());
		address.setHouseNrExt(txtHouseNrExt.getText());
	}

	public void setEnabled(boolean b) {
		txtStreet.setEnabled(b);
		txtStreet2.setEnabled(b);
		txtCity.setEnabled(b);
		txtState.setEnabled(b);
		txtZipcode.setEnabled(b);
		txtHouse.setEnabled(b);
		txtHouseNrExt.setEnabled(b);
	}
	
	/**
	 * Unlike setEnabled, which touches only inputs, this also hides or shows every label.
	 */
	public void setVisible(boolean b) {
		txtStreet.setVisible(b);
		txtStreet2.setVisible(b);
		txtCity.setVisible(b);
		txtState.setVisible(b);
		txtZipcode.setVisible(b);
		lblStreet.setVisible(b);
		lblStreet2.setVisible(b);
		lblCity.setVisible(b);
		lblCity_State_Zip.setVisible(b);
		lblZipcode.setVisible(b);
		lblStreetHouse.setVisible(b);
		lblZipCodeCity.setVisible(b);
		txtHouse.setVisible(b);
		txtHouseNrExt.setVisible(b);
	}

	/**
	 * For US the street field's required flag is left as it is; city and zip always follow b, so
	 * setNotNull(false) makes city optional despite its default.
	 */
	public void setNotNull(boolean b) {
		if (!currentBU.getPlant().getCountry().getCode().equals("US")){
			txtStreet.setNotNull(b);
		}
		txtCity.setNotNull(b);
		txtZipcode.setNotNull(b);
	}
	
	/**
	 * The same listener is attached to all seven input documents, so an edit in any field reaches
	 * it.
	 */
	public void addDocumentListener(DocumentListener dl) {
		txtStreet.getDocument().addDocumentListener(dl);
		txtStreet2.getDocument().addDocumentListener(dl);
		txtCity.getDocument().addDocumentListener(dl);
		txtZipcode.getDocument().addDocumentListener(dl);
		txtState.getDocument().addDocumentListener(dl);
		txtHouse.getDocument().addDocumentListener(dl);
		txtHouseNrExt.getDocument().addDocumentListener(dl);
	}
	
	/**
	 * Copies the seven input values from the other panel; if one step throws, the error is
	 * reported and fields copied before it keep their new values.
	 */
	public void synchronizeWithAddress(AddressPanel address) {
		try{
			txtStreet.setText(address.txtStreet.getText());
			txtStreet2.setText(address.txtStreet2.getText());
			txtCity.setText(address.txtCity.getText());
			txtZipcode.setText(address.txtZipcode.getText());
			txtState.setText(address.txtState.getText());
			txtHouse.setValue(address.txtHouse.getValue());
			txtHouseNrExt.setText(address.txtHouseNrExt.getText());
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
	}
}
