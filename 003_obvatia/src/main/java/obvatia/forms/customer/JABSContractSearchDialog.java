/*
 * Runs a contract search dialog. It builds the search controls, lays them out, checks them and
 * turns them into a SelectionCriteria for the query. The controls are a column, a match option and
 * a text, an end-date range, and optional master agreement, customer, type and category filters.
 * initialiseInputControls creates the controls and ends by applying defaults, paint_searchDialog
 * places them, checkAllFields guards the search, and createSelectionCriteria reads the same
 * controls. Two server module checks decide whether category option 4 and the master agreement row
 * appear. Before display, result rows have their numeric category replaced by its text.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.ContractType;
import obvatia.forms.contract.ContractCategoryComboModel;
import obvatia.forms.contract.ContractTypeComboBox;
import obvatia.models.customer.ContractSRCTableModel;
import obvatia.models.customer.CustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The inherited searchField must be a JABSContractSearchField, because several methods cast it to
 * that type. cbActive is the only control created in createAddToolPanel; every other field is
 * created in initialiseInputControls.
 */
public class JABSContractSearchDialog extends JABSExclusiveSearchDialog {

    protected JABSFaddingLabel lblBusinessUnit;
    protected JABSOptionsComboBox cmbSearchContract;
    protected JABSOptionsComboBox cmbSearchOption;
    protected JABSCheckBox cbMasterAgreement;
    protected JABSMasterAgreementSearchField srfMasterAgreement;
    protected JABSCheckBox cbOwnedByCustomer;
    protected JABSCustomerSearchField srfOwnedByCustomer;
    protected JABSCheckBox cbContractType;
    protected ContractTypeComboBox cmbContractType;
    protected JABSCheckBox cbContractCategory;
    protected JABSOptionsComboBox cmbContractCategory;
    protected JLabel lblFromDate;
    protected JABSDateField dfFromDate;
    protected JLabel lblToDate;
    protected JABSDateField dfToDate;
    protected JABSCheckBox cbActive;
    /**
     * Bundle "Contract_Res", used for this dialog's labels and error messages, kept apart from the
     * inherited res.
     */
    protected ABSResourceBundle res2;
    /**
     * Stays false if the module lookup throws, which hides category option 4.
     */
    protected boolean hasRouteAssistantContract;

    public JABSContractSearchDialog(JABSSearchField searchField) {
        // Passes a null frame to the two-argument constructor.
        this(searchField, null);
    }

    public JABSContractSearchDialog(JABSSearchField searchField, JFrame frame) {
        super(searchField, frame);
    }

    @Override
    public SelectionCriteria createSelectionCriteria() {
        // The cast throws ClassCastException if the dialog was opened from any other kind of
        // search field.
        JABSContractSearchField csf = (JABSContractSearchField) searchField;
        SelectionCriteria sc = csf.createSelectionCriteriaFromFilters(false);
        // Falls back to empty criteria so the conditions below always have an object to add to.
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        // The text condition is added only when both combos have a selection and the text is not
        // blank. The combo index picks the column property, and index 0 upper-cases the text
        // first. A second condition asks for ordering by that same column.
        if (cmbSearchContract.getSelectedOption() >= 0 && cmbSearchOption.getSelectedOption() >= 0 && (txtSearchingFor.getText() != null) && (!txtSearchingFor.getText().trim().equals(""))) {
            sc.addCondition(tblSearchResultsModel.getColumnProperty(cmbSearchContract.getSelectedOption()), cmbSearchOption.getSelectedOption(), cmbSearchContract.getSelectedOption() == 0 ? ABSUtil.getUpperValueSpecialCasing(txtSearchingFor.getText()) : txtSearchingFor.getText(), 9);
            sc.addCondition("orderByColumnName", 1, tblSearchResultsModel.getColumnProperty(cmbSearchContract.getSelectedOption()), 9);
        }
        // A ticked box with nothing chosen adds no condition; the ID is boxed as a Long.
        if (cbMasterAgreement.isSelected() && srfMasterAgreement.getSelectedMasterAgreement() != null) {
            sc.addCondition("masteragreement_id", 1, Long.valueOf(srfMasterAgreement.getSelectedMasterAgreement().getID()), 9);
        }
        if (cbOwnedByCustomer.isSelected() && srfOwnedByCustomer.getSelectedCustomer() != null) {
            sc.addCondition("customer_link_id", 1, Long.valueOf(srfOwnedByCustomer.getSelectedCustomer().getID()), 9);
        }
        if (cbContractType.isSelected() && cmbContractType.getSelectedItem() != null) {
            sc.addCondition("contractType", 1, Long.valueOf(((ContractType)cmbContractType.getSelectedItem()).getID()), 9);
        }
        // Passes the selected option index rather than an item object.
        if (cbContractCategory.isSelected()) {
            sc.addCondition("contractCategory", 1, cmbContractCategory.getSelectedOption(), 9);
        }
        
        // The date range is always added; checkAllFields has already required a from date. An
        // empty to date is replaced by ABSUtil.getABSMaxDate(), so the range has no upper limit.
        sc.addCondition("endDate", 4, dfFromDate.getSQLDate(), 9);
        sc.addCondition("endDate", 5, dfToDate.getSQLDate() != null ? dfToDate.getSQLDate() : ABSUtil.getABSMaxDate(), 9);
        return sc;
    }

    /**
     * Left empty, so no sort criteria are recomputed here; the initial sort is set in
     * configureTable.
     */
    @Override
    protected void updateSortCriterias() {
    }

    @Override
    protected void configureTable() {
        // Sorts on the first result column.
        tblSearchResults.addSortCriteria(0, true, false);
    }

    @Override
    public int getMaxLength(int selectionCriteriaRow) {
        // Returns 0 for every criteria row.
        return 0;
    }

    @Override
    public void initialiseInputControls() {
        try {
            // A failed lookup is only logged, and the flag keeps its default of false.
            hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        res2 = ABSResourceBundle.getBundle("Contract_Res");
        cmbSearchContract = new ContractSRCTableModel.SearchContractCmbModel().createComboBox();
        cmbSearchContract.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbSearchOption = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
        cmbSearchOption.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtSearchingFor = new JABSStringTextField();
        txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSearchingFor.setNoOfChars(40);
        txtSearchingFor.setNotNull(false);
        // Pressing Enter in the text field starts a search; every key release is consumed.
        txtSearchingFor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btnFind_actionPerformed();
                }
                e.consume();
            }
        });
        cbMasterAgreement = new JABSCheckBox();
        cbMasterAgreement.setText(res2.getString("cbMasterAgreement"));
        cbMasterAgreement.setName("cbMasterAgreement");
        // Ticking enables the field and makes it mandatory. Unticking disables it and clears its
        // object, so createSelectionCriteria skips the filter.
        cbMasterAgreement.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (cbMasterAgreement.isSelected()) {
                    srfMasterAgreement.setEnabled(true);
                    srfMasterAgreement.setNotNull(true);
                } else {
                    srfMasterAgreement.setEnabled(false);
                    srfMasterAgreement.setNotNull(false);
                    srfMasterAgreement.setPersistentObject(null);
                }
            }
        });
        srfMasterAgreement = new JABSMasterAgreementSearchField();
        srfMasterAgreement.setEnabled(false);
        srfMasterAgreement.setUppercase(true);
        srfMasterAgreement.setNoOfChars(15);
        srfMasterAgreement.setName("srfMasterAgreement");
        cbOwnedByCustomer = new JABSCheckBox();
        cbOwnedByCustomer.setText(res2.getString("cbOwnedByCustomer"));
        cbOwnedByCustomer.setName("cbOwnedByCustomer");
        cbOwnedByCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (cbOwnedByCustomer.isSelected()) {
                    srfOwnedByCustomer.setEnabled(true);
                    srfOwnedByCustomer.setNotNull(true);
                } else {
                    srfOwnedByCustomer.setEnabled(false);
                    srfOwnedByCustomer.setPersistentObject(null);
                    srfOwnedByCustomer.setNotNull(false);
                }
            }
        });
        srfOwnedByCustomer = new JABSCustomerSearchField();
        // Restricts customers to the current user group's BU or IBU. Inactive customers can be
        // chosen but show a warning.
        srfOwnedByCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfOwnedByCustomer.setFilterForActive(false);
        srfOwnedByCustomer.setShowInactiveWarnings(true);
        srfOwnedByCustomer.setEnabled(false);
        srfOwnedByCustomer.setName("srfOwnedByCustomer");

        cbContractType = new JABSCheckBox();
        cbContractType.setText(res2.getString("cmbContractType"));
        // Ticking enables the combo and reloads its items. Unticking empties it and clears the
        // selection, so a stale type cannot reach the criteria or the print header.
        cbContractType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (cbContractType.isSelected()) {
                    cmbContractType.setEnabled(true);
                    cmbContractType.refresh();
                } else {
                    cmbContractType.setEnabled(false);
                    cmbContractType.removeAllItems();
                    cmbContractType.setSelectedItem(null);
                }
            }
        });
        cmbContractType = ContractTypeComboBox.createComboBox();
        cbContractCategory = new JABSCheckBox();
        cbContractCategory.setText(res2.getString("cmbContractCategory"));
        cbContractCategory.addActionListener(ev -> contractCategorySelected());
        // The route assistant flag from above decides which category options the model offers; the
        // selection starts empty.
        cmbContractCategory = new ContractCategoryComboModel(hasRouteAssistantContract).createComboBox();
        cmbContractCategory.setSelectedItem(null);
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res2.getString("lblFromEndDate"));
        dfFromDate = new JABSDateField();
        lblToDate = new JLabel();
        lblToDate.setText(res2.getString("lblTo"));
        dfToDate = new JABSDateField();
        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
        // Runs last because it touches controls created earlier in this method.
        fillDefaultsForControls();
    }

    /**
     * Ticking shows options 1 and 3, and shows option 4 only with the route assistant module.
     * Unticking empties the combo so checkAllFields and getHeaderForPrint see no selection.
     */
    public void contractCategorySelected() {
        if (cbContractCategory.isSelected()) {
            cmbContractCategory.setEnabled(true);
            cmbContractCategory.setOptionVisible(1, true);
            cmbContractCategory.setOptionVisible(3, true);
            cmbContractCategory.setOptionVisible(4, hasRouteAssistantContract);
        } else {
            cmbContractCategory.setEnabled(false);
            cmbContractCategory.removeAllItems();
            cmbContractCategory.setSelectedItem(null);
        }
    }

    @Override
    protected void initialiseOutputControls() {
        super.initialiseOutputControls();
        // Relabels the inherited Find button using the base bundle.
        btnFind.setText(res.getString("btnSearch"));
    }

    @Override
    public void paint_searchDialog() {
        boolean hasContractManagement = false;
        try {
            // A second module check; if it fails, the master agreement row is left out.
            hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        // index counts grid rows and grows after the last control of each row. With the module,
        // the rows are 1 search, 2 dates, 3 master agreement, 4 customer, 5 type and 6 category.
        // Without it, customer moves to row 3 and category to row 5.
        int index = 1;
        myPanel.addComponent(cmbSearchContract, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        myPanel.addComponent(cmbSearchOption, index, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        myPanel.addComponent(txtSearchingFor, index++, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 1.0);
        myPanel.addComponent(lblFromDate, index, 1);
        myPanel.addComponent(dfFromDate, index, 2);
        myPanel.addComponent(lblToDate, index, 3);
        myPanel.addComponent(dfToDate, index++, 4);
        if (hasContractManagement) {
            myPanel.addComponent(cbMasterAgreement, index, 1);
            myPanel.addComponent(srfMasterAgreement, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        }
        myPanel.addComponent(cbOwnedByCustomer, index, 1);
        myPanel.addComponent(srfOwnedByCustomer, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        myPanel.addComponent(cbContractType, index, 1);
        myPanel.addComponent(cmbContractType, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        myPanel.addComponent(cbContractCategory, index, 1);
        myPanel.addComponent(cmbContractCategory, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        // The find/stop panel uses fixed coordinates, whatever number of rows was added above.
        myPanel.addFilledComponent(find_stop_Panel, 1, 5, 1, 3, 1);
    }

    protected void fillDefaultsForControls() {
        // Preselects a fixed match option and sets the to date to the maximum date, leaving the
        // range open by default.
        cmbSearchOption.setSelectedOption(12);
        dfToDate.setDate(ABSUtil.getABSMaxDate());
        cbContractType.setSelected(false);
        cmbContractType.setEnabled(false);
        // When the search field requires primary contracts, the category is forced to option 3.
        // The checkbox and combo are then disabled so the user cannot change or widen it.
        if (((JABSContractSearchField) searchField).isFilterForCategoryPrimaryContract()) {
            cbContractCategory.setSelected(true);
            cbContractCategory.setEnabled(false);
            cmbContractCategory.setOptionVisible(3, true);
            cmbContractCategory.setSelectedOption(3);
            cmbContractCategory.setEnabled(false);
        } else {
            cbContractCategory.setSelected(false);
            cmbContractCategory.setEnabled(false);
        }
        // cbActive is created in createAddToolPanel, not here, so each use is null-guarded. Saved
        // grid controls are restored only when both it and gridInfo exist.
        if (cbActive != null) {
            cbActive.setSelected(true);
        }
        if (cbActive != null && gridInfo != null) {
            gridInfo.setSavedControls(this);
        }
    }

    /**
     * Requires createAddToolPanel to have run. It always ticks the box; active=true also locks it.
     */
    public void restrictForActive(boolean active) {
        cbActive.setSelected(true);
        if (active) {
            cbActive.setEnabled(false);
        } else {
            cbActive.setEnabled(true);
        }
    }

    @Override
    public void actionsAfterShowColumns() {
        try {
            // Columns being shown starts a search at once; any failure in it is logged and shown.
            launchFinding();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public boolean userSelectedToSearchForActive() {
        // True only when the box is both enabled and ticked. After restrictForActive(true), it
        // returns false even though the box shows ticked.
        return cbActive.isEnabled() && cbActive.isSelected();
    }

    @Override
    protected boolean checkAllFields() {
        // Each failing check shows an error dialog anchored on the offending control and stops at
        // the first failure. Ticked type or category filters need a selection, and the from date
        // is always required.
        if (dfFromDate.getSQLDate() == null) {
            JOptionPane.showMessageDialog(dfFromDate, res2.getString("msgFromDateShouldBeFilled"), res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cbContractType.isSelected() && cmbContractType.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(cmbContractType, res2.getString("msgContractTypeShouldBeFilled"), res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cbContractCategory.isSelected() && cmbContractCategory.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(cmbContractCategory, res2.getString("msgContractCategoryShouldBeFilled"), res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void createAddToolPanel() {
        // The active checkbox starts ticked and lives in the extra tool panel;
        // getControlsToSaveForDefaultTableModel saves its state.
        addToolPanel = new JPanel();
        cbActive = new JABSCheckBox();
        cbActive.setText(res2.getString("cbOnlyActive"));
        cbActive.setName("cbActive");
        addToolPanel.add(cbActive);
        cbActive.setSelected(true);
    }

    @Override
    protected void paintLoadButtonsAtEast() {
        // Setting eastPanel to null leaves out the east load-button panel.
        eastPanel = null;
    }

    @Override
    public String getPrintTitle() {
        // The title is a fixed English string, not taken from a bundle.
        return "Contract search results";
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList headerRows = new ArrayList();
        // Uses the same condition as createSelectionCriteria, so the text row is printed only when
        // a text filter was applied.
        if (cmbSearchContract.getSelectedOption() >= 0 && cmbSearchOption.getSelectedOption() >= 0 && (txtSearchingFor.getText() != null) && (!txtSearchingFor.getText().trim().equals(""))) {
            ABSPrintGridHeaderRow headerRow = new ABSPrintGridHeaderRow(
                    new ContractSRCTableModel.SearchContractCmbModel().getOptionText(cmbSearchContract.getSelectedOption()) + ":",
                    new CustomerTableModel.SearchOptionCmbModel().getOptionText(cmbSearchOption.getSelectedOption()),
                    txtSearchingFor.getText());
            headerRows.add(headerRow);
        }
        // The date row is always printed with the raw to date, which can be null here even though
        // the criteria substitute the maximum date. Master agreement and customer filters are not
        // printed.
        ABSPrintGridHeaderRow headerRow2 = new ABSPrintGridHeaderRow(lblFromDate.getText() + ":", dfFromDate.getSQLDate(), dfToDate.getSQLDate());
        headerRows.add(headerRow2);

        // The cast happens before the checkbox test; it is safe because an unticked type combo is
        // emptied and yields null.
        ContractType contractType = (ContractType)cmbContractType.getSelectedItem();
        if (cbContractType.isSelected() && contractType != null) {
            ABSPrintGridHeaderRow headerRow3 = new ABSPrintGridHeaderRow(cbContractType.getText() + ":", contractType.getCode(), contractType.getDescription());
            headerRows.add(headerRow3);
        }
        if (cbContractCategory.isSelected()) {
            // A fresh model built with the same flag turns the selected index back into its
            // display text.
            ABSPrintGridHeaderRow headerRow4 = new ABSPrintGridHeaderRow(cbContractCategory.getText() + ":",
                    new ContractCategoryComboModel(hasRouteAssistantContract).getOptionText(cmbContractCategory.getSelectedOption()));
            headerRows.add(headerRow4);
        }       
        return headerRows;
    }

    @Override
    public ArrayList getControlsToSaveForDefaultTableModel() {
        // Only the active checkbox is saved with the table settings.
        ArrayList controls = new ArrayList();
        if (cbActive != null) {
            controls.add(cbActive);
        }
        return controls;
    }

    @Override
    public ArrayList getRowsListDefaultModel(ArrayList listObj) {
        ArrayList<ArrayList> rows = super.getRowsListDefaultModel(listObj);
        ArrayList objectList = new ArrayList();
        // Replace the numeric contract category in column 22 with its display text
        for (ArrayList contract : rows) {
            // Column 22 must hold an Integer, or the cast throws. The model is built with true so
            // option 4 can be named whatever the module setting. The row lists are changed in
            // place and collected into a new outer list.
            int categoryValue = (Integer)contract.get(22);
            contract.set(22, new ContractCategoryComboModel(true).getOptionText(categoryValue));
            objectList.add(contract);
        }
        return objectList;
    }
}
