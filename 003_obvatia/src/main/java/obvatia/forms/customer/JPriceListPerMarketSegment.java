/*
 * Edits one default price list of a market segment: a price type, a general price list of that
 * type and a start date. These records go through the contract manager's dedicated calls instead
 * of the generic customer calls. create attaches the parent market segment before adding the
 * record and keeps the returned ID. The price list box is reloaded for the chosen type both when a
 * record is shown and whenever the type changes.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one default price list of a market segment: the price type, the general price list of
 * that type and the date it applies from.
 */
public class JPriceListPerMarketSegment extends JABSPresentationObject {
	private JABSOptionsComboBox cmbPriceType;
	private GeneralPriceListComboBox cmbPriceList;
	private JABSDateField dfStartDate;

	public JPriceListPerMarketSegment() {
		setCurrentObject(new PriceListPerMarketSegment(-1));
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PriceListPerMarketSegment pl = (PriceListPerMarketSegment) po;
		cmbPriceType.setSelectedOption(pl.getPriceType());
		// The list box is refreshed for the record's type before the record's list is selected, so
		// that list can be among the items.
		cmbPriceList.refresh(pl.getPriceType());
		cmbPriceList.setSelectedItem(pl.getGeneralPriceList());
		dfStartDate.setDate(pl.getStartDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		PriceListPerMarketSegment pl = (PriceListPerMarketSegment) po;
		pl.setPriceType(cmbPriceType.getSelectedOption());
		pl.setGeneralPriceList((GeneralPriceList) cmbPriceList.getSelectedItem());
		pl.setStartDate(dfStartDate.getSQLDate());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().getPriceListPerMarketSegment(id);
	}

	public void create() throws Exception {
		PriceListPerMarketSegment pl = (PriceListPerMarketSegment) getCurrentObject();
		// The segment is taken from the parent only at creation; store sends the record with the
		// segment it already has.
		pl.setMarketSegment((MarketSegment) getParentObject());
		// The returned ID is kept on the record for later update and delete calls.
		pl.setID(ProxyAppServer.getInstance().getContractMgr().addPriceListPerMarketSegment(pl));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().updatePriceListPerMarketSegment((PriceListPerMarketSegment) getCurrentObject());
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().deletePriceListPerMarketSegment(getCurrentObject().getID());
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res");
		// The price type choices come from the price type group of the price list priorities
		// model.
		cmbPriceType = new PriceListPrioritiesTableModel.PriceTypeRBGroup().createComboBox();
		cmbPriceList = GeneralPriceListComboBox.createComboBox();
		// Both the price list and the start date are required.
		cmbPriceList.setNotNull(true);
		// Changing the price type reloads the list box with lists of the newly chosen type.
		cmbPriceType.addActionListener(e -> cmbPriceList.refresh(cmbPriceType.getSelectedOption()));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colPriceType")), 1, 1);
		panel.addComponent(cmbPriceType, 1, 2);
		panel.addComponent(new JLabel(res.getString("colPriceList")), 2, 1);
		panel.addComponent(cmbPriceList, 2, 2);
		panel.addComponent(new JLabel(res.getString("colStartDate")), 3, 1);
		panel.addComponent(dfStartDate, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
