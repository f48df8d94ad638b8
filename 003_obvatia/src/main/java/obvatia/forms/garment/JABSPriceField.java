package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.plant.PlantStmtHandlingPrice;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.IExternalField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the price that applies today of an object that has prices per start date (a label
 * layout, a wearer inventory, a supplier product...); its button opens the history of all prices
 * ({@link JABSPriceTable}). The price type names the table the prices are stored in. The prices
 * are stored with the object they belong to: the field hands them on through
 * {@link #getAllPrices()} and {@link #getPersistentObject()}.
 */
public class JABSPriceField extends JABSRealTextField implements IExternalField {

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPriceField_Res");
	protected JABSPresentationObjectGeneric parentDataEntryForm;
	protected PersistentObject parentPO;
	protected int mode;
	public JABSPriceTable dialog;
	protected JDialog myFrame;
	protected JABSButton btnStartSearch;
	private String priceType;
	private ArrayList allPrices;
	private IPOPrice actualPrice;
	private boolean optimizePriceField;
	private boolean priceChanged;

	public JABSPriceField(JABSPresentationObjectGeneric parentDataEntryForm) {
		this.parentDataEntryForm = parentDataEntryForm;
		setEditable(false);
		setLayout(new BorderLayout());
		btnStartSearch = new JABSButton(false);
		btnStartSearch.setText("...");
		btnStartSearch.setPreferredSize(new Dimension(20, 16));
		btnStartSearch.addActionListener(e -> openDialog());
		add(btnStartSearch, BorderLayout.EAST);
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getPriceType() {
		return priceType;
	}

	/** With an optimized field the history is loaded from the server only when it is opened. */
	public void setOptimizePriceField(boolean optimizePriceField) {
		this.optimizePriceField = optimizePriceField;
	}

	/** Shows the prices in the decimals of the customer's currency. */
	public void setCustomer(Customer customer) {
		if (customer != null && customer.getCurrency() != null) {
			setFractionDigits(customer.getCurrency().getDecimals());
		}
	}

	public void setParentPO(PersistentObject parentPO) {
		this.parentPO = parentPO;
	}

	/**
	 * @return the object the prices belong to: the one set, else the form's object as it stands (its
	 *         prices are read by its ID; the form's fields are not mapped to it, which a form's own
	 *         object does not take while its super constructor still maps the object to the screen)
	 */
	public PersistentObject getParentPO() {
		if (parentPO == null && parentDataEntryForm != null) {
			return parentDataEntryForm.getObject();
		}
		return parentPO;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** Reloads the prices of the parent object from the server. */
	public void refresh() {
		PersistentObject parent = getParentPO();
		if (parent == null || parent.getID() <= 0 || priceType == null) {
			refresh(null, null);
			return;
		}
		try {
			if (optimizePriceField) {
				allPrices = null;
				setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(parent.getID(), priceType));
			} else {
				setAllPrices(getAllDefinedPrices());
				setPersistentObject(findActualPrice(allPrices));
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	public void refresh(IPOPrice currentPrice, ArrayList prices) {
		setAllPrices(prices);
		setPersistentObject(currentPrice);
	}

	/** Shows the label layout's price in the currency's decimals. */
	public void refreshSpecificCustomer(LabelLayout labelLayout, Currency currency) {
		if (currency != null) {
			setFractionDigits(currency.getDecimals());
		}
		try {
			setPersistentObject(labelLayout == null ? null
					: ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(labelLayout.getID(), "LABELLAYOUTPRICE"));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** @return the stored prices of the parent object, empty for an object not stored yet */
	protected ArrayList<?> getAllDefinedPrices() {
		PersistentObject parent = getParentPO();
		if (parent == null || parent.getID() <= 0) {
			return new ArrayList();
		}
		try {
			return ProxyAppServer.getInstance().getGarmentMgr().getAllPrices(parent.getID(), priceType);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	/** @return the prices the history shows */
	public ArrayList getAllPricesToPopulatePriceTable() {
		if (allPrices == null && optimizePriceField) {
			allPrices = getAllDefinedPrices();
		}
		return allPrices;
	}

	/**
	 * Takes the prices of the history as the field's prices; they are stored with the parent
	 * object.
	 *
	 * @return the prices kept
	 */
	public ArrayList saveAllPrices(long parentID, ArrayList allPrices) throws Exception {
		setAllPrices(allPrices);
		setPersistentObject(findActualPrice(allPrices));
		setPriceChanged(true);
		firePropertyChange("priceChanged", false, true);
		return allPrices;
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	/** Flags every price for deletion; the field shows no price any more. */
	public void setDeleteFLagToAllPrices() {
		if (allPrices != null) {
			for (Object price : allPrices) {
				if (price instanceof IPOPrice) {
					((IPOPrice) price).setDbFlag('D');
				}
			}
		}
		setPersistentObject(null);
	}

	public IPOPrice getPersistentObject() {
		return actualPrice;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public void setPersistentObject(IPOPrice price) {
		actualPrice = price;
		if (price == null) {
			super.clearField();
		} else {
			setValue(price.getPrice());
		}
	}

	public void clearField() {
		setPersistentObject(null);
	}

	public boolean isPriceChanged() {
		return priceChanged;
	}

	public void setPriceChanged(boolean priceChanged) {
		this.priceChanged = priceChanged;
	}

	/** @return of the prices not flagged for deletion, the one with the latest start up to today */
	private static IPOPrice findActualPrice(ArrayList prices) {
		IPOPrice actual = null;
		Date today = new Date(System.currentTimeMillis());
		if (prices != null) {
			for (Object obj : prices) {
				if (!(obj instanceof IPOPrice) || (obj instanceof IPOChild && ((IPOChild) obj).getDbFlag() == 'D')) {
					continue;
				}
				IPOPrice price = (IPOPrice) obj;
				if (price.getStartDate() != null && !price.getStartDate().after(today)
						&& (actual == null || price.getStartDate().after(actual.getStartDate()))) {
					actual = price;
				}
			}
		}
		return actual;
	}

	/** @return a new price of the field's type, for the history */
	public IPOPrice createPriceObject() {
		if ("WEARERINVPRICE".equals(priceType)) {
			return new WearerInvPrice();
		} else if ("DEFAULTWEARERPRICE".equals(priceType) || "CONTRACTDEFAULTWEARERPRICE".equals(priceType)) {
			return new DefaultWearerPrice();
		} else if ("DEFAULTWEARERINVPRICE".equals(priceType) || "CONTRACTDEFAULTWEARERINVPRICE".equals(priceType)) {
			return new DefaultWearerInvPrice();
		} else if (priceType != null && priceType.startsWith("CUSTOMERLABELLAYOUTPRICE")) {
			// the residents' label (3) and their patching (5)
			CustomerLabelLayoutPrice price = new CustomerLabelLayoutPrice();
			price.setLabelType(priceType.endsWith("PATCHING") ? 5 : 3);
			return price;
		} else if ("LABELLAYOUTPRICE".equals(priceType)) {
			return new LabelLayoutPrice();
		} else if ("CUSTOMERSTOCKCHARGEPRICE".equals(priceType)) {
			return new CustomerStockChargePrice();
		} else if ("CUSTOMERINSURANCEPRICE".equals(priceType)) {
			return new CustomerInsurancePrice();
		} else if ("SUPPLIERPRODUCTPRICE".equals(priceType)) {
			return new SupplierProductPrice();
		} else if ("PLANTSTMTHANDLINGPRICE".equals(priceType)) {
			return new PlantStmtHandlingPrice();
		} else if ("CONTRACTNAMELABELLAYOUTPRICE".equals(priceType)) {
			return new ContractPrice(ContractPrice.NAMELABELLAYOUT);
		} else if ("CONTRACTPRICEGENERALPREPCHARGE".equals(priceType)) {
			return new ContractPrice(ContractPrice.GENERALPREPCHARGE);
		}
		throw new IllegalArgumentException("no price type " + priceType);
	}

	public JDialog getFrame() {
		return myFrame;
	}

	public JABSPriceTable getDialog() {
		return dialog;
	}

	/** @return a window of its own for the history, owned by the field's window */
	protected JDialog createDummyFrame() {
		JDialog frame = new JDialog(SwingUtilities.getWindowAncestor(this));
		frame.setTitle(res.getString("titlePriceHistory"));
		frame.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		return frame;
	}

	protected void centerDialog(Window window) {
		window.setLocationRelativeTo(this);
	}

	/** Makes the history in its window and shows it. */
	public JABSPriceTable createDialog() {
		return showInFrame(new JABSPriceTable(parentDataEntryForm, this));
	}

	/** As {@link #createDialog()}, but the Delete key does not delete a price. */
	public JABSPriceTable createDialogWithNoLinkActionToButtonDelete() {
		return showInFrame(new JABSPriceTable(parentDataEntryForm, this) {
			protected void createActionsAndButtons() {
				super.createActionsAndButtons();
				unlinkActionFromButton(actionDelete, btnDelete, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
				linkActionToButton(actionDelete, btnDelete, null);
			}
		});
	}

	private JABSPriceTable showInFrame(JABSPriceTable table) {
		myFrame = createDummyFrame();
		dialog = table;
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(dialog, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(620, 180));
		myFrame.getContentPane().add(panel);
		myFrame.pack();
		centerDialog(myFrame);
		myFrame.setVisible(true);
		dialog.setVisible(true);
		return dialog;
	}

	/** Opens the history; the first time it is made. */
	public void openDialog() {
		if (dialog == null) {
			createDialog();
		} else {
			if (myFrame != null) {
				myFrame.setVisible(true);
			}
			dialog.setVisible(true);
		}
		dialog.populate();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (btnStartSearch != null) {
			btnStartSearch.setEnabled(enabled);
		}
	}

	public void actionDestroy() {
		if (myFrame != null) {
			myFrame.dispose();
		}
		myFrame = null;
		dialog = null;
		super.actionDestroy();
	}
}
