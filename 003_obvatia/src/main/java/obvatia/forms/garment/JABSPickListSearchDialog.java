/*
 * A search dialog for pick lists built on the exclusive search dialog framework.
 * initialiseInputControls creates the filter controls, paint_searchDialog lays them out and
 * checkAllFields validates them. createSelectionCriteria then turns them into a SelectionCriteria
 * limited to the current business unit. The type and status checkboxes work as inclusion toggles:
 * every unchecked one adds one condition on that pick list type or status. A plant-level setting
 * decides whether the area-code filter is shown and usable, and an item listener keeps the date,
 * stockroom and area controls enabled or cleared to match their checkboxes. setDialogConfiguration
 * can disable some of the toggles when the dialog is opened from the pick list based issue screen.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class JABSPickListSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener
{

    /**
     * Loaded at the start of initialiseInputControls. The inner option models and the error
     * messages read it, so nothing that uses it may run before that method. Being transient, it is
     * not written when the dialog is serialized.
     */
    private transient ABSResourceBundle res;

// <editor-fold desc="Fields">
    private JLabel lblPickListType;
    private JABSCheckBox cbManual,
            cbOptimized, cbRouteBased;
    private JABSCheckBox cbByDate;
    private ABSRBBtnGroup rbOnFrom;
    private JABSOptionsComboBox cmbDateType;
    private JABSDateField dfDate;
    private JABSCheckBox cbStockroom;
    private StockRoomComboBox cmbStockRoom;
    private JABSCheckBox cbAreaCode;
    private AreaComboBox cmbAreaCode;
    private JLabel lblStatus;
    private JABSCheckBox cbProposal,
            cbPickingInProgress, cbPickingCompleted,
            cbIssueInProgress, cbIssueCompleted, cbCancelled;
    /**
     * Set from the USESTOCKROOMLOCATIONAREA setting in initialiseInputControls. It then decides
     * whether the area controls are visible, laid out and enabled.
     */
    private boolean useStockroomLocationArea = false;
// </editor-fold>
// <editor-fold desc="Fields">
    /**
     * indicates that the search is done from the pick list based issue
     */
    protected static final int FROM_PL_BASED_ISSUE = 1;
    /**
     * indicates that the search is done from the pick list
     */
    protected static final int FROM_PL = 2;
// </editor-fold>
// <editor-fold desc="Constructors">

    public JABSPickListSearchDialog(JABSSearchField searchField)
    {
        // Passes a null owner frame to the two-argument constructor.
        this(searchField, null);
    }

    public JABSPickListSearchDialog(JABSSearchField searchField, JFrame jFrame)
    {
        super(searchField, jFrame);
    }
// </editor-fold>
// <editor-fold desc="Methods">

    @Override
    public SelectionCriteria createSelectionCriteria()
    {
        // Conditions supplied by the search field are copied first, so the filters below are added
        // to the copy and the field's own criteria are left unchanged.
        SelectionCriteria sc = null;
        if (searchField.getAdditionalSelectionCriteria() != null)
        {
            sc = (SelectionCriteria) searchField.getAdditionalSelectionCriteria().makeCopy();
        }
        if (sc == null)
        {
            sc = new SelectionCriteria();
        }

        sc.addCondition("businessunit_id", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);

        // One condition per unchecked type, on type codes 1, 2 and 4. With all three checked, no
        // type condition is added at all.
        if (!cbManual.isSelected())
        {
            sc.addCondition("picklisttype", 2, 1, 9);
        }
        if (!cbOptimized.isSelected())
        {
            sc.addCondition("picklisttype", 2, 2, 9);
        }
        if (!cbRouteBased.isSelected())
        {
            sc.addCondition("picklisttype", 2, 4, 9);
        }

        // Operator 1 is used by default. It is the one sent when the "On" option (value 1 of
        // RelOpRBBtnGroupModel) is selected.
        int relationalOperator = 1;
        if (cbByDate.isSelected())
        {
            // The combo's selected index is mapped to a column property by the exclusive search
            // field, so the date type choice decides which column is filtered.
            String columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(
                                                        cmbDateType.getSelectedIndex());
            // Value 2 is the "From" option, which switches the operator from 1 to 4.
            if (rbOnFrom.getSelectedValue() == 2)
            {
                relationalOperator = 4;
            }
            // A creation timestamp filter is sent against the creationtimestamp_trunc property
            // instead of the raw column name.
            if (columnProperty.equals("creationtimestamp"))
            {
                columnProperty = "creationtimestamp_trunc";
            }

            sc.addCondition(columnProperty, relationalOperator, dfDate.getSQLDate(), 9);
        }
        if (cbStockroom.isSelected())
        {
            StockRoom stockroom = (StockRoom) cmbStockRoom.getObjectSelected();
            // No stockroom condition is added when nothing is selected or the selected stockroom
            // has ID -1.
            if (stockroom != null && stockroom.getID() != -1)
            {
                sc.addCondition("processingstockroom_id", 1, stockroom.getID(), 9);
            }
        }
        if (cbAreaCode.isSelected())
        {
            // the area code combo returns a String
            String areaCode = (String) cmbAreaCode.getObjectSelected();
            // The combo's "all" entry is recognised by comparing, without regard to case, with the
            // msgAll text of the PickListStatusControl_Res bundle. Choosing it adds no area
            // condition.
            if (areaCode != null && !areaCode.equalsIgnoreCase(ABSResourceBundle.getBundle("PickListStatusControl_Res").getString("msgAll")))
            {
                sc.addCondition("areacode", 1, areaCode, 9);
            }
        }

        // Each unchecked status adds a condition on the status ID that the app server returns for
        // type "PL" and that status code. If a lookup throws, an error dialog is shown, and the
        // criteria built up to that point, with fewer status conditions, are still returned.
        try
        {
            if (!cbPickingCompleted.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "30",
                                        Locale.getDefault()),
                                9);
            }
            if (!cbIssueInProgress.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "50",
                                        Locale.getDefault()),
                                9);
            }
            if (!cbProposal.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "10",
                                        Locale.getDefault()),
                                9);
            }
            if (!cbPickingInProgress.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "20",
                                        Locale.getDefault()),
                                9);
            }
            if (!cbCancelled.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "40",
                                        Locale.getDefault()),
                                9);
            }
            if (!cbIssueCompleted.isSelected())
            {
                sc.addCondition("status_id", 2,
                                ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "60",
                                        Locale.getDefault()),
                                9);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError1"));
        }
        return sc;
    }

    @Override
    public void initialiseInputControls()
    {
        // The bundle must be loaded before RelOpRBBtnGroupModel and DateTypeRBBtnGroupModel are
        // created below, because their constructors read labels from res.
        res = ABSResourceBundle.getBundle("PickList_Res");
        // The plant setting is read as an Integer, and any non-zero value turns the area-code
        // filter on.
        useStockroomLocationArea =
                ((Integer) ProxyAppServer.getInstance().getSettingValue(
                                                                        ABSSettings.getCurrentBusinessUnit().getPlant(),
                                                                        "USESTOCKROOMLOCATIONAREA")).
                intValue() != 0;

        cbByDate = new JABSCheckBox();
        cbByDate.setText(res.getString("cbByDate_Text"));
        cbByDate.addItemListener(new MyItemListener());
        rbOnFrom = new RelOpRBBtnGroupModel().createABSRBBtnGroup();
        // Starts with value 1 selected, the "On" option, which createSelectionCriteria maps to
        // operator 1.
        rbOnFrom.setSelectedValue(1);
        cmbDateType = new DateTypeRBBtnGroupModel().createComboBox();
        cmbDateType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        dfDate = new JABSDateField();
        cbStockroom = new JABSCheckBox(res.getString("cbByStockroom"));
        cbStockroom.addItemListener(new MyItemListener());
        cmbStockRoom = StockRoomComboBox.createComboBox();
        cmbStockRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // refresh the area codes for the selected stock room
        cmbStockRoom.addActionListener(new ActionListener()
                                       {

                                           @Override
                                           public void actionPerformed(ActionEvent e)
                                           {
                                               // Whenever a stockroom is chosen, the area combo is
                                               // reloaded with only the areas of that stockroom's
                                               // ID.
                                               if (cmbStockRoom.getSelectedItem() != null)
                                               {
                                                   SelectionCriteria sc = new SelectionCriteria();
                                                   sc.addCondition("stockRoom", 1, ((StockRoom) cmbStockRoom.getSelectedItem()).getID(), 9);
                                                   cmbAreaCode.refresh(sc);
                                               }
                                           }
                                       });
        cmbStockRoom.refreshCurrentBU();

        cbAreaCode = new JABSCheckBox(res.getString("cbByAreaCode"));
        cbAreaCode.addItemListener(new MyItemListener());
        cmbAreaCode = AreaComboBox.createComboBox();
        cmbAreaCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Hidden area controls are also left out of the layout in paint_searchDialog.
        cbAreaCode.setVisible(useStockroomLocationArea);
        cmbAreaCode.setVisible(useStockroomLocationArea);

        lblStatus = new JLabel(res.getString("lblStatus"));
        cbProposal = new JABSCheckBox(res.getString("cbProposal"));
        cbPickingInProgress = new JABSCheckBox(res.getString("cbPickingInProgress"));
        cbPickingCompleted = new JABSCheckBox(res.getString("cbPickingCompleted"));
        cbIssueInProgress = new JABSCheckBox(res.getString("cbIssueInProgress"));
        cbIssueCompleted = new JABSCheckBox(res.getString("cbIssueCompleted"));
        cbCancelled = new JABSCheckBox(res.getString("cbCancelled"));
        // The status checkboxes share MyItemListener, but none of its branches matches them, so
        // toggling a status only changes the criteria.
        cbProposal.addItemListener(new MyItemListener());
        cbPickingInProgress.addItemListener(new MyItemListener());
        cbPickingCompleted.addItemListener(new MyItemListener());
        cbIssueInProgress.addItemListener(new MyItemListener());
        cbIssueCompleted.addItemListener(new MyItemListener());
        cbCancelled.addItemListener(new MyItemListener());
        lblPickListType = new JLabel(res.getString("lblPickListType"));
        cbManual = new JABSCheckBox(res.getString("cbManual"));
        cbOptimized = new JABSCheckBox(res.getString("cbOptimized"));
        cbRouteBased = new JABSCheckBox(res.getString("cbRouteBased"));
    }

    @Override
    protected void configureTable()
    {
        tblSearchResults.addSortCriteria(0, true, false); //sort ascending on the first column
    }


    @Override
    public void paint_searchDialog()
    {
        // row moves down only after a full row is placed, so the area row takes a row only when
        // that setting is on. The rows below are placed relative to it.
        int row = 1;
        /*--------------------------------------------------
        Selection panel
        --------------------------------------------------*/

        // ROW: ---------------------------------
        myPanel.addComponent(cbByDate, row, 1);

        ABSGridBagPanel tempPanel2 = new ABSGridBagPanel();
        tempPanel2.addComponent(rbOnFrom.getRBButton(1), 1, 1);
        tempPanel2.addComponent(rbOnFrom.getRBButton(2), 1, 2);
        tempPanel2.addComponent(cmbDateType, 1, 3);
        tempPanel2.addComponent(dfDate, 1, 4);
        // The panel spans three columns starting at column 2, so the on/from buttons, date type
        // and date sit on one line beside the checkbox.
        myPanel.addComponent(tempPanel2, row++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        // ROW: ---------------------------------
        myPanel.addComponent(cbStockroom, row, 1);
        myPanel.addComponent(cmbStockRoom, row++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        // ROW: ---------------------------------
        if (useStockroomLocationArea)
        {
            myPanel.addComponent(cbAreaCode, row, 1);
            myPanel.addComponent(cmbAreaCode, row++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        }

        // Status and type labels go at row + 2 and row + 3, because the checkbox panel next to
        // them spans two grid rows. The types on its second row therefore line up with the type
        // label.
        myPanel.addComponent(lblStatus, row + 2, 1);

        ABSGridBagPanel tempPanel = new ABSGridBagPanel();
        tempPanel.addComponent(cbProposal, 1, 1);
        tempPanel.addComponent(cbPickingInProgress, 1, 2);
        tempPanel.addComponent(cbPickingCompleted, 1, 3);
        tempPanel.addComponent(cbIssueInProgress, 1, 4);
        tempPanel.addComponent(cbIssueCompleted, 1, 5);
        tempPanel.addComponent(cbCancelled, 1, 6);
        tempPanel.addComponent(cbManual, 2, 1);
        tempPanel.addComponent(cbRouteBased, 2, 2);
        tempPanel.addComponent(cbOptimized, 2, 3);
        myPanel.addComponent(tempPanel, row + 2, 2, 6, 2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        myPanel.addComponent(lblPickListType, row + 3, 1);

        // The find/stop panel and reload button sit at fixed rows 2 and 3 of column 5, whatever
        // rows the filters use.
        myPanel.addFilledComponent(find_stop_Panel, 2, 5, 1, 1, GridBagConstraints.BOTH);
        myPanel.addFilledComponent(btnReload, 3, 5, 1, 1, GridBagConstraints.BOTH);
    }

    @Override
    public Dimension getSelectionListDimension(DefaultListModel model)
    {
        int listSize = model.getSize();
        // A fixed width of 150 and 20 pixels of height per entry. For example, 5 entries give 150
        // x 100, and an empty model gets height 0.
        return new Dimension(150, 20 * listSize);
    }

    @Override
    public void initialiseOutputControls()
    {
        // The scroll pane size is set before the base class initialises the output controls.
        jScrollPane1.setPreferredSize(new Dimension(600, 250));
        super.initialiseOutputControls();
        btnStop.setRequestFocusEnabled(false);
    }

    @Override
    public boolean checkAllFields()
    {
        // Checks run in order, and the first one that fails shows its message and returns false,
        // so only one error shows at a time.
        if (cbByDate.isSelected() && dfDate.getSQLDate() == null)
        {
            dfDate.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgDate_should_be"),
                                          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            dfDate.requestFocus();
            return false;
        }

        if (cbStockroom.isSelected() && cmbStockRoom.getObjectSelected() == null)
        {
            cmbStockRoom.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgStockRoom_should_be"),
                                          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            cmbStockRoom.requestFocus();
            return false;
        }

        if (cbAreaCode.isSelected() && cmbAreaCode.getObjectSelected() == null)
        {
            cmbAreaCode.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgAreaCode_should_be"),
                                          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            cmbAreaCode.requestFocus();
            return false;
        }

        // At least one status must be checked: createSelectionCriteria adds a condition for each
        // unchecked status, so with none checked all six would be filtered.
        if (!cbProposal.isSelected() &&
            !cbPickingInProgress.isSelected() &&
            !cbPickingCompleted.isSelected() &&
            !cbIssueInProgress.isSelected() &&
            !cbIssueCompleted.isSelected() &&
            !cbCancelled.isSelected())
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStatus_should_be"),
                                          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The same rule holds for types: at least one of the three must be checked.
        if (!cbManual.isSelected() && !cbOptimized.isSelected() && !cbRouteBased.isSelected())
        {
            JOptionPane.showMessageDialog(this, res.getString("msgType_should_be"),
                                          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }//end checkAllFields
// </editor-fold>
// <editor-fold desc="Inner Classes">

    private class RelOpRBBtnGroupModel extends ABSRBBtnGroupModel
    {

        public RelOpRBBtnGroupModel()
        {
            // Values 1 and 2 map to the "On" and "From" labels. createSelectionCriteria tests for
            // value 2 when choosing its operator.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblOn");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblFrom");
        }
    }

    /**
     * Configure the dialog according to the origin of the search. For pick list based issues
     * some status and type selections are disabled.
     * Needs to be called after initialiseInputControls.
     * @param origin
     */
    public void setDialogConfiguration( int origin)
    {
        // Any origin other than FROM_PL_BASED_ISSUE leaves every checkbox enabled. Disabling
        // changes only whether a box can be toggled, not its checked state, so a box already
        // checked still filters the search.
        if (origin == JABSPickListSearchDialog.FROM_PL_BASED_ISSUE)      
        {
            // can only search for pick lists to be issued in the pick list based issue screen
            cbRouteBased.setEnabled(false);
            cbProposal.setEnabled(false);
            cbPickingInProgress.setEnabled(false);
            cbIssueCompleted.setEnabled(false);
            cbCancelled.setEnabled(false);
        }
    }

    private class DateTypeRBBtnGroupModel extends ABSRBBtnGroupModel
    {

        public DateTypeRBBtnGroupModel()
        {
            // These two options fill the date type combo. Its selected index picks the column
            // property in createSelectionCriteria.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblCreationDate");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblCompletionDate");
        }
    }

    private class MyItemListener implements ItemListener
    {

        @Override
        public void itemStateChanged(ItemEvent ie)
        {
            // The on/from buttons, date type and date field are enabled only while the by-date
            // checkbox is checked.
            if (ie.getSource().equals(cbByDate))
            {
                boolean enableDateControls = cbByDate.isSelected();
                rbOnFrom.getRBButton(1).setEnabled(enableDateControls);
                rbOnFrom.getRBButton(2).setEnabled(enableDateControls);
                dfDate.setEnabled(enableDateControls);
                cmbDateType.setEnabled(enableDateControls);
            }
            if (ie.getSource().equals(cbStockroom))
            {
                // Unchecking the stockroom clears its selection before disabling it, so a stale
                // stockroom is not kept behind a disabled combo.
                if (!cbStockroom.isSelected())
                {
                    cmbStockRoom.setSelectedNullItem();
                }
                cmbStockRoom.setEnabled(cbStockroom.isSelected());
                // The area controls need both the plant setting and a checked stockroom, because
                // the area list is filled from the selected stockroom.
                cbAreaCode.setEnabled(useStockroomLocationArea && cbStockroom.isSelected());
                cmbAreaCode.setEnabled(useStockroomLocationArea && cbStockroom.isSelected());
            }
            if (ie.getSource().equals(cbAreaCode))
            {
                if (!cbAreaCode.isSelected())
                {
                    // Unchecking the area code clears its selection in the same way as the
                    // stockroom.
                    cmbAreaCode.setSelectedNullItem();
                }
                cmbAreaCode.setEnabled(cbAreaCode.isSelected());
            }
        }
    }
// </editor-fold>
}
