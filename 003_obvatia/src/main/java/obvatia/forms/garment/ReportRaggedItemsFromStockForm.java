/*
 * Builds a parameter dialog for a stock report, checks the entered ranges when OK is pressed, and
 * hands them to a background thread that fills the parameters of the report
 * RaggedItemsFromStock.rpt and then prints or previews it. initializeMainPanel creates and lays
 * out every field, wires each "All" checkbox to turn its range fields on or off, and ends by
 * calling fillDefaults. actionOk checks the sections from top to bottom and stops at the first
 * problem with an error dialog. Any section whose "All" box is checked gets wide fixed bounds
 * instead of a user range. The results are copied into a MyThread, whose run method turns each one
 * into a string report parameter.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.scan.RagReasonComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRaggedItemsFromStockForm extends ABSReportFormSelectionDialog
{
	/**
	 * Loaded in initializeMainPanel and then used for every label, the dialog title and each error
	 * message in actionOk.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;

	private JLabel lblStockroom;
	private StockRoomComboBox cmbStockroom;

	private JLabel lblStockType;
	/**
	 * Holds 1, 2 or 3 as defined in LaundryCustomerOwnedRBBtnGroup. Only 3 enables srfCustomer and
	 * makes actionOk require a customer.
	 */
	private ABSRBBtnGroup btnGroupLaundryCustomerOwned;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromReason;
	private JLabel lblToReason;
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;

	private JLabel lblFromRagReason;
	private JLabel lblToRagReason;
	private RagReasonComboBox cmbFromRagReason;
	private RagReasonComboBox cmbToRagReason;
	private JABSCheckBox cbAllRagReasons;

	private JLabel lblFromGrade;
	private JLabel lblToGrade;
	private QualityGradeComboBox cmbFromGrade;
	private QualityGradeComboBox cmbToGrade;
	private JABSCheckBox cbAllGrades;

	private JABSCheckBox cbShowSizeLevel;
	private JABSCheckBox cbShowGradeLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	public ReportRaggedItemsFromStockForm(java.awt.Frame f) throws Exception
	{
		// res has no field initializer, so a value assigned to it while super(f) runs is not reset
		// afterwards. setTitle needs it to be non-null at this point.
		super(f);
		setTitle(res.getString("titleReport"));
	}

	/**
	 * Fills two parallel arrays so that option i carries value i+1 and the text at the same index.
	 * Its own res field loads the bundle itself, so it does not depend on the outer res.
	 */
	private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res=
						ABSResourceBundle.getBundle("ReportRaggedItemsFromStockForm_Res");
		LaundryCustomerOwnedRBBtnGroup()
		{
			optionValues=new int[3];
			optionText=new String[3];
			optionValues[0]=1;
			optionText[0]=res.getString("rbAllItems");
			optionValues[1]=2;
			optionText[1]=res.getString("rbOnlyNotCustomerRelated");
			optionValues[2]=3;
			optionText[2]=res.getString("rbOnlyCustomerRelated");
		}
	}

	/**
	 * Runs only after initializeMainPanel has created every component it touches. It starts with
	 * the first stock type and all four "All" boxes checked, each with its range fields disabled
	 * and cleared. The selection summary and preview options start checked.
	 */
	private void fillDefaults()
	{
		cmbStockroom.refresh(null);
		btnGroupLaundryCustomerOwned.setSelectedValue(1);
	
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		cbAllRagReasons.setSelected(true);
		setRagReasonSelectionEnabled(false);
		cbAllGrades.setSelected(true);
		setGradeSelectionEnabled(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * Reacts to any property change from the button group, whatever the property name. It empties
	 * the customer field and allows input only while option 3 is selected. A customer picked
	 * earlier therefore never survives a switch of stock type.
	 */
	private class MyRBChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == btnGroupLaundryCustomerOwned)
			{
				srfCustomer.clearField();
				srfCustomer.setPersistentObject(null);
				srfCustomer.setEnabled(btnGroupLaundryCustomerOwned.getSelectedValue()
								== 3);
			}
		}
	}

	/**
	 * Disabling clears both combos so that no old range remains. Enabling selects the first and
	 * the last entry, so the starting range spans the whole list, and the user only has to narrow
	 * it.
	 */
	private void setReasonSelectionEnabled(boolean enabled)
	{
		cmbFromReason.setEnabled(enabled);
		cmbToReason.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		if (enabled)
		{
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
		}
	}

	/**
	 * Follows the same pattern as setReasonSelectionEnabled. Disabling clears both rag-reason
	 * combos, and enabling spans the list from its first entry to its last.
	 */
	private void setRagReasonSelectionEnabled(boolean enabled)
	{
		cmbFromRagReason.setEnabled(enabled);
		cmbToRagReason.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromRagReason.clearField();
			cmbToRagReason.clearField();
		}
		if (enabled)
		{
			cmbFromRagReason.setSelectedIndex(0);
			cmbToRagReason.setSelectedIndex(cmbToRagReason.getModel().getSize() - 1);
		}
	}

	/**
	 * Follows the same pattern for quality grades. Enabling selects the first and the last entry;
	 * actionOk later compares their priorities, not their list positions.
	 */
	private void setGradeSelectionEnabled(boolean enabled)
	{
		cmbFromGrade.setEnabled(enabled);
		cmbToGrade.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromGrade.clearField();
			cmbToGrade.clearField();
		}
		if (enabled)
		{
			cmbFromGrade.setSelectedIndex(0);
			cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize() - 1);
		}
	}

	/**
	 * Unlike the combo helpers, this empties both product fields in either direction. When the
	 * fields are enabled again, the user must pick both ends before actionOk accepts them.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
	}

	/**
	 * Creates the components section by section, registers the listeners, places everything on
	 * mainPanel and then applies fillDefaults. res must be loaded first because every label text
	 * comes from it.
	 */
	public void initializeMainPanel()
					throws java.lang.Exception
	{
		//main panel
		res = ABSResourceBundle.getBundle("ReportRaggedItemsFromStockForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));

		//date field
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		//date field
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		btnGroupLaundryCustomerOwned = new LaundryCustomerOwnedRBBtnGroup().
						createABSRBBtnGroup();
		// Registering the listener right after the group is created means that every later change
		// of the selection keeps srfCustomer in step with option 3.
		btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForProcessedOrDefaultBU(true);

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		// Checked means the whole product range, so the two search fields are disabled. Unchecking
		// enables them, both still empty.
		cbAllProducts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromReason = new JLabel();
		lblFromReason.setText(res.getString("lblFromReason_Text"));
		cmbFromReason = ReasonCodeComboBox.createComboBox();
		cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReason.setNotNull(true);

		lblToReason = new JLabel();
		lblToReason.setText(res.getString("lblTo"));
		cmbToReason = ReasonCodeComboBox.createComboBox();
		cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReason.setNotNull(true);
		linkFromToField(cmbFromReason, cmbToReason);

		cbAllReasons = new JABSCheckBox();
		cbAllReasons.setText(res.getString("cbAll"));
		// Same toggle for reason codes. Unchecking selects the full list range in both combos.
		cbAllReasons.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}
		});

		lblFromRagReason = new JLabel();
		lblFromRagReason.setText(res.getString("lblFromRagReason_Text"));

		cmbFromRagReason = RagReasonComboBox.createComboBox();
		cmbFromRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRagReason.setNotNull(true);

		lblToRagReason = new JLabel();
		lblToRagReason.setText(res.getString("lblTo"));
		cmbToRagReason = RagReasonComboBox.createComboBox();
		cmbToRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRagReason.setNotNull(true);
		linkFromToField(cmbFromRagReason, cmbToRagReason);

		cbAllRagReasons = new JABSCheckBox();
		cbAllRagReasons.setText(res.getString("cbAll"));
		// Same toggle for rag reasons.
		cbAllRagReasons.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setRagReasonSelectionEnabled(!cbAllRagReasons.isSelected());
			}
		});

		lblFromGrade = new JLabel();
		lblFromGrade.setText(res.getString("lblFromGrade_Text"));
		cmbFromGrade = QualityGradeComboBox.createComboBox();
		cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromGrade.setNotNull(true);

		lblToGrade = new JLabel();
		lblToGrade.setText(res.getString("lblTo"));
		cmbToGrade = QualityGradeComboBox.createComboBox();
		cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToGrade.setNotNull(true);
		linkFromToField(cmbFromGrade, cmbToGrade);

		cbAllGrades = new JABSCheckBox();
		cbAllGrades.setText(res.getString("cbAll"));
		// Same toggle for quality grades.
		cbAllGrades.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setGradeSelectionEnabled(!cbAllGrades.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString(
						"lblMiscellaneousSelection_Text"));
		cbShowSizeLevel = new JABSCheckBox();
		cbShowSizeLevel.setText(res.getString("cbShowSizeLevel_Text"));
		cbShowGradeLevel = new JABSCheckBox();
		cbShowGradeLevel.setText(res.getString("cbShowGradeLevel_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
		mainPanel.addComponent(lblToDate, 2, 5);
		mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
		mainPanel.addComponent(rdToDate, 2, 7, 2, 1);

		mainPanel.addComponent(lblStockroom, 3, 1);
		mainPanel.addComponent(cmbStockroom, 3, 2, 3, 1);

		mainPanel.addComponent(lblStockType, 4, 1);
		// The group exposes each option button by its value. srfCustomer is given the row number
		// of option 3, the only option that enables it.
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1), 4, 2, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2), 5, 2, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(3), 6, 2, 3, 1);
		mainPanel.addComponent(srfCustomer, 6, 6, 3, 1);

		mainPanel.addFilledComponent(lblProductSelection, 7, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProduct, 8, 1);
		mainPanel.addComponent(srfFromProduct, 8, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 8, 5);
		mainPanel.addComponent(srfToProduct, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 8, 9, 1, 1);

		mainPanel.addComponent(lblFromReason, 9, 1);
		mainPanel.addComponent(cmbFromReason, 9, 2, 3, 1);
		mainPanel.addComponent(lblToReason, 9, 5);
		mainPanel.addComponent(cmbToReason, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllReasons, 9, 9, 1, 1);

		mainPanel.addComponent(lblFromRagReason, 10, 1);
		mainPanel.addComponent(cmbFromRagReason, 10, 2, 3, 1);
		mainPanel.addComponent(lblToRagReason, 10, 5);
		mainPanel.addComponent(cmbToRagReason, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllRagReasons, 10, 9, 1, 1);

		mainPanel.addComponent(lblFromGrade, 11, 1);
		mainPanel.addComponent(cmbFromGrade, 11, 2, 3, 1);
		mainPanel.addComponent(lblToGrade, 11, 5);
		mainPanel.addComponent(cmbToGrade, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllGrades, 11, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);
		mainPanel.addComponent(cbShowSizeLevel, 13, 2, 3, 1);
		mainPanel.addComponent(cbSelections, 13, 6, 3, 1);
		mainPanel.addComponent(cbShowGradeLevel, 14, 2, 3, 1);
		mainPanel.addComponent(cbPreview, 14, 6, 3, 1);
		// Must stay last, because it sets values on components that are created above.
		fillDefaults();
	}

	//======Action==================================

	public boolean actionOk()
	{
		//=========================Main============================
		if (dfFromDate.getDate() == null)
		{
			// Each failed check shows its own message and returns false, so no report runs until
			// every section has passed.
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate =
						dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		Date maxDate =
						dfToDate.getSQLDate();
		// Equal dates pass, so a single-day range is allowed. A from date later than the to date
		// gives compareTo > 0 and is rejected.
		if (minDate.compareTo(maxDate) > 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cmbStockroom.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgStockroom"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The selected item is cast to StockRoom, so the combo has to contain only StockRoom
		// objects. The report receives only its code.
		String stockroom = ( (StockRoom) cmbStockroom.getSelectedItem()).getCode();
		int stockType = btnGroupLaundryCustomerOwned.getSelectedValue();
		long customerNo;
		// Only stock type 3 needs a customer. The listener keeps the field enabled only in that
		// case.
		if (stockType == 3)
		{
			if (srfCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgCustomer_should_be"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				customerNo = srfCustomer.getSelectedCustomer().getNumber();
			}
		}
		else
		{
			// -1 is passed as the customer number whenever no single customer is selected.
			customerNo = - 1;
		}
		//=========================Product===========================
		String minProduct, maxProduct;
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Product codes are compared as strings. For example, a from code "B100" with a to
			// code "A200" gives compareTo > 0 and is rejected.
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With "All" checked, the bounds are " " and a run of twelve "Z"s. A space sorts
			// before digits and letters in String.compareTo, and the Z run sorts after any code of
			// up to twelve digits or uppercase letters.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		//=========================Reason code=======================
		String minReason, maxReason;
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMinimumReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String minReason1 = ( (ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String maxReason1 = ( (ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (minReason1.compareTo(maxReason1) > 0)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumReason1"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";
			maxReason = "ZZZZZZ";
		}

		// This block assigns the reason bounds that are passed on to MyThread. A from code that
		// sorts after the to code is rejected.
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMinimumReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ( (ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ( (ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumReason1"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// The fixed reason bounds use six "Z"s, so they cover codes of up to six digits or
			// uppercase letters.
			minReason = " ";
			maxReason = "ZZZZZZ";
		}

		//=========================Rag reason code===================
		String minRagReason, maxRagReason;
		if (!cbAllRagReasons.isSelected())
		{
			if (cmbFromRagReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMinimumRagReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRagReason = ( (RagReason) cmbFromRagReason.getSelectedItem()).getCode();
			if (cmbToRagReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumRagReason"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRagReason = ( (RagReason) cmbToRagReason.getSelectedItem()).getCode();
			if (minRagReason.compareTo(maxRagReason) > 0)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumRagReason1"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// The fixed rag-reason bounds work the same way: a space below and six "Z"s above.
			minRagReason = " ";
			maxRagReason = "ZZZZZZ";
		}

		//=========================Grade=============================
		String minGrade, maxGrade;
		// The priority range defaults to 1..99 and is replaced only when specific grades are
		// chosen.
		int minPriority = 1, maxPriority = 99;
		if (!cbAllGrades.isSelected())
		{
			if (cmbFromGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMinimumGrade"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minGrade = ( (QualityGrade) cmbFromGrade.getSelectedItem()).getCode();
			minPriority = ( (QualityGrade) cmbFromGrade.getSelectedItem()).getPriority();
			if (cmbToGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximumGrade"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxGrade = ( (QualityGrade) cmbToGrade.getSelectedItem()).getCode();
			maxPriority = ( (QualityGrade) cmbToGrade.getSelectedItem()).getPriority();
			// Grades are ordered by priority, not by code. For example, a from grade with priority
			// 5 and a to grade with priority 2 gives 5 > 2 and is rejected.
			if (minPriority > maxPriority)
			{
				JOptionPane.showMessageDialog(this,
								res.getString("msgMaximum_Priority"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minGrade = " ";
			// With "All" checked, the grade code bounds are " " and "Z", while the priorities keep
			// their defaults of 1 and 99.
			maxGrade = "Z";
		}
		//=========================Misc selection====================
		boolean showSizeLevel = cbShowSizeLevel.isSelected();
		boolean showGradeLevel = cbShowGradeLevel.isSelected();

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		Language language = null;
		// If the current language is set to translate descriptions, the report uses that language.
		// Otherwise it uses the language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
		{
			language = ABSSettings.getCurrentLanguage();
		}
		else
		{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().
							getLanguage();
		}

		try
		{
			// Reloads the language from the server by its ID. If this fails, the error is handled
			// and the language object chosen above is still used for its code.
			language = (Language) (ProxyAppServer.getInstance().
							getCustomerMgr().genericLoad(language.getID(),
							Language.class));
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		//=======================================================================
		try
		{
			(new MyThread(minDate, maxDate, stockroom,
										stockType, customerNo, minProduct, maxProduct,
										minReason, maxReason, minRagReason, maxRagReason,
										minGrade, maxGrade,
										minPriority, maxPriority, showSizeLevel, showGradeLevel,
										selections,
										preview, languageCode)).start();
		}
		catch (Exception e)
		{
			// Only a failure while building or starting the thread returns false here. Errors
			// raised later inside run are handled there and do not reach this method.
			ExceptionHandler.handle(e);
			return false;
		}
		// Returns true as soon as the thread has started, before the report has been built or
		// printed.
		return true;
	}

	/**
	 * Carries a fixed copy of the validated selection, so the report is built from the values as
	 * they were at OK. Later edits in the dialog do not affect it.
	 */
	private class MyThread extends Thread
	{
		Date minDate;
		Date maxDate;
		String stockroom;
		int stockType;
		long customerNo;
		String minProduct;
		String maxProduct;
		String minReason;
		String maxReason;

		String minRagReason;
		String maxRagReason;

		String minGrade;
		String maxGrade;
		int minPriority;
		int maxPriority;
		boolean showSizeLevel;
		boolean showGradeLevel;
		boolean selections;
		boolean preview;
		String languageCode;

		MyThread(Date minDate, Date maxDate, String stockroom, int stockType,
						long customerNo, String minProduct,
						String maxProduct, String minReason, String maxReason, String minRagReason,
						String maxRagReason, String minGrade, String maxGrade,
						int minPriority, int maxPriority,
						boolean showSizeLevel, boolean showGradeLevel, boolean selections,
						boolean preview, String languageCode) throws RemoteException
		{
			// As a daemon thread, it does not keep the JVM running if the application exits while
			// a report is still in progress.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.stockroom = stockroom;
			this.stockType = stockType;
			this.customerNo = customerNo;

			this.minProduct = minProduct;
			this.maxProduct = maxProduct;

			this.minReason = minReason;
			this.maxReason = maxReason;

			this.minRagReason = minRagReason;
			this.maxRagReason = maxRagReason;

			this.minGrade = minGrade;
			this.maxGrade = maxGrade;
			this.minPriority = minPriority;
			this.maxPriority = maxPriority;
			this.showSizeLevel = showSizeLevel;
			this.showGradeLevel = showGradeLevel;

			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew(
								"RaggedItemsFromStock.rpt");
				// The plant name and the business unit ID are read from ABSSettings when the
				// thread runs, not when OK is pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().
								getPlant().getName());
				ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockroom));
				ren.setParameter("{?PARAM_SHOW_ITEMS}", String.valueOf(stockType));
				// Sends "-1" when the stock type is not 3.
				ren.setParameter("{?PARAM_CUSTOMERNUMBER}", String.valueOf(customerNo));
				// String.valueOf on a java.sql.Date gives its yyyy-mm-dd text form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_REASON}", String.valueOf(minReason));
				ren.setParameter("{?PARAM_MAX_REASON}", String.valueOf(maxReason));

				ren.setParameter("{?PARAM_MIN_RAGREASON}", String.valueOf(minRagReason));
				ren.setParameter("{?PARAM_MAX_RAGREASON}", String.valueOf(maxRagReason));

				ren.setParameter("{?PARAM_MIN_QUALITYGRADE}",
								String.valueOf(minGrade));
				ren.setParameter("{?PARAM_MAX_QUALITYGRADE}",
								String.valueOf(maxGrade));
				// The priorities are sent as decimal text, for example "1" and "99" when every
				// grade is included.
				ren.setParameter("{?PARAM_MIN_PRIORITY}",
								String.valueOf(minPriority));
				ren.setParameter("{?PARAM_MAX_PRIORITY}",
								String.valueOf(maxPriority));
				// The booleans become "true" or "false".
				ren.setParameter("{?PARAM_SHOW_GRADE}",
								String.valueOf(showGradeLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE}",
								String.valueOf(showSizeLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTION}",
								String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",
								String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
								String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

				// The preview checkbox decides between a print preview and printing directly.
				if (!preview)
				{
					PrintingEngineManager.getInstance().print(ren);
				}
				else
				{
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			}
			catch (Exception e)
			{
				// Any error from building, printing or previewing the report is passed to
				// ExceptionHandler, and the thread then ends.
				ExceptionHandler.handle(e);
			}
		}
	}
}
