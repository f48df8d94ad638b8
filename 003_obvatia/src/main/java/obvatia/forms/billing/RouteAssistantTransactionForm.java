/*
 * Shows route control transactions in a table, filtered by a two-option radio group and an
 * optional start date. The outer form sets the title, creates the inner presentation object and
 * forwards the Enter key to it. The inner object builds all widgets in initialize. Each refresh
 * path (Enter, choosing the pending option, or a change to a non-null date) passes the selected
 * option value and the date field's SQL date to the table's setPopulationType, then calls
 * populate. The screen has no record of its own, so the load, store, create and remove hooks do
 * nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;

public class RouteAssistantTransactionForm extends JDataEntryPanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
    private JRouteControlAssistant presentation;

    public RouteAssistantTransactionForm(Frame f) {
        this(0, f);
    }

    public RouteAssistantTransactionForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        setTitle(res.getString("titleRouteAssistantTransaction"));
    }

    /**
     * Stores the presentation in the field that actionEnterPressed uses, and links the
     * presentation back to this form as its parent.
     */
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JRouteControlAssistant();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    /**
     * The screen has no key or editable fields, so these enable and focus hooks are left empty.
     */
    public void enableKeyFields() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }

    /**
     * Enter reloads the table with the currently selected option and date.
     */
    protected void actionEnterPressed() {
        presentation.populateTable();
    }

    /**
     * Presentation object for the filter controls and the result table. initialize, reached
     * through jbInit, builds every widget, so setEnabled and populateTable depend on it having run
     * first.
     */
    protected class JRouteControlAssistant extends JABSPresentationObject {

        protected ABSResourceBundle res;
        protected RouteControlAssistantTable rcTable;
        private ABSRBBtnGroup rbPending;
        private JABSDateField dfFromDate;
        private JLabel lblShow;
        private RBItemListener rbItemListener;
        /**
         * Captured once when the presentation is constructed. The default date for the "from"
         * option is computed from this value, not from the moment the option is picked.
         */
        private Date currentDate = new Date(System.currentTimeMillis());

        public JRouteControlAssistant() {

        }

        public int getMode() {
            return 3;
        }

        public void setAccessLevel(int accessLevel) {
            super.setAccessLevel(accessLevel);
        }

        protected void mapObjectToScreen(PersistentObject po) {
        }

        protected void mapScreenToObject(PersistentObject po) {
        }

        /**
         * Nothing is loaded by ID here; rows come only from the table's own population.
         */
        public PersistentObject load(long oID) {
            return null;
        }

        public void store() {
        }

        public void create() {
        }

        public void remove() {
        }

        protected void initialize() {
            res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
            lblShow = new JLabel();
            lblShow.setText(res.getString("lblShow"));

            // The group's property change listener sets the date field's enabled state and
            // triggers the reload for the pending option.
            rbPending = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
            rbItemListener = new RBItemListener();
            rbPending.addPropertyChangeListener(rbItemListener);

            dfFromDate = new JABSDateField();

            // Reloads on every change to a non-null date. A change to an empty date, such as
            // clearing the field, leaves the table as it is.
            dfFromDate.addDateChangeListener(new DateChangeListener() {
                public void dateChanged(DateChangeEvent e) {
                    if (dfFromDate.getSQLDate() != null) {
                        rcTable.setPopulationType(rbPending.getSelectedValue(), dfFromDate.getSQLDate());
                        rcTable.populate();
                    }
                }
            });

            // The table is created after the date listener is registered. The listener reads
            // rcTable only when it fires, so this order holds as long as no date change happens
            // earlier in initialize.
            rcTable = new RouteControlAssistantTable(this);

            this.setLayout(new BorderLayout());
            ABSGridBagPanel tabRoutes = new ABSGridBagPanel();
            tabRoutes.addFilledComponent(lblShow, 1, 1);
            tabRoutes.addFilledComponent(rbPending.getRBButton(ShowFilterRBBtnGroup.OPT_PENDING), 1, 2);
            tabRoutes.addFilledComponent(rbPending.getRBButton(ShowFilterRBBtnGroup.OPT_PENDING_FROM), 1, 3);
            tabRoutes.addFilledComponent(dfFromDate, 1, 4);
            tabRoutes.addFilledComponent(rcTable, 2, 1, 6, 9, 1);
            // Start with the plain pending filter. The date field is cleared and disabled in the
            // listener for that option.
            // The table starts empty until a population is triggered.
            rcTable.getTableModel().setDataArray(null);
            rbPending.setSelectedValue(ShowFilterRBBtnGroup.OPT_PENDING);

            this.add(tabRoutes, BorderLayout.CENTER);
        }

        private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel {

            public static final int OPT_PENDING = 1;
            public static final int OPT_PENDING_FROM = 2;

            /**
             * Fills two parallel arrays indexed the same way: slot 0 holds the pending option and
             * its label, and slot 1 holds the "from" option with the rbAllFrom label. The guard
             * writes the enclosing presentation's res field, loading the bundle if this group is
             * built before initialize sets it.
             */
            ShowFilterRBBtnGroup() {
                if (res == null) {
                    res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
                }

                optionValues = new int[2];
                optionText = new String[2];
                optionValues[0] = OPT_PENDING;
                optionText[0] = res.getString("rbPending");
                optionValues[1] = OPT_PENDING_FROM;
                optionText[1] = res.getString("rbAllFrom");
            }
        }

        protected void jbInit() {
            initialize();
        }

        public void setEnabled(boolean enabled) {
            // The date field is enabled only while the panel is enabled and the "from" option is
            // selected.
            super.setEnabled(enabled);
            dfFromDate.setEnabled(enabled && rbPending.getSelectedValue() == ShowFilterRBBtnGroup.OPT_PENDING_FROM);
        }

        /**
         * In pending mode the radio listener has already cleared the date field, so the table
         * receives the pending option together with that cleared date.
         */
        void populateTable() {
            rcTable.setPopulationType(rbPending.getSelectedValue(), dfFromDate.getSQLDate());
            rcTable.populate();
        }

        private class RBItemListener
                implements PropertyChangeListener {

            public RBItemListener() {
            }

            /**
             * Events from any other source are ignored. An option value other than the two known
             * ones matches no case and changes nothing.
             */
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getSource() == rbPending) {
                    switch (rbPending.getSelectedValue()) {
                        case ShowFilterRBBtnGroup.OPT_PENDING:
                            dfFromDate.clearField();
                            dfFromDate.setEnabled(false);
                            populateTable();
                            break;
                        case ShowFilterRBBtnGroup.OPT_PENDING_FROM:
                            // Unlike the pending case, this branch does not call populateTable;
                            // any reload is left to the date-change listener registered in
                            // initialize. Example: a presentation constructed on the 10th of a
                            // month proposes the 3rd as the start date.
                            dfFromDate.setEnabled(true);
                            dfFromDate.setDate(ABSUtil.getDatePlusDays(currentDate, -7));
                            break;
                    }
                }
            }
        }
    }
}
