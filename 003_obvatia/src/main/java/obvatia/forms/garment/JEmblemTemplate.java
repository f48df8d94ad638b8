/*
 * A Swing form that edits an emblem template for one customer: code, description, flags, rent
 * price, emblem lines and read-only totals for emblems, labels and prep charge. mapObjectToScreen
 * first reloads the customer with its currency, because every amount field takes its decimals from
 * that currency, then fills the fields and, in mode 1, asks the server for label prices and the
 * prep charge. The emblem table and the name-label checkbox recompute the totals whenever they
 * change. mapScreenToObject copies the edits back, validateObject confirms an embroidery choice,
 * and store or create send the template to the garment manager. initialize must build the
 * components before jbInit lays them out.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class JEmblemTemplate extends JABSPresentationObject
{
	/** Resource bundle name is EmblemTemplate_Res */
	private transient ABSResourceBundle res;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JABSCheckBox cbPrintedNameLabel;
    private JLabel lblPrepCharge;
    private JABSRealTextField txtFlatFeePrepCharge;
	private JLabel lblTotalAmountEmblems;
	private JLabel lblTotalAmountLabels;
	private JLabel lblTotalPrepEmblems;
	private JABSRealTextField txtTotalAmountEmblems;
	private JABSRealTextField txtTotalAmountLabels;
	private JABSRealTextField txtTotalPrepEmblems;
	private JABSCheckBox cbActive;
	private JABSCheckBox cbRentEmblem;
	private JLabel lblRentPrice;
	private JGenericPriceField priceField;
    private JABSCheckBox cbEmbroidery;
	private EmblemsTable emblemsTable;
	protected Customer customer;
	/**
	 * Set by mapObjectToScreen; the name-label listener reads its stored label totals, so that
	 * listener relies on mapObjectToScreen having run.
	 */
	private EmblemTemplate emblemtemplate;
	@LicenseModuleAvailable(moduleCode="EMBROIDERYLETTERING")
	private boolean hasEMBROIDERY;
	@LicenseModuleAvailable(moduleCode="CONTRACTMANAGEMENT")
	private boolean hasCONTRACTMANAGEMENT;
	/**
	 * Shared by mapObjectToScreen and validateObject, and each of them recomputes it from the
	 * current lines before using it.
	 */
	boolean atLeastOneEmbroideryLettering = false;
	protected ABSGridBagPanel gridBagPanel;

	public JEmblemTemplate()
	{
		super();
		// The form starts on an empty template; load and mapObjectToScreen later replace it.
		setCurrentObject(new EmblemTemplate());
	}

	protected void mapObjectToScreen(PersistentObject po)
	{
		emblemtemplate = (EmblemTemplate) po;

		// The customer must be loaded before anything else because getDecimals reads its currency;
		// with no customer the method returns and leaves every field unmapped.
		loadCustomer();
		if(!displayCustomer()) return;

		// In mode 1 the code and name label totals are stored on the template first, so the label
		// and grand totals below show them.
		if (getMode() == 1)
			computeTotalAmountsInAddMode();

		if (getParentDataEntryForm() != null)
			setAccessLevel(getParentDataEntryForm().getAccessLevel());

		txtCode.setText(emblemtemplate.getCode());
		txtDescription.setText(emblemtemplate.getDescription());
		cbPrintedNameLabel.setSelected(emblemtemplate.isPrintNameLabel());
		cbActive.setSelected(emblemtemplate.isActive());
		cbRentEmblem.setSelected(emblemtemplate.isRentEmblem());
		txtFlatFeePrepCharge.setFractionDigits(getDecimals());
		txtTotalAmountEmblems.setFractionDigits(getDecimals());
		txtTotalAmountLabels.setFractionDigits(getDecimals());
		txtTotalPrepEmblems.setFractionDigits(getDecimals());
		emblemsTable.setDecimals(getDecimals());
		emblemsTable.populate(emblemtemplate.getAllEmblems());
		if (emblemtemplate.getPrepChargePrice() != null)
		{
			txtFlatFeePrepCharge.setValue(emblemtemplate.getPrepChargePrice().getPrice());
		}
		else
			txtFlatFeePrepCharge.setValue(0);
		txtTotalAmountEmblems.setValue(emblemtemplate.getTotalAmountEmblems());
		// Name labels count only when printing is on. With code labels at 2.50 and name labels at
		// 1.00 this shows 3.50, or 2.50 when the flag is off.
		txtTotalAmountLabels.setValue(emblemtemplate.getTotalAmountCodeLabels() + (emblemtemplate.isPrintNameLabel() ? emblemtemplate.getTotalAmountNameLabels() : 0));
		txtFlatFeePrepCharge.setEnabled(false);
		txtTotalAmountEmblems.setEnabled(false);
		txtTotalAmountLabels.setEnabled(false);
		txtTotalPrepEmblems.setEnabled(false);
		
		// In mode 1 the prep charge is looked up again from the server and stored on the template,
		// replacing whatever was shown a few lines above.
		if (getMode() == 1)
		{
			cbActive.setSelected(true);
			try
			{
				IPOPrice price = getPrepChargePriceInAddMode();
				if (price != null)
					txtFlatFeePrepCharge.setValue(price.getPrice());
				// The result is stored even when it is null, so the grand total below then leaves
				// out the prep charge.
				emblemtemplate.setPrepChargePrice(price);
			}
			catch(NullPointerException npe)
			{
				// Se non c'è prezzo o getActualPrice torna null posso avere un null pointer, in questo caso me ne frego allegramente.
				txtFlatFeePrepCharge.setValue(0);
			}
			catch (Exception e)
			{
				// Any other failure also shows zero, and it is reported through ExceptionHandler.
				txtFlatFeePrepCharge.setValue(0);
				ExceptionHandler.handle(e);
			}
		}
		// The grand total adds emblems, labels and prep charge. For example 10.00 + 3.50 + 5.00
		// gives 18.50, and without a prep price it gives 13.50.
		if (emblemtemplate.getPrepChargePrice() != null)
			txtTotalPrepEmblems.setValue(emblemtemplate.getTotalAmountEmblems() + emblemtemplate.getTotalAmountCodeLabels() + (emblemtemplate.isPrintNameLabel()? emblemtemplate.getTotalAmountNameLabels() : 0)+emblemtemplate.getPrepChargePrice().getPrice());
		else
			txtTotalPrepEmblems.setValue(emblemtemplate.getTotalAmountEmblems() + emblemtemplate.getTotalAmountCodeLabels() + (emblemtemplate.isPrintNameLabel()? emblemtemplate.getTotalAmountNameLabels() : 0));
		cbPrintedNameLabel.setEnabled(enableCbPrintedNameLabel());

		try
		{
			// Initialization of the priceField
			NumberFormat nf = NumberFormat.getInstance();
			// Both the minimum and the maximum are set, so with 2 currency decimals a price always
			// shows as, for example, 12.50.
			nf.setMaximumFractionDigits(getDecimals());
			nf.setMinimumFractionDigits(getDecimals());
			priceField.setNumberFormat(nf);
			priceField.setAccessLevel(getAccessLevel());
			priceField.setParentPO(emblemtemplate);

			// The price valid today is fetched and cached on the template before priceField reads
			// it; the rent checkbox listener reads the same cached price again through
			// getParentPO.
			emblemtemplate.setCurrentPrice(
				8,
				ProxyAppServer.getInstance().getContractMgr().findPrice(8, emblemtemplate, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
			priceField.setGenericPrice(emblemtemplate.getCurrentPrice(8));

			// If the EmblemTemplate doesn't need to be rented we don't show the price
			if (!emblemtemplate.isRentEmblem())
			{
				priceField.clearField();
				priceField.setNotApplicable();
				priceField.setEnabled(false);
			}
		}
		catch (Exception ex)
		{
			// A lookup failure shows a dialog but leaves the rest of the mapping to carry on.
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}
		// Se non c'è embroidery non do la possibilità di modificare nulla
		if (!hasEMBROIDERY)
			cbEmbroidery.setVisible(false);
		else
		{
			cbEmbroidery.setSelected(emblemtemplate.isEmbroidery());
			// Cerco se ho almeno un embroideryLettering selezionato
			atLeastOneEmbroideryLettering = false;
			// Any line with embroidery lettering forces the embroidery checkbox on and locks it,
			// so it can't be cleared while such a line exists.
			if (emblemtemplate.getAllEmblems() != null)
			{
				for (Iterator it = emblemtemplate.getAllEmblems().iterator(); it.hasNext();)
				{
					EmblemTemplateLine emblem = (EmblemTemplateLine) it.next();
					if(emblem.isEmbroideryLettering())
					{
						atLeastOneEmbroideryLettering = true;
						break;
					}
				}
			}
			if (atLeastOneEmbroideryLettering)
			{
				cbEmbroidery.setSelected(true);
				cbEmbroidery.setEnabled(false);
			}
			else
				cbEmbroidery.setEnabled(getMode() != 3 && getAccessLevel() == 0);
		}
		
		// Determine the compliancyRule for this object; when enforced set ReadOnly
		if(hasCONTRACTMANAGEMENT && getMode() == 2)
		{
			int compliancyRule = emblemtemplate.getContractCompliancyRule();
			boolean isCompliancyRuleEnforced = compliancyRule == 2;
			if (isCompliancyRuleEnforced)
			{
				setAccessLevel(1);
			}
		}
	}

	/**
	 * The checkbox is enabled only when the customer has a name label layout and the form is at
	 * access level 0; otherwise it stays disabled.
	 */
	protected boolean enableCbPrintedNameLabel()
	{
		if (customer != null && customer.getNameLabelLayout() != null)
			return getAccessLevel() == 0;
		return false;
	}

	/**
	 * Returns false only for a missing customer, which makes mapObjectToScreen stop before filling
	 * any other field.
	 */
	protected boolean displayCustomer()
	{
		if(customer != null)
		{
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
			return true;
		}
		return false;
	}
	
	/**
	 * Asks the garment manager for the customer's current price under the CUSTOMERPREPCHARGE key,
	 * and returns its result unchanged, null included.
	 */
	protected IPOPrice getPrepChargePriceInAddMode() throws ServerArchipelException
	{
		return ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(customer.getID(), "CUSTOMERPREPCHARGE");
	}

	/**
	 * Depends on loadCustomer having set the customer together with its loaded currency.
	 */
	protected int getDecimals()
	{
		return customer.getCurrency().getDecimals();
	}

	/**
	 * Each label total prefers the customer's own price and falls back to the layout's price. A
	 * missing price leaves that total at 0. For example, with no customer code-label price and a
	 * layout price of 2.50, the code total becomes 2.50. Name labels are priced only when the
	 * customer has a name layout. If any lookup throws, the error is reported and neither total is
	 * written to the template.
	 */
	protected void computeTotalAmountsInAddMode()
	{
		try
		{
			double totalAmountCodeLabels = 0, totalAmountNameLabels = 0;
			// Label price
			IPOPrice labelPrice = ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(customer.getID(), "CUSTOMERCODELABELLAYOUTPRICE");
			LabelLayout codeLabelLayout = customer.getCodeLabelLayout();
			if (labelPrice == null && codeLabelLayout != null)
				labelPrice = ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(codeLabelLayout.getID(), "LABELLAYOUTPRICE");

			if (labelPrice != null)
				totalAmountCodeLabels = labelPrice.getPrice();

			if (customer.getNameLabelLayout() != null)
			{
				labelPrice = ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(customer.getID(), "CUSTOMERNAMELABELLAYOUTPRICE");
				if (labelPrice == null)
					labelPrice = ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(customer.getNameLabelLayout().getID(), "LABELLAYOUTPRICE");

				if (labelPrice != null)
					totalAmountNameLabels = labelPrice.getPrice();
			}
			// Both totals are written together only after every lookup has succeeded.
			emblemtemplate.setTotalAmountCodeLabels(totalAmountCodeLabels);
			emblemtemplate.setTotalAmountNameLabels(totalAmountNameLabels);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Takes the customer from the template, or from the parent object when the template has none.
	 * In both cases it reloads the full customer info and its currency from the server, because
	 * getDecimals needs the currency. A failure is reported and leaves the customer as it was
	 * found.
	 */
	protected void loadCustomer()
	{
		customer = emblemtemplate.getCustomer();
		if (customer == null)
		{
			customer = (Customer) getParentObject();
			try
			{
				if (customer != null)
				{
					customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
					Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
					customer.setCurrency(currency);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			// The parent's customer is stored on the template even when it is null.
			emblemtemplate.setCustomer(customer);
		}
		else
		{
			try
			{
				customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
				Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
				customer.setCurrency(currency);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}
	
	/**
	 * Only the editable fields and the table rows are copied back; the displayed totals and prep
	 * charge are not written here.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		EmblemTemplate et = (EmblemTemplate) po;

		et.setCustomer(customer);
		et.setCode(txtCode.getText());
		et.setDescription(txtDescription.getText());
		et.setPrintNameLabel(cbPrintedNameLabel.isSelected());
		et.setActive(cbActive.isSelected());
		et.setRentEmblem(cbRentEmblem.isSelected());
		// The table's rows replace the template's whole line list.
		et.setAllEmblems(emblemsTable.getTableModel().getDataArray());
		et.setEmbroidery(cbEmbroidery.isSelected());
	}

	public PersistentObject load(long id) throws Exception
	{
		PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, EmblemTemplate.class);
		return po;
	}

	/**
	 * On a unique-constraint clash the duplicate message is shown and the exception is rethrown,
	 * so the caller still sees the save fail.
	 */
	public void store() throws Exception
	{
		try
		{
			EmblemTemplate po = (EmblemTemplate) getCurrentObject();
			ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(po);
		}
		catch (UniqueConstrainedException e)
		{
			showUniqueErrorMessage();
			throw e;
		}
	}

	public void create() throws Exception
	{
		try
		{
			EmblemTemplate po = (EmblemTemplate) getCurrentObject();
			// The ID returned by the create call is put on the current object.
			po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
		}
		catch (UniqueConstrainedException e)
		{
			showUniqueErrorMessage();
			throw e;
		}
	}

	private void showUniqueErrorMessage()
	{
		JOptionPane.showMessageDialog(this, res.getString("msgDuplicateEmblemTemplate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	}

	public void remove() throws Exception
	{
	}

	/**
	 * The emblem total is the sum of price × quantity per garment. Lines priced 4.00 × 2 and 1.50
	 * × 3 give 12.50, and with labels at 3.50 and a prep charge of 5.00 the grand total becomes
	 * 21.00. The grand total is rebuilt from the displayed fields, so the label total already
	 * reflects the name-label flag.
	 */
	protected void actionSyncronizeTotals()
	{
		ArrayList lines = emblemsTable.getTableModel().getDataArray();
		if (lines == null)
			txtTotalAmountEmblems.setValue(0);
		else
		{
			double amount = 0;
			for (Iterator it = lines.iterator(); it.hasNext();)
			{
				EmblemTemplateLine etl = (EmblemTemplateLine) it.next();
				if (etl.getPrice() != null)
					// lines without a position price are skipped
					amount += etl.getPrice().getPrice() * etl.getQtyPerGarment();
			}
			txtTotalAmountEmblems.setValue(amount);
		}
		// Runs even when there are no lines, so the grand total then drops to labels plus prep
		// charge.
		txtTotalPrepEmblems.setValue(txtTotalAmountEmblems.getValue() + txtTotalAmountLabels.getValue() + txtFlatFeePrepCharge.getValue());
	}
	
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		cbPrintedNameLabel = new JABSCheckBox();
		cbPrintedNameLabel.setText(res.getString("cbPrintedNameLabel_Text"));
		// Only the label part of the grand total is swapped. With a grand total of 18.50 and
		// labels at 3.50, unchecking name labels (1.00) leaves labels at 2.50 and the grand total
		// at 17.50.
		cbPrintedNameLabel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				double amount = txtTotalPrepEmblems.getValue() - txtTotalAmountLabels.getValue();
				txtTotalAmountLabels.setValue(emblemtemplate.getTotalAmountCodeLabels() + (cbPrintedNameLabel.isSelected() ? emblemtemplate.getTotalAmountNameLabels() : 0));
				txtTotalPrepEmblems.setValue(amount + txtTotalAmountLabels.getValue());
			}
		});
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive_Text"));

		cbRentEmblem = new JABSCheckBox();
		cbRentEmblem.setText(res.getString("cbRentEmblem_Text"));
		// Turning renting off clears the price and marks it not applicable. Turning it back on
		// shows the price cached during mapObjectToScreen again, without asking the server.
		cbRentEmblem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				priceField.setEnabled(cbRentEmblem.isSelected());
				if (!cbRentEmblem.isSelected())
				{
					priceField.setNotApplicable();
					priceField.clearField();
				}
				else
					priceField.setGenericPrice(priceField.getParentPO().getCurrentPrice(8));
			}
		});

		lblRentPrice = new JLabel();
		lblRentPrice.setText(res.getString("lblRentPrice_Text"));
		priceField = new JGenericPriceField(8);
		priceField.setParentTitle(res.getString("priceField_ParentTitle1"));
		// This default format is replaced in mapObjectToScreen with one set to the currency's
		// decimals.
		priceField.setNumberFormat(NumberFormat.getInstance());
		priceField.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        cbEmbroidery = new JABSCheckBox();
        cbEmbroidery.setText(res.getString("cbEmbroidery"));

	    lblPrepCharge = new JLabel();
	    lblPrepCharge.setText((String)res.getString("lblSpecific_Prep_Charge"));
	    txtFlatFeePrepCharge = new JABSRealTextField();
	    txtFlatFeePrepCharge.setNoOfChars(15);
	    lblPrepCharge.setLabelFor(txtFlatFeePrepCharge);
	    
		lblTotalAmountEmblems = new JLabel();
		lblTotalAmountEmblems.setText(res.getString("lblTotalAmountEmblems_Text"));
		txtTotalAmountEmblems = new JABSRealTextField();
		txtTotalAmountEmblems.setNoOfChars(15);
		lblTotalAmountLabels = new JLabel();
		lblTotalAmountLabels.setText(res.getString("lblTotalAmountLabels_Text"));
		txtTotalAmountLabels = new JABSRealTextField();
		txtTotalAmountLabels.setNoOfChars(15);
		lblTotalPrepEmblems = new JLabel();
		lblTotalPrepEmblems.setText(res.getString("lblTotalPrepEmblems_Text"));
		txtTotalPrepEmblems = new JABSRealTextField();
		txtTotalPrepEmblems.setNoOfChars(15);
		// The table is built through initEmblemsTable, so an overriding form can supply its own
		// table.
		emblemsTable = initEmblemsTable();
		emblemsTable.setPreferredSize(new Dimension(600, 300));
	}
	
	protected EmblemsTable initEmblemsTable()
	{
		return new EmblemsTable(this)
		{
			public void tableChanged(TableModelEvent e)
			{
				// The base handling runs first, so the totals are recomputed from data the table
				// has already taken in.
				super.tableChanged(e);
				actionSyncronizeTotals();
			}
		};
	}
	
	/**
	 * initialize must run first, because every component placed below is created there.
	 */
	protected void jbInit()
	{
		initialize();

		gridBagPanel = new ABSGridBagPanel();
		
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2, 3, 1);
		gridBagPanel.addComponent(lblCode, 2, 1);
		gridBagPanel.addComponent(txtCode, 2, 2, 2, 1);
		gridBagPanel.addComponent(cbActive, 2, 4, 1, 1);
		gridBagPanel.addComponent(lblDescription, 3, 1);
		gridBagPanel.addComponent(txtDescription, 3, 2, 3, 1);
		gridBagPanel.addComponent(cbPrintedNameLabel, 4, 2, 3, 1);
		gridBagPanel.addComponent(cbRentEmblem, 5, 2, 1, 1);
		gridBagPanel.addComponent(lblRentPrice, 5, 3, 1, 1);
		gridBagPanel.addComponent(priceField, 5, 4, 1, 1);
		gridBagPanel.addComponent(cbEmbroidery, 6, 2, 1, 1);

        // The prep charge and the three totals share the fifth and sixth grid positions beside the
        // main fields, filled horizontally.
        gridBagPanel.addComponent(lblPrepCharge, 1, 5, 1, 1);
        gridBagPanel.addFilledComponent(txtFlatFeePrepCharge, 1, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblTotalAmountEmblems, 2, 5, 1, 1);
		gridBagPanel.addFilledComponent(txtTotalAmountEmblems, 2, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblTotalAmountLabels, 3, 5, 1, 1);
		gridBagPanel.addFilledComponent(txtTotalAmountLabels, 3, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblTotalPrepEmblems, 4, 5, 1, 1);
		gridBagPanel.addFilledComponent(txtTotalPrepEmblems, 4, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		
		// The emblem table takes the last block and fills both ways, so it grows with the panel.
		gridBagPanel.addFilledComponent(emblemsTable, 7, 1, 6, 5, GridBagConstraints.BOTH);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * The lettering flag is recomputed here from the current lines, so no value from the load
	 * or an earlier check carries over. Choosing embroidery without any lettering line asks for
	 * confirmation, and answering No blocks the save.
	 */
	protected boolean validateObject()
	{
		EmblemTemplate et = (EmblemTemplate) getCurrentObject();
		atLeastOneEmbroideryLettering = false;
		if (et.getAllEmblems() != null)
		{
			for (Iterator it = et.getAllEmblems().iterator(); it.hasNext();)
			{
				EmblemTemplateLine emblem = (EmblemTemplateLine) it.next();
				if (emblem.isEmbroideryLettering())
				{
					atLeastOneEmbroideryLettering = true;
					break;
				}
			}
		}
		if (cbEmbroidery.isSelected() && !atLeastOneEmbroideryLettering)
			if (JOptionPane.showConfirmDialog(this, res.getString("noLetteringForTemplate"), res.getString("Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return false;
		// The base validation runs only after the embroidery check has passed or been confirmed.
		return super.validateObject();
	}
	
	/**
	 * Hides only the customer label and display field; the customer is still loaded and stored
	 * with the template.
	 */
	public void hideCustomerFields()
	{
		lblCustomer.setVisible(false);
		txtCustomer.setVisible(false);
	}
}
