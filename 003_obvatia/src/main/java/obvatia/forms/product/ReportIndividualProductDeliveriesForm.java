/*
 * Builds the selection dialog for a report on individual product deliveries, checks the user's
 * choices, and passes them as text parameters to a report engine on a background thread.
 * initializeMainPanel creates the widgets, wires their listeners and lays them out on a grid, then
 * ends with fillDefaults, which selects the current business unit's plant and business unit, sets
 * both dates to today and ticks every "All" box. Choosing a plant reloads the business units,
 * invoice line types and turnover groups for that plant, and lastPlantID stops the same plant from
 * being reloaded twice. actionOk checks each range in turn, stops at the first error with a
 * message box and returns false, and uses wide fixed bounds for any range whose "All" box is
 * ticked. When every check passes, MyThread receives the values and prints or previews the report.
 */
package obvatia.forms.product;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceLineTypeComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportIndividualProductDeliveriesForm extends ABSReportFormSelectionDialog {

	/**
	 * Bundle for all label and message texts, assigned at the start of initializeMainPanel.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblSalesSelection;
	JABSFaddingLabel lblMiscellaneous;
	private javax.swing.JLabel lblPlant;
    private PlantComboBox cmbPlant;
    private javax.swing.JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    
    
	JLabel lblFromDate;
	JLabel lblToDate;
	JABSDateField dfFromDate;
	JABSDateField dfToDate;
    JABSRedisplayDate rdFromDate;
    JABSRedisplayDate rdToDate;
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	private JABSCheckBox cbAllRoutes;
    private JLabel lblFromInvoiceLineType;
    private JLabel lblToInvoiceLineType;
    private InvoiceLineTypeComboBox cmbFromInvoiceLineType;
    private InvoiceLineTypeComboBox cmbToInvoiceLineType;
    private JABSCheckBox cbAllInvoiceLineTypes;
    private JLabel lblFromTurnovergroup;
    private JLabel lblToTurnovergroup;
    private TurnoverGroupComboBox cmbFromTurnovergroup;
    private TurnoverGroupComboBox cmbToTurnovergroup;
    private JABSCheckBox cbAllTurnovergroups;
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
    private ABSRBBtnGroup btnSubtotalsOption;
    private JABSCheckBox cbPrintSelections;
    private JABSCheckBox cbPreview;
    private JLabel lblSubtotalsPer;
    /**
     * ID of the plant whose dependent lists were last loaded. It is set to -1 when the plant
     * selection is cleared and starts at the long default 0, so checkPlantSelection can skip a
     * reload when the same plant is reported again.
     */
    private long lastPlantID;

    
	public ReportIndividualProductDeliveriesForm(Frame f) throws Exception {
		super(f);
        // res is only assigned in initializeMainPanel, so this lookup needs that method to have
        // run during super(f); otherwise res would still be null here.
        setTitle(res.getString("titleReportIndividualProductDeliveries"));
	}

    /**
     * Puts the dialog into its starting state. It is called once, at the end of
     * initializeMainPanel, after every widget it touches exists. The plant comes from the current
     * business unit. When no plant ends up selected, only the business unit list is refreshed, and
     * the invoice line type and turnover group lists are left as they are.
     */
    private void fillDefaults() {
    	// plant
    	cmbPlant.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    	if (cmbPlant.getSelectedItem() != null) {
    		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbPlant.getSelectedItem()).getID());
    		cmbBusinessUnit.setSelectedIndex(0);
            // Index 0 gives a starting selection before the current business unit is chosen by its
            // ID; checkPlantSelection uses the same two steps.
            cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
    		// Both ends of each from/to pair are loaded for the same plant, so a range is picked
    		// from a single list.
    		cmbFromInvoiceLineType.refresh((Plant)cmbPlant.getSelectedItem());
    		cmbToInvoiceLineType.refresh((Plant)cmbPlant.getSelectedItem());
    		cmbFromTurnovergroup.refreshForPlant(((Plant)cmbPlant.getSelectedItem()).getID());
    		cmbToTurnovergroup.refreshForPlant(((Plant)cmbPlant.getSelectedItem()).getID());
    	} else {
    		// -1 is the same no-plant value that checkPlantSelection passes when the plant
    		// selection is cleared.
    		cmbBusinessUnit.refresh(-1L);
    	}

    	// Value 0 is the product group option in SubtotalsRBBtnGroup, so subtotals start per
    	// product group.
    	btnSubtotalsOption.setSelectedValue(0);
    	cbPrintSelections.setSelected(true);
    	cbPreview.setSelected(true);

			// Both dates start on today, a one-day range that already passes the date order check
			// in actionOk.
			dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
			dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));

			// Each "All" box starts ticked, and the matching set...SelectionEnabled(false) call
			// clears and disables its from/to widgets, so actionOk uses the fixed wide bounds
			// until the user unticks a box.
			cbAllRoutes.setSelected(true);
			cbAllRoutes.setEnabled(true);
			setRouteSelectionEnabled(false);
			
            cbAllInvoiceLineTypes.setSelected(true);
            cbAllInvoiceLineTypes.setEnabled(true);
            setInvoiceLineTypeSelectionEnabled(false);
            
            cbAllTurnovergroups.setSelected(true);
            cbAllTurnovergroups.setEnabled(true);
            setTurnovergroupSelectionEnabled(false);

			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(true);
			setProductGroupSelectionEnabled(false);

    }
    
    /**
     * Radio button model for the subtotal choice. Value 0 carries the product group text and value
     * 1 the turnover group text, and the selected value is sent unchanged as PARAM_SUBTOTALS. It
     * loads the same bundle into its own res field.
     */
    private class SubtotalsRBBtnGroup extends ABSRBBtnGroupModel {
        
        ABSResourceBundle res;
        
        SubtotalsRBBtnGroup() {
            super();
            res = ABSResourceBundle.getBundle("ReportIndividualProductDeliveriesForm_Res");
            optionValues = new int[]{0, 1};
            optionText = new String[]{res.getString("rbProductGroup"), res.getString("rbTurnovergroup")};
        }
    }

	/**
	 * Disabling empties both route fields first, so a number typed earlier does not stay behind in
	 * a greyed-out field. Enabling leaves them empty, and actionOk then requires both to be
	 * filled.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {
		if (!enabled) {
			txtRouteMin.clearField();
			txtRouteMax.clearField();
		}
		txtRouteMin.setEnabled(enabled);
		txtRouteMax.setEnabled(enabled);
	}
	
    /**
     * When disabled, both selections are cleared before the boxes are greyed out. When enabled,
     * the first entry becomes the lower bound and the last entry the upper bound, so the default
     * covers the whole list; with five types, for example, the from box gets index 0 and the to
     * box index 4.
     */
    private void setInvoiceLineTypeSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromInvoiceLineType.setSelectedItem(null);
            cmbToInvoiceLineType.setSelectedItem(null);
        }
        cmbFromInvoiceLineType.setEnabled(enabled);
        cmbToInvoiceLineType.setEnabled(enabled);
        if (enabled){
        		cmbFromInvoiceLineType.setSelectedIndex(0);
        		cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType.getModel().getSize()-1);
        }
    }

    /**
     * Same pattern as the invoice line type pair: either cleared and disabled, or enabled with the
     * first and last turnover group preselected as the full range.
     */
    private void setTurnovergroupSelectionEnabled(boolean enabled) {
        if (!enabled) {
        	cmbFromTurnovergroup.setSelectedItem(null);
        	cmbToTurnovergroup.setSelectedItem(null);
        }
        cmbFromTurnovergroup.setEnabled(enabled);
        cmbToTurnovergroup.setEnabled(enabled);
        if (enabled){
        	cmbFromTurnovergroup.setSelectedIndex(0);
        	cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel().getSize()-1);
        }
    }


	private void checkBUSelection() {
		if (cmbBusinessUnit.getSelectedItem() == null) {
			return;
		}
		long selectedBusinessUnitID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
	}

	
	/**
	 * Runs whenever the plant combo fires an action. With no plant it resets lastPlantID to -1 and
	 * refreshes the business unit, invoice line type and turnover group lists with an empty plant,
	 * so the next real selection always reloads. With a plant it reloads those lists only when the
	 * ID differs from lastPlantID.
	 */
	private void checkPlantSelection() {
		if (cmbPlant.getSelectedItem() == null) {
			lastPlantID = -1l;
			cmbBusinessUnit.refresh(-1l);
			cmbFromInvoiceLineType.refresh(null);
			cmbToInvoiceLineType.refresh(null);
    		cmbFromTurnovergroup.refreshForPlant(-1l);
    		cmbToTurnovergroup.refreshForPlant(-1l);
		} else {
			Plant plant = (Plant) cmbPlant.getSelectedItem();
			// Repeated actions for the same plant return here, which keeps the user's business
			// unit and range choices instead of resetting them.
			if (lastPlantID == plant.getID())
				return;
			lastPlantID = plant.getID();

    		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbPlant.getSelectedItem()).getID());
    		cmbBusinessUnit.setSelectedIndex(0);
            cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
    		cmbFromInvoiceLineType.refresh(plant);
    		cmbToInvoiceLineType.refresh(plant);
    		// After a refresh the old selections may not match the new lists, so each range is
    		// reset from its "All" box: ticked clears it, unticked preselects the new first and
    		// last entries.
    		setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
    		cmbFromTurnovergroup.refreshForPlant(plant.getID());
    		cmbToTurnovergroup.refreshForPlant(plant.getID());
    		setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
		}
	}

	
	public void checkProductGroupSelection() {
		if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null)
			return;

	}

	/**
	 * Product group counterpart of the other range setters, except that the combos are emptied
	 * through clearField instead of setSelectedItem(null). Enabling preselects the first and last
	 * groups, then runs checkProductGroupSelection.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			checkProductGroupSelection();
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {

		// Loaded before anything else, because every label and message below reads its text from
		// this bundle.
		res = ABSResourceBundle.getBundle("ReportIndividualProductDeliveriesForm_Res");
		lblSalesSelection = new JABSFaddingLabel();
		lblSalesSelection.setText(res.getString("lblSalesSelection"));
		lblMiscellaneous = new JABSFaddingLabel();
		lblMiscellaneous.setText(res.getString("lblMiscellaneous"));

		// -------------------------------------------------------------------------
        lblPlant = new javax.swing.JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        // The plant combo is marked not-null and filled for the current system user. Its listener
        // drives checkPlantSelection, which keeps the business unit and range lists in step with
        // the chosen plant.
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setNotNull(true);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(cmbPlant);
        cmbPlant.refreshForSystemUser(null);
        cmbPlant.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		checkPlantSelection();
        	}
        });
		// -------------------------------------------------------------------------
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		// -------------------------------------------------------------------------
        lblBusinessUnit = new javax.swing.JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBusinessUnit.setNotNull(true);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        cmbBusinessUnit.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		checkBUSelection();
        	}
        });
		// -------------------------------------------------------------------------

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute"));
		txtRouteMin = new JABSNumberTextField();
		txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMin.isPositive();
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo"));
		txtRouteMax = new JABSNumberTextField();
		txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMax.isPositive();
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));
		cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});
		
        // invoice line types offered in the from/to selection
        int i = 0;
        // The from and to invoice line type combos receive this same array, so both offer the same
        // set of type numbers; i marks the next slot to fill.
        int[] acceptedLineType = new int[18];
        acceptedLineType[i++] = 1;
        acceptedLineType[i++] = 2;
        acceptedLineType[i++] = 3;
        acceptedLineType[i++] = 4;
        acceptedLineType[i++] = 5;
        acceptedLineType[i++] = 6;
        acceptedLineType[i++] = 7;
        acceptedLineType[i++] = 8;
        acceptedLineType[i++] = 9;
        acceptedLineType[i++] = 22;
        acceptedLineType[i++] = 24;
        acceptedLineType[i++] = 25;
        lblFromInvoiceLineType = new JLabel();
        lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType"));
        cmbFromInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
        cmbFromInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromInvoiceLineType.setAcceptedLineTypes(acceptedLineType);
        lblToInvoiceLineType = new JLabel();
        lblToInvoiceLineType.setText(res.getString("lblTo"));
        cmbToInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
        cmbToInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToInvoiceLineType.setAcceptedLineTypes(acceptedLineType);
        // The three combo ranges are each passed to linkFromToField; the route text fields are
        // not.
        linkFromToField(cmbFromInvoiceLineType, cmbToInvoiceLineType);
        cbAllInvoiceLineTypes = new JABSCheckBox();
        cbAllInvoiceLineTypes.setText(res.getString("lblAll"));
        cbAllInvoiceLineTypes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
            }});

        lblFromTurnovergroup = new JLabel();
        lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup"));
        cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
        cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToTurnovergroup = new JLabel();
        lblToTurnovergroup.setText(res.getString("lblTo"));
        cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
        cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);
        cbAllTurnovergroups = new JABSCheckBox();
        cbAllTurnovergroups.setText(res.getString("lblAll"));
        cbAllTurnovergroups.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
            }});



		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		// Product group combos are created with null and, unlike the invoice line type and
		// turnover group combos, are not reloaded when the plant changes.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups
						.isSelected());
			}
		});

        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));
        lblSubtotalsPer = new JLabel();
        lblSubtotalsPer.setText(res.getString("lblSubtotalsPer"));
        // The model yields two radio buttons, which are placed separately in the grid below.
        btnSubtotalsOption = new SubtotalsRBBtnGroup().createABSRBBtnGroup();

        mainPanel = new ABSGridBagPanel();

        // idx is passed as the row argument. The last component of each row is added with idx++,
        // so the next row starts one lower. In a range row, the label is at column 1, the from
        // widget starts at column 2, the "to" label is at 5, the to widget starts at 6, and the
        // "All" box is at 9.
        int idx = 1;
        mainPanel.addComponent(lblPlant, idx, 1);
        mainPanel.addComponent(cmbPlant, idx++, 2, 3, 1);
        mainPanel.addComponent(lblBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbBusinessUnit, idx++, 2, 3, 1);
        mainPanel.addComponent(lblFromDate, idx, 1);
        mainPanel.addComponent(dfFromDate, idx, 2, 1, 1);
        mainPanel.addComponent(lblToDate, idx, 5, 1, 1);
        mainPanel.addComponent(dfToDate, idx++, 6, 1, 1);
        mainPanel.addFilledComponent(lblSalesSelection, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromRoute, idx, 1);
        mainPanel.addComponent(txtRouteMin, idx, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, idx, 5);
        mainPanel.addComponent(txtRouteMax, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, idx++, 9, 1, 1);
        mainPanel.addComponent(lblFromInvoiceLineType, idx, 1);
        mainPanel.addComponent(cmbFromInvoiceLineType, idx, 2, 3, 1);
        mainPanel.addComponent(lblToInvoiceLineType, idx, 5);
        mainPanel.addComponent(cmbToInvoiceLineType, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllInvoiceLineTypes, idx++, 9, 1, 1);
        mainPanel.addComponent(lblFromTurnovergroup, idx, 1);
        mainPanel.addComponent(cmbFromTurnovergroup, idx, 2, 3, 1);
        mainPanel.addComponent(lblToTurnovergroup, idx, 5);
        mainPanel.addComponent(cmbToTurnovergroup, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllTurnovergroups, idx++, 9, 1, 1);
        mainPanel.addComponent(lblFromProductGroup, idx, 1);
        mainPanel.addComponent(cmbFromProductGroup, idx, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, idx, 5);
        mainPanel.addComponent(cmbToProductGroup, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, idx++, 9, 1, 1);
        mainPanel.addFilledComponent(lblMiscellaneous, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblSubtotalsPer, idx, 1, 1, 1);
        // The two subtotal radio buttons are stacked in column 2 on consecutive rows, with
        // print-selections and preview beside them in column 6.
        mainPanel.addComponent(btnSubtotalsOption.getRBButton(0), idx, 2, 1, 1);
        mainPanel.addComponent(cbPrintSelections, idx++, 6, 1, 1);
        mainPanel.addComponent(btnSubtotalsOption.getRBButton(1), idx, 2, 1, 1);
        mainPanel.addComponent(cbPreview, idx++, 6, 1, 1);

        this.setFocusTraversalPolicy( new ABSContainerOrderFocusTraversalPolicy() );
		// fillDefaults comes last, once every widget it reads or sets has been created.
		fillDefaults();				
	}

	@Override
	public boolean actionOk() {
        boolean propertiesValid = true;

        // PLANT
        if (cmbPlant.getSelectedItem() == null) {
        	JOptionPane.showMessageDialog(this, res.getString("msgPlant"),
        			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        // Each ID is read right after its null check, so the cast never sees an empty selection.
        long plantID = ((Plant)cmbPlant.getSelectedItem()).getID();
        
        
        // BU
        if (cmbBusinessUnit.getSelectedItem() == null) {
        	JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
        			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        long businessUnitID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();

        
        // INVOICE LINE TYPE
        int minInvoiceLineType;
        int maxInvoiceLineType;
        if (!cbAllInvoiceLineTypes.isSelected()) {
        	if (cmbFromInvoiceLineType.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMinimumInvoiceL"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	minInvoiceLineType = ((InvoiceLineType)cmbFromInvoiceLineType.getSelectedItem()).getType();
        	if (cmbToInvoiceLineType.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMaximumInvoiceL"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	maxInvoiceLineType = ((InvoiceLineType)cmbToInvoiceLineType.getSelectedItem()).getType();
        	// Equal ends are allowed; only a lower bound above the upper bound is rejected,
        	// comparing the numeric type values.
        	if (maxInvoiceLineType < minInvoiceLineType) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMaximumInvoiceL1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        } else {
        	// With "All" ticked, the fixed bounds 0 and 99 are sent instead of values from the
        	// combos.
        	minInvoiceLineType = 0;
        	maxInvoiceLineType = 99;
        }

        
        // ROUTE
        long minRoute;
        long maxRoute;
		if (!cbAllRoutes.isSelected()) {
			// An empty field is caught before getValue is read, so blank input gives a message
			// instead of a number.
			if (txtRouteMin.getText().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRoute = txtRouteMin.getValue();
			if (txtRouteMax.getText().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRoute = txtRouteMax.getValue();
			// For example, from 5 to 3 is rejected, while from 3 to 3 passes.
			if (minRoute > maxRoute) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All" ticked, routes are bounded by 0 and 999999.
			minRoute = 0l;
			maxRoute = 999999l;
		}
		

        // TURNOVERGROUP
        String minTurnovergroup;
        String maxTurnovergroup;
		if (!cbAllTurnovergroups.isSelected()) {
			if (cmbFromTurnovergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Turnover"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minTurnovergroup = ((TurnoverGroup)cmbFromTurnovergroup.getSelectedItem()).getCode();
			if (cmbToTurnovergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Turnover"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxTurnovergroup = ((TurnoverGroup)cmbToTurnovergroup.getSelectedItem()).getCode();
			// Codes are compared with String.compareTo, which is lexicographic. "B" to "A" is
			// rejected, but "10" to "9" passes because '1' sorts before '9'.
			if (minTurnovergroup.compareTo(maxTurnovergroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Turnover1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All" ticked, the bounds are a single space and twelve Z characters. A space
			// sorts below digits and letters under compareTo.
			minTurnovergroup = " ";
			maxTurnovergroup = "ZZZZZZZZZZZZ";
		}
        


        int subTotals = btnSubtotalsOption.getSelectedValue();
        boolean printSel = cbPrintSelections.isSelected();

        // LANGUAGE
        Language language = null;
        // The language comes from the user's current language when it translates descriptions.
        // Otherwise it comes from the plant of the current business unit, which may differ from
        // the plant chosen in this dialog.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
         	language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // The language is reloaded by ID through the customer manager before its code is read.
            // If that load throws, the exception is handled and the earlier object is kept, so its
            // code is used instead.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        String minProductGroup;
        String maxProductGroup;
		// Product group checks come after the language lookup, so that server load also runs when
		// a product group error stops the method.
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString(("Minimum_Product_Group")),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup
					.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString(("Maximum_Product_Group")),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem())
					.getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString(("Maximum_Product_Group1")),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All" ticked, a space and six Z characters bound the codes, against twelve Z
			// characters for turnover groups.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		
		// DATES
		java.sql.Date minDate;
		// Dates are checked last. Both are required, and the from date may equal the to date but
		// not follow it.
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromDate.getSQLDate();

		java.sql.Date maxDate;
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToDate.getSQLDate();
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// PREV
		boolean preview = cbPreview.isSelected();

        // propertiesValid is still true here. It becomes false only if building or starting the
        // thread throws, in which case the error is handled and false is returned.
        if (propertiesValid) {
            try {
                // Failures during the report run are handled inside run, so they do not change
                // what actionOk returns.
                new MyThread(plantID, businessUnitID, minDate, maxDate, 
                			minRoute, maxRoute, 
                			minInvoiceLineType, maxInvoiceLineType,
                			minTurnovergroup, maxTurnovergroup, 
                			minProductGroup, maxProductGroup, 
                			subTotals, printSel, preview, languageCode).start();
            } catch (Exception e) {
                propertiesValid = false;
                ExceptionHandler.handle(e);
            }
        }
        return propertiesValid;
	}
	
    /**
     * Thread that holds every validated selection, fills the report parameters and sends the
     * report to preview or print. start() returns at once, so actionOk does not wait for the
     * report to be produced.
     */
    private class MyThread extends java.lang.Thread {

        long plantID;
        long businessUnitID;
        java.sql.Date minDate;
        java.sql.Date maxDate;
        long minRoute;
        long maxRoute;
        int minInvoiceLineTypeCode;
        int maxInvoiceLineTypeCode;
        String minTurnovergroup;
        String maxTurnovergroup;
		String minProductGroup;
		String maxProductGroup;
        int subTotals;
        boolean printSel;
        boolean preview;
		String languageCode;

        MyThread(long plantID, long businessUnitID, java.sql.Date minDate, java.sql.Date maxDate,
        		long minRoute, long maxRoute, 
        		int minInvoiceLineTypeCode, int maxInvoiceLineTypeCode,
        		String minTurnovergroup, String maxTurnovergroup,
                String minProductGroup, String maxProductGroup,
                int subTotals, boolean printSel, boolean preview, String languageCode) throws java.rmi.RemoteException {
            super();
            // As a daemon thread it does not keep the JVM alive if the application exits while a
            // report is still running.
            this.setDaemon(true);

            this.plantID = plantID;
            this.businessUnitID = businessUnitID;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minInvoiceLineTypeCode = minInvoiceLineTypeCode;
            this.maxInvoiceLineTypeCode = maxInvoiceLineTypeCode;
            this.minTurnovergroup = minTurnovergroup;
            this.maxTurnovergroup = maxTurnovergroup;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.subTotals = subTotals;
            this.printSel = printSel;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        public void run() {
            try {
                // Every parameter is passed as text. Numbers and booleans go through
                // String.valueOf, and dates through java.sql.Date.toString, which gives the
                // yyyy-mm-dd form.
                ReportEngineNew ren = new ReportEngineNew("ReportIndividualProductDeliveries.rpt"); 

                ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(plantID));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
                ren.setParameter("{?PARAM_FROMDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_TODATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_MIN_INVOICELINETYPE}", String.valueOf(minInvoiceLineTypeCode));
                ren.setParameter("{?PARAM_MAX_INVOICELINETYPE}", String.valueOf(maxInvoiceLineTypeCode));
                ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnovergroup);
                ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnovergroup);
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                // 0 asks for subtotals per product group and 1 per turnover group, as set up in
                // SubtotalsRBBtnGroup.
                ren.setParameter("{?PARAM_SUBTOTALS}", String.valueOf(subTotals));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(printSel));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                // The preview flag chooses between the preview call and the direct print call on
                // the shared PrintingEngineManager.
                if(preview)
                	PrintingEngineManager.getInstance().printPreview(ren);
                else
                	PrintingEngineManager.getInstance().print(ren);
            } catch (Exception e) {
            	// Any failure while building or printing the report is passed to ExceptionHandler
            	// on this background thread.
            	ExceptionHandler.handle(e);
            }
        }
    }

}
