/*
 * Shows the residual value of one scanned item in a modal dialog, as a percentage and as an amount
 * in the customer's currency. The constructor first builds and packs the read-only fields, then
 * fills them once. A percentage already stored on the item is shown as it is. Otherwise the value
 * is worked out from the customer's product list entry, its residual value scheme and a looked-up
 * price. All lookups go through ProxyAppServer, and any exception is reported in an error dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.text.NumberFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Frame used to show the user the residual value as a percentage and as a
 * currency based amount.
 */
public class JResidualValue extends JDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Repairscan_Res");

	private JABSFaddingLabel titleLabel = new JABSFaddingLabel();
	private JLabel lblResidualValue;
	private JTextField txtCurrency;
	private JTextField txtAmount;
	private JTextField txtPercentage;
	private JLabel lblPercentage;
	private JABSOKButton btnClose = new JABSOKButton(false);
	UniqueItemScanInfo ui;
	/** the current scan type */
	private int type;

	/**
	 * Constructs a new instance
	 */
	public JResidualValue(Frame f, UniqueItemScanInfo ui) {
		// Delegates with scan type 3. Only type 6 changes behaviour in
		// determineResidualValueAndPrice, so this acts like any other type that is not 6.
		this(f, ui, 3);
	}

	/**
	 * Constructs a new instance
	 */
	public JResidualValue(Frame f, UniqueItemScanInfo ui, int type) {
		super(f);
		this.ui = ui;
		this.type = type;
		// initialize must run first, because determineResidualValueAndPrice writes into the text
		// fields that initialize creates.
		initialize();
		setResizable(false);
		determineResidualValueAndPrice();
	}

	/**
	 * Initialize the frame etc
	 */
	private void initialize() {
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(res.getString("titleResidualValue_Text"));

		titleLabel.setText(res.getString("titleResidualValue_Text"));
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

		lblResidualValue = new JLabel();
		lblResidualValue.setText(res.getString("lblResidualValue"));
		// The bold font keeps the label's current face and size and changes only the style. The
		// same font is reused for the percent sign.
		String crtFontName = lblResidualValue.getFont().getName();
		int crtFortSize = lblResidualValue.getFont().getSize();
		Font newBoldFont = new Font(crtFontName, Font.BOLD, crtFortSize);
		lblResidualValue.setFont(newBoldFont);

		txtCurrency = new JTextField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtCurrency.setEditable(false);

		txtAmount = new JTextField();
		txtAmount.setHorizontalAlignment(JTextField.RIGHT);
		txtAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtAmount.setEditable(false);

		txtPercentage = new JTextField();
		txtPercentage.setHorizontalAlignment(JTextField.RIGHT);
		txtPercentage.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPercentage.setEditable(false);

		lblPercentage = new JLabel("%");
		lblPercentage.setFont(newBoldFont);

		btnClose.setHorizontalTextPosition(SwingConstants.CENTER);
		btnClose.setVerticalTextPosition(SwingConstants.BOTTOM);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnClose.setFont(ABSScanSettings.BUTTON_FONT);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Blank labels act as spacers around the value row and the close button.
		JLabel lbldummy3 = new JLabel("             ");

		panel.addComponent(lbldummy3, 1, 1);
		panel.addComponent(lblResidualValue, 2, 1);
		panel.addComponent(txtCurrency, 2, 2);
		panel.addComponent(txtAmount, 2, 3);
		panel.addComponent(txtPercentage, 2, 4);
		panel.addComponent(lblPercentage, 2, 5);

		JLabel lbldummy = new JLabel("             ");
		JLabel lbldummy2 = new JLabel("             ");
		panel.addComponent(lbldummy, 3, 1);
		panel.addComponent(btnClose, 4, 2, 2, 1);
		panel.addComponent(lbldummy2, 5, 1);

		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.CENTER);

		pack();

		// Centring needs the packed size, so it comes after pack().
		centerDialog();
	}

	/**
	 * Centres the dialog over the main frame, not the screen. For example, a 1000x800 frame at
	 * (100,50) and a 400x200 dialog give the location (400,350).
	 */
	protected void centerDialog() {
		Dimension screenSize = MainFrame.getInstance().getSize();
		Point p = MainFrame.getInstance().getLocation();
		Dimension frameSize = getSize();

		// A dialog larger than the main frame is clamped to the frame's size, so the offset never
		// goes negative.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setLocation((int) p.getX() + (screenSize.width - frameSize.width) / 2,
				(int) p.getY() + (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * determine the residual value (percentage) and price
	 */
	private void determineResidualValueAndPrice() {
		double percentage = 0.0;
		double amount = 0.0;
		double price = 0.0;

		// These defaults stay visible when no product list entry is found, because that path
		// returns before the fields are overwritten.
		txtPercentage.setText("0");
		txtAmount.setText("0");
		txtCurrency.setText("");

		long customerID = ui.getCustomerID();
		// for a pool item of type 6, determine RV from relatedCustomerID
		if ((type == 6) && (ui.isPoolItem())) {
			// The substituted ID is used for the currency, both product list lookups and the price
			// lookup.
			customerID = ui.getRelatedCustomerID();
		}

		try {
			Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(customerID);
			// A non-zero stored percentage wins, and its stored amount is shown unchanged. A
			// stored 0.0 counts as absent and triggers the calculation below.
			if (ui.getResidualValue() != 0.0) {
				percentage = ui.getResidualValue();
				amount = ui.getResidualValueAmount();
			} else {
				ProductListPerCustomer plpc = null;
				// The entry for the specific finishing method is tried first, and only for IDs
				// above 0. When none is found, the lookup is repeated with -1 as the finishing
				// method.
				if (ui.getFinishingMethodID() > 0) {
					plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customerID,
							ui.getProductID(), ui.getSizeID(), ui.getFinishingMethodID(),
							ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				}
				if (plpc == null) {
					// product per customer with no finishing method
					plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customerID,
							ui.getProductID(), ui.getSizeID(), -1L,
							ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				}

				// determine price
				ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
				dummyPLPC.setBillingMethod(1);
				dummyPLPC.setCustomer(new Customer(customerID));
				dummyPLPC.setProduct(new Product(ui.getProductID()));
				dummyPLPC.setSizeDefinition(new SizeDefinition(ui.getSizeID()));
				// check for finishing method
				if (ui.getFinishingMethodID() != -1L) {
					dummyPLPC.setFinishingMethod(new FinishingMethod(ui.getFinishingMethodID()));
				}
				// The price is looked up for today's date with the key built above. Without a
				// price it stays 0.0, so the amount becomes 0 whatever the percentage.
				GenericPrice genericPrice = ProxyAppServer.getInstance().getContractMgr().findPrice(
						3, dummyPLPC,
						ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));

				if (genericPrice != null) {
					price = genericPrice.getPrice();
				}

				// Without a product list entry there is no scheme, so the dialog keeps the
				// defaults set at the start: 0, 0 and an empty currency.
				if (plpc == null) {
					return;
				}

				ResidualValueScheme rvs = plpc.getResidualValueScheme();
				// The scheme referenced by the entry is reloaded by its ID through the contract
				// manager before it is used.
				rvs = ((ResidualValueScheme) ProxyAppServer.getInstance().getContractMgr()
						.genericLoad(rvs.getID(), ResidualValueScheme.class));

				int age = 0, calculationBasis;
				calculationBasis = rvs.getCalculationBasis();

				ResidualValueScheme scheme = rvs;

				// Calculation basis 1 measures age in weeks; any other basis counts washes.
				if (calculationBasis == 1) {
					age = ui.getAgeInWeeks();
				} else {
					age = ui.getWashes();
				}

				// An item of age 0 is worth 100%. Otherwise the matching definition computes the
				// percentage, and if no definition matches the age, it stays 0.
				if (age == 0) {
					percentage = 100.0;
				} else {
					ResValSchemeDefinition def = rvs.getProperDefinition(age);
					if (def != null) {
						percentage = def.getCalculatedValue(age);
					}
				}
				// For example, a price of 40.0 and a percentage of 25.0 give an amount of 10.0.
				amount = price * percentage / 100;
			}

			txtPercentage.setText(String.valueOf(percentage));
			txtCurrency.setText(currency.getCode());

			// An amount equal to -999.0, as judged by compareDoubles, is shown as an empty field
			// instead of a number.
			if (ABSUtil.compareDoubles(amount, -999.0) == 0) {
				txtAmount.setText("");
			} else {
				// The amount gets exactly the currency's invoice decimals in the default locale.
				// For example, 10.0 with 2 decimals becomes 10.00, with the locale's separator.
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMinimumFractionDigits(currency.getInvoiceAmountDecimals());
				nf.setMaximumFractionDigits(currency.getInvoiceAmountDecimals());
				txtAmount.setText(nf.format(amount));
			}

		} catch (Exception e) {
			// Fields written before the failure keep their values.
			ExceptionHandler.handleWithDialog(e, "");
		}

	}
}
