package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.ViewAbsLogTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * The log messages of the application: the log type and the priorities chosen on top select the
 * messages, listed one by one and counted per source below.
 */
public class JAbsLog extends JABSPresentationObject {

    /** the option of the log type combo that selects every type */
    private static final int LOG_TYPE_ALL = 99;

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
    protected ABSRBBtnGroupModel.MyComboBox cmbLogType;
    /** one box per priority: message 1, warning 2, error 3, stack trace 4, debug 5 */
    protected JABSCheckBox[] cbPriorities;
    protected JABSButton btnView;
    protected ViewAbsLogTable viewAbsLogTable;
    protected StatisticsAbsLogTable statisticsAbsLogTable;

    public JAbsLog(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    /**
     * @return the conditions of the fields: the log type unless all types are chosen, and the
     *         priorities that are not ticked left out; null when no priority is ticked
     */
    public SelectionCriteria getSelectionCriteriaFromFields() {
        SelectionCriteria sc = new SelectionCriteria();
        int logType = cmbLogType.getSelectedOption();
        if (logType > 0 && logType != LOG_TYPE_ALL) {
            sc.addCondition("LOG_TYPE", 1, Integer.valueOf(logType), 9);
        }
        boolean anyPriority = false;
        for (int i = 0; i < cbPriorities.length; i++) {
            if (cbPriorities[i].isSelected()) {
                anyPriority = true;
            } else {
                sc.addCondition("PRIORITY", 2, Integer.valueOf(i + 1), 9);
            }
        }
        return anyPriority ? sc : null;
    }

    /** All log types and every priority but debug. */
    public void fillDefaults() {
        cmbLogType.setSelectedOption(LOG_TYPE_ALL);
        for (int i = 0; i < cbPriorities.length; i++) {
            cbPriorities[i].setSelected(i != 4);
        }
    }

    public void firstKeyFieldGetFocus() {
        cmbLogType.requestFocus();
    }

    /** the grid whose rows are counted and exported */
    public JABSTablePanel getTableForCounter() {
        return viewAbsLogTable;
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbLogType;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("AbsLogForm_Res");
        cmbLogType = new ViewAbsLogTableModel.LogTypeRBBtnGroup().createComboBox(false);
        cmbLogType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        String[] keys = {"cbPriorityMessage", "cbPriorityWarning", "cbPriorityError", "cbPriorityStackTrace", "cbPriorityDebug"};
        cbPriorities = new JABSCheckBox[keys.length];
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblLogType")), 1, 1);
        panel.addComponent(cmbLogType, 1, 2, 5, 1);
        panel.addComponent(new JLabel(res.getString("lblPriority")), 2, 1);
        for (int i = 0; i < keys.length; i++) {
            cbPriorities[i] = new JABSCheckBox();
            cbPriorities[i].setText(res.getString(keys[i]));
            panel.addComponent(cbPriorities[i], 2, i + 2);
        }
        viewAbsLogTable = new ViewAbsLogTable(this);
        statisticsAbsLogTable = new StatisticsAbsLogTable(this);
        btnView = new JABSButton(false);
        btnView.setText(res.getString("btnViewLast"));
        btnView.addActionListener(e -> {
            viewAbsLogTable.populate(null, true);
            statisticsAbsLogTable.populate(null, true);
        });
        panel.addComponent(btnView, 3, 2);
        fillDefaults();

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titleLogMessagesTable"), viewAbsLogTable);
        tabs.addTab(res.getString("titleStatisticsLogMessagesTable"), statisticsAbsLogTable);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
