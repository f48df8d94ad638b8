/*
 * Shows, side by side, how one contract field's value history compares between a contract and a
 * customer, and colours each period as compliant or not. The caller sets the field with
 * setAttribute and the contract with setContract, then calls populate with the customer DTO and
 * the contract's history list. populate turns the customer's price history into periods and marks
 * each period in each list against the other list. It then hands both lists to the two tables. The
 * current field name is shared state: both table models read it back at call time, and the
 * customer lookup uses it to pick the history.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.DTOCodeDescription;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.forms.ABSSimpleDialog;
import obvatia.models.customer.ContractCompliancyDetailsTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class ContractCompliancyDetailsDialog extends ABSSimpleDialog {

	private static ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
	private JABSLabel lblAttribute;
	private JABSLabel lblContract;
	private JABSLabel lblCustomer;
	private JABSRedisplayField txtAttribute;
	private JABSRedisplayField txtContract;
	private JABSRedisplayField txtCustomer;
	private ContractCompliancyDetailsTable contractTable;
	private ContractCompliancyDetailsTable customerTable;
	private JABSOKButton btnOk;
	/**
	 * Field key used to look up the customer's history, and returned by both tables' models on
	 * each getFieldName call; setAttribute replaces it.
	 */
	private String fieldName;
	/**
	 * Passed to both tables when jbInit builds them, so it has to be set before jbInit runs, as
	 * the constructor does.
	 */
	private int accessLevel;

	public ContractCompliancyDetailsDialog(Frame frame) {
		// Defaults to access level 0 and an empty field name; setAttribute supplies the real field
		// before populate.
		this(frame, 0, "");
	}

	public ContractCompliancyDetailsDialog(Frame frame, int accessLevel, String currentFieldName) {
		super(frame);
		fieldName = currentFieldName;
		this.accessLevel = accessLevel;
		// A failure while building components is printed and swallowed, so construction still
		// packs and positions the dialog with whatever jbInit managed to add.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
		// A null parent centres the dialog on the screen.
		setLocationRelativeTo(null);
		Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
		setIconImage(img);
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		setTitleDialog(res.getString("titleContractCompliancyDetails"));
		toolBar.setVisible(false);

		// Labels and fields
		lblAttribute = new JABSLabel();
		lblAttribute.setText(res.getString("lblAttribute"));
		lblAttribute.setName("lblAttribute");
		txtAttribute = new JABSRedisplayField();
		lblAttribute.setLabelFor(txtAttribute);

		lblContract = new JABSLabel();
		lblContract.setText(res.getString("lblContract2"));
		lblContract.setName("lblContract");
		txtContract = new JABSRedisplayField();
		lblContract.setLabelFor(txtContract);

		lblCustomer = new JABSLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		lblCustomer.setName("lblCustomer");
		txtCustomer = new JABSRedisplayField();
		lblCustomer.setLabelFor(txtCustomer);

		// Create tables
		contractTable = new ContractCompliancyDetailsTable(accessLevel) {

			@Override
			protected IABSTableModel initTableModel() {
				return new ContractCompliancyDetailsTableModel() {
					@Override
					public String getFieldName() {
						return fieldName;
					}

				};
			}
		};
		customerTable = new ContractCompliancyDetailsTable(accessLevel) {
			@Override
			protected IABSTableModel initTableModel() {
				return new ContractCompliancyDetailsTableModel() {
					@Override
					public String getFieldName() {
						return fieldName;
					}

				};
			}
		};
		// Create OK button
		AbstractAction closeAction = new AbstractAction("close") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		};
		btnOk = new JABSOKButton(false);
		btnOk.setPreferredSize(new Dimension(140, 35));
		btnOk.setTABTraverseable(false);
		// The binding fires on key release while the window has focus, so ESC anywhere in the
		// dialog closes it; the input map key "close" matches the action's NAME used in the action
		// map below.
		btnOk.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, true), "close");
		btnOk.getActionMap().put(closeAction.getValue(AbstractAction.NAME), closeAction);
		btnOk.setTABTraverseable(false);
		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});

		// Layout of screen
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// index is post-incremented on the last component of each row, so the next row starts one
		// further down; this gives four rows: the attribute, the two headings, the two code fields
		// and the two tables.
		int index = 1;
		gridBagPanel.addComponent(lblAttribute, index, 1);
		gridBagPanel.addFilledComponent(txtAttribute, index++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblContract, index, 1);
		// Fixed 20-pixel spacer separating the contract side from the customer side.
		JABSLabel emptylabel = new JABSLabel();
		emptylabel.setPreferredSize(new Dimension(20, 10));
		gridBagPanel.addComponent(emptylabel, index, 3);
		gridBagPanel.addComponent(lblCustomer, index++, 4);
		gridBagPanel.addFilledComponent(txtContract, index, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(txtCustomer, index++, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(contractTable, index, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(customerTable, index++, 4, 2, 1, GridBagConstraints.HORIZONTAL);

		getContentPane().add(gridBagPanel, BorderLayout.CENTER);

		JPanel panelBtn = new JPanel();
		panelBtn.setBorder(new EmptyBorder(0, 0, 10, 0));
		panelBtn.add(btnOk);
		getContentPane().add(panelBtn, BorderLayout.SOUTH);
	}

	public void setAttribute(String fieldName) {
		this.fieldName = fieldName;
		// Besides storing the key, shows its display label from IContractFields.
		String lbl = IContractFields.getFieldLabel(fieldName);
		txtAttribute.setText(lbl);
	}

	public void setContract(Contract c) {
		txtContract.setText(c.getCode(), c.getDescription());
	}

	/**
	 * Also fills the customer field as number plus name. Returns an empty list when the DTO has no
	 * history for the field, or when the field is not the prep charge price, which is the only
	 * field turned into periods here.
	 */
	public List<DTOContractCompliancyDetails> getContractCompliancyDetailsForCustomer(DTOCustomerContractCompliancy dto) {
		txtCustomer.setText(String.valueOf(dto.getNumber()), dto.getName());
		List customerHistoryList = (List<IPOPrice>) dto.getFieldValue(fieldName);
		if (customerHistoryList == null) {
			return new ArrayList<DTOContractCompliancyDetails>();
		}
		if (fieldName.equals(IContractFields.FIELDS.txtPrepChargePrice.getName())) {
			return createContractCompliancyDetailsForPrice(customerHistoryList);
		}
		return new ArrayList<DTOContractCompliancyDetails>();
	}

	/**
	 * Sorts the given list in place by start date, then makes one period per price: each period
	 * ends where the next one starts, and the last ends at ABSUtil's maximum date. Example: prices
	 * starting on days 1, 10 and 20 give the periods 1 to 10, 10 to 20 and 20 to max. The price
	 * text goes in description1 and the reason code, if there is one, in description2.
	 */
	public static List<DTOContractCompliancyDetails> createContractCompliancyDetailsForPrice(List<IPOPrice> priceList) {

		List<DTOContractCompliancyDetails> list = new ArrayList<DTOContractCompliancyDetails>();

		Collections.sort(priceList, new Comparator<IPOPrice>() {
			@Override
			public int compare(IPOPrice price1, IPOPrice price2) {
				return ABSUtil.compareSQLDates(price1.getStartDate(), price2.getStartDate());
			}
		});

		for (int i = 0; i < priceList.size(); i++) {
			Date endDate = ABSUtil.getABSMaxDate();
			if (i + 1 < priceList.size()) {
				endDate = priceList.get(i + 1).getStartDate();
			}
			DTOContractCompliancyDetails dto = new DTOContractCompliancyDetails();
			dto.setStartDate(priceList.get(i).getStartDate());
			dto.setEndDate(endDate);
			ReasonCode reasonCode = getReasonCodeFromPrice(priceList.get(i));
			if (reasonCode != null) {
				dto.setDescription2(new DTOCodeDescription(reasonCode.getID(), reasonCode.getCode(), reasonCode.getDescription()));
			}
			dto.setDescription1(priceList.get(i).getPrice() + "");
			list.add(dto);
		}
		return list;

	}

	/**
	 * Marks the customer periods against the contract history, then the contract history against
	 * the customer periods, changing both lists in place. comparePrices reads only dates and
	 * descriptions, not the flags, so the order of the two calls does not change the result.
	 */
	public void populate(DTOCustomerContractCompliancy dto, List<DTOContractCompliancyDetails> contractCompliancyHistory) {
		List<DTOContractCompliancyDetails> listForCustomer = getContractCompliancyDetailsForCustomer(dto);
		listForCustomer = comparePrices(listForCustomer, contractCompliancyHistory);
		contractCompliancyHistory = comparePrices(contractCompliancyHistory, listForCustomer);

		contractTable.populate(contractCompliancyHistory);
		customerTable.populate(listForCustomer);

	}

	/**
	 * Sets the compliant flag on each entry of priceList1 and returns that same list. An entry is
	 * compliant when some entry in priceList2 passes the date test and has the same price text and
	 * reason code. When priceList2 is empty the flag stays false unless the past-period rule below
	 * applies.
	 */
	private List<DTOContractCompliancyDetails> comparePrices(List<DTOContractCompliancyDetails> priceList1, List<DTOContractCompliancyDetails> priceList2) {
		for (DTOContractCompliancyDetails d1 : priceList1) {
			boolean compliant = false;
			for (DTOContractCompliancyDetails d2 : priceList2) {
				if (ABSUtil.compareSQLDates(d1.getStartDate(), new Date(System.currentTimeMillis())) <= 0) {
					// periods starting today or earlier are matched on end date only
					compliant = ABSUtil.compareSQLDates(d1.getEndDate(), d2.getEndDate()) == 0;
				} else {
					compliant = ABSUtil.compareSQLDates(d1.getStartDate(), d2.getStartDate()) == 0 && ABSUtil.compareSQLDates(d1.getEndDate(), d2.getEndDate()) == 0;
				}

				// Two missing reason codes also count as equal; the inner loop stops at the first
				// match, so a later non-matching entry cannot clear the flag.
				compliant = compliant && d1.getDescription1().equals(d2.getDescription1())
						&& ((d1.getDescription2() != null && d2.getDescription2() != null && d1.getDescription2().equals(d2.getDescription2())) || (d1.getDescription2() == null && d2.getDescription2() == null));

				if (compliant) {
					break;
				}
			}
			// periods that started before today and end no later than today are always compliant
			if (ABSUtil.compareSQLDates(d1.getStartDate(), new Date(System.currentTimeMillis())) == -1 && ABSUtil.compareSQLDates(d1.getEndDate(), new Date(System.currentTimeMillis())) != 1) {
				compliant = true;
			}
			d1.setCompliant(compliant);
		}
		return priceList1;
	}

	/**
	 * Reads the reason code only from ContractPrice and CustomerPrepCharge; any other IPOPrice, or
	 * null, gives null.
	 */
	public static ReasonCode getReasonCodeFromPrice(IPOPrice o) {
		ReasonCode reasonCode = null;
		if (o instanceof ContractPrice) {
			reasonCode = ((ContractPrice) o).getReasonCode();
		}
		if (o instanceof CustomerPrepCharge) {
			reasonCode = ((CustomerPrepCharge) o).getReasonCode();
		}
		return reasonCode;
	}

}
