/*
 * Edits the product settings of a contract component: whether automatic sales are allowed, and
 * which name label layout is printed along with its prices. mapObjectToScreen copies a
 * ContractComponentGrmSettings into the widgets. refreshLabelLayoutPrice reloads the price field
 * for the chosen layout in the parent contract's currency. mapScreenToObject copies the widgets
 * back, and then store or create sends the whole object to the contract manager. The printed-name
 * checkbox is never written to the object; it is derived from whether a layout is selected, and it
 * gates the combo and the price field.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.LabelLayout;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.garment.JABSPriceTable;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.UIManager;

/**
 * Dettaglio testata contract Settings per prodotti
 */
public class JContractComponentsProductSettingsSettings extends JAbsPresentationObjectForCompliency<ContractComponentGrmSettings>
{
	private ABSResourceBundle res;
	private JABSFaddingLabel flGarmentSettings;
	private JABSCompliancyLabel lblAllowAutomaticSales;
	private JABSCompliancyCheckBox cbAllowAutomaticSales;
	private JABSCompliancyLabel lblPrintedNameLabel;
	private JABSCheckBox cbPrintedNameLabel;
	private LabelLayoutComboBox cmbNameLabelLayout;
	private JABSPriceField txtNameLabelLayoutPrice;
	private JABSPriceField txtCodeLabelLayoutPrice;

	/**
	 * Installs an empty settings object as the current one, so store or create always has an
	 * object to send, even before data is mapped in.
	 */
	public JContractComponentsProductSettingsSettings()
	{
		super();
		setCurrentObject(new ContractComponentGrmSettings());
	}

	/**
	 * Same as the default constructor, but bound to the given data entry form.
	 */
	public JContractComponentsProductSettingsSettings(DataEntryFormIC dataEntryFormIC)
	{
		super(dataEntryFormIC);
		setCurrentObject(new ContractComponentGrmSettings());
	}
	
	protected void jbInit()
	{
		// The bundle is loaded once and must exist before initialize, which reads every label text
		// from it.
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Row counter: the header spans five columns on row 1, automatic sales takes row 2, and
		// the printed-name checkbox, layout combo and price field share row 3. The counter only
		// advances on the last component of each row.
		int line =1;
		gridBagPanel.addFilledComponent(flGarmentSettings, line++, 1, 5, 1, 2);
		gridBagPanel.addComponent(lblAllowAutomaticSales, line, 1);
		gridBagPanel.addComponent(cbAllowAutomaticSales, line++, 2);
		gridBagPanel.addComponent(lblPrintedNameLabel, line, 1);
		gridBagPanel.addComponent(cbPrintedNameLabel, line, 2);
		gridBagPanel.addComponent(cmbNameLabelLayout, line, 3);
		gridBagPanel.addComponent(txtNameLabelLayoutPrice, line++, 4);
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);
	}

	private void initialize()
	{
		flGarmentSettings = new JABSFaddingLabel(res.getString("flGarmentSettings"), UIManager.getFont("FaddingLabel.font"));
		lblAllowAutomaticSales = new JABSCompliancyLabel();
		lblAllowAutomaticSales.setName("lblAllowAutomaticSales");
		cbAllowAutomaticSales = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbAllowAutomaticSales.getName());
		cbAllowAutomaticSales.setText(res.getString("cbAllowAutomaticSales"));
		lblAllowAutomaticSales.setCompliancyLabelFor(cbAllowAutomaticSales);
		// Price field subclass: its price dialog is built without a delete-button link action, and
		// its price table is filled from getAllDefinedPrices.
		txtNameLabelLayoutPrice = new JABSPriceField(this)
		{
			 public JABSPriceTable createDialog() 
			 {
				 return super.createDialogWithNoLinkActionToButtonDelete();
			 } 
			 
			 public PersistentObject getParentPO(){
				 /*
				  * Spesso nel populare la tabella dei prezzi serve il parentObject (in questo caso il contract)
				  * ma se lo inizializzo nel costruttore non è ancora valorizzato
				  * serve quindi un puntatore a runtime
				  */
				 return parentPO;
			 }
			 
			 public ArrayList getAllPricesToPopulatePriceTable() 
			 {
				 return getAllDefinedPrices();
			 }
		};
		txtNameLabelLayoutPrice.setOptimizePriceField(false);
		txtNameLabelLayoutPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtNameLabelLayoutPrice.setPriceType("CONTRACTNAMELABELLAYOUTPRICE");
		lblPrintedNameLabel = new JABSCompliancyLabel();
		lblPrintedNameLabel.setName("lblPrintedNameLabel");
		// An empty selection is allowed because unchecking the printed-name box clears the combo.
		// Every selection change reloads the price field through refreshLabelLayoutPrice.
		cmbNameLabelLayout = LabelLayoutComboBox.createComboBox(2);
		cmbNameLabelLayout.setNotNull(false);
		cmbNameLabelLayout.setName( IContractFields.FIELDS.cmbNameLabelLayout.getName() );
		cmbNameLabelLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbNameLabelLayout.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev) 
			{
				refreshLabelLayoutPrice();
			}
		});
		lblPrintedNameLabel.setCompliancyLabelFor(cmbNameLabelLayout);
		cbPrintedNameLabel = new JABSCheckBox();
		cbPrintedNameLabel.setName("cbPrintedNameLabel");
		cbPrintedNameLabel.setText(res.getString("cbPrintedNameLabel"));
		cbPrintedNameLabel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				actionCbPrintedNameLabelChanged();
			}
		});
	}
	
	protected void mapObjectToScreen(ContractComponentGrmSettings ccgs)
	{
		// Nothing is mapped until both the settings and the parent contract are present, because
		// refreshLabelLayoutPrice casts and reads the parent.
		if (ccgs != null && getParentObject() != null){
			cbAllowAutomaticSales.setSelected(ccgs.isAllowAutomaticSales());
			cmbNameLabelLayout.setSelectedItem(ccgs.getNameLabelLayout());
			// The checkbox is derived, not loaded. For example, mode 2 with a stored layout gives
			// a checked box and an enabled combo, while mode 1, or any mode with no layout, gives
			// an unchecked box and a disabled combo.
			if ((getMode() == 2 || getMode() == 3) && cmbNameLabelLayout.getSelectedItem() != null){
				cbPrintedNameLabel.setSelected(true);
			}else{
				cbPrintedNameLabel.setSelected(false);
			}
			cmbNameLabelLayout.setEnabled(cbPrintedNameLabel.isSelected());
			refreshLabelLayoutPrice();
		}
	}
	
	private void refreshLabelLayoutPrice()
	{
		// Prices are reloaded only when a layout is chosen. With none selected, the field keeps
		// its content and only its enabled state is updated.
		if (cmbNameLabelLayout.getSelectedItem() != null){
			txtNameLabelLayoutPrice.refreshSpecificCustomer((LabelLayout) cmbNameLabelLayout.getSelectedItem(), ((Contract)getParentObject()).getCurrency());
		}
		txtNameLabelLayoutPrice.setEnabled(cbPrintedNameLabel.isSelected());
		// Decimal places follow the contract currency. With no currency, the previous fraction
		// digits remain.
		Currency currency = ((Contract)getParentObject()).getCurrency(); 
		if (currency != null){
			txtNameLabelLayoutPrice.setFractionDigits(((Contract)getParentObject()).getCurrency().getDecimals());
		}
		// Stores the contract on the field so that the getParentPO override returns it when the
		// price table is built later.
		txtNameLabelLayoutPrice.setParentPO(getParentObject());
	}

	/**
	 * Writes the combo selection as is, so a cleared combo stores a null layout, and passes every
	 * price currently held by the price field.
	 */
	protected void mapScreenToObject(ContractComponentGrmSettings ccgs)
	{
		if (ccgs != null && getParentObject() != null){
			ccgs.setAllowAutomaticSales(cbAllowAutomaticSales.isSelected());
			ccgs.setNameLabelLayout((LabelLayout) cmbNameLabelLayout.getSelectedItem());
			ccgs.setAllNameLabelLayoutPrices(txtNameLabelLayoutPrice.getAllPrices());
		}
	}

	/**
	 * Both store and create send the whole current settings object, so mapScreenToObject has to
	 * have filled it first.
	 */
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());		
	}
	
	public void create() throws Exception
	{
		ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());		
	}

	/**
	 * Checking the box enables the combo only for access level 0 outside mode 3, and preselects
	 * the default layout. Unchecking disables and clears both the combo and the price field, so
	 * the next mapScreenToObject stores no layout.
	 */
	private void actionCbPrintedNameLabelChanged()
	{
		if (cbPrintedNameLabel.isSelected()){
			cmbNameLabelLayout.setEnabled(getAccessLevel() == 0 && getMode() != 3);
			cmbNameLabelLayout.setDefaultLabelLayout();
		}else{
			cmbNameLabelLayout.setEnabled(false);
			cmbNameLabelLayout.clearField();
			txtNameLabelLayoutPrice.setEnabled(false);
			txtNameLabelLayoutPrice.clearField();
		}
	}
	
}
