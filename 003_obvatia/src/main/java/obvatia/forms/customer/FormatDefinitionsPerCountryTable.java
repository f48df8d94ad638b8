/*
 * Shows the phone and fax format definitions of one selected country, with a header that holds a
 * country combo box and three read-only fields filled from the country's communication info.
 * setCountry is the single entry point: it updates the header, stores the country and reloads or
 * clears the grid. getCollection uses that stored country to query PhoneFaxDefinition rows by
 * country id. It also decides whether the add button is enabled. The inner dialog edits a row and
 * reloads the grid after a successful save.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.models.customer.FormatDefinitionsPerCountryModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FormatDefinitionsPerCountryTable extends JABSTablePanel { 
	ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");
	
	JLabel lblCountry = new JLabel();
	/**
	 * Created in createHeaderPanel rather than at declaration, together with the three text
	 * fields. setCountry uses all of them, so the header must be built before it is called.
	 */
	CountryComboBox cmbCountry;
	
	/**
	 * Read by getCollection and getParentObject. A null value means no rows and no adding.
	 */
	Country country;
	
	JLabel lblPhoneNumberLength;
	JLabel lblNationalPrefixCode;
	JLabel lblNationalPrefixFormat;

	JABSRedisplayField txtPhoneNumberLength;
	JABSRedisplayField txtNationalPrefixCode;
	JABSRedisplayField txtNationalPrefixFormat;

	public FormatDefinitionsPerCountryTable(Frame parent)  
	{
		super(true,111);
		setTitle(res.getString("formatDefinitionsPerCountryTitle"));
	}

	/**
	 * The access level follows the same rule as FormatDefinitionsPerCountryDialog: the parent's
	 * level unless the parent is missing or in mode 3, in which case the level is 1.
	 */
	public FormatDefinitionsPerCountryTable(Frame frame, JABSPresentationObject parentDataEntryForm) 
	{	
		super(true,111);
		setTitle(res.getString("formatDefinitionsPerCountryTitle"));

		if(parentDataEntryForm != null && parentDataEntryForm.getMode() != 3){
			setAccessLevel(parentDataEntryForm.getAccessLevel());
		}
		else{
			setAccessLevel(1); 
		}
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		btnAdd.setEnabled(false); // to disable database adding!
	}

	public void setCountry(Country country)
	{
		cmbCountry.setSelectedItem(country);
		// The combo is locked once a country is set from code. The combo's own listener re-enables
		// it after a user choice.
		cmbCountry.setEnabled(false);
		
		// If the country or its communication info is null, the three header fields are left with
		// their earlier text.
		if(country != null && country.getCountryCommInfo() != null)
		{
			txtPhoneNumberLength.setText(String.valueOf(country.getCountryCommInfo().getNationalPhoneLength()));
			txtNationalPrefixCode.setText(country.getCountryCommInfo().getNationalPrefix());
			txtNationalPrefixFormat.setText(country.getCountryCommInfo().getNationalPrefixMask());
		}

		// The field is stored before populate because getCollection reads it to build the query.
		this.country = country;
		if (country==null)
			tableModel.removeAllRows();
		else
			populate();
	}
	public PersistentObject getParentObject()
	{
		// Lets the framework and getHeaderForPrint treat the selected country as the parent
		// record.
		return country;
	}
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		FormatDefinitionsPerCountryTable.FormatDefinitionPerCountryDialog btd =
			new FormatDefinitionsPerCountryTable.FormatDefinitionPerCountryDialog(getAccessLevel(), tableModel);
		return btd;
	}
		public void dialogClosed(){
			super.dialogClosed();
			
			// After the entry dialog closes, the header controls stay disabled while this table
			// sits under a parent presentation object.
			if (getParentPresentationObject()!=null){
				setHeaderControlsEnabled(false);
			}
		}
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, PhoneFaxDefinition.class);
	}
	public class FormatDefinitionPerCountryDialog extends JDataEntryDialog 
	{
			public FormatDefinitionPerCountryDialog(int accessLevel, IABSTableModel myModel) throws Exception 
			{
				super(accessLevel, myModel);
				setTitleForm(FormatDefinitionsPerCountryTable.this.res.getString("formatDefinitionsPerCountryTitle"));
			}

			protected JABSPresentationObject createPresentationObject()
			{
				return new JFormatDefinitionPerCountry();
			}
			public boolean saveCurrentRecord()
			{
				// The selection is read before saving because populate reloads the rows and clears
				// it. The row is re-selected by its index, not by its record.
				int row = table.getSelectedRow();
				boolean ret = super.saveCurrentRecord();
				if(ret)
					tablePanel.populate();
				table.setRowSelectionInterval(row, row);
				return ret;
			} // end of saveCurrentRecord
	} // end of FormatDefinitionPerCountryDialog
	
	protected IABSTableModel initTableModel() {
		return new FormatDefinitionsPerCountryModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,80));
		tcm.addColumn(new TableColumn(1,80));
		tcm.addColumn(new TableColumn(2,80));
		tcm.addColumn(new TableColumn(3,100));
		return tcm;
	}
	public void populate(){
		populate(null);
	}
	/**
	 * The criteria argument has no effect on the query. A fresh SelectionCriteria holding only the
	 * country filter is built every time.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception 
	{
		if (country==null){
			// The null check on btnAdd matters because this method can run before the button
			// exists. A null country disables adding, empties the grid and returns null.
			if(btnAdd != null)
				btnAdd.setEnabled(false);
			getTableModel().removeAllRows();
			return null;
		}
		try	{
			// 	add the condition on the parent object
			SelectionCriteria sc1 = new SelectionCriteria();
			// The country id is passed as a string, concatenated onto an empty string.
			sc1.addCondition("country_id", 1,""+country.getID(), 9); 
	  
			ArrayList phoneFaxDefinitions = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc1, PhoneFaxDefinition.class); 
		   
			if(btnAdd != null)
				btnAdd.setEnabled(getAccessLevel() == 0);
			return phoneFaxDefinitions; 
		}
		catch(Exception ex)	{
			ExceptionHandler.handle(ex);
			// On a failure the error is reported through ExceptionHandler, and null is returned
			// instead of the exception being thrown.
			return null; 
		} 
	} // end of getCollection

	protected void createHeaderPanel() {
		// res is a field with an initializer. It can still be null here if this method runs before
		// field initializers, which happens when a superclass constructor calls it.
		if (res==null)
			res = ABSResourceBundle.getBundle("Country_Res");
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("lblCountry_Text"));
		cmbCountry = CountryComboBox.createComboBox();
		cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbCountry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setCountry disables the combo, so it is enabled again right after to let the
				// user pick another country.
				setCountry((Country)cmbCountry.getSelectedItem());
				cmbCountry.setEnabled(true);
				populate();
			}
		});
		lblCountry.setLabelFor(cmbCountry);

		lblPhoneNumberLength = new JLabel();
		lblPhoneNumberLength.setText(res.getString("lblPhoneNumberLength_Text"));
		txtPhoneNumberLength = new JABSRedisplayField();
		txtPhoneNumberLength.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		
		lblNationalPrefixCode = new JLabel();
		lblNationalPrefixCode.setText(res.getString("lblNationalPrefixCode_Text"));
		txtNationalPrefixCode = new JABSRedisplayField();
		txtNationalPrefixCode.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		lblNationalPrefixFormat = new JLabel();
		lblNationalPrefixFormat.setText(res.getString("lblNationalPrefixFormat_Text"));
		txtNationalPrefixFormat = new JABSRedisplayField();
		txtNationalPrefixFormat.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		gridBagPanel.addComponent(lblCountry, 1, 1);
		gridBagPanel.addComponent(cmbCountry,1, 2,3,1);
		
		gridBagPanel.addComponent(lblPhoneNumberLength, 2, 1);
		gridBagPanel.addComponent(txtPhoneNumberLength, 2,2, 1, 1);
		
		gridBagPanel.addComponent(lblNationalPrefixCode, 3, 1);
		gridBagPanel.addComponent(txtNationalPrefixCode, 3,2, 2, 1);
		
		gridBagPanel.addComponent(lblNationalPrefixFormat, 4, 1);
		gridBagPanel.addComponent(txtNationalPrefixFormat, 4,2, 2, 1);
		
		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gridBagPanel, BorderLayout.WEST);
		// The combo starts with no country selected. The listener is already attached at this
		// point.
		cmbCountry.setSelectedItem(null); 
	}

	public ArrayList getHeaderForPrint(){
		ArrayList header = new ArrayList();
		Country country = (Country)getParentObject();
		// getParentObject returns the stored country, so printing with no country selected throws
		// a NullPointerException here.
		header.add(new ABSPrintGridHeaderRow(res.getString("titleCountry"),  Long.valueOf(country.getCode()), country.getDescription())); 
		return header;
	}

	protected void refreshToolbar()	{
		super.refreshToolbar();
	}

}
