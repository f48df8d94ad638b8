/*
 * Combo box of bank names held in a BankComboModel. It implements ABSDataEntryField so data-entry
 * forms can handle it like their other fields: field name, tooltip and not-null settings. The
 * refresh overloads reload the model from the garment manager. One keeps the banks of a customer's
 * lockers whose wearer number is in a range and, optionally, whose locker matches. The others ask
 * the server for a customer's banks, optionally narrowed by wearer and delivery point. Every
 * refresh clears the model before adding, so the list holds only the latest result. The inner
 * renderer reads the outer comboBox to decide selection colours.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Locker;
import obvatia.models.garment.BankComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class BankComboBox extends JComboBox implements ABSDataEntryField {
	private BankComboModel bankTableModel;

	protected String fieldName;

	private boolean isNotNull = false;
	private Color notNullColor = null;
	private String notNullText = null;

	/**
	 * -1 means no customer, wearer or delivery point has been loaded yet. removeAllItems resets
	 * the first two but not deliveryPointID.
	 */
	private long customerID = -1;
	private long wearerID = -1;
	private long deliveryPointID = -1;

	protected String helpText;

	/**
	 * Self reference, read by the inner renderer to check whether the popup is open.
	 */
	protected BankComboBox comboBox;

	protected BankComboBoxRenderer comboBoxRenderer = new BankComboBoxRenderer();

	/**
	 * Background captured at construction, restored on the editor when setEnabled(true) is called.
	 */
	Color bgColor;

	/**
	 * constructor
	 */
	private BankComboBox(BankComboModel bankTableModel) {
		super(bankTableModel);
		this.bankTableModel = bankTableModel;
		bgColor = getBackground();
		comboBox = this;
		setRenderer(comboBoxRenderer);
	}

	public Object getSelectedItem(){
		// The model's selection is cast to String. When the box is editable and nothing is chosen,
		// the typed text is returned instead: nothing selected and "B2" typed gives "B2".
		String obj = (String) dataModel.getSelectedItem();
		if (isEditable() && (obj == null || obj.equals(""))) {
			obj = ((JTextField) this.getEditor().getEditorComponent()).getText();
		}
		return obj;
	}

	/**
	 * static factory - creates and initializes a combobox
	 */
	public static BankComboBox createComboBox() {
		return new BankComboBox(new BankComboModel(null));
	}

	public void refresh(long customerID, long minWearerNo, long maxWearerNo, String lockerStr) {
		// Starts empty so the finally block still works when the server call throws, leaving the
		// model cleared.
		ArrayList<Locker> dataArrayAux = new ArrayList<Locker>();
		try {

			//create inquiry
			SelectionCriteria conditions = new SelectionCriteria();
			conditions.addConditionWithDeletePrevious("customer_id", 1, customerID, 9);
			conditions.addConditionWithDeletePrevious("doNotLoadAllEmployments", 1, Boolean.TRUE, 9);
			//fill datamodel
			dataArrayAux = ProxyAppServer.getInstance().getGarmentMgr().getAllLockers(conditions);
		} catch(Exception ex){
			ExceptionHandler.handle(ex);
		} finally {
			ArrayList dataArray = new ArrayList();
			for (int i = 0; i < dataArrayAux.size(); i++){
				Locker locker = dataArrayAux.get(i);
				// Example with min 10 and max 20: a locker whose wearer number is 15 in bank "A"
				// is kept, number 25 is skipped, and a second locker in "A" is skipped by the
				// contains check. Lockers with no connected wearer are skipped.
				if (locker.getConnectedWearer() != null  && locker.getConnectedWearer().getWearerNumber() >= minWearerNo && locker.getConnectedWearer().getWearerNumber() <= maxWearerNo &&
					!dataArray.contains(locker.getBank())){
					// The locker filter applies only when lockerStr is non-null and non-empty;
					// otherwise every matching bank is kept.
					if (lockerStr != null && !lockerStr.equals("")){
						if (locker.getLocker().equals(lockerStr)){
							dataArray.add(locker.getBank());
						}
					}else{
						dataArray.add(locker.getBank());
					}
				}
			}

			//fill datamodel
			bankTableModel.removeAllElements();

			// Banks are sorted before being added, so this overload lists them in natural string
			// order. The other overloads keep the server's order.
			Collections.sort(dataArray);

			if(dataArray != null  && dataArray.size() != 0)	{
				Iterator it = dataArray.iterator();
				String bank = null;
				while (it.hasNext()) {
					bank = (String) it.next();
					bankTableModel.addElement(bank);
				}
			}
		}
	}

	/**
	 * fills the combobox with data from the database
	 * The customer field is used to select the data
	 */
	public void refresh(long customerID, boolean alsoOccupied, long deliveryPointID) {
		// Ids are stored before the call, so they reflect the last request even if it fails.
		this.customerID = customerID;
		this.deliveryPointID = deliveryPointID;
		ArrayList dataArray = new ArrayList();
		try {
			//fill datamodel
			dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllBanksForCustomer(customerID, alsoOccupied, deliveryPointID);
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
			// The return still runs the finally block, which clears the model; dataArray is still
			// empty there, so the box ends up empty.
			return;
		} finally {
			//fill datamodel
			bankTableModel.removeAllElements();
			// Guards against the server returning null or an empty list.
			if(dataArray != null  && dataArray.size() != 0)	{
				Iterator it = dataArray.iterator();
				String bank = null;
				while (it.hasNext()) {
					bank = (String) it.next();
					bankTableModel.addElement(bank);
				}
			}
		}
	}

	/**
	 * adds the object to the combobox if it is not there yet and selects it
	 */
	public void refreshAndSelectExtraObj(Object obj){
		// getIndexOf keeps duplicates out; the object is selected whether it was added or already
		// present.
		if (bankTableModel != null && bankTableModel.getIndexOf(obj) == -1){
			bankTableModel.addElement(obj);
		}
		this.setSelectedItem(obj);
	}

	/**
	 * fills the combobox with data from the database
	 * The customer and wearer field are used to select the data on
	 */
	public void refresh(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID) {
		// Delegates with subCustomer false.
		refresh(customerID, wearerID, alsoOccupied, deliveryPointID, false);
	}

	/**
	 * fills the combobox with data from the database
	 * The customer and wearer field are used to select the data on
	 */
	public void refresh(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer) {
		this.customerID = customerID;
		this.deliveryPointID = deliveryPointID;
		this.wearerID = wearerID;
		ArrayList dataArray = new ArrayList();
		try {
			//fill datamodel
			dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllBanksForCustomer(customerID, wearerID, alsoOccupied, deliveryPointID, subCustomer);
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			//fill datamodel
			bankTableModel.removeAllElements();
			if(dataArray != null  && dataArray.size() != 0)	{
				Iterator it = dataArray.iterator();
				String bank = null;
				while (it.hasNext()) {
					bank = (String) it.next();
					bankTableModel.addElement(bank);
				}
			}
		}
	}

	public void removeAllItems() {
		super.removeAllItems();
		// Only the customer and wearer ids are reset; deliveryPointID keeps its last value.
		this.customerID = -1;
		this.wearerID = -1;
	}

	public void clearField() {
		this.setSelectedItem(null);
	}

	public void actionDestroy() {
	}

	public void setABSToolTipText(String toolTip) {
		this.helpText = toolTip;
	}

	public String getABSToolTipText() {
		return helpText;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setNotNull(boolean notNull) {
		this.isNotNull = notNull;
	}

	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}

	public Color getNotNullColor() {
		return this.notNullColor;
	}

	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}

	public String getNotNullText() {
		return this.notNullText;
	}

	public boolean isNotNull() {
		return this.isNotNull;
	}

	public void setLabel(String lbl) {
		this.getAccessibleContext().setAccessibleName(lbl);
	}

	public boolean isFilled() {
		// Not filled only when there is no index, no selected item and no editor text. Because
		// getSelectedItem falls back to the editor text, typed text alone counts as filled.
		String text = ((JTextField) this.getEditor().getEditorComponent()).getText();
		if (this.getSelectedIndex() == -1 && this.getSelectedItem() == null && (text == null || text.equals(""))) {
			return false;
		}
		return true;
	}

	public String getText(){
		String text = ((JTextField) this.getEditor().getEditorComponent()).getText();
		// Empty editor text is reported as null, not as "".
		if (text == null || text.equals("")){
			return null;
		}else{
			return text;
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the editor's text field is recoloured: UIManager's disabled combo colour when
		// disabled, the background captured at construction when enabled.
		if (!enabled) {
			((JTextField) this.getEditor().getEditorComponent()).setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		} else {
			((JTextField) this.getEditor().getEditorComponent()).setBackground(bgColor);
		}
	}

/**
 * Non-static inner class, so each renderer reads its own outer combo box.
 */
class BankComboBoxRenderer extends DefaultListCellRenderer {

    private Color color = null;
    private Color oldColor = null;

    BankComboBoxRenderer() {
        super();
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    
    public void setColor(Color color) {
    	// The "if" condition is set because we don't want to overwrite the previous color with NULL
		if (color != null) {
			oldColor = getBackground();
		}
    	this.color = color;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass result is overwritten below. Because setBackground and setForeground are
        // no-ops here, colours are applied through the super setters.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        setHorizontalTextPosition(JLabel.TRAILING);

        // Selection colours are used only while the popup is open, so the value shown in the
        // closed box keeps normal colours.
        if (isSelected && comboBox.isPopupVisible()) {
            super.setBackground(list.getSelectionBackground());
    		super.setForeground(list.getSelectionForeground());
        } else {
            // With no custom colour set, the list's own background is used.
            if (color == null) {
    			super.setBackground(list.getBackground());
    		} else {
    			super.setBackground(color);
    		}
            super.setForeground(list.getForeground());
        }

        setIcon(null);
        if (value == null) {
            setText("");
        } else {
            String myText = "??";
                myText = value.toString();
            setText(myText);

        }

		this.setEnabled(list.isEnabled());
		this.setFont(list.getFont());
		// The focus border from UIManager is shown only on the cell that has focus; other cells
		// get the default no-focus border.
		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        return this;
    }

    // ignored so the background of the renderer is only changed through super.setBackground
    public void setBackground(Color c) { }

    /**
     * Ignored like setBackground, so only super.setForeground in the renderer changes the text
     * colour.
     */
    public void setForeground(Color c) { }
}

	/**
	 * Null, empty and already-present names are ignored; the new bank is not selected.
	 */
	public void addBank(String newBank) {
		if (newBank != null && !newBank.equals("") && bankTableModel.getIndexOf(newBank) == -1){
			this.bankTableModel.addElement(newBank);
		}
	}
}
