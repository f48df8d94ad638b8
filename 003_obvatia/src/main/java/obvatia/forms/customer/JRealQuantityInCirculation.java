/*
 * Read-only inquiry dialog for one customer product entry, identified by customer, product, size
 * and finishing method. It shows the current quantity in circulation and a history table limited
 * by a show-from date. setPlpc stores the entry and fills the screen. Changing the show-from date
 * asks the garment manager for a result list whose element 0 is the quantity and element 1 holds
 * the table rows. The create, load, remove, store and mapScreenToObject methods do nothing, and
 * load returns null. dispose releases the table before closing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSimpleInquiryDialog;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JRealQuantityInCirculation extends JABSSimpleInquiryDialog {
	/** Resource Bundle */
	transient ABSResourceBundle res;

	// Visuals /////////////////////////////////////////////////
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;

	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;

	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtFinishingMethod;

	private JLabel lblQuantity;
	private JABSRedisplayField txtQuantity;

	private RealQuantityInCirculationTable realQuantityInCirculationTable;

	private ABSGridBagPanel panel1;

	/**
	 * Entry being inspected. The date-change listener reads this field, so setPlpc must run before
	 * the date can change.
	 */
	private ProductListPerCustomer plpc;

	private JLabel lblShowFrom;
	private JABSDateField dfShowFrom;

	/**
	 * Server result kept between the date listener, which fills it, and mapObjectToScreen, which
	 * reads the quantity from it. It stays null until a fetch happens.
	 */
	private ArrayList dataArray = null;

	public JRealQuantityInCirculation(Frame Parent) {
		super(Parent, false);
		this.setTitle(res.getString("titleQtyInCircHistory"));
		pack();
	}

	public void create() throws Exception {
	}

	public PersistentObject load(long ID) throws Exception {
		return null;
	}

	public void remove() throws Exception {
	}

	public void store() throws Exception {
	}

	protected void mapObjectToScreen(PersistentObject obj) {
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;

		Customer cust = null;
		Product product = null;
		SizeDefinition sizeDef = null;
		FinishingMethod fimMeth = null;

		// Each display field is cleared when its part is missing. Otherwise it shows the code with
		// the current-language description when one exists, and the code alone when none does.
		if (plpc != null) {
			product = plpc.getProduct();
			sizeDef = plpc.getSizeDefinition();
			fimMeth = plpc.getFinishingMethod();
			cust = plpc.getCustomer();
		}

		if (cust == null)
			txtCustomer.setText("");
		else
			txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName(), cust.isDisplayInactive());

		if (product == null)
			txtProduct.setText("");
		else if (product.getDescription(ABSSettings.getCurrentLanguage()) != null)
			txtProduct.setText(product.getCode(),
					product.getDescription(ABSSettings.getCurrentLanguage()).getDescription(), !product.isActive());
		else
			txtProduct.setText(product.getCode(), !product.isActive());

		if (sizeDef == null)
			txtSize.setText("");
		else if (sizeDef.getDescription(ABSSettings.getCurrentLanguage()) != null)
			txtSize.setText(sizeDef.getCode(), sizeDef.getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
					!sizeDef.isProductSizeDefined());
		else
			txtSize.setText(sizeDef.getCode(), !sizeDef.isProductSizeDefined());

		if (fimMeth == null)
			txtFinishingMethod.setText("");
		else if (fimMeth.getDescription(ABSSettings.getCurrentLanguage()) != null)
			txtFinishingMethod.setText(fimMeth.getCode(),
					fimMeth.getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
					!fimMeth.isActive() || !fimMeth.isProductFinishingMethodDefined());
		else
			txtFinishingMethod.setText(fimMeth.getCode(),
					!fimMeth.isActive() || !fimMeth.isProductFinishingMethodDefined());

		// The history starts three months before today by default.
		dfShowFrom.setDate(ABSUtil.getDatePlusMonths(new Date(System.currentTimeMillis()), -3));

		try {
			// The quantity is element 0 of the last fetched result, read as a Long. It shows "0"
			// when a part is missing or nothing has been fetched.
			if (plpc.getProduct() != null && plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null) {
				if (this.dataArray != null && this.dataArray.size() > 0) {
					long qty = ((Long) dataArray.get(0)).longValue();
					txtQuantity.setText(qty + "");
				} else {
					txtQuantity.setText("0");
				}
			} else
				txtQuantity.setText("0");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// The table receives the same entry and show-from date used above.
		this.realQuantityInCirculationTable.setPlpc(plpc);
		this.realQuantityInCirculationTable.setShowForm(dfShowFrom.getSQLDate());
	}

	protected void mapScreenToObject(PersistentObject obj) {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text2"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text2"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblProduct.setLabelFor(txtProduct);

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text2"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSize.setLabelFor(txtSize);

		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text2"));
		txtQuantity = new JABSRedisplayField();
		txtQuantity.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblQuantity.setLabelFor(txtQuantity);
		lblShowFrom = new JLabel(res.getString("lblShowFrom"));
		dfShowFrom = new JABSDateField();
		lblShowFrom.setLabelFor(dfShowFrom);
		// The data is fetched only when product, size and finishing method are all present.
		// Otherwise dataArray is cleared and the table is emptied.
		dfShowFrom.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent event) {
				try {
					if (plpc.getProduct() != null && plpc.getSizeDefinition() != null
							&& plpc.getFinishingMethod() != null) {
						// An empty date field sends null through fromDateToLong instead of a date.
						dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllRealQtyInCirculationPerPLPC(
								plpc,
								ABSUtil.fromDateToLong(
										dfShowFrom.getDate() != null ? dfShowFrom.getSQLDate() : null));
					} else {
						dataArray = null;
					}
					// Element 1 of the result holds the table rows, and a null result empties the
					// table.
					realQuantityInCirculationTable.getTableModel()
							.setDataArray(dataArray != null ? (ArrayList) dataArray.get(1) : null);
					realQuantityInCirculationTable.setShowForm(dfShowFrom.getSQLDate());
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});
		realQuantityInCirculationTable = new RealQuantityInCirculationTable();
		realQuantityInCirculationTable.setPreferredSize(ABSGridBagPanel.HUGE_7_FIELD);
		realQuantityInCirculationTable.setTitle(res.getString("titleQtyInCircHistory"));
		realQuantityInCirculationTable.setAutoscrolls(true);
	}

	public void jbInit() {
		initialize();

		// Rows 1, 4, 5, 6 and 8 are used. Size and finishing method share row 5, and the table
		// spans five columns and nine rows, filling both directions.
		panel1 = new ABSGridBagPanel();
		panel1.addComponent(lblCustomer, 1, 1);
		panel1.addFilledComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		panel1.addComponent(lblProduct, 4, 1);
		panel1.addFilledComponent(txtProduct, 4, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		panel1.addComponent(lblSize, 5, 1);
		panel1.addFilledComponent(txtSize, 5, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		panel1.addFilledComponent(txtFinishingMethod, 5, 3, 2, 1, GridBagConstraints.HORIZONTAL);

		panel1.addComponent(lblQuantity, 6, 1);
		panel1.addComponent(txtQuantity, 6, 2);
		panel1.addComponent(lblShowFrom, 6, 3);
		panel1.addComponent(dfShowFrom, 6, 4);
		panel1.addFilledComponent(realQuantityInCirculationTable, 8, 1, 5, 9, GridBagConstraints.BOTH);
	}

	/**
	 * The field is set before mapping, so the date listener later fetches for this same entry.
	 */
	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
		mapObjectToScreen(plpc);
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	/**
	 * jbInit builds every component, then panel1 becomes the centre of the dialog's panel.
	 */
	protected void createCenterPanel() {
		this.panel = new JPanel(new BorderLayout());
		this.jbInit();

		this.panel.add(panel1, BorderLayout.CENTER);
	}

	/**
	 * Returns the displayed text, which is "0" when no quantity was fetched.
	 */
	public String getQuantity() {
		return txtQuantity.getText();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JDialog#dispose()
	 */
	public void dispose() {
		// The table is destroyed and the field nulled, so a second dispose skips this step.
		if (realQuantityInCirculationTable != null) {
			realQuantityInCirculationTable.actionDestroy();
			realQuantityInCirculationTable = null;
		}
		super.dispose();
	}
}
