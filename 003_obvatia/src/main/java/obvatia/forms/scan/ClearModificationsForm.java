/*
 * A dialog that shows up to three modifications of one unique item and writes the chosen set back
 * to it. In read-only mode each existing modification fills a text field by sequence number, and
 * clearing a field drops that modification when OK is pressed. In edit mode three combo boxes,
 * filled from the item's product, let the user pick a modification per slot. In both modes the
 * fields and combos share the same grid rows, and setVisibleFields shows only one set. actionOk
 * builds the new list from whichever set is active and stores it on the item.
 */
package obvatia.forms.scan;

import obvatia.bl.product.Modification;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.product.ModificationComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ClearModificationsForm extends ABSSelectionDialog {
	/**
	 * Item whose modifications are read in init and replaced in actionOk.
	 */
	UniqueItem uniqueItem;
	JABSRedisplayField txtModification1;
	JABSRedisplayField txtModification2;
	JABSRedisplayField txtModification3;
	JABSButton btnClear1;
	JABSButton btnClear2;
	JABSButton btnClear3;
	JABSButton btnClearAll;
	/**
	 * Existing modifications by sequence number 1, 2 and 3, or null where the item has none in
	 * that slot.
	 */
	UniqueItemModification modif1, modif2, modif3;
	ABSResourceBundle res;
	/**
	 * Chooses the mode: true shows the combos, false shows the text fields with their Clear
	 * buttons.
	 */
	boolean isEditable;
	/**
	 * One combo per slot, where index i stands for sequence number i + 1.
	 */
	ModificationComboBox[] cmbModification;
	ModificationComboListener myModificationComboListener = new ModificationComboListener();
	/**
	 * Set in a loop over all three combos, so it holds the editor background of the last one.
	 */
	Color defaultBkColor;
	JABSButton btnClearAllEdit;

	public ClearModificationsForm() throws Exception {
		this(MainFrame.getInstance(), null, false);
	}

	public ClearModificationsForm(Frame f, UniqueItem uniqueitem, boolean isEditable) throws Exception {
		super(f);
		uniqueItem = uniqueitem;
		// res must already be loaded here, since the title is read from it before init runs.
		this.setTitle(isEditable ? res.getString("titleClear_Edit_Modifications") : res.getString("titleClear_Modifications"));
		this.isEditable = isEditable;
		init();
		// Runs after init, because btnClearAllEdit from paintSouthPanel and the combos must both
		// exist.
		setVisibleFields(isEditable);
	}

	public ClearModificationsForm(JDialog dialog, UniqueItem uniqueitem, boolean isEditable) throws Exception {
		super(dialog);
		uniqueItem = uniqueitem;
		this.setTitle(isEditable ? res.getString("titleClear_Edit_Modifications") : res.getString("titleClear_Modifications"));
		this.isEditable = isEditable;
		init();
		setVisibleFields(isEditable);
	}

	/**
	 * Resets every slot first, so a second call does not keep values from an earlier item.
	 */
	public void init() {
		modif1 = null;
		modif2 = null;
		modif3 = null;
		btnClear1.setEnabled(false);
		btnClear2.setEnabled(false);
		btnClear3.setEnabled(false);
		btnClearAll.setEnabled(false);
		txtModification1.setText("");
		txtModification2.setText("");
		txtModification3.setText("");
		// Only the first three list entries are read, and each goes to a slot by its sequence
		// number, not by its position. For example, a list [seq 2, seq 1] sets modif2 from entry 0
		// and modif1 from entry 1, and slot 3 stays empty. An entry with any other sequence number
		// is ignored.
		if (uniqueItem != null && uniqueItem.getAllUniqueItemModifications() != null && uniqueItem.getAllUniqueItemModifications().size() > 0) {
			btnClearAll.setEnabled(true);
			UniqueItemModification modif = (UniqueItemModification) uniqueItem.getAllUniqueItemModifications().get(0);
			if (modif.getSequenceNumber() == 1)
				modif1 = modif;
			if (modif.getSequenceNumber() == 2)
				modif2 = modif;
			if (modif.getSequenceNumber() == 3)
				modif3 = modif;
			if (uniqueItem.getAllUniqueItemModifications().size() > 1) {
				modif = (UniqueItemModification) uniqueItem.getAllUniqueItemModifications().get(1);
				if (modif.getSequenceNumber() == 1)
					modif1 = modif;
				if (modif.getSequenceNumber() == 2)
					modif2 = modif;
				if (modif.getSequenceNumber() == 3)
					modif3 = modif;
			}
			if (uniqueItem.getAllUniqueItemModifications().size() > 2) {
				modif = (UniqueItemModification) uniqueItem.getAllUniqueItemModifications().get(2);
				if (modif.getSequenceNumber() == 1)
					modif1 = modif;
				if (modif.getSequenceNumber() == 2)
					modif2 = modif;
				if (modif.getSequenceNumber() == 3)
					modif3 = modif;
			}
			if (modif1 != null) {
				// Shows the code with its description in the current language when one exists,
				// otherwise just the code.
				if (modif1.getDescription(ABSSettings.getCurrentLanguage()) != null)
					txtModification1.setText(modif1.getCode(), modif1.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				else
					txtModification1.setText(modif1.getCode());
				btnClear1.setEnabled(true);
				// Green marks a modification kept in stock at standard size; red marks every other
				// case.
				if (modif1.isStockWithStandardSize())
					txtModification1.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				else
					txtModification1.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			}
			if (modif2 != null) {
				if (modif2.getDescription(ABSSettings.getCurrentLanguage()) != null)
					txtModification2.setText(modif2.getCode(), modif2.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				else
					txtModification2.setText(modif2.getCode());
				btnClear2.setEnabled(true);
				if (modif2.isStockWithStandardSize())
					txtModification2.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				else
					txtModification2.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			}
			if (modif3 != null) {
				if (modif3.getDescription(ABSSettings.getCurrentLanguage()) != null)
					txtModification3.setText(modif3.getCode(), modif3.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				else
					txtModification3.setText(modif3.getCode());
				btnClear3.setEnabled(true);
				if (modif3.isStockWithStandardSize())
					txtModification3.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				else
					txtModification3.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			}
		}
		myModificationComboListener = new ModificationComboListener();
		// Each combo gets the shared listener, so picking a value recolours that combo.
		for (int i = 0; i < 3; i++)
			cmbModification[i].addActionListener(myModificationComboListener);
		// With no item or product, -1 is passed, and displayModifications leaves the combos
		// unfilled.
		if (isEditable)
			displayModifications(uniqueItem != null && uniqueItem.getProduct() != null ? uniqueItem.getProduct().getID() : -1, modif1, modif2, modif3);
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		txtModification1 = new JABSRedisplayField();
		txtModification1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtModification2 = new JABSRedisplayField();
		txtModification2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtModification3 = new JABSRedisplayField();
		txtModification3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnClear1 = new JABSButton();
		btnClear1.setText(res.getString("Clear"));
		// Clearing only empties and disables the field, and the list is unchanged until OK.
		// actionOk then leaves out any slot whose text is empty.
		btnClear1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				txtModification1.setText("");
				txtModification1.setEnabled(false);
				btnClear1.setEnabled(false);
			}
		});
		btnClear2 = new JABSButton();
		btnClear2.setText(res.getString("Clear"));
		btnClear2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				txtModification2.setText("");
				txtModification2.setEnabled(false);
				btnClear2.setEnabled(false);
			}
		});
		btnClear3 = new JABSButton();
		btnClear3.setText(res.getString("Clear"));
		btnClear3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				txtModification3.setText("");
				txtModification3.setEnabled(false);
				btnClear3.setEnabled(false);
			}
		});
		btnClearAll = new JABSButton();
		btnClearAll.setText(res.getString("Clear_All"));
		btnClearAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				txtModification1.setText("");
				txtModification1.setEnabled(false);
				txtModification2.setText("");
				txtModification2.setEnabled(false);
				txtModification3.setText("");
				txtModification3.setEnabled(false);
				btnClear1.setEnabled(false);
				btnClear2.setEnabled(false);
				btnClear3.setEnabled(false);
				btnClearAll.setEnabled(false);
			}
		});
		// The combos take rows 1 to 3, the same cells as the text fields, which works because only
		// one set is visible at a time.
		cmbModification = new ModificationComboBox[3];
		for (int i = 0; i < 3; i++) {
			cmbModification[i] = ModificationComboBox.createComboBox();
			cmbModification[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			defaultBkColor = cmbModification[i].getEditor().getEditorComponent().getBackground();
		}
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(txtModification1, 1, 1);
		mainPanel.addComponent(btnClear1, 1, 2);
		mainPanel.addComponent(txtModification2, 2, 1);
		mainPanel.addComponent(btnClear2, 2, 2);
		mainPanel.addComponent(txtModification3, 3, 1);
		mainPanel.addComponent(btnClear3, 3, 2);
		mainPanel.addComponent(btnClearAll, 4, 2);
		for (int i = 0; i < 3; i++)
			mainPanel.addFilledComponent(cmbModification[i], 1 + i, 1, 2, 1, 2);
	}

	/**
	 * Always replaces the item's whole list and returns true, so the dialog accepts in both modes.
	 */
	public boolean actionOk() {
		ArrayList modifications = new ArrayList();
		if (!isEditable) {
			// A slot is kept only if it held a modification and its field was not cleared.
			if (modif1 != null && !txtModification1.getText().equals(""))
				modifications.add(modif1);
			if (modif2 != null && !txtModification2.getText().equals(""))
				modifications.add(modif2);
			if (modif3 != null && !txtModification3.getText().equals(""))
				modifications.add(modif3);
		} else {
			// Builds a new modification for each combo whose selection has a non-empty code,
			// copying code, descriptions and stock flag. The sequence number comes from the combo
			// index; for example, a selection only in the third combo gives one entry with
			// sequence 3.
			for (int i = 0; i < 3; i++) {
				Modification m = (Modification) cmbModification[i].getSelectedItem();
				if (m != null && !m.getCode().equals("")) {
					UniqueItemModification uim = new UniqueItemModification(m.getID());
					uim.setCode(m.getCode());
					uim.setAllDescriptions(m.getAllDescriptions());
					uim.setStockWithStandardSize(m.isStockWithStandardSize());
					uim.setSequenceNumber((short) (i + 1));
					modifications.add(uim);
				}
			}
		}
		uniqueItem.setAllUniqueItemModifications(modifications);
		return true;
	}

	protected void paintSouthPanel() {
		southPanel = new JPanel();
		southPanel.add(btnOk);
		btnClearAllEdit = new JABSButton();
		// Loads the bundle here as well, so the button label does not rely on initializeMainPanel
		// having run first.
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		btnClearAllEdit.setText(res.getString("Clear_All"));
		btnClearAllEdit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnClearAllEdit.setPreferredSize(new Dimension(120, 35));
		btnClearAllEdit.addActionListener(new ActionListener() {

			// Empties all three combos, then commits at once through actionOk and closes, so the
			// item ends with an empty list and OK is not needed.
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < 3; i++) {
					cmbModification[i].clearField();
					cmbModification[i].getEditor().getEditorComponent().setBackground(Color.WHITE);
				}
				actionOk();
				ClearModificationsForm.this.dispose();
			}
		});
		southPanel.add(btnClearAllEdit);
		southPanel.add(btnCancel);
	}

	public void setVisibleFields(boolean isEditable) {
		txtModification1.setVisible(!isEditable);
		btnClear1.setVisible(!isEditable);
		txtModification2.setVisible(!isEditable);
		btnClear2.setVisible(!isEditable);
		txtModification3.setVisible(!isEditable);
		btnClear3.setVisible(!isEditable);
		btnClearAll.setVisible(!isEditable);
		for (int i = 0; i < 3; i++)
			cmbModification[i].setVisible(isEditable);
		btnClearAllEdit.setVisible(isEditable);
	}

	/**
	 * Passing -1 as productID skips loading entirely. Each combo is refilled for its own slot
	 * number and disabled when the product offers nothing for that slot. The item's current
	 * modifications are then selected and the backgrounds coloured to match. Any exception goes to
	 * ExceptionHandler, and the dialog stays open.
	 */
	protected void displayModifications(long productID, UniqueItemModification modif1, UniqueItemModification modif2, UniqueItemModification modif3) {
		if (productID == -1)
			return;
		ArrayList productModificationGroups = null;
		try {
			productModificationGroups = ProxyAppServer.getInstance().getProductMgr().getAllModificationGroupsForProduct(productID, true);
			for (int i = 0; i < 3; i++) {
				cmbModification[i].removeAllItems();
				// Slot number is i + 1, matching the sequence numbers used in actionOk.
				cmbModification[i].refreshFromProduct(productID, i + 1);
				cmbModification[i].setEnabled(cmbModification[i].getModel().getSize() > 0);
			}
			cmbModification[0].setSelectedItem(modif1);
			cmbModification[1].setSelectedItem(modif2);
			cmbModification[2].setSelectedItem(modif3);
			for (int i = 0; i < 3; i++) {
				colourModifications(cmbModification[i]);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Shared by all three combos, and it uses the event source to tell which combo changed.
	 */
	class ModificationComboListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ModificationComboBox comboBox = (ModificationComboBox) e.getSource();
			colourModifications(comboBox);
		}
	}

	/**
	 * Colours the editor green for a modification kept in stock at standard size and red
	 * otherwise. When nothing is selected, it returns early and leaves the current background
	 * unchanged.
	 */
	private void colourModifications(ModificationComboBox comboBox) {
		Modification modification = (Modification) comboBox.getSelectedItem();
		Color bkgColor = defaultBkColor;
		if (modification == null)
			return;
		if (modification.isStockWithStandardSize())
			bkgColor = ABSStyleProperties.NEW_GREEN_COLOR;
		else
			bkgColor = ABSStyleProperties.NEW_RED_COLOR;
		comboBox.getEditor().getEditorComponent().setBackground(bkgColor);
	}
}
