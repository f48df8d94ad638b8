/*
 * Asks the user which rule picks the items to flag for return, or in remove mode which rule picks
 * the return flags to remove, and writes the choice into the given WearerInventory. getRemoveFlag
 * and hasMBYO return false here and can be overridden; they choose the remove mode and the MBYO
 * wording. initializeMainPanel builds the matching radio group and layout, and the constructor
 * then sets the title. OK copies the chosen value into the inventory and sets continueUpdate to
 * true. Cancel zeroes the quantity to return, may restore the max inventory on the server after a
 * confirmation, and sets continueUpdate to false.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FlagReturnItemsDlg extends ABSSelectionDialog {
	private ABSResourceBundle res;
	// variables for display
	private WearerInventory wi;
	private JLabel lblSelectItems;
	private JABSFaddingLabel lblAnyUniqueItem;
	private JABSFaddingLabel lblSelectSpecificItems;
	private ABSRBBtnGroup rbReturnItems;
	private ABSRBBtnGroup rbRemoveReturnFlags;
	/**
	 * These public flags are not set in this class: isMaxInventoryChanged decides whether Cancel
	 * asks for confirmation, and isSaveMaxInventory records the answer.
	 */
	public boolean isSaveMaxInventory;
	public boolean isMaxInventoryChanged;
	int settingFlagReturnItems = 0; // note: this field is set from the Settings

	public FlagReturnItemsDlg() {
		// Without an inventory, OK changes no data and Cancel only disposes the dialog.
		this(MainFrame.getInstance(), null);
	}

	/**
	 * Constructor
	 */
	public FlagReturnItemsDlg(Frame frame, WearerInventory wi) {
		// The inventory is stored only after the superclass constructor returns.
		super(frame, false, true, "");
		// save info
		this.wi = wi;

		// This uses res and the radio groups, which are assigned only in initializeMainPanel, so
		// they must already be built at this point.
		if (getRemoveFlag()) {
			this.setTitle(hasMBYO() ? res.getString("FlagMBYOItems") : res.getString("RemoveReturnFlags"));
			// A stored choice above 1 is preselected and the group is disabled so it cannot be
			// changed; otherwise 1 is preset.
			if (wi.getSelectFlagReturn() > 1) {
				this.rbRemoveReturnFlags.setSelectedValue(wi.getSelectFlagReturn());
				this.rbRemoveReturnFlags.setEnabled(false);
			} else {
				this.rbRemoveReturnFlags.setSelectedValue(1);
			}
		} else {
			this.setTitle(hasMBYO() ? res.getString("FlagMBYOItems") : res.getString("FlagReturnItems"));
		}
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#actionOkPressed()
	 */
	@Override
	public void actionOkPressed() {
		// The dialog is hidden only when actionOk accepts, which this class always does.
		if (actionOk()) {
			this.setVisible(false);
		}
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#actionOk()
	 */
	public boolean actionOk() {
		// save results
		if (wi == null) {
			return true;
		}
		if (getRemoveFlag()) {
			// The stored value is the option value of the chosen button: 2 to 5 in remove mode and
			// 1 to 6 otherwise.
			this.wi.setSelectFlagReturn(rbRemoveReturnFlags.getSelectedValue());
		} else {
			this.wi.setSelectFlagReturn(rbReturnItems.getSelectedValue());
		}
		// continueUpdate is true after OK and false after Cancel.
		this.wi.setContinueUpdate(true);
		return true;
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#actionCancel()
	 */
	public void actionCancel() {
		int ret;
		if (wi != null) {
			// cancel operation, set it to zero
			this.wi.setQtyToBeReturnedDecreaseMax(0);

			// check if really should be cancelled - only when max inventory was
			// changed (in case values were unchanged)
			if (this.isMaxInventoryChanged) {
				if (getRemoveFlag()) {
					ret = JOptionPane.showConfirmDialog(this, this.res.getString("msgNoFlagsWillBeRemoved"), this.res
							.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
				} else {
					ret = JOptionPane.showConfirmDialog(this, this.res.getString("msgNoItemsWillBeFlagged"), this.res
							.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
				}

				// Yes writes the max inventory held in wi back to the server and sets
				// isSaveMaxInventory to true; No leaves the server unchanged and sets it to false.
				if (ret == JOptionPane.YES_OPTION) {
					// since we decided not to change MaxInventory, then put back value to original MaxInventory
					try {
						ProxyAppServer.getInstance().getGarmentMgr().updateWIMaxInventory(wi.getID(), wi.getMaxInventory());
					} catch (Exception e) {
						// A failed server update is reported but does not stop the cancel.
						ExceptionHandler.handle(e);
					}
					this.isSaveMaxInventory = true;
				} else {
					this.isSaveMaxInventory = false;
				}
			}
			this.wi.setContinueUpdate(false);
		}
		// Cancel disposes the dialog, while OK only hides it.
		this.dispose();
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#initializeMainPanel()
	 */
	public void initializeMainPanel() throws Exception {
		this.res = ABSResourceBundle.getBundle("FlagReturnItems_Res");

		try {
			// A failed lookup falls back to 0 and is reported through ExceptionHandler.
			this.settingFlagReturnItems = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTFLAGRETURNITEMS");
		} catch (Exception e) {
			this.settingFlagReturnItems = 0;
			ExceptionHandler.handle(e);
		}

		this.lblSelectItems = new JLabel();
		this.lblAnyUniqueItem = new JABSFaddingLabel();
		this.lblAnyUniqueItem.setText(this.res.getString("lblAnyUniqueItem"));
		this.lblSelectSpecificItems = new JABSFaddingLabel();
		this.lblSelectSpecificItems.setText(this.res.getString("lblSpecificItems"));
		if (getRemoveFlag()) {
			this.lblSelectItems.setText(res.getString("lblSelectFlags_Text"));
			this.rbRemoveReturnFlags = new RemoveReturnFlagsRBBtn().createABSRBBtnGroup();
		} else {
			this.lblSelectItems.setText(hasMBYO() ? res.getString("lblSelectItemsMBYO_Text") : res.getString("lblSelectItems_Text"));
			this.rbReturnItems = new ReturnItemsRBBtn(hasMBYO()).createABSRBBtnGroup();
			// In MBYO mode the option with value 1 is hidden, so a setting of 1 is moved to 2; any
			// other setting is preselected unchanged.
			if (hasMBYO() && settingFlagReturnItems == 1) {
				rbReturnItems.setSelectedValue(2);
			} else {
				rbReturnItems.setSelectedValue(settingFlagReturnItems); // preset value to settingValue
			}
		}
		this.mainPanel = new ABSGridBagPanel();
		// line counts grid rows from 1 and grows by one for each added component, so a skipped
		// heading leaves no gap.
		int line = 1;
		this.mainPanel.addComponent(this.lblSelectItems, line++, 1);
		if (!hasMBYO()) {
			this.mainPanel.addFilledComponent(this.lblAnyUniqueItem, line++, 1);
		}

		// Remove mode without MBYO shows the four remove options; every other case shows the six
		// return options, with the specific-items heading placed after the first option.
		if (getRemoveFlag() && !hasMBYO()) {
			this.mainPanel.addComponent(this.rbRemoveReturnFlags.getRBButton(2), line++, 1);
			this.mainPanel.addComponent(this.rbRemoveReturnFlags.getRBButton(3), line++, 1);
			this.mainPanel.addComponent(this.rbRemoveReturnFlags.getRBButton(4), line++, 1);
			this.mainPanel.addComponent(this.rbRemoveReturnFlags.getRBButton(5), line++, 1);
		} else {
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(1), line++, 1);
			this.mainPanel.addFilledComponent(this.lblSelectSpecificItems, line++, 1);
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(2), line++, 1);
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(3), line++, 1);
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(4), line++, 1);
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(5), line++, 1);
			this.mainPanel.addComponent(this.rbReturnItems.getRBButton(6), line++, 1);
			if (hasMBYO()) {
				// In MBYO mode the first option is added to the layout but hidden.
				this.rbReturnItems.getRBButton(1).setVisible(false);
			}
		}
	}
	
	/**
	 * Returns false here, so this class runs in flag mode; returning true switches the title,
	 * label, options and OK and Cancel handling to removing flags.
	 */
	protected boolean getRemoveFlag() {
		return false;
	}
	
	/**
	 * Returns false here; returning true switches the texts to the MBYO wording, hides the first
	 * option and drops the unique-item heading.
	 */
	protected boolean hasMBYO() {
		return false;
	}

	/**
	 * Inner class to render return items radio buttons
	 */
	private static class ReturnItemsRBBtn extends ABSRBBtnGroupModel {
		private ABSResourceBundle res = null;

		ReturnItemsRBBtn(boolean hasMBYO) {
			// Six options carry values 1 to 6, each one above its array index, and each text is
			// chosen by the MBYO flag.
			this.optionValues = new int[6];
			this.optionText = new String[6];

			if (this.res == null) {
				res = ABSResourceBundle.getBundle("FlagReturnItems_Res");
			}
			this.optionValues[0] = 1;
			this.optionText[0] = hasMBYO ? res.getString("firstMBYO_scanned") : res.getString("first_scanned");

			this.optionValues[1] = 2;
			this.optionText[1] = hasMBYO? res.getString("oldestMBYO") : res.getString("oldest");

			this.optionValues[2] = 3;
			this.optionText[2] = hasMBYO ?  res.getString("newestMBYO") : res.getString("newest");

			this.optionValues[3] = 4;
			this.optionText[3] = hasMBYO ? res.getString("mostMBYO_washed") : res.getString("most_washed");

			this.optionValues[4] = 5;
			this.optionText[4] = hasMBYO ? res.getString("leastMBYO_washed") : res.getString("least_washed");

			this.optionValues[5] = 6;
			this.optionText[5] = hasMBYO ? res.getString("not_scannedMBYO_most_recently_items") : res.getString("not_scanned_most_recently_items");
		}
	}

	/**
	 * Inner class to render remove return flags radio buttons
	 */
	public static class RemoveReturnFlagsRBBtn extends ABSRBBtnGroupModel {
		private ABSResourceBundle res = null;

		public RemoveReturnFlagsRBBtn() {
			this.optionValues = new int[4];
			this.optionText = new String[4];

			if (this.res == null) {
				res = ABSResourceBundle.getBundle("FlagReturnItems_Res");
			}

			// Values start at 2, so each remove option carries the same value as the return option
			// with the matching rule: oldest 2, newest 3, most washed 4 and least washed 5.
			this.optionValues[0] = 2;
			this.optionText[0] = res.getString("oldestRemove");

			this.optionValues[1] = 3;
			this.optionText[1] = res.getString("newestRemove");

			this.optionValues[2] = 4;
			this.optionText[2] = res.getString("most_washedRemove");

			this.optionValues[3] = 5;
			this.optionText[3] = res.getString("least_washedRemove");
		}
	}

}
