/*
 * Edits one CurrencyExchangeRate, its rate and start date, and passes it to the billing manager's
 * generic load, update and create calls. The caller sets the from currency through
 * setCurrentFromCurrency before the screen is mapped back. A rate with no base currency then takes
 * that currency, so a new rate is tied to it, while an existing rate keeps its own. jbInit builds
 * the fields through initialize and lays them out on a grid at the west edge.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of one exchange rate of the currency's history: the rate and the date it starts.
 */
public class JExchangeRateHistory extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRealTextField txtExchangeRate;
	private JLabel lblExchangeRate;
	private JABSDateField dfStartDate;
	private JLabel lblStartDate;
	/** The currency chosen in the table's header; a new rate is a rate from this currency. */
	private Currency currentFromCurrency;

	public JExchangeRateHistory() {
		// An empty rate is the current object until one is loaded, so a new rate starts with no
		// base currency.
		setCurrentObject(new CurrencyExchangeRate());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		CurrencyExchangeRate o = (CurrencyExchangeRate) po;
		txtExchangeRate.setValue(o.getExchangeRate());
		dfStartDate.setDate(o.getStartDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		CurrencyExchangeRate o = (CurrencyExchangeRate) po;
		o.setExchangeRate(txtExchangeRate.getValue());
		o.setStartDate(dfStartDate.getSQLDate());
		// Only a rate without a base currency takes currentFromCurrency. If setCurrentFromCurrency
		// was never called, the base currency stays null.
		if (o.getBaseCurrency() == null) {
			o.setBaseCurrency(currentFromCurrency);
		}
	}

	public void setCurrentFromCurrency(Currency currency) {
		this.currentFromCurrency = currency;
	}

	public CurrencyExchangeRate getObject() {
		// Narrows the superclass result to CurrencyExchangeRate, so callers need no cast.
		return (CurrencyExchangeRate) super.getObject();
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, CurrencyExchangeRate.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id the server returns for the new row is put on the object, so later store calls
		// pass an object that carries it to genericUpdate.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Currency_Res");
		lblExchangeRate = new JLabel(res.getString("lblExchangeRate_Text"));
		txtExchangeRate = new JABSRealTextField();
		txtExchangeRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExchangeRate.setLabelFor(txtExchangeRate);
		lblStartDate = new JLabel(res.getString("colStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblStartDate.setLabelFor(dfStartDate);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblExchangeRate, 1, 1);
		panel.addComponent(txtExchangeRate, 1, 2);
		panel.addComponent(lblStartDate, 2, 1);
		panel.addComponent(dfStartDate, 2, 2);
		setLayout(new BorderLayout());
		// WEST gives the grid its preferred width instead of stretching it across the form.
		add(panel, BorderLayout.WEST);
	}
}
