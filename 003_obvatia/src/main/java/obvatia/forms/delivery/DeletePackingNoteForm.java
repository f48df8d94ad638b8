/*
 * Builds a dialog that collects the criteria for cancelling packing notes and hands them to the
 * delivery manager on a background thread. A radio group picks one of four selection modes: date
 * only, depot and route, customer, or note number. Its listener enables the from/to fields of the
 * chosen mode and disables and clears the others. Within each mode a narrower level opens only
 * when the from and to values of the level above are equal: one depot opens routes, one customer
 * opens departments, and one department opens distribution points. actionOk turns empty fields
 * into wide range bounds, checks the dates and note numbers, and starts MyThread, which calls the
 * server while a progress window follows it through a callback object.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every From/To pair forms an inclusive range. The check methods keep each lower level enabled
 * only while both bounds of the level above are set and equal, so one selection event can cascade
 * down several levels.
 */
public class DeletePackingNoteForm extends ABSSelectionDialog
{
    /**
     * Source of every caption and message. It is loaded at the start of initializeMainPanel, and
     * the constructor and the inner radio-group models read it, so any code that touches it must
     * run after that load.
     */
    ABSResourceBundle res;

	//Components:
	private JLabel lblSelectionOn;

	private ABSRBBtnGroup btnGroupSelectionOn;

	private JLabel lblDeliveryDate;

	private JABSDateField dfDeliveryDate;

	private JABSRedisplayDate txtRedisplayDeliveryDate;

	private JLabel lblMaxDeliveryDate;

	private JABSDateField dfMaxDeliveryDate;

	private JABSRedisplayDate txtRedisplayMaxDeliveryDate;

	private JABSFaddingLabel lblDepotSelection;

	private JLabel lblFromDepot;

	private DepotComboBox cmbFromDepot;

	private JLabel lblToDepot;

	private DepotComboBox cmbToDepot;

	private JLabel lblFromRoute;

	private RouteComboBox cmbFromRoute;

	private JLabel lblToRoute;

	private RouteComboBox cmbToRoute;

	private JABSFaddingLabel lblCustomerSelection;

	private JLabel lblFromCustomer;

	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblToCustomer;

	private JABSCustomerSearchField srfToCustomer;

	private JLabel lblFromDepartment;

	private DepartmentComboBox cmbFromDepartment;

	private JLabel lblToDepartment;

	private DepartmentComboBox cmbToDepartment;

	private JLabel lblFromDistributionPoint;

	private DistributionPointComboBox cmbFromDistributionPoint;

	private JLabel lblToDistributionPoint;

	private DistributionPointComboBox cmbToDistributionPoint;

	private JABSFaddingLabel lblNoteNumber;

	private JLabel lblFromNoteNumber;

	private JABSDeliveryNoteSearchField txtFromNoteNumber;

	private JLabel lblToNoteNumber;

	private JABSDeliveryNoteSearchField txtToNoteNumber;

	private JABSFaddingLabel lblMiscellaneous;

	private JLabel lblFromPlantDepartment;

	private PlantDepartmentComboBox cmbFromPlantDepartment;

	private JLabel lblToPlantDepartment;

	private PlantDepartmentComboBox cmbToPlantDepartment;

	private JLabel lblType;

	private JABSCheckBox cbStandardPN;

	private JABSCheckBox cbCleanReturnNotes;

	private JABSCheckBox cbDeliveryNotesInPrg;

	private JABSCheckBox cbRestoreDV;

    /**
     * Every Day the customer manager returns, loaded once in the constructor. repopulateRoutes
     * matches the weekday of the delivery date against this list, and it does nothing while the
     * list is null, which is the case if the load failed.
     */
    private ArrayList days;

	//Constructor:
	public DeletePackingNoteForm(Frame f) throws Exception
	{
		// res is read on the next line, so it must already be loaded by the time super(f) returns.
		super(f);
		setTitle(res.getString("titleCancel_Packing_Notes"));

            try {
                // A failure here is reported but not rethrown, so construction finishes and
                // repopulateRoutes later returns early because days is null.
                days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(
                    null, Day.class);
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }

	}

	/**
	 * Presets the delivery date to today, built from the current system time.
	 */
	private void fillDefaults()
	{
		// set delivery date field
		java.sql.Date d = new java.sql.Date( System.currentTimeMillis() );
		dfDeliveryDate.setDate(d);
	}

	/**
	 * Turns the route range on or off and swaps it with the maximum delivery date. A route range
	 * is paired with a single delivery date, so the max date is hidden; without routes a date
	 * range is offered instead. actionOk reads the max date only while it is visible, so hiding it
	 * makes the server receive null for that bound.
	 */
	private void setRouteSelectionEnabled( boolean enabled )
	{
		cmbFromRoute.setEnabled( enabled );
		cmbToRoute.setEnabled( enabled );

		if ( !enabled )
		{
			// With both routes cleared, actionOk sends -1 as both route bounds.
			cmbFromRoute.setSelectedItem(null);
			cmbToRoute.setSelectedItem(null);
			lblMaxDeliveryDate.setVisible( true );
			dfMaxDeliveryDate.setVisible( true );
			txtRedisplayMaxDeliveryDate.setVisible( true );
		}

		// From here on the range is being enabled.
		if ( !enabled ) return;

		lblMaxDeliveryDate.setVisible( false );
		dfMaxDeliveryDate.setVisible( false );
		txtRedisplayMaxDeliveryDate.setVisible( false );

		// Routes are loaded only now, after both combos are enabled, because repopulateRoutes
		// skips disabled combos.
		repopulateRoutes();
	}

	/**
	 * Enables or disables the depot range. Disabling also disables routes and clears both depots,
	 * so actionOk falls back to its blank and all-Z depot codes. Enabling selects the first and
	 * the last depot as the default range.
	 */
	private void setDepotSelectionEnabled( boolean enabled )
	{
		cmbFromDepot.setEnabled( enabled );
		cmbToDepot.setEnabled( enabled );

		if (!enabled)
		{
			setRouteSelectionEnabled( false );
			cmbFromDepot.setSelectedItem(null);
			cmbToDepot.setSelectedItem(null);
		}

		if (enabled)
		{
			// With no depots loaded, both combos stay disabled even though enabling was asked for.
			if(cmbFromDepot.getModel().getSize()==0){
				cmbFromDepot.setEnabled(false);
				cmbToDepot.setEnabled(false);
			}

			// The default range runs from the first depot to the last. With three depots the
			// indexes are 0 and 2, so routes stay off. With one depot both indexes are 0, and
			// routes open on the next lines.
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex( cmbToDepot.getModel().getSize()-1 );

			// Routes are offered only for a single depot, the same rule that checkDepotSelection
			// applies.
			if ( cmbFromDepot.getSelectedIndex() ==  cmbToDepot.getSelectedIndex() ) {
				setRouteSelectionEnabled( true );
			}
		}
	}

	/**
	 * Enables or disables the department range of the one customer chosen in both customer fields.
	 * Enabling needs a selected from customer, which checkCustomerSelection guarantees before it
	 * passes true.
	 */
	private void setDepartmentSelectionEnabled( boolean enabled )
	{
		cmbFromDepartment.setEnabled( enabled );
		cmbToDepartment.setEnabled( enabled );

		if ( !enabled )
		{
			// Cleared departments make actionOk use 0 and 999999 as bounds. Distribution points
			// are switched off as well, because they depend on a single department.
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			setDistributionPointSelectionEnabled( false );
		}

		if ( !enabled ) return;

		// Both lists are filled for the from customer. This branch runs only when the from and to
		// customers are equal, so either customer would give the same list.
		cmbFromDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(), true );
		cmbFromDepartment.setSelectedIndex(0);

		cmbToDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(), true );
		cmbToDepartment.setSelectedIndex( cmbFromDepartment.getModel().getSize()-1 );


	}

	/**
	 * Enables or disables the distribution point range of the department in the from combo.
	 * checkDepartmentSelection passes true only when both department combos hold the same non-null
	 * department, so the cast below finds an item.
	 */
	private void setDistributionPointSelectionEnabled( boolean enabled )
	{
		cmbFromDistributionPoint.setEnabled( enabled );
		cmbToDistributionPoint.setEnabled( enabled );

		if ( !enabled )
		{
			// Cleared points reach actionOk as -1 bounds.
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}

		if ( !enabled ) return;

		cmbFromDistributionPoint.refresh( ((Department)cmbFromDepartment.getSelectedItem()).getID() );
		// The default range runs from the first point of the refreshed list to the last.
		cmbFromDistributionPoint.setSelectedIndex(0);

		cmbToDistributionPoint.refresh( ((Department)cmbFromDepartment.getSelectedItem()).getID() );
		cmbToDistributionPoint.setSelectedIndex( cmbToDistributionPoint.getModel().getSize()-1 );
	}

	/**
	 * Enables or disables the customer range. Disabling clears both customers and directly
	 * switches off and clears departments and distribution points. Enabling presets the lowest and
	 * the highest customer found for the current business unit.
	 */
	private void setCustomerSelectionEnabled( boolean enabled )
	{
		srfFromCustomer.setEnabled( enabled );
		srfToCustomer.setEnabled( enabled );

		if ( !enabled )
		{
			srfFromCustomer.setPersistentObject( null );
			srfToCustomer.setPersistentObject( null );
			cmbFromDepartment.setEnabled( enabled );
			cmbToDepartment.setEnabled( enabled );
			cmbFromDistributionPoint.setEnabled( enabled );
			cmbToDistributionPoint.setEnabled( enabled );
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		else
		{
			try
			{
				// get min and max customer numbers for processed buisness unit
				Customer minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
				Customer maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);

				// set default
				srfFromCustomer.setPersistentObject( minCustomer );
				srfToCustomer.setPersistentObject( maxCustomer );

				// If the lowest and the highest customer are the same, this opens the department
				// range for that customer; otherwise departments stay off.
				checkCustomerSelection();

			}
			catch ( Exception e )
			{
				// On failure the fields stay enabled but may hold no customer, and actionOk then
				// sends -1 for each missing bound.
				ExceptionHandler.handle(e);
			}
		}
	}

	//Methods:
	public void initializeMainPanel() throws Exception
	{
		// Loaded first because every caption below, and the SelectionOnRBBtnGroup constructor,
		// reads it.
		res = ABSResourceBundle.getBundle("DeletePackingNote_Res");

		lblSelectionOn = new JLabel();
		{
			lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));
		}

		// The listener reacts to each mode change by enabling one selection area and disabling the
		// rest.
		btnGroupSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
		{
			btnGroupSelectionOn.addPropertyChangeListener(new MyRBChangeListener());
		}

		lblDeliveryDate = new JLabel();
		{
			lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		}

		dfDeliveryDate = new JABSDateField();
		{
			// Changing the date rebuilds the route lists, because routes are looked up by the
			// weekday of this date.
			dfDeliveryDate.addDateChangeListener(
				new DateChangeListener()
				{
					public void dateChanged(DateChangeEvent e)
					{
	                        repopulateRoutes();
					}
				}
			);
		}

		txtRedisplayDeliveryDate = new JABSRedisplayDate();
		{
			txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
		}

		lblMaxDeliveryDate = new JLabel();
		{
			lblMaxDeliveryDate.setText(res.getString("lblMaxDeliveryDate_Text"));
		}

		dfMaxDeliveryDate = new JABSDateField();

		txtRedisplayMaxDeliveryDate = new JABSRedisplayDate();
		{
			txtRedisplayMaxDeliveryDate.setRedisplayFor(dfMaxDeliveryDate);
		}

		linkFromToField(dfDeliveryDate, dfMaxDeliveryDate);

		lblDepotSelection = new JABSFaddingLabel();
		{
			lblDepotSelection.setText(res.getString("lblDepotSelection_Text"));
		}

		lblFromDepot = new JLabel();
		{
			lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		}

		cmbFromDepot = DepotComboBox.createComboBox();
		{
			// A change in either depot combo re-runs checkDepotSelection, which opens routes only
			// when one depot is chosen.
			cmbFromDepot.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkDepotSelection();
					}
				}
			);
			cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		lblFromRoute = new JLabel();
		{
			lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		}

		cmbFromRoute = RouteComboBox.createComboBox();
		{
			cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                    cmbFromRoute.setOptimiseCombo(false);
		}

		lblToRoute = new JLabel();
		{
			lblToRoute.setText(res.getString("lblToDepot_Text"));
		}

		cmbToRoute = RouteComboBox.createComboBox();
		{
			cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                    cmbToRoute.setOptimiseCombo(false);
		}

		linkFromToField(cmbFromRoute, cmbToRoute);

		lblToDepot = new JLabel();
		{
			lblToDepot.setText(res.getString("lblToDepot_Text"));
		}

		cmbToDepot = DepotComboBox.createComboBox();
		{
			cmbToDepot.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkDepotSelection();
					}
				}
			);
			cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		// get ID of current plant
		cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

		linkFromToField(cmbFromDepot, cmbToDepot);

		lblCustomerSelection = new JABSFaddingLabel();
		{
			lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		}

		lblFromCustomer = new JLabel();
		{
			lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		}

		srfFromCustomer = new JABSCustomerSearchField();
		{
			srfFromCustomer.setFilterForProcessedBU(true);
			srfFromCustomer.setFilterForActive(true);
			srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Picking a customer in either field re-runs checkCustomerSelection, so departments
			// open or close as the two fields become equal or differ.
			srfFromCustomer.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkCustomerSelection();
					}
				}
			);
		}

		lblToCustomer = new JLabel();
		{
			lblToCustomer.setText(res.getString("lblToDepot_Text"));
		}

		srfToCustomer = new JABSCustomerSearchField();
		{
			srfToCustomer.setFilterForProcessedBU(true);
			srfToCustomer.setFilterForActive(true);
			srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfToCustomer.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkCustomerSelection();
					}
				}
			);
		}

		linkFromToField(srfFromCustomer, srfToCustomer);

		lblFromDepartment = new JLabel();
		{
			lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		}

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		{
			cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// A change in either department combo re-runs checkDepartmentSelection, which drives
			// the distribution point range.
			cmbFromDepartment.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkDepartmentSelection();
					}
				}
			);

		}

		lblToDepartment = new JLabel();
		{
			lblToDepartment.setText(res.getString("lblToDepot_Text"));
		}

		cmbToDepartment = DepartmentComboBox.createComboBox();
		{
			cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToDepartment.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkDepartmentSelection();
					}
				}
			);

		}

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		lblFromDistributionPoint = new JLabel();
		{
			lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		}

		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		{
			cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		lblToDistributionPoint = new JLabel();
		{
			lblToDistributionPoint.setText(res.getString("lblToDepot_Text"));
		}

		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		{
			cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

		lblNoteNumber = new JABSFaddingLabel();
		{
			lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));
		}

		lblFromNoteNumber = new JLabel();
		{
			lblFromNoteNumber.setText(res.getString("lblFromNoteNumber_Text"));
		}

		txtFromNoteNumber = new JABSDeliveryNoteSearchField();
		{
			txtFromNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Both note fields are set up the same way. checkactiveOk later switches the
			// outstanding-notes filter on both fields to follow the in-progress check box.
			txtFromNoteNumber.setNoOfChars(22);
			txtFromNoteNumber.setFilterForPackingNotes(true);
			txtFromNoteNumber.setFilterForOutStandingNotes(false);
			txtFromNoteNumber.setFilterForPrintedNotes(false);
		}

		lblToNoteNumber = new JLabel();
		{
			lblToNoteNumber.setText(res.getString("lblToDepot_Text"));
		}

		txtToNoteNumber = new JABSDeliveryNoteSearchField();
		{
			txtToNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtToNoteNumber.setNoOfChars(22);
			txtToNoteNumber.setFilterForPackingNotes(true);
			txtToNoteNumber.setFilterForOutStandingNotes(false);
			txtToNoteNumber.setFilterForPrintedNotes(false);
		}

		linkFromToField(txtFromNoteNumber, txtToNoteNumber);

		lblMiscellaneous = new JABSFaddingLabel();
		{
			lblMiscellaneous.setText(res.getString("lblMiscellaneous_Text"));
		}

		lblFromPlantDepartment = new JLabel();
		{
			lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text"));
		}

		cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
		{
			cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		lblToPlantDepartment = new JLabel();
		{
			lblToPlantDepartment.setText(res.getString("lblToDepot_Text"));
		}

		cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
		{
			cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		linkFromToField(cmbFromPlantDepartment, cmbToPlantDepartment);

		lblType = new JLabel();
		{
			lblType.setText(res.getString("lblType_Text"));
		}

		cbStandardPN = new JABSCheckBox();
		{
			cbStandardPN.setSelected(true);
			cbStandardPN.setText(res.getString("cbStandardPN_Text"));
			// Each type check box except cbRestoreDV re-runs checkactiveOk, which keeps OK
			// disabled while no note type is ticked.
			cbStandardPN.addActionListener(new ActionListener(){
				public void actionPerformed( ActionEvent e ) {
					checkactiveOk();
				}
			});
		}

		cbCleanReturnNotes = new JABSCheckBox();
		{
			cbCleanReturnNotes.setSelected(true);
			cbCleanReturnNotes.setText(res.getString("cbCleanReturnNotes_Text"));
			cbCleanReturnNotes.addActionListener(new ActionListener(){
				public void actionPerformed( ActionEvent e ) {
					checkactiveOk();
				}
			});
		}

		cbDeliveryNotesInPrg = new JABSCheckBox();
		{
			cbDeliveryNotesInPrg.setSelected(true);
			cbDeliveryNotesInPrg.setText(res.getString("cbDeliveryNotesInPrg_Text"));
			cbDeliveryNotesInPrg.addActionListener(new ActionListener(){
				public void actionPerformed( ActionEvent e ) {
					checkactiveOk();
				}
			});
		}

		// This box has no listener; it only feeds the restoreDV flag passed to the server.
		cbRestoreDV = new JABSCheckBox();
		{
			cbRestoreDV.setSelected(true);
			cbRestoreDV.setText( res.getString("cbRestoreDV_Text") );
		}

		// The grid holds the mode buttons, then the delivery dates, then a caption and from/to
		// rows for each area (depot and route, customer with department and point, note number,
		// plant department), and finally the type check boxes.
		mainPanel = new ABSGridBagPanel();
		{
			mainPanel.addComponent(lblSelectionOn, 1, 1);
			mainPanel.addComponent( btnGroupSelectionOn.getRBButton(1), 1, 2, 2, 1 );
			mainPanel.addComponent( btnGroupSelectionOn.getRBButton(2), 2, 2, 2, 1 );
			mainPanel.addComponent( btnGroupSelectionOn.getRBButton(3), 1, 4, 2, 1 );
			mainPanel.addComponent( btnGroupSelectionOn.getRBButton(4), 2, 4, 2, 1 );
			mainPanel.addComponent(lblDeliveryDate, 4, 1);
			mainPanel.addComponent(dfDeliveryDate, 4, 2, 1, 1);
			mainPanel.addFilledComponent(txtRedisplayDeliveryDate, 4, 3, 1, 1, 2);
			mainPanel.addComponent(lblMaxDeliveryDate, 4, 4);
			mainPanel.addComponent(dfMaxDeliveryDate, 4, 5, 1, 1);
			mainPanel.addFilledComponent(txtRedisplayMaxDeliveryDate, 4, 6, 1, 1, 2);
			mainPanel.addFilledComponent(lblDepotSelection, 7, 1, 6, 1, 2);
			mainPanel.addComponent(lblFromDepot, 8, 1);
			mainPanel.addComponent(cmbFromDepot, 8, 2, 2, 1);
			mainPanel.addComponent(lblToDepot, 8, 4);
			mainPanel.addComponent(cmbToDepot, 8, 5, 2, 1);
			mainPanel.addComponent(lblFromRoute, 9, 1);
			mainPanel.addComponent(cmbFromRoute, 9, 2, 2, 1);
			mainPanel.addComponent(lblToRoute, 9, 4);
			mainPanel.addComponent(cmbToRoute, 9, 5, 2, 1);
			mainPanel.addFilledComponent(lblCustomerSelection, 10, 1, 6, 1, 2);
			mainPanel.addComponent(lblFromCustomer, 11, 1);
			mainPanel.addComponent(srfFromCustomer, 11, 2, 2, 1);
			mainPanel.addComponent(lblToCustomer, 11, 4);
			mainPanel.addComponent(srfToCustomer, 11, 5, 2, 1);
			mainPanel.addComponent(lblFromDepartment, 12, 1);
			mainPanel.addComponent(cmbFromDepartment, 12, 2, 2, 1);
			mainPanel.addComponent(lblToDepartment, 12, 4);
			mainPanel.addComponent(cmbToDepartment, 12, 5, 2, 1);
			mainPanel.addComponent(lblFromDistributionPoint, 13, 1);
			mainPanel.addComponent(cmbFromDistributionPoint, 13, 2, 2, 1);
			mainPanel.addComponent(lblToDistributionPoint, 13, 4);
			mainPanel.addComponent(cmbToDistributionPoint, 13, 5, 2, 1);
			mainPanel.addFilledComponent(lblNoteNumber, 14, 1, 6, 1, 2);
			mainPanel.addComponent(lblFromNoteNumber, 15, 1);
			mainPanel.addComponent(txtFromNoteNumber, 15, 2, 2, 1);
			mainPanel.addComponent(lblToNoteNumber, 15, 4);
			mainPanel.addComponent(txtToNoteNumber, 15, 5, 2, 1);
			mainPanel.addFilledComponent(lblMiscellaneous, 16, 1, 6, 1, 2);
			mainPanel.addComponent(lblFromPlantDepartment, 17, 1);
			mainPanel.addComponent(cmbFromPlantDepartment, 17, 2, 2, 1);
			mainPanel.addComponent(lblToPlantDepartment, 17, 4);
			mainPanel.addComponent(cmbToPlantDepartment, 17, 5, 2, 1);
			mainPanel.addComponent(lblType, 18, 1);
			mainPanel.addComponent(cbStandardPN, 18, 2, 2, 1);
			mainPanel.addComponent(cbCleanReturnNotes, 19, 2, 2, 1);
			mainPanel.addComponent(cbDeliveryNotesInPrg, 20, 2, 2, 1);
			mainPanel.addComponent(cbRestoreDV, 18, 4, 2, 1 );

		}

		//Set default for Main RadioButton Group:
		int value = 1;

		// Mode 1 is the fallback. The DEFAULT_PACKINGNOTE_SEL setting replaces it unless that
		// setting is flagged as used by default, and a failed read keeps 1.
		if (!ProxyAppServer.getInstance().isSettingUsedAsDefault(
						"DEFAULT_PACKINGNOTE_SEL"))
		{
			try
			{
				value = ProxyAppServer.getInstance().
					getIntegerSettingValue("DEFAULT_PACKINGNOTE_SEL");
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}

		// The listener is already registered, so if the group reports this change,
		// MyRBChangeListener sets up the fields for the initial mode.
		btnGroupSelectionOn.setSelectedValue(value);

		// Plant departments default to the full range, from the first entry of the plant's list to
		// the last.
		cmbFromPlantDepartment.refresh( ABSSettings.getCurrentBusinessUnit().getPlant().getID() );
		cmbFromPlantDepartment.setSelectedIndex( 0 );

		cmbToPlantDepartment.refresh( ABSSettings.getCurrentBusinessUnit().getPlant().getID() );
		cmbToPlantDepartment.setSelectedIndex(cmbToPlantDepartment.getModel().getSize()-1);

		// Note fields start empty, so actionOk sends 0 for both note bounds unless note mode is
		// chosen.
		txtFromNoteNumber.setPersistentObject(null);
		txtToNoteNumber.setPersistentObject(null);

		// These two types were ticked above and are now unticked, so by default only standard
		// packing notes and the restore flag are ticked.
		cbCleanReturnNotes.setSelected( false );

		cbDeliveryNotesInPrg.setSelected( false );

	}

	/**
	 * Handles a change of a type check box. Both note fields are cleared because their
	 * outstanding-notes filter follows the in-progress box, and a note picked under the old filter
	 * might not fit the new one. OK stays enabled while at least one of the three types is ticked.
	 * For example, unticking all three disables OK, and ticking any one enables it again.
	 */
	private void checkactiveOk(){
		txtToNoteNumber.clearField();
		txtFromNoteNumber.clearField();
		txtToNoteNumber.setFilterForOutStandingNotes(cbDeliveryNotesInPrg.isSelected());
		txtFromNoteNumber.setFilterForOutStandingNotes(cbDeliveryNotesInPrg.isSelected());
		if (!cbStandardPN.isSelected() && !cbCleanReturnNotes.isSelected() && !cbDeliveryNotesInPrg.isSelected())
			btnOk.setEnabled(false);
		else btnOk.setEnabled(true);

	}

	//Inner classes:
	private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * The values 1 to 4 are the mode codes used by MyRBChangeListener, by the
		 * DEFAULT_PACKINGNOTE_SEL setting and by the selectionOn argument sent to the server. Each
		 * value is paired with the caption at the same array index.
		 */
		SelectionOnRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 1;
			optionText[0] = res.getString("lbl1Date_only_all_routes");
			optionValues[1] = 2;
			optionText[1] = res.getString("lbl2Route_Depot");
			optionValues[2] = 3;
			optionText[2] = res.getString("lbl3Customer");
			optionValues[3] = 4;
			optionText[3] = res.getString("lbl4Note_Number");
		}
	}

	private class TypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Holds three type options, values 1 to 3, each paired with the caption at the same array
		 * index.
		 */
		TypeRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblStandard_Packing");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblClean_Return_Notes");
			optionValues[2] = 3;
			optionText[2] = res.getString("lblBoth");
		}
	}

	private class MyRBChangeListener implements PropertyChangeListener
	{
		/**
		 * Handles only events from the mode group, and each mode disables and clears the areas it
		 * does not use. Mode 1 leaves only the dates, mode 2 opens depots, mode 3 opens customers
		 * and mode 4 opens note numbers. Any other value changes nothing.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == btnGroupSelectionOn)
			{
				switch (btnGroupSelectionOn.getSelectedValue())
				{
					case 1 :
						setDepotSelectionEnabled(false);
						setCustomerSelectionEnabled(false);
						txtFromNoteNumber.setEnabled(false);
						txtToNoteNumber.setEnabled(false);
						break;
					case 2 :
						setDepotSelectionEnabled(true);
						setCustomerSelectionEnabled(false);
						txtFromNoteNumber.setEnabled(false);
						txtToNoteNumber.setEnabled(false);
						break;
					case 3 :
						setDepotSelectionEnabled(false);
						setCustomerSelectionEnabled(true);
						txtFromNoteNumber.setEnabled(false);
						txtToNoteNumber.setEnabled(false);
						break;
					case 4 :
						setDepotSelectionEnabled(false);
						setCustomerSelectionEnabled(false);
						txtFromNoteNumber.setEnabled(true);
						txtToNoteNumber.setEnabled(true);
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Checks the form and starts the cancellation. It shows a message and returns false when the
	 * delivery date, a visible max date or an enabled note field is empty, or when the note range
	 * is reversed. Otherwise it returns true once MyThread is started, so true does not mean the
	 * server has finished.
	 */
	public boolean actionOk()
	{
		int		 	selectionOn			= btnGroupSelectionOn.getSelectedValue();

		if ( !dfDeliveryDate.isFilled() )
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_date"),
			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		java.sql.Date 	deliveryDate		= dfDeliveryDate.getSQLDate();

		java.sql.Date 	maxDeliveryDate		= null;
		// The max date is required only while it is visible, that is while routes are not enabled;
		// otherwise null is sent.
		if( dfMaxDeliveryDate.isVisible() ){
			if( !dfMaxDeliveryDate.isFilled() ){
				JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_maxdate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDeliveryDate	= dfMaxDeliveryDate.getSQLDate();
		}

		String 			minDepotCode 		= " "; // if code = " " -> no depot selected
		// Used as the upper depot bound when no to depot is chosen.
		String 			maxDepotCode 		= "ZZZZZZZZZZZZ";

		if( cmbFromDepot.getSelectedItem()!=null ){
			minDepotCode 		= ((Depot)cmbFromDepot.getSelectedItem()).getCode();
		}

		if( cmbToDepot.getSelectedItem()!=null ){
			maxDepotCode 		= ((Depot)cmbToDepot.getSelectedItem()).getCode();
		}

		// -1 marks an unselected route bound; customers and distribution points below use the same
		// value.
		long 			minRouteNo 			= -1;
		long 			maxRouteNo 			= -1;

		if( cmbFromRoute.getSelectedItem()!=null )
			minRouteNo		= ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();

		if( cmbToRoute.getSelectedItem()!=null )
			maxRouteNo		= ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();

		long 			minCustomerNo 		= -1;
		long 			maxCustomerNo 		= -1;

		if( srfFromCustomer.getSelectedCustomer()!=null )
			minCustomerNo	= srfFromCustomer.getSelectedCustomer().getNumber();

		if( srfToCustomer.getSelectedCustomer()!=null )
			maxCustomerNo	= srfToCustomer.getSelectedCustomer().getNumber();

		// Unselected departments use 0 and 999999 as bounds rather than -1.
		long 			minDepartmentCode		= 0;
		long 			maxDepartmentCode		= 999999;

		if( cmbFromDepartment.getSelectedItem()!=null )
			minDepartmentCode	= ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

		if( cmbToDepartment.getSelectedItem()!=null )
			maxDepartmentCode	= ((Department)cmbToDepartment.getSelectedItem()).getNumber();



		long 			minDistributionPointNo	= -1;
		long 			maxDistributionPointNo	= -1;

		if( cmbFromDistributionPoint.getSelectedItem()!=null )
			minDistributionPointNo	= ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

		if( cmbToDistributionPoint.getSelectedItem()!=null )
			maxDistributionPointNo	= ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();

		// An enabled but empty note field can only occur in note mode, where both bounds are
		// required.
		if(txtFromNoteNumber.getSelectedNote()==null && txtFromNoteNumber.isEnabled()){
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_a"),
			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long 			minNoteNo				= 0;
		if( txtFromNoteNumber.getSelectedNote()!=null )
			minNoteNo	= txtFromNoteNumber.getSelectedNote().getNoteNumber();

		if(txtToNoteNumber.getSelectedNote()==null && txtToNoteNumber.isEnabled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_a1"),
			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long 			maxNoteNo				= 0;
		if( txtToNoteNumber.getSelectedNote()!=null )
			maxNoteNo	= txtToNoteNumber.getSelectedNote().getNoteNumber();

		// Outside note mode both bounds are 0 and pass. In note mode, from 120 to 100 is rejected,
		// while equal numbers pass.
		if( minNoteNo>maxNoteNo ){
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_note_number"),
			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String 			minPackDepCode			= " "; // if code=" " -> no plant department selected
		// Used as the upper plant department bound when the to combo is empty.
		String 			maxPackDepCode			= "ZZZZZZ";

		if( cmbFromPlantDepartment.getSelectedItem()!=null )
			minPackDepCode	= ((PlantDepartment)cmbFromPlantDepartment.getSelectedItem()).getCode();

		if( cmbToPlantDepartment.getSelectedItem()!=null )
			maxPackDepCode	= ((PlantDepartment)cmbToPlantDepartment.getSelectedItem()).getCode();

		boolean			restoreDV				= cbRestoreDV.isSelected();

		try
		{
			// The thread's constructor runs here on the calling thread and creates the progress
			// window; only run executes in the background.
			new MyThread(
				selectionOn,
				deliveryDate,
				maxDeliveryDate,
		        minDepotCode,
				maxDepotCode,
				minRouteNo,
				maxRouteNo,
				minCustomerNo,
				maxCustomerNo,
				minDepartmentCode,
				maxDepartmentCode,
				minDistributionPointNo,
				maxDistributionPointNo,
				minNoteNo,
				maxNoteNo,
				minPackDepCode,
				maxPackDepCode,
				cbStandardPN.isSelected(),
				cbCleanReturnNotes.isSelected(),
				cbDeliveryNotesInPrg.isSelected(),
				restoreDV
			).start();
			return true;
		}
		catch (Exception e)
		{
			// A failure while creating or starting the thread is reported, and the method returns
			// false.
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Ties the department range to a single customer. Nothing changes while either customer is
	 * empty; equal customers enable the range with defaults, and different customers disable and
	 * clear it.
	 */
	public void checkCustomerSelection() {
		if( srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null ){
			return;
		}
		if( srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()) ){
			setDepartmentSelectionEnabled( true );
		}
		else{
			setDepartmentSelectionEnabled( false );
		}
	}

	/**
	 * Same rule one level down: equal non-null departments open distribution points, and different
	 * ones close them; an empty side changes nothing.
	 */
	public void checkDepartmentSelection() {
		if( cmbFromDepartment.getSelectedItem()==null || cmbToDepartment.getSelectedItem()==null ){
			return;
		}
		if( cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()) ){
			setDistributionPointSelectionEnabled(true);
		}
		else{
			setDistributionPointSelectionEnabled(false);
		}
	}

	/**
	 * Equal non-null depots open routes; different depots close routes and show the max delivery
	 * date again. An empty side changes nothing.
	 */
	public void checkDepotSelection() {
		if( cmbFromDepot.getSelectedItem()==null || cmbToDepot.getSelectedItem()==null ){
			return;
		}
		if( cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem()) ){
			setRouteSelectionEnabled(true);
		}
		else{
			setRouteSelectionEnabled(false);
		}
	}

       /**
        * Reloads the route combos for the weekday of the delivery date. It returns without change
        * when days failed to load, no date is set, or no Day has that weekday number. Only combos
        * that are enabled are refreshed.
        */
       public void repopulateRoutes() {

           // find the day matching the weekday of the selected delivery date
           if ( days == null )
               return;
           if ( dfDeliveryDate.getDate() == null )
               return;

           Day day = null;
           int dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getDate());
           Iterator it = days.iterator();
           // The loop does not stop at a match, so if several Day entries share the number, the
           // last one is used.
           while (it.hasNext()) {
               Day d = (Day) it.next();
               if (d.getDayNumber() == dayNr)
                   day = d;
           }

           if (day == null) // no matching day
                return;

           // Both combos filter by the from depot. Routes are enabled only when the from and to
           // depots are the same, so that one depot stands for both.
           if (cmbFromRoute.isEnabled()) {
               if (cmbFromDepot.getSelectedItem() != null ) {
                   cmbFromRoute.refresh(
                       day,((Depot) cmbFromDepot.getSelectedItem()).getID());
               }
               else {
                   cmbFromRoute.refresh(day);
               }
               // The default route range runs from the first route of the refreshed list to the
               // last.
               cmbFromRoute.setSelectedIndex(0);
           }

           if (cmbToRoute.isEnabled()) {
               if (cmbFromDepot.getSelectedItem() != null ) {
                   cmbToRoute.refresh(
                       day,((Depot) cmbFromDepot.getSelectedItem()).getID());
               }
               else {
                   cmbToRoute.refresh(day);
               }
               cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
           }



       }

       /**
        * Holds the criteria that actionOk captured, so the background call uses values fixed at
        * the moment OK was pressed.
        */
       private class MyThread extends Thread
       {
       	int		 	selectionOn;
       	Date 	deliveryDate;
    	Date 	maxDeliveryDate;

       	String 	minDepotCode;
       	String 	maxDepotCode;

       	long 	minRouteNo;
       	long 	maxRouteNo;

       	long 	minCustomerNo;
       	long 	maxCustomerNo;

       	long 	minDepartmentCode;
       	long 	maxDepartmentCode;

       	long 	minDistributionPointNo;
       	long 	maxDistributionPointNo;

       	long 	minNoteNo;
       	long 	maxNoteNo;

       	String 	minPackDepCode;
       	String 	maxPackDepCode;

       	boolean	bStandardPN;

       	boolean	bCleanReturnNotes;

       	boolean	bDeliveryNotesInPrg;

       	boolean 	restoreDV;

       	JGenerationProgress progress;

       	MyThread(
       		int			selectionOn,
       		Date 	deliveryDate,
    		Date 	maxDeliveryDate,
       		String 	minDepotCode,
    		String 	maxDepotCode,
       		long 	minRouteNo,
    		long 	maxRouteNo,
       		long 	minCustomerNo,
    		long 	maxCustomerNo,
       		long 	minDepartmentCode,
    		long 	maxDepartmentCode,
       		long 	minDistributionPointNo,
    		long 	maxDistributionPointNo,
       		long 	minNoteNo,
    		long 	maxNoteNo,
       		String 	minPackDepCode,
    		String 	maxPackDepCode,
			boolean	bStandardPN,
			boolean	bCleanReturnNotes,
       		boolean	bDeliveryNotesInPrg,
       		boolean	restoreDV
		) throws RemoteException
		{

			// As a daemon thread, a cancellation still running does not keep the JVM alive on
			// exit.
			setDaemon( true );

			this.selectionOn 			= selectionOn;
			this.deliveryDate 			= deliveryDate;
			this.maxDeliveryDate 		= maxDeliveryDate;

			this.minDepotCode 			= minDepotCode;
			this.maxDepotCode 			= maxDepotCode;

			this.minRouteNo 			= minRouteNo;
			this.maxRouteNo 			= maxRouteNo;

			this.minCustomerNo 			= minCustomerNo;
			this.maxCustomerNo 			= maxCustomerNo;

			this.minDepartmentCode 		= minDepartmentCode;
			this.maxDepartmentCode 		= maxDepartmentCode;

			this.minDistributionPointNo	= minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;

			this.minNoteNo 				= minNoteNo;
			this.maxNoteNo 				= maxNoteNo;

			this.minPackDepCode 		= minPackDepCode;
			this.maxPackDepCode 		= maxPackDepCode;

			this.bDeliveryNotesInPrg 	= bDeliveryNotesInPrg;
			this.bStandardPN			= bStandardPN;
			this.bCleanReturnNotes		= bCleanReturnNotes;
			this.restoreDV				= restoreDV;

			// The callback object is keyed by this thread's hash code and shared by the progress
			// window, the CallbackThread started here to listen on it, and the server call made in
			// run.
			progress = new JGenerationProgress(res.getString("titleCancel_Packing_Notes"), true);
			CallbackObject callbackObj = new CallbackObject(Integer.toString(hashCode()));
			progress.setCallbackObject( callbackObj );
			CallbackThread callbackThread
				= new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		/**
		 * Sends the whole set of criteria to the delivery manager in one call, converting both
		 * dates to long values. The business unit is read when the call is made. Exceptions are
		 * passed to ExceptionHandler instead of propagating, because nothing joins this thread.
		 */
		public void run()
		{
			try
			{
				 ProxyAppServer.getInstance().getDeliveryMgr().cancelPackingNotes(
						progress.getCallbackObject(),
						selectionOn,
						ABSUtil.fromDateToLong( deliveryDate ), ABSUtil.fromDateToLong( maxDeliveryDate ), minDepotCode, maxDepotCode, minRouteNo, maxRouteNo,
						minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
						minDistributionPointNo, maxDistributionPointNo, minNoteNo, maxNoteNo,
						minPackDepCode, maxPackDepCode,
						bStandardPN, bCleanReturnNotes, bDeliveryNotesInPrg, restoreDV, ABSSettings.getCurrentBusinessUnit().getID()
						);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}
	}
}
