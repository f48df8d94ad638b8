/*
 * Builds a read-only filter-and-browse screen for the detailed price update history per chain,
 * with a header form above a table. The header fields check each other as they change: paired
 * dates and paired percentages are kept in order, and the load button is enabled once a plant plus
 * a chain or customer is chosen. Pressing load turns the filled fields into a SelectionCriteria,
 * which populate passes to getCollection for the app server call. Opening a row shows a nested
 * dialog of process log lines for that row's job part, and the dialog is pinned to mode 3 and
 * access level 1 whatever is requested.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.bl.plant.Plant;
import obvatia.forms.applicationaccess.JProcessLogLines;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.customer.PriceUpdateHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroupModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel showing the detailed price update history per chain,
 * filtered by the fields of the header panel.
 */
@SuppressWarnings("serial")
public class DetailedLogPriceUpdatePerChainTable extends JABSTablePanel implements ABSProcessListener {
    /**
     * Resource bundle for every label and message in the header and dialogs; createHeaderPanel
     * reloads it if it is still null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("LogPriceUpdatePerChain_Res");

    protected JABSDateField dfFromProcessingDate;
    protected JABSDateField dfToProcessingDate;

    protected JLabel lblFromProcessingDate;
    protected JLabel lblToProcessingDate;

    protected JLabel lblPlant;
    protected PlantComboBox cmbPlant;

    protected JLabel lblChain;
    protected ChainComboBox cmbChain;

    protected JLabel lblCustomer;
    protected JABSCustomerSearchField srfCustomer;

    protected JLabel lblFromStartDatePU;
    protected JABSDateField dfFromStartDatePU;

    protected JLabel lblToStartDatePU;
    protected JABSDateField dfToStartDatePU;

    protected JLabel lblPriceIndexCode;
    protected JABSStringTextField txtPriceIndexCode;

    protected JLabel lblFromUpdatePerc;
    protected JABSRealTextField txtFromUpdatePerc;

    protected JLabel lblToUpdatePerc;
    protected JABSRealTextField txtToUpdatePerc;

    protected JLabel lblAdjustmentType;
    protected JABSOptionsComboBox cmbAdjustmentType;

    protected JABSButton btnLoadGrid;

    /**
     * Holds the last criteria built by populateMe and passed to populate.
     */
    private SelectionCriteria prevSel;

    //row container panel
    private Component currentComp = this;
    /**
     * Grid holding every header row, built in createHeaderPanel and wrapped in a left-aligned
     * FlowLayout panel.
     */
    ABSGridBagPanel panel;

    public DetailedLogPriceUpdatePerChainTable(Frame f) {
        // The superclass flags and the 114 code decide which toolbar buttons exist, so btnModify
        // may be null and is checked before use.
        super(false, 114, false, true, false, true);

        // turn the modify button into a view button
        if (btnModify != null) {
            // The modify button keeps its action but takes the icon, text and tool tip of a view
            // button from Buttons_Res.
            ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            // Text is only set on the toolbar button when the application setting for toolbar text
            // is on.
            if (ABSSettings.isShowToolbarText()) btnModify.setABSText();
        }
    }

    /**
     * Fills the header panel with the filter components
     */
    @Override
    protected void createHeaderPanel() {

        // If this method runs during the superclass constructor, field initializers such as the
        // one for res have not run yet, so the bundle is loaded here.
        if (res == null)
            res = ABSResourceBundle.getBundle("LogPriceUpdatePerChain_Res");

        panel = new ABSGridBagPanel();

        // FlowLayout gives the grid panel its preferred size instead of stretching it across the
        // header.
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headerPanel.add(panel);

        //ProcessingDateFrom
        // both dates start at today: each one's check compares it with the other
        dfFromProcessingDate = new JABSDateField(Calendar.getInstance());
        lblFromProcessingDate = new JLabel();
        lblFromProcessingDate.setText(res.getString("lblFromProcessingDate"));
        lblFromProcessingDate.setLabelFor(dfFromProcessingDate);

        dfFromProcessingDate.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // currentComp, this panel, is the parent of the error dialog. An empty from date,
                // or one later than the to date, is replaced by the to date: a from date of the
                // 12th against a to date of the 10th is reset to the 10th.
                if (dfFromProcessingDate.getSQLDate() == null || (dfToProcessingDate.getSQLDate().before(dfFromProcessingDate.getSQLDate()))) {
                    JOptionPane.showMessageDialog(currentComp, res.getString("DateError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    dfFromProcessingDate.setValue(dfToProcessingDate.getValue());
                }
            }
        });

        //ProcessingDateTo
        dfToProcessingDate = new JABSDateField(Calendar.getInstance());
        lblToProcessingDate = new JLabel();
        lblToProcessingDate.setText(res.getString("lblToProcessingDate"));
        lblToProcessingDate.setLabelFor(dfToProcessingDate);
        dfToProcessingDate.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // The to processing date may not be empty or earlier than the from date. Either
                // case shows the date error and copies the from date into the to date.
                if (dfToProcessingDate.getSQLDate() == null || (dfToProcessingDate.getSQLDate().before(dfFromProcessingDate.getSQLDate()))) {
                    JOptionPane.showMessageDialog(currentComp, res.getString("DateError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    dfToProcessingDate.setValue(dfFromProcessingDate.getValue());
                }
            }
        });

        //combobox for selecting plant
        cmbPlant = PlantComboBox.createComboBox(false);
        // The plant is a required field; checkNotNullFields treats a missing plant as blocking the
        // load.
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbPlant.setEnabled(true);
        cmbPlant.setNotNull(true);

        //selecting a plant enables the load button once the required fields are filled
        cmbPlant.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        // Plant changes reach the load button through this item listener, since the action
        // listener above does nothing.
        cmbPlant.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                actionAfterSelectingPlant();
            }
        });

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        lblPlant.setLabelFor(cmbPlant);

        //combobox for selecting chain
        cmbChain = ChainComboBox.createComboBox();
        cmbChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbChain.setEnabled(true);
        // The chain is optional on its own, but checkNotNullFields needs either a chain or a
        // customer.
        cmbChain.setNotNull(false);

        //when an chain will be selected, the customer search field will be filtered
        //    by selected item of combo box
        cmbChain.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A null chain leaves the customer field's current filter and required flag as
                // they are.
                Chain chain = (Chain) cmbChain.getSelectedItem();
                if (chain != null) {
                    // Once a chain is chosen the customer is no longer required, and the customer
                    // search is narrowed to that chain's code.
                    srfCustomer.setNotNull(false);
                    srfCustomer.setFilterForChain(((Chain) cmbChain.getSelectedItem()).getCode());
                }
                // Recheck the required fields so that a chain alone, with a plant, can enable
                // loading.
                actionAfterSelectingPlant();
            }
        });

        lblChain = new JLabel();
        lblChain.setText(res.getString("lblChain"));
        lblChain.setLabelFor(cmbChain);

        //search field for customer
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setShowInactiveWarnings(true);
        // The customer starts as required; choosing a chain in cmbChain relaxes this.
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        lblCustomer.setLabelFor(srfCustomer);

        srfCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Picking a customer is the other way, besides a chain, to meet the required
                // fields.
                actionAfterSelectingPlant();
            }
        });

        // FromStartDatePU
        dfFromStartDatePU = new JABSDateField(null);
        // Unlike the processing dates, both start-date fields begin empty, so no start-date filter
        // is sent until one is set.
        lblFromStartDatePU = new JLabel();
        lblFromStartDatePU.setText(res.getString("lblFromStartDatePU"));
        lblFromStartDatePU.setLabelFor(dfFromStartDatePU);

        dfFromStartDatePU.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // An empty from date is accepted with no check. Setting a from date while the to
                // date is empty fills the to date with today; if the to date already exists and is
                // earlier, the from date is reset to the to date.
                if (dfFromStartDatePU.getSQLDate() != null) {
                    if (dfToStartDatePU.getSQLDate() == null) {
                        dfToStartDatePU.setValue(Calendar.getInstance());
                    } else {
                        if (dfToStartDatePU.getSQLDate().before(dfFromStartDatePU.getSQLDate())) {
                            JOptionPane.showMessageDialog(currentComp, res.getString("DateError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            dfFromStartDatePU.setValue(dfToStartDatePU.getValue());
                        }
                    }
                }
            }
        });

        // ToStartDatePU
        dfToStartDatePU = new JABSDateField(null);
        lblToStartDatePU = new JLabel();
        lblToStartDatePU.setText(res.getString("lblToStartDatePU"));
        lblToStartDatePU.setLabelFor(dfToStartDatePU);
        dfToStartDatePU.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // Mirrors the from-date listener: a to date with no from date fills the from date
                // with today. Clearing the to date is accepted with no check.
                if (dfToStartDatePU.getSQLDate() != null) {
                    if (dfFromStartDatePU.getSQLDate() == null) {
                        dfFromStartDatePU.setValue(Calendar.getInstance());
                    } else {
                        // If the new to date is earlier than the from date, the to date is set
                        // to the from date.
                        if (dfToStartDatePU.getSQLDate().before(dfFromStartDatePU.getSQLDate())) {
                            JOptionPane.showMessageDialog(currentComp, res.getString("DateError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            dfToStartDatePU.setValue(dfFromStartDatePU.getValue());
                        }
                    }
                }
            }
        });

        // lblPriceIndexCode
        txtPriceIndexCode = new JABSStringTextField(6);
        // An empty price index code sends no condition when loading.
        txtPriceIndexCode.setNotNull(false);
        lblPriceIndexCode = new JLabel();
        lblPriceIndexCode.setText(res.getString("lblPriceIndexCode"));
        lblPriceIndexCode.setLabelFor(txtPriceIndexCode);

        // FromUpdatePerc
        txtFromUpdatePerc = new JABSRealTextField();
        txtFromUpdatePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // Both percentage fields are capped at 100; a value of 0 counts as unset in the listeners
        // below and in getSelectionForPopulate.
        txtFromUpdatePerc.setMaxValue(100.0);
        txtFromUpdatePerc.setNotNull(false);
        lblFromUpdatePerc = new JLabel();
        lblFromUpdatePerc.setText(res.getString("lblFromUpdatePerc"));
        lblFromUpdatePerc.setLabelFor(txtFromUpdatePerc);
        txtFromUpdatePerc.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // Only a positive from value is checked. With to at 0 the to value copies the from
                // value, e.g. from 5 gives to 5; with from 8 and to 5 the error is shown and to is
                // raised to 8.
                if (txtFromUpdatePerc.getValue() > 0) {
                    if (txtToUpdatePerc.getValue() == 0) {
                        txtToUpdatePerc.setValue(txtFromUpdatePerc.getValue());
                    } else {
                        if (txtFromUpdatePerc.getValue() > txtToUpdatePerc.getValue()) {
                            JOptionPane.showMessageDialog(currentComp, res.getString("PercentageError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            txtToUpdatePerc.setValue(txtFromUpdatePerc.getValue());
                        }
                    }
                }
            }
        });

        // ToUpdatePerc
        txtToUpdatePerc = new JABSRealTextField();
        txtToUpdatePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtToUpdatePerc.setMaxValue(100.0);
        lblToUpdatePerc = new JLabel();
        lblToUpdatePerc.setText(res.getString("lblToUpdatePerc"));
        lblToUpdatePerc.setLabelFor(txtToUpdatePerc);
        txtToUpdatePerc.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // A positive to value below the from value shows the error and lowers the from
                // value: to 3 with from 5 makes from 3.
                if (txtToUpdatePerc.getValue() > 0) {
                    if (txtFromUpdatePerc.getValue() > txtToUpdatePerc.getValue()) {
                        JOptionPane.showMessageDialog(currentComp, res.getString("PercentageError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        txtFromUpdatePerc.setValue(txtToUpdatePerc.getValue());
                    }
                }
            }
        });

        //btnLoadGrid
        btnLoadGrid = new JABSButton(false);
        btnLoadGrid.setText(res.getString("btnLoad"));
        btnLoadGrid.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                populateMe();
            }
        });
        // The button starts disabled and is switched on only by actionAfterSelectingPlant.
        btnLoadGrid.setEnabled(false);

        //combobox for selecting adjustment type
        cmbAdjustmentType = new AdjustmentTypeComboModel().createComboBox();
        cmbAdjustmentType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbAdjustmentType.setNotNull(false);

        lblAdjustmentType = new JLabel();
        lblAdjustmentType.setText(res.getString("lblAdjustmentType"));
        lblAdjustmentType.setLabelFor(cmbAdjustmentType);
        // Preselects index 1, the second of the four options built by AdjustmentTypeComboModel.
        cmbAdjustmentType.setSelectedIndex(1);

        //adding components to header panel
        int index = 1;
        // index is the grid row and is bumped on the last component of each row: row 1 holds the
        // processing dates, rows 2 to 4 plant, chain and customer, row 5 the start dates, row 6
        // the price index code, row 7 the percentages and row 8 the adjustment type with the load
        // button in column 6.
        panel.addComponent(lblFromProcessingDate, index, 1);
        panel.addComponent(dfFromProcessingDate, index, 2);
        panel.addComponent(lblToProcessingDate, index, 3);
        panel.addComponent(dfToProcessingDate, index++, 4);

        panel.addComponent(lblPlant, index, 1);
        panel.addFilledComponent(cmbPlant, index++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblChain, index, 1);
        panel.addFilledComponent(cmbChain, index++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblCustomer, index, 1);
        panel.addFilledComponent(srfCustomer, index++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblFromStartDatePU, index, 1);
        panel.addComponent(dfFromStartDatePU, index, 2);
        panel.addComponent(lblToStartDatePU, index, 3);
        panel.addComponent(dfToStartDatePU, index++, 4);

        panel.addComponent(lblPriceIndexCode, index, 1);
        panel.addComponent(txtPriceIndexCode, index++, 2);

        panel.addComponent(lblFromUpdatePerc, index, 1);
        panel.addComponent(txtFromUpdatePerc, index, 2);
        panel.addComponent(lblToUpdatePerc, index, 3);
        panel.addComponent(txtToUpdatePerc, index++, 4);

        panel.addComponent(lblAdjustmentType, index, 1);
        panel.addFilledComponent(cmbAdjustmentType, index, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(btnLoadGrid, index, 6);

    }//end of createHeaderPanel()

    /**
     * This method only enables the button; it never disables it, so a button once enabled stays on
     * even if a required field is later cleared.
     */
    private void actionAfterSelectingPlant() {
        if (checkNotNullFields()) {
            btnLoadGrid.setEnabled(true);
        }
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shows process log lines rather than the history row, and it is shared with
        // this panel's table model.
        return new ProcessLogLinesDialog2(getAccessLevel(), tableModel);
    }

    /**
     * Presentation object for the panel itself; the dialog builds its own JProcessLogLines bound
     * to the dialog.
     */
    protected JABSPresentationObject createPresentationObject() {
        return new JProcessLogLines();
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new PriceUpdateHistoryTableModel() {

            //Sets max number of columns
            @Override
            public int getColumnCount() {
                // The model reports 36 columns, while initTableColumnModel creates views only for
                // model columns 0 to 21.
                return 36;
            }

        };
    }

    /**
     * Builds a new criteria object from the header fields alone; each field adds a condition only
     * when it holds a value. Range starts use code 4 and range ends code 5, single values use code
     * 1, and every condition passes 9 as its last argument.
     */
    private SelectionCriteria getSelectionForPopulate(SelectionCriteria conditions) {
        SelectionCriteria extraSC = new SelectionCriteria();
        if (dfFromProcessingDate.getDate() != null) {
            // Dates are sent as longs made by ABSUtil.fromDateToLong from the SQL date of the
            // field.
            extraSC.addCondition("fromProcessingDate", 4, Long.valueOf(ABSUtil.fromDateToLong(dfFromProcessingDate.getSQLDate())), 9);
        }

        if (dfToProcessingDate.getDate() != null) {
            extraSC.addCondition("toProcessingDate", 5, Long.valueOf(ABSUtil.fromDateToLong(dfToProcessingDate.getSQLDate())), 9);
        }

        if (cmbPlant.getSelectedItem() != null) {
            Plant plant = (Plant) cmbPlant.getSelectedItem();
            // Plant, chain and customer are filtered by their numeric IDs, not by their codes.
            extraSC.addCondition("plant", 1, Long.valueOf(plant.getID()), 9);
        }

        if (cmbChain.getSelectedItem() != null) {
            Chain chain = (Chain) cmbChain.getSelectedItem();
            extraSC.addCondition("chain", 1, Long.valueOf(chain.getID()), 9);
        }

        if (srfCustomer.getSelectedCustomer() != null) {
            Customer customer = srfCustomer.getSelectedCustomer();
            extraSC.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
        }

        // fromStartDatePU
        if (dfFromStartDatePU.getDate() != null) {
            extraSC.addCondition("fromStartDatePU", 4, Long.valueOf(ABSUtil.fromDateToLong(dfFromStartDatePU.getSQLDate())), 9);
        }

        // toStartDatePU
        if (dfToStartDatePU.getDate() != null) {
            extraSC.addCondition("toStartDatePU", 5, Long.valueOf(ABSUtil.fromDateToLong(dfToStartDatePU.getSQLDate())), 9);
        }

        // princeIndexCode
        if ((txtPriceIndexCode.getText() != null) && (!txtPriceIndexCode.getText().isEmpty())) {
            // The condition key is spelled princeIndexCode and is sent as given; the code text is
            // passed as entered.
            extraSC.addCondition("princeIndexCode", 1, txtPriceIndexCode.getText(), 9);
        }

        // fromUpdatePerc
        if (txtFromUpdatePerc.getValue() > 0) {
            // Percentages are sent as strings from Double.toString, e.g. 12.5 becomes "12.5"; a
            // value of 0 adds no condition.
            extraSC.addCondition("fromUpdatePerc", 4, Double.toString(txtFromUpdatePerc.getValue()), 9);
        }

        // toUpdatePerc
        if (txtToUpdatePerc.getValue() > 0) {
            extraSC.addCondition("toUpdatePerc", 5, Double.toString(txtToUpdatePerc.getValue()), 9);
        }

        // adjustmentType
        if (cmbAdjustmentType.getSelectedOption() >= 0 && cmbAdjustmentType.getSelectedOption() < 4) {
            // Only a selected option from 0 to 3 adds this condition; an option of 4, or a
            // negative one, leaves the adjustment type unfiltered.
            extraSC.addCondition("adjustmentType", 1, Integer.valueOf(cmbAdjustmentType.getSelectedOption()), 9);
        }

        // The result never includes conditions from the criteria passed in; it holds only what the
        // header fields supply.
        return extraSC;
    }

    /**
     * This is a helper method to create selection critera and
     * populate the grid.
     * Updates the grid
     */
    protected void populateMe() {
        // The current selection criteria are copied with makeCopy so that the panel's own criteria
        // object is not changed here.
        SelectionCriteria sc = new SelectionCriteria();
        if (this.getCurrentSelectionCriteria() != null) {
            // make copy in order the original to remain unchanged
            sc = (SelectionCriteria) getCurrentSelectionCriteria().makeCopy();
        }
        // The criteria that populate loads from come only from getSelectionForPopulate, and they
        // are kept in prevSel.
        prevSel = getSelectionForPopulate(sc);
        populate(prevSel);
    }

    /**
     * Returns the detailed price update history matching the given criteria.
     * @param conditions Structure containig the selection criteria.
     * @return A collection filled with objects, or null if loading failed.
     * @throws java.lang.Exception if something goes wrong
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A wait cursor is shown for the length of the app server call, and the finally block
        // restores the default cursor on success and on failure.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            return ProxyAppServer.getInstance().getCustomerMgr().getDetailsPriceUpdateHistory(conditions);
        } catch (Exception ex) {
            // A failed load shows the exception in a dialog and returns null instead of throwing,
            // so callers get null rather than an empty collection.
            ExceptionHandler.handleWithDialog(ex, ex.getMessage());
            return null;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Initialises and returns the TableColumnModel
     * @return the column model
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Creates 22 columns of width 75, one for each model column from 0 to 21, in model order.
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 75));
        tcm.addColumn(new TableColumn(11, 75));
        tcm.addColumn(new TableColumn(12, 75));
        tcm.addColumn(new TableColumn(13, 75));
        tcm.addColumn(new TableColumn(14, 75));
        tcm.addColumn(new TableColumn(15, 75));
        tcm.addColumn(new TableColumn(16, 75));
        tcm.addColumn(new TableColumn(17, 75));
        tcm.addColumn(new TableColumn(18, 75));
        tcm.addColumn(new TableColumn(19, 75));
        tcm.addColumn(new TableColumn(20, 75));
        tcm.addColumn(new TableColumn(21, 75));
        return tcm;
    }

    /**
     * Helper method that checks entered fields for not-null input
     * @return true if a plant and either a chain or a customer are selected
     */
    protected boolean checkNotNullFields() {
        boolean retArr = false;

        // A plant is always needed, plus a chain or a customer. Plant with chain only gives true,
        // plant with customer only gives true, and no plant gives false whatever else is set.
        if (cmbPlant.getSelectedItem() == null || (cmbChain.getSelectedItem() == null && srfCustomer.getSelectedCustomer() == null)) {
            retArr = false;
        } else {
            retArr = true;
        }

        return retArr;
    }

    /**
     * Opens the dialog for the selected row, always in view mode.
     * @throws java.lang.Exception if something goes wrong
     */
    @Override
    protected void openDialogFromExistingRow(final int mode) throws Exception {
        // The requested mode is ignored and 3 is passed to the superclass instead.
        int modified_mode = 3;
        // The dialog is created lazily here and reused, whereas openDialog builds a new one each
        // time.
        if (dataEntryDialog == null) {
            dataEntryDialog = createDataEntryDialog();
        }

        // The converted model row index is not kept; the superclass call works from the table's
        // current selection.
        getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        // The superclass decides how the row is opened, so openDialog below may be the path that
        // finally shows the dialog.
        super.openDialogFromExistingRow(modified_mode);
    }

    @Override
    protected void openDialog(final int mode) throws Exception {
        // A fresh dialog is built on each call, replacing any earlier one held in dataEntryDialog.
        dataEntryDialog = this.createDataEntryDialog();
        PriceUpdateHistory priceUpdateHistory = (PriceUpdateHistory) getSelectedObject();
        // The dialog's parent object is the job part linked to the selected history row, not the
        // row itself; a selected row must exist, since its job part is read without a null check.
        AbsLogProcessJobPart absLogProcessJobPart = priceUpdateHistory.getAbsLogProcessJobPart();
        dataEntryDialog.setParentObject(absLogProcessJobPart);
        dataEntryDialog.setAccessLevel(getAccessLevel());
        // The mode is passed on as given, but ProcessLogLinesDialog2 pins its own mode to 3
        // through its setMode and getMode overrides.
        dataEntryDialog.actionOpen(mode, this);
    }

    /**
     * Process start and finish callbacks from ABSProcessListener are accepted and ignored.
     */
    @Override
    public void processFinished() {
        //nothing to do
    }

    @Override
    public void processStarted() {
        //nothing to do
    }

    /**
     * Delete requests from the table are accepted but leave the history records untouched.
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        //nothing to do
    }

    //Read-only dialog showing the process log lines
    public class ProcessLogLinesDialog2 extends JDataEntryDialog {

        /**
         * The accessLevel argument is not used; the access level stays fixed at 1 through the
         * overrides below.
         */
        public ProcessLogLinesDialog2(int accessLevel, IABSTableModel myModel) throws Exception {

            super(1, myModel, true);
            // Reads the outer panel's bundle through the enclosing instance, so the dialog can
            // only be built from an existing DetailedLogPriceUpdatePerChainTable.
            this.setTitleForm(DetailedLogPriceUpdatePerChainTable.this.res.getString("titleAbsLogDetailsDialog"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // Binds the log-lines view to this dialog, unlike the panel's own presentation object.
            return new JProcessLogLines(this);
        }

        @Override
        public void setMode(int dialogMode) {
            // Every mode request becomes mode 3, and the title label is reset to the process log
            // lines title each time, after the superclass has set the mode.
            super.setMode(3);
            titleLabel.setText(DetailedLogPriceUpdatePerChainTable.this.res.getString("titleProcessLogLinesDialog"));
        }

        @Override
        public int getMode() {
            // Reports 3 even before setMode has run, so callers always see the pinned mode.
            return 3;
        }

        @Override
        public int getAccessLevel() {
            // Reads and writes of the access level both yield 1, so setAccessLevel calls from
            // openDialog have no effect on the level.
            return 1;
        }

        @Override
        public void setAccessLevel(int accessLevel) {
            super.setAccessLevel(1);
        }

    }

    /**
     * Combo model for the type of run with three options whose value equals their index: test run
     * 0, final run 1 and both 2.
     */
    public static class TypeOfRunComboModel extends ABSCompliancyRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("LogPriceUpdatePerChain_Res");

        public TypeOfRunComboModel() {
            // optionValues and optionText are parallel arrays, and entry i of one matches entry i
            // of the other; both must be given the same length.
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("txtTestRun");
            optionValues[1] = 1;
            optionText[1] = res.getString("txtFinalRun");
            optionValues[2] = 2;
            optionText[2] = res.getString("txtBoth");
        }
    }

    /**
     * Combo model for the adjustment type, whose values run from 1 to 4 while their indexes run
     * from 0 to 3.
     */
    public static class AdjustmentTypeComboModel extends ABSCompliancyRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("LogPriceUpdatePerChain_Res");

        public AdjustmentTypeComboModel() {
            optionValues = new int[4];
            optionText = new String[4];
            // Each index i holds value i + 1, so index 1 selected in createHeaderPanel has value
            // 2, the undo price update option, and the last index holds 4 for all types.
            optionValues[0] = 1;
            optionText[0] = res.getString("txtPriceUpdate");
            optionValues[1] = 2;
            optionText[1] = res.getString("txtUndoPriceUpdate");
            optionValues[2] = 3;
            optionText[2] = res.getString("txtRelatedTask");
            optionValues[3] = 4;
            optionText[3] = res.getString("txtAll");
        }
    }

}
