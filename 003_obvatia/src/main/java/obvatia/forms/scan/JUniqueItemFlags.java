package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The screen used in the "Maintain unique" dataentry form
 * to mass edit the flags of several UniqueItem business objects
 */
public class JUniqueItemFlags
		extends JABSPresentationObject
{
	//Resource bundle where GUI text is defined.
	ABSResourceBundle res;

	private JLabel lblIDCode;
	private JABSRedisplayField txtIDCode;
	private UniqueItemFlagTable uniqueItemFlagTable;
	private ArrayList allFlags;

	/**
	 * Creates screen without associating it to a data entry form.
	 */
	public JUniqueItemFlags()
	{
		this(null);
	}

	/**
	 * Creates screen associated with a dataentry form.
	 * @param dataEntryFormIC DataEntryFormIC the datentry form associated with this screen.
	 */
	public JUniqueItemFlags(DataEntryFormIC dataEntryFormIC)
	{
		super(dataEntryFormIC);
	}

	/**
	 * Empty method.
	 * @throws Exception not thrown.
	 */
	public void create() throws Exception
	{
	}

	/**
	 * Not implemented
	 * @throws Exception not thrown.
	 */
	public PersistentObject load(long id)
			throws Exception
	{
		return null;
	}

	/**
	 * Empty method.
	 * @throws Exception not thrown.
	 */
	public void remove() throws Exception
	{
	}

	/**
	 * Stores the changes in the data table to the database
	 * @throws Exception if errors arise in the database insertion
	 */
	public void store() throws Exception
	{
		UniqueItem uniqueItem = (UniqueItem)getCurrentObject();
		// Stops an in-progress cell edit so its value is committed to the table model before the
		// flags are stored.
		uniqueItemFlagTable.cancelEditing();

		// A null current object means several items are being edited; nothing is stored here for
		// them.
		if(uniqueItem == null) return;
		ProxyAppServer.getInstance().getScanMgr().storeAllUniqueItemFlags(uniqueItem.getID(),
				uniqueItem.getAllUniqueItemFlags(),
				true, false);
	}

	/**
	 * Populates the GUI with data from the business object.
	 * @param po UniqueItem the unique item related and flags are to be shown.
	 */
	protected void mapObjectToScreen(PersistentObject po)
	{
		UniqueItem uniqueItem = (UniqueItem)po;
		// Null stands for a selection of several items: only the placeholder text is shown and the
		// flag table is left unchanged.
		if(uniqueItem == null) //multiple units
		{
			txtIDCode.setText(res.getString("lblIDMultiple_Text"));
			return;
		}
		txtIDCode.setText(uniqueItem.getPrimaryID());
		uniqueItemFlagTable.setAccessLevel(getAccessLevel());
		uniqueItemFlagTable.populate(uniqueItem.getAllUniqueItemFlags());
	}

	/**
	 * Copies flags data from GUI to unique item object.
	 * It cannot create a new unique item.
	 * @param po Persistentobject the unique item to be modified.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		UniqueItem uniqueItem = (UniqueItem)po;
		if(uniqueItem == null) return; //multiple items
		// The table's data list becomes the item's flag list.
		uniqueItem.setAllUniqueItemFlags(uniqueItemFlagTable
				.getTableModel().getDataArray());
		// Clears the list set by setUiArray once the flags have been taken over.
		uniqueItemFlagTable.setArrayListUI(null);
	}

	/**
	 * Sets the list of flags to the table (used when adding several flags to a group of items).
	 * @param uiArray the list of flags to be added
	 */
	public void setUiArray(ArrayList uiArray)
	{
		uniqueItemFlagTable.setArrayListUI(uiArray);
	}

	//Initializes components
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("lblIDCode_Text"));
		txtIDCode = new JABSRedisplayField();
		txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblIDCode.setLabelFor(txtIDCode);
		uniqueItemFlagTable = new UniqueItemFlagTable(this);
		uniqueItemFlagTable.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
	}

	//Builds the screen layout
	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblIDCode, 1, 1);
		panel.addFilledComponent(txtIDCode, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		setLayout(new BorderLayout());
		JPanel dummyPanel = new JPanel();
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(panel, BorderLayout.WEST);
		add(dummyPanel, BorderLayout.NORTH);
		add(uniqueItemFlagTable, BorderLayout.CENTER);
	}

	/**
	 * This method enables adding flags to
	 * the existing list, like the "Add" action
	 * of UniqueItemFlagTable.
	 * @param arrayUI the list passed to the table's add action
	 */
	public void openInAddMode(ArrayList arrayUI)
	{
		uniqueItemFlagTable.actionAdd(arrayUI);
	}
}
