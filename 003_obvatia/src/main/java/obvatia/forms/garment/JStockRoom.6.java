package obvatia.forms.garment;
import obvatia.models.product.AreaComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JStockRoom extends JABSPresentationObject
{
	private transient ABSResourceBundle res;
	
	// [ Location Types ]
	JABSCheckBox cbVolumeCheck;
	LocationTypesStockroomTable locationTypesTable;
	JABSButton btnDefineLocations;
	
	private JABSFaddingLabel titlePreDefinedCheckIn;
	private JLabel lblCheckInLocation;
	private JLabel lblCheckInLocationCustomer;
	private JLabel lblCheckInLocationSpecific;
	private JABSRedisplayField txtCheckInLocationArea;
	private AreaComboBox cmbCheckInLocationCustomerArea;
	private AreaComboBox cmbCheckInLocationSpecificArea;
	private JLabel lblCheckInLocationArea;
	private JLabel lblCheckInLocationCustomerArea;
	private JLabel lblCheckInLocationSpecificArea;
	private JABSRedisplayField txtCheckInRowLocation;
	private JABSRedisplayField txtCheckInCustomerRowLocation;
	private JABSRedisplayField txtCheckInSpecificRowLocation;
	private JLabel lblCheckInRowLocation;
	private JLabel lblCheckInCustomerRowLocation;
	private JLabel lblCheckInSpecificRowLocation;


	private JABSFaddingLabel titlePreDefinedPrewash;
	private JLabel lblPrewashForLaundry;
	private JLabel lblPrewashForCustomerRelated;
	private JLabel lblPrewashForCustomerOwned;
	private JLabel lblPrewashForLaundryArea;
	private JABSRedisplayField txtPrewashForLaundryArea;
	private JLabel lblPrewashForLaundryRowLocation;
	private JABSRedisplayField txtPrewashForLaundryRowLocation;
	private JLabel lblPrewashCustRelatedArea;
	private JABSRedisplayField txtPrewashCustRelatedArea;
	private JLabel lblPrewashCustRelatedRowLocation;
	private JABSRedisplayField txtPrewashCustRelatedRowLocation;
	private JLabel lblPrewashCustOwnedArea;
	private JABSRedisplayField txtPrewashCustOwnedArea;
	private JLabel lblPrewashCustOwnedRowLocation;
	private JABSRedisplayField txtPrewashCustOwnedRowLocation;
	
	private TruckStockLocationsTable truckStockLocationsTable;


	/**
	 * Combo box whose two choices are read by index only: index 1 means "per area", every other
	 * index (0, or -1 with nothing selected) means not per area. The item order passed to the
	 * constructor must keep the per-area entry second.
	 */
	private class ComboBoxSeparatePickListPerArea<E> extends JComboBox
	{
		public ComboBoxSeparatePickListPerArea(E[] items)
		{
			super(items);
		}
		
		boolean isSelectedPerArea()
		{
			// An empty selection (-1) counts as not per area, the same as index 0.
			return (this.getSelectedIndex() == 1);
		}
		
		void selectPerArea(boolean selectPerArea)
		{
			// Any value outside 1 and 0 is never set here; false always returns the combo to the
			// first item.
			this.setSelectedIndex(selectPerArea ? 1 : 0);
		}
		
	}

	
	
	
	/**
	 * Builds the stock locations tab. The resource bundle must be assigned before this runs, since
	 * every caption is read from it.
	 */
	private void initializeTabStockLocations()
	{
		// The table is given this form so it can call back into it; it is created before the
		// check-in and prewash components.
		locationTypesTable = new LocationTypesStockroomTable(this);	
		locationTypesTable.setPreferredSize(new Dimension(300,200));
		
		
		cbVolumeCheck = new JABSCheckBox();
		cbVolumeCheck.setText(res.getString("cbVolumeCheck_Text"));

		btnDefineLocations = new JABSButton();
		btnDefineLocations.setText(res.getString("btnDefineLocations_Text"));
		// The anonymous listener forwards the click to actionDefineLocations on this form.
		btnDefineLocations.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){actionDefineLocations();}});

		// Check-in and prewash components are built in initializeTabCheckInLocations;
		// initializeTabCFCLocations follows it.
		initializeTabCheckInLocations();
		initializeTabCFCLocations();
		
		
		truckStockLocationsTable = new TruckStockLocationsTable(this);
	}
	
	
	/**
	 * Creates the labels and fields for the predefined check-in and prewash locations. Each label
	 * is tied to its field with setLabelFor, so that field receives focus when the label's
	 * mnemonic is used.
	 */
	private void initializeTabCheckInLocations()
	{
		titlePreDefinedCheckIn = new JABSFaddingLabel();
		titlePreDefinedCheckIn.setText(res.getString("titlePreDefinedCheckIn"));
		
		// Location ID
		lblCheckInLocation = new JLabel();
		lblCheckInLocation.setText(res.getString("lblCheckInLocation"));
		lblCheckInLocationCustomer = new JLabel();
		lblCheckInLocationCustomer.setText(res.getString("lblCheckInLocationCustomer"));
		lblCheckInLocationSpecific = new JLabel();
		lblCheckInLocationSpecific.setText(res.getString("lblCheckInLocationSpecific"));

		// Location Area
		lblCheckInLocationArea = new JLabel();
		lblCheckInLocationArea.setText(res.getString("lblArea"));
		
		txtCheckInLocationArea = new JABSRedisplayField();
		txtCheckInLocationArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCheckInLocationArea.setLabelFor(txtCheckInLocationArea);

		lblCheckInLocationCustomerArea = new JLabel();
		lblCheckInLocationCustomerArea.setText(res.getString("lblArea"));

		// Customer and specific check-in areas are pickable combo boxes, while the plain check-in
		// area is a redisplay field.
		cmbCheckInLocationCustomerArea = AreaComboBox.createComboBox();
		// Starts with no area chosen. Together with setAutoSelectFirstRow(false) the box stays
		// empty until a user picks one, instead of jumping to the first area.
		cmbCheckInLocationCustomerArea.setSelectedItem(null);
		cmbCheckInLocationCustomerArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbCheckInLocationCustomerArea.setAutoSelectFirstRow(false);
		lblCheckInLocationCustomerArea.setLabelFor(cmbCheckInLocationCustomerArea);

		lblCheckInLocationSpecificArea = new JLabel();
		lblCheckInLocationSpecificArea.setText(res.getString("lblArea"));

		cmbCheckInLocationSpecificArea = AreaComboBox.createComboBox();
		cmbCheckInLocationSpecificArea.setSelectedItem(null);
		cmbCheckInLocationSpecificArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbCheckInLocationSpecificArea.setAutoSelectFirstRow(false);
		lblCheckInLocationSpecificArea.setLabelFor(cmbCheckInLocationSpecificArea);
		
		// Row Location
		lblCheckInRowLocation = new JLabel();
		lblCheckInRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInRowLocation = new JABSRedisplayField();
		txtCheckInRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCheckInRowLocation.setLabelFor(txtCheckInRowLocation);

		lblCheckInCustomerRowLocation = new JLabel();
		lblCheckInCustomerRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInCustomerRowLocation = new JABSRedisplayField();
		txtCheckInCustomerRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// The customer row location is not a fixed value; it is prefilled with the "dynamic"
		// caption and centred so it reads as a placeholder rather than a row.
		txtCheckInCustomerRowLocation.setText(res.getString("lblDynamic"));
		txtCheckInCustomerRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblCheckInCustomerRowLocation.setLabelFor(txtCheckInCustomerRowLocation);

		lblCheckInSpecificRowLocation = new JLabel();
		lblCheckInSpecificRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInSpecificRowLocation = new JABSRedisplayField();
		txtCheckInSpecificRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Same dynamic placeholder as the customer row location above.
		txtCheckInSpecificRowLocation.setText(res.getString("lblDynamic"));
		txtCheckInSpecificRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblCheckInSpecificRowLocation.setLabelFor(txtCheckInSpecificRowLocation);

		// The prewash section follows the same pattern as check-in: area plus row location for
		// laundry, customer-related and customer-owned items.
		titlePreDefinedPrewash = new JABSFaddingLabel();
		titlePreDefinedPrewash.setText(res.getString("titlePreDefinedPrewash"));

		lblPrewashForLaundry = new JLabel();
		lblPrewashForLaundry.setText(res.getString("lblPrewashForLaundry"));
					
		lblPrewashForCustomerRelated = new JLabel();
		lblPrewashForCustomerRelated.setText(res.getString("lblPrewashForCustomerRelated"));

		lblPrewashForCustomerOwned = new JLabel();
		lblPrewashForCustomerOwned.setText(res.getString("lblPrewashForCustomerOwned"));
				
		// Prewash For Laundry
		lblPrewashForLaundryArea = new JLabel();
		lblPrewashForLaundryArea.setText(res.getString("lblArea"));
		
		txtPrewashForLaundryArea = new JABSRedisplayField();
		txtPrewashForLaundryArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashForLaundryArea.setLabelFor(txtPrewashForLaundryArea);

		lblPrewashForLaundryRowLocation = new JLabel();
		lblPrewashForLaundryRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashForLaundryRowLocation = new JABSRedisplayField();
		txtPrewashForLaundryRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblPrewashForLaundryRowLocation.setLabelFor(txtPrewashForLaundryRowLocation);

		// Prewash Cust Related
		
		lblPrewashCustRelatedArea = new JLabel();
		lblPrewashCustRelatedArea.setText(res.getString("lblArea"));
		
		txtPrewashCustRelatedArea = new JABSRedisplayField();
		txtPrewashCustRelatedArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashCustRelatedArea.setLabelFor(txtPrewashCustRelatedArea);

		lblPrewashCustRelatedRowLocation = new JLabel();
		lblPrewashCustRelatedRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashCustRelatedRowLocation = new JABSRedisplayField();
		txtPrewashCustRelatedRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Customer-related and customer-owned prewash rows show the dynamic placeholder; only the
		// laundry prewash row takes a fixed row location.
		txtPrewashCustRelatedRowLocation.setText(res.getString("lblDynamic"));
		txtPrewashCustRelatedRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrewashCustRelatedRowLocation.setLabelFor(txtPrewashCustRelatedRowLocation);

		lblPrewashCustOwnedArea = new JLabel();
		lblPrewashCustOwnedArea.setText(res.getString("lblArea"));
		
		txtPrewashCustOwnedArea = new JABSRedisplayField();
		txtPrewashCustOwnedArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashCustOwnedArea.setLabelFor(txtPrewashCustOwnedArea);

		lblPrewashCustOwnedRowLocation = new JLabel();
		lblPrewashCustOwnedRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashCustOwnedRowLocation = new JABSRedisplayField();
		txtPrewashCustOwnedRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtPrewashCustOwnedRowLocation.setText(res.getString("lblDynamic"));
		txtPrewashCustOwnedRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrewashCustOwnedRowLocation.setLabelFor(txtPrewashCustOwnedRowLocation);
	}
	
	
}
