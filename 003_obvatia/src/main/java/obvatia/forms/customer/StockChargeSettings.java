/*
 * Dialog-backed field for editing stock charge settings: a master checkbox, eight category
 * checkboxes, a two-option charge type and a fee-per-piece price. Construction builds every
 * control and the layout panel once. openDialog wraps that panel in a JDialog on first use and, on
 * every open, asks the subclass to load the current settings into the controls. OK or F10
 * validates, marks the parent presentation changed, calls actionStockChargeSettings and setValue,
 * and then closes; Cancel or Escape only closes. Subclasses supply loading, applying, the title,
 * the overrule warning and the field value, and can use setTextValue to summarise the selected
 * categories.
 */
package obvatia.forms.customer;

import obvatia.forms.MainFrame;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.garment.JABSPriceTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Form for setting stock charge settings.
 * 
 * Note : extends from JABSExternalField
 */

public abstract class StockChargeSettings
	extends JABSExternalField
{
	/* Resources */
	protected ABSResourceBundle res;
	protected JABSPresentationObjectGeneric<?> parentPresentation;

	/* Panels */
	protected JPanel panel;

	/* Controls */
	protected JABSFaddingLabel title;

	protected JABSSaveAndExitButton btnOk;
	protected JABSCancelButton btnCancel;

	/**
	 * Master switch: its action listener enables or disables the eight category boxes below, and
	 * while it is selected validateFields requires a fee.
	 */
	protected JABSCheckBox cbChargeStockCharge;
	protected JABSCheckBox cbChargeGeneralStockNew;
	protected JABSCheckBox cbChargeGeneralStockUsed;
	protected JABSCheckBox cbChargeCRStockNew;
	protected JABSCheckBox cbChargeCRStockUsed;
	protected JABSCheckBox cbChargeCOGStockNew;
	protected JABSCheckBox cbChargeCOGStockUsed;
	protected JABSCheckBox cbChargeLeasedStockNew;
	protected JABSCheckBox cbChargeLeasedStockUsed;

	protected ABSRBBtnGroup rbStockChargeType;

	protected JABSPriceField txtStockChargePrice;

	protected JLabel lblCharge;

	protected JLabel lblFeePerPiece;

	/**
	 * 0=stock charge for all products 
	 */
	public static final int STOCK_CHARGE_FOR_ALL_PRODUCTS = 0;
	/**
	 * 1=stock charge only when calculation is defined in PLPC.
	 */
	public static final int STOCK_CHARGE_ONLY_WHEN_DEFINED_IN_PLPC = 1;

	/**
	 * jbInit runs inside the constructor, so initialize, jbInit and any subclass override of them
	 * execute before a subclass's own field initializers and constructor body.
	 */
	public StockChargeSettings(JABSPresentationObjectGeneric<?> jabsPresentationObject)
	{
		// Must be assigned before jbInit, because initialize passes parentPresentation to the
		// price field.
		parentPresentation = jabsPresentationObject;

		jbInit();
	}

	protected abstract void setScreenFields();

	protected void initialize()
	{
		// Loaded first because the title and every label and checkbox below read their text from
		// this bundle, and setTextValue reuses it later.
		res = ABSResourceBundle.getBundle("Customer_Res");

		/** Form Title */
		title = new JABSFaddingLabel();
		title.setText(res.getString("titleStockChargeSettings"));

		btnOk = new JABSSaveAndExitButton(true);
		btnOk.addActionListener(e -> actionOk());
		AbstractAction saveAction = new AbstractAction("save")
		{

			public void actionPerformed(ActionEvent e)
			{
				actionOk();

			}

		};
		btnOk.setTABTraverseable(false);
		// WHEN_IN_FOCUSED_WINDOW with onKeyRelease true fires the binding when F10 is released
		// anywhere in the window, not only when the button has focus.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
		// Registers the action under its NAME, save, which must match the key put in the input map
		// above for F10 to reach it.
		btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

		btnCancel = new JABSCancelButton(true);
		AbstractAction cancelAction = new AbstractAction("cancel")
		{

			public void actionPerformed(ActionEvent e)
			{
				actionClose();
			}

		};
		btnCancel.setTABTraverseable(false);
		// Escape, released anywhere in the window, runs actionClose like a Cancel click; the
		// action map entry below is keyed by the same name, cancel.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		btnCancel.addActionListener(e -> actionClose());

		cbChargeStockCharge = new JABSCheckBox();
		cbChargeStockCharge.setText(res.getString("cbChargeStockCharge"));
		cbChargeStockCharge.addActionListener(e -> actionChargeStockSelection());

		cbChargeGeneralStockNew = new JABSCheckBox();
		cbChargeGeneralStockNew.setText(res.getString("cbChargeGeneralStockNew"));

		cbChargeGeneralStockUsed = new JABSCheckBox();
		cbChargeGeneralStockUsed.setText(res.getString("cbChargeGeneralStockUsed"));

		cbChargeCRStockNew = new JABSCheckBox();
		cbChargeCRStockNew.setText(res.getString("cbChargeCRStockNew"));

		cbChargeCRStockUsed = new JABSCheckBox();
		cbChargeCRStockUsed.setText(res.getString("cbChargeCRStockUsed"));

		cbChargeCOGStockNew = new JABSCheckBox();
		cbChargeCOGStockNew.setText(res.getString("cbChargeCOGStockNew"));

		cbChargeCOGStockUsed = new JABSCheckBox();
		cbChargeCOGStockUsed.setText(res.getString("cbChargeCOGStockUsed"));

		cbChargeLeasedStockNew = new JABSCheckBox();
		cbChargeLeasedStockNew.setText(res.getString("cbChargeLeasedStockNew"));

		cbChargeLeasedStockUsed = new JABSCheckBox();
		cbChargeLeasedStockUsed.setText(res.getString("cbChargeLeasedStockUsed"));

		lblCharge = new JLabel();
		lblCharge.setText(res.getString("lblCharge"));

		rbStockChargeType = new ChargeTypeRBBtnGroup().createABSRBBtnGroup();
		rbStockChargeType.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				int selected = (Integer) rbStockChargeType.getSelectedValue();
				switch (selected)
				{
					case STOCK_CHARGE_FOR_ALL_PRODUCTS:
						break;
					case STOCK_CHARGE_ONLY_WHEN_DEFINED_IN_PLPC:
						break;
				}
			}
		});
		// Created before the price field so its text can become the field's accessible name and it
		// can be tied to the field with setLabelFor.
		lblFeePerPiece = new JLabel();
		lblFeePerPiece.setText(res.getString("lblFeePerPiece"));

		txtStockChargePrice = new JABSPriceField(parentPresentation)
		{
			public JABSPriceTable createDialog()
			{
				return super.createDialogWithNoLinkActionToButtonDelete();
			}

		};
		txtStockChargePrice.setOptimizePriceField(true);
		txtStockChargePrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtStockChargePrice.setPriceType("CUSTOMERSTOCKCHARGEPRICE");
		txtStockChargePrice.getAccessibleContext().setAccessibleName(lblFeePerPiece.getText());

		lblFeePerPiece.setLabelFor(txtStockChargePrice);
	}

	/**
	 * Initialize the layout.
	 */
	protected void jbInit()
	{
		// Controls must exist before they are laid out, so initialize runs first; the two buttons
		// go into the toolbar and everything else into the grid.
		initialize();
		/* Define ToolBar */
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);

		final JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

		panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);

		final ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Row trace: the master box takes row 1 and the eight category boxes rows 2 to 9 in column
		// 2. Row 10 stays empty, the charge label and first radio share row 11, and the second
		// radio takes row 12. Row 13 stays empty, and the fee label and field share row 14.
		int row = 1;
		gridBagPanel.addComponent(cbChargeStockCharge, row++, 1);
		gridBagPanel.addComponent(cbChargeGeneralStockNew, row++, 2);
		gridBagPanel.addComponent(cbChargeGeneralStockUsed, row++, 2);
		gridBagPanel.addComponent(cbChargeCRStockNew, row++, 2);
		gridBagPanel.addComponent(cbChargeCRStockUsed, row++, 2);
		gridBagPanel.addComponent(cbChargeCOGStockNew, row++, 2);
		gridBagPanel.addComponent(cbChargeCOGStockUsed, row++, 2);
		gridBagPanel.addComponent(cbChargeLeasedStockNew, row++, 2);
		gridBagPanel.addComponent(cbChargeLeasedStockUsed, row++, 2);

		row++;
		gridBagPanel.addComponent(lblCharge, row, 1);
		gridBagPanel.addFilledComponent(rbStockChargeType.getRBButton(STOCK_CHARGE_FOR_ALL_PRODUCTS), row++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(rbStockChargeType.getRBButton(STOCK_CHARGE_ONLY_WHEN_DEFINED_IN_PLPC), row++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

		row++;
		gridBagPanel.addComponent(lblFeePerPiece, row, 1);
		gridBagPanel.addComponent(txtStockChargePrice, row++, 2);

		panel.add(gridBagPanel, BorderLayout.WEST);
	}

	public void openDialog()
	{
		// The dialog is built once and reused, so its modality exclusion, size, position and title
		// are set only on the first open.
		if (dialog == null)
		{
			dialog = new JDialog(parentPresentation.getParentFrame());
			((JDialog) dialog).setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
			((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
			((JDialog) dialog).getContentPane().add(title, BorderLayout.NORTH);
			((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
			((JDialog) dialog).pack();

			((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));

			setDialogTitle();
		}
		// init fields
		setStockChargeSettingsFields();
		// The subclass reloads the controls on every open, before the inherited openDialog runs.
		super.openDialog();
	}

	protected abstract void setDialogTitle();

	protected abstract void setStockChargeSettingsFields();

	public void actionOk()
	{
		// If validation fails, nothing is applied and the dialog stays open; on success the steps
		// run in this order: mark changed, apply the settings, set the field value, close.
		if (validateFields())
		{
			/** Set something changed */
			parentPresentation.setSomethingChanged(true);
			/* Actions */
			actionStockChargeSettings();
			/* Put data in the textfield */
			setValue();
			/* Close the dialog */
			actionClose();
		}
	}

	public void actionClose()
	{
		super.closeDialog();
	}

	/**
	 * Reset value
	 */
	public void resetValue()
	{
		setText("");

	}

	/**
	 * Perform all the actions using the settings.
	 */
	protected abstract void actionStockChargeSettings();

	/**
	 * Toggles only the eight category boxes; the master box, the charge type radios and the fee
	 * field are left as they are.
	 */
	protected void enableFields(boolean enable)
	{
		cbChargeGeneralStockNew.setEnabled(enable);
		cbChargeGeneralStockUsed.setEnabled(enable);
		cbChargeCRStockNew.setEnabled(enable);
		cbChargeCRStockUsed.setEnabled(enable);
		cbChargeCOGStockNew.setEnabled(enable);
		cbChargeCOGStockUsed.setEnabled(enable);
		cbChargeLeasedStockNew.setEnabled(enable);
		cbChargeLeasedStockUsed.setEnabled(enable);
	}

	/**
	 * Validate the fields.
	 * @return true if the fields are valid
	 */
	protected boolean validateFields()
	{
		/* If set up will be changed, show warning */
		showOverruleWarning();
		/*
		 * If stock charge is checked, the fee field must be filled
		 */
		if (cbChargeStockCharge.isSelected() &&
				(txtStockChargePrice.getAllPrices() == null ||
				txtStockChargePrice.getAllPrices().isEmpty()))
		{
			// A null or an empty price list both count as no fee, and returning false keeps the
			// dialog open. When the master box is clear, the fee is not checked.
			// showOverruleWarning has already run by this point, whatever the outcome.
			JOptionPane.showMessageDialog(this, res.getString("msgFeePerPieceShouldBeFilled"),
					res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	protected abstract void showOverruleWarning();

	/**
	 * Set the corresponding text value.
	 */
	public void setTextValue(boolean isChargeGeneralStockNew, boolean isChargeGeneralStockUsed, boolean isChargeCRStockNew, boolean isChargeCRStockUsed, boolean isChargeCOGStockNew, boolean isChargeCOGStockUsed, boolean isChargeLeasedStockNew,
							 boolean isChargeLeasedStockUsed)
	{
		String text = res.getString("Not_applicable");
		/* Count nr of categories */
		int nrOfCatSelected = 0;
		// Each selected flag bumps the count and overwrites the text with its own category; only
		// the final count decides whether that text is kept.
		if (isChargeGeneralStockNew)
		{
			nrOfCatSelected++;
			text = res.getString("forNewItemsReturnedToGeneralStock");
		}
		if (isChargeGeneralStockUsed)
		{
			nrOfCatSelected++;
			text = res.getString("forUsedItemsReturnedToGeneralStock");
		}
		if (isChargeCRStockNew)
		{
			nrOfCatSelected++;
			text = res.getString("forNewCustRelatedOnStock");
		}
		if (isChargeCRStockUsed)
		{
			nrOfCatSelected++;
			text = res.getString("forUsedCustRelatedOnStock");
		}
		if (isChargeCOGStockNew)
		{
			nrOfCatSelected++;
			text = res.getString("forNewCustOwnedOnStock");
		}
		if (isChargeCOGStockUsed)
		{
			nrOfCatSelected++;
			text = res.getString("forUSedCustOwnedOnStock");
		}
		if (isChargeLeasedStockNew)
		{
			nrOfCatSelected++;
			text = res.getString("forNewLeasedOnStock");
		}
		if (isChargeLeasedStockUsed)
		{
			nrOfCatSelected++;
			text = res.getString("forUsedLeasedOnStock");
		}
		// Example: only isChargeCRStockNew true gives count 1 and the text
		// forNewCustRelatedOnStock. Adding isChargeLeasedStockUsed gives count 2, so the leased
		// text set last is replaced by forMultipleCategories. With no flag set, the text stays
		// Not_applicable.
		if (nrOfCatSelected > 1)
		{
			text = res.getString("forMultipleCategories");
		}
		setText(text);
	}

	public abstract void setValue();

	/**
	 * Radio button options for the stock charge type.
	 */
	public static class ChargeTypeRBBtnGroup
			extends ABSRBBtnGroupModel
	{
		/**
		 * Looked up again here because this static nested class cannot reach the outer instance
		 * field res.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

		public ChargeTypeRBBtnGroup()
		{
			// Parallel arrays: the value at each index is paired with the label at the same index,
			// and here the values 0 and 1 also equal their indexes.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = STOCK_CHARGE_FOR_ALL_PRODUCTS;
			optionText[0] = res.getString("lblForAllProducts");

			optionValues[1] = STOCK_CHARGE_ONLY_WHEN_DEFINED_IN_PLPC;
			optionText[1] = res.getString("lblOnlyWhenDefinedInPLPC");
		}
	}

	private void actionChargeStockSelection()
	{
		// Runs on each action event of the master box, so the category boxes are enabled exactly
		// when it is selected.
		enableFields(cbChargeStockCharge.isSelected());
	}
}
