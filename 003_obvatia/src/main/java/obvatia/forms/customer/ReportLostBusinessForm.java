/*
 * Collects from/to ranges for business unit, date, activity, division, region, market segment,
 * sales area, chain, competitor and loss reason, plus route and depot unless the ROUTESELECTION
 * setting is "EU", and runs LostBusiness.rpt with them. initializeMainPanel reads that setting,
 * builds the widgets and their 'All' checkbox listeners, lays them out and ends with fillDefaults.
 * Each listener calls a set...SelectionEnabled helper that clears and disables a pair or
 * re-enables it over its full list. actionOk checks every unchecked pair and hands a snapshot of
 * the bounds to MyThread, which sets the report parameters, stores part of the filter on the
 * server and previews or prints.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Region;
import obvatia.bl.product.Activity;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.DivisionComboBox;
import obvatia.forms.plant.RegionComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Builds on the shared report selection dialog: initializeMainPanel and actionOk override its
 * hooks, while mainPanel and linkFromToField come from the parent.
 */
public class ReportLostBusinessForm extends ABSReportFormSelectionDialog
{
    /**
     * Bundle for every label and error message. Only initializeMainPanel assigns it, so each use,
     * including the title set in the constructor, needs that method to have run first.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    protected JLabel lblFromBusinessUnit;
    protected JLabel lblToBusinessUnit;
    protected BusinessUnitComboBox cmbFromBusinessUnit;
    protected BusinessUnitComboBox cmbToBusinessUnit;
    protected JABSCheckBox cbAllBusinessUnits;

    private javax.swing.JLabel lblFromDate;
    private javax.swing.JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;

    private javax.swing.JLabel lblFromActivity;
    private javax.swing.JLabel lblToActivity;
    private ActivityComboBox cmbFromActivity;
    private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivities;

    protected JLabel lblFromDivision;
    protected JLabel lblToDivision;
    protected DivisionComboBox cmbFromDivision;
    protected DivisionComboBox cmbToDivision;
    protected JABSCheckBox cbAllDivisions;

    protected JLabel lblFromRegion;
    protected JLabel lblToRegion;
    protected RegionComboBox cmbFromRegion;
    protected RegionComboBox cmbToRegion;
    protected JABSCheckBox cbAllRegions;

    protected JLabel lblFromMarketSegment;
    protected JLabel lblToMarketSegment;
    protected MarketSegmentComboBox cmbFromMarketSegment;
    protected MarketSegmentComboBox cmbToMarketSegment;
    protected JABSCheckBox cbAllMarketSegments;

    protected JLabel lblFromSalesArea;
    protected JLabel lblToSalesArea;
    protected SalesAreaComboBox cmbFromSalesArea;
    protected SalesAreaComboBox cmbToSalesArea;
    protected JABSCheckBox cbAllSalesAreas;

    private javax.swing.JLabel lblFromChain;
    private javax.swing.JLabel lblToChain;
    private ChainComboBox cmbFromChain;
    private ChainComboBox cmbToChain;
    private JABSCheckBox cbAllChains;

    private javax.swing.JLabel lblFromCompetitor;
    private javax.swing.JLabel lblToCompetitor;
    private CompetitorComboBox cmbFromCompetitor;
    private CompetitorComboBox cmbToCompetitor;
    private JABSCheckBox cbAllCompetitors;

    private javax.swing.JLabel lblFromLossReason;
    private javax.swing.JLabel lblToLossReason;
    private GainLostReasonComboBox cmbFromLossReason;
    private GainLostReasonComboBox cmbToLossReason;
    private JABSCheckBox cbAllLossReasons;

    private javax.swing.JLabel lblFromRoute;
    private RouteComboBox cmbFromRoute;
    private javax.swing.JLabel lblToRoute;
    private RouteComboBox cmbToRoute;
    private JABSCheckBox cbAllRoutes;
    private JABSNumberTextField txtRouteMax;
    private JABSNumberTextField txtRouteMin;

    private javax.swing.JLabel lblFromDepot;
    private javax.swing.JLabel lblToDepot;
    private DepotComboBox cmbFromDepot;
    private DepotComboBox cmbToDepot;
    private JABSCheckBox cbAllDepots;

    /**
     * Picks preview over direct printing in MyThread.run. Its starting value comes from the saved
     * print configuration for this workstation, or true when there is none.
     */
    private JABSCheckBox cbPreview;
    /**
     * Added to the panel only when selectionEU is false. MyThread.run combines it with
     * !selectionEU, so under EU it has no effect even though fillDefaults checks it.
     */
    private JABSCheckBox cbRouteLevel;
    /**
     * Sent as PARAM_SHOW_SELECTION, rendered as "true" or "false".
     */
    private JABSCheckBox cbSelections;

    private JLabel lblChoiceSelection;
    /**
     * Holds value 1 or 2 from ChoiceSelectionRBBtnGroup. actionOk reads it as showCustomer, and
     * only value 2 turns PARAM_SHOW_LOST_ACTIVITIES on.
     */
    private ABSRBBtnGroup btnGroupChoiceSelection;

    private JLabel lblSortSelection;
    /**
     * Holds 1, 2 or 3 from SortSelectionRBBtnGroup, passed unchanged as PARAM_SORTORDER;
     * fillDefaults starts it at 1.
     */
    private ABSRBBtnGroup btnGroupSortSelection;

    /**
     * Used twice: as the key for the workstation print configuration in fillDefaults, and as the
     * report loaded by ReportEngineNew in MyThread.run. Renaming it changes both.
     */
    private static final String reportName = "LostBusiness.rpt";

    /**
     * True when ROUTESELECTION equals "EU" or could not be read. In that case the route and depot
     * rows and cbRouteLevel are never added, actionOk skips their checks and keeps the default
     * bounds, and both show-route parameters are sent as false.
     */
    boolean selectionEU;
    /**
     * Profile of the logged-in user, loaded during panel setup. It stays null when that load
     * throws, because the exception is handled and setup continues.
     */
    SysUserProfile currentUser;

    /**
     * Lets the parent build the dialog on the given frame, then sets the title from res. res is
     * assigned only in initializeMainPanel, so that method must have run by the time super(f)
     * returns.
     */
    public ReportLostBusinessForm(java.awt.Frame f)
    throws Exception
    {
        super(f);
        setTitle(res.getString("titleReportLostBusiness"));
    }

    /**
     * Applies the business-unit 'All' box: false clears both boxes and disables them, true
     * re-enables them with the whole list selected. Enabling selects index 0 in the from-box and
     * the last index in the to-box, so it assumes both lists hold at least one entry.
     */
    private void setBUSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        if(enabled)
        {
            cmbFromBusinessUnit.setSelectedIndex(0);
            // getSize() - 1 is the last index: with four business units the to-box gets index 3,
            // so the range covers the whole list.
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() -1);
        }
    }

    /**
     * Same clear-or-full-range pattern for routes. The route lists were filled at setup for the
     * current business unit's plant, so the full range covers only that plant's routes.
     */
    private void setRouteSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromRoute.clearField();
            cmbToRoute.clearField();
        }

        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);

        if(enabled)
        {
            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() -1);
        }
    }

    /**
     * Unlike the other helpers, this disables first and deselects with setSelectedItem(null)
     * rather than clearField. checkBUSelection can empty these lists, but it also disables
     * cbAllActivities whenever it does, and that box's listener is the only caller that passes
     * true.
     */
    private void setActivitySelectionEnabled(boolean enabled)
    {
        cmbFromActivity.setEnabled(enabled);
        cmbToActivity.setEnabled(enabled);

        if(!enabled)
        {
            cmbFromActivity.setSelectedItem(null);
            cmbToActivity.setSelectedItem(null);
        }
        else
        {
            cmbFromActivity.setSelectedIndex(0);
            // The to-box takes the last index; when both lists hold, say, 7 activities for one
            // business unit, that is index 6.
            cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize() -1);
        }
    }

    /**
     * Division pair, with the same clear-or-full-range rules. Called only from the cbAllDivisions
     * listener, with the box's inverted state.
     */
    private void setDivisionSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromDivision.clearField();
            cmbToDivision.clearField();
        }

        cmbFromDivision.setEnabled(enabled);
        cmbToDivision.setEnabled(enabled);

        if(enabled)
        {
            cmbFromDivision.setSelectedIndex(0);
            cmbToDivision.setSelectedIndex(cmbToDivision.getModel().getSize() -1);
        }
    }

    /**
     * Region pair, with the same rules. Enabling needs a non-empty region list because it selects
     * by index.
     */
    private void setRegionSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromRegion.clearField();
            cmbToRegion.clearField();
        }

        cmbFromRegion.setEnabled(enabled);
        cmbToRegion.setEnabled(enabled);

        if(enabled)
        {
            cmbFromRegion.setSelectedIndex(0);
            cmbToRegion.setSelectedIndex(cmbToRegion.getModel().getSize() -1);
        }
    }

    /**
     * Market segment pair. When disabled its cleared values are ignored by actionOk, which keeps
     * the default bounds while cbAllMarketSegments is checked.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromMarketSegment.clearField();
            cmbToMarketSegment.clearField();
        }

        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);

        if(enabled)
        {
            cmbFromMarketSegment.setSelectedIndex(0);
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() -1);
        }
    }

    /**
     * Sales area pair, following the same disable-clears and enable-selects-all pattern.
     */
    private void setSalesAreaSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromSalesArea.clearField();
            cmbToSalesArea.clearField();
        }

        cmbFromSalesArea.setEnabled(enabled);
        cmbToSalesArea.setEnabled(enabled);

        if(enabled)
        {
            cmbFromSalesArea.setSelectedIndex(0);
            cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() -1);
        }
    }

    /**
     * Chain pair. Re-enabling always resets to the full list and discards any earlier narrower
     * choice.
     */
    private void setChainSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromChain.clearField();
            cmbToChain.clearField();
        }

        cmbFromChain.setEnabled(enabled);
        cmbToChain.setEnabled(enabled);

        if(enabled)
        {
            cmbFromChain.setSelectedIndex(0);
            cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() -1);
        }
    }

    /**
     * Competitor pair, with the same pattern. Its bounds are also stored in the report parameters
     * record in MyThread.run.
     */
    private void setCompetitorSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromCompetitor.clearField();
            cmbToCompetitor.clearField();
        }

        cmbFromCompetitor.setEnabled(enabled);
        cmbToCompetitor.setEnabled(enabled);

        if(enabled)
        {
            cmbFromCompetitor.setSelectedIndex(0);
            cmbToCompetitor.setSelectedIndex(cmbToCompetitor.getModel().getSize() -1);
        }
    }

    /**
     * Loss reason pair, with the same pattern. Its bounds go both to the report and to the stored
     * report parameters.
     */
    private void setLossReasonSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromLossReason.clearField();
            cmbToLossReason.clearField();
        }

        cmbFromLossReason.setEnabled(enabled);
        cmbToLossReason.setEnabled(enabled);

        if(enabled)
        {
            cmbFromLossReason.setSelectedIndex(0);
            cmbToLossReason.setSelectedIndex(cmbToLossReason.getModel().getSize() -1);
        }
    }

    /**
     * Depot pair, with the same pattern. It is only shown and checked when selectionEU is false.
     */
    private void setDepotSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromDepot.clearField();
            cmbToDepot.clearField();
        }

        cmbFromDepot.setEnabled(enabled);
        cmbToDepot.setEnabled(enabled);

        if(enabled)
        {
            cmbFromDepot.setSelectedIndex(0);
            cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() -1);
        }
    }

    /**
     * Two radio options with values 1 and 2. Only value 2 matters downstream, where MyThread.run
     * sends PARAM_SHOW_LOST_ACTIVITIES as true.
     */
    private class ChoiceSelectionRBBtnGroup extends ABSRBBtnGroupModel
    {
        /**
         * Field initializers run before the constructor body, so this bundle is loaded before the
         * option texts are read below.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportLostBusinessForm_Res");

        ChoiceSelectionRBBtnGroup()
        {
            // optionValues and optionText are parallel arrays from ABSRBBtnGroupModel: the value
            // at each index pairs with the text at the same index.
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbShowCust_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbShowCustAndAct_Text");
        }
    }

    /**
     * Three sort options valued 1 to 3. The chosen value travels unchanged to PARAM_SORTORDER.
     */
    private class SortSelectionRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportLostBusinessForm_Res");

        SortSelectionRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbSortCust_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbSortLoss_Text");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbSortCompetitor_Text");
        }
    }

    /**
     * Runs on every action event from either business-unit box. When both hold the same unit, both
     * activity lists are reloaded with that unit's activities and cbAllActivities is checked but
     * usable. Otherwise the lists are emptied and cbAllActivities is checked and locked, so an
     * activity range can only be chosen within one business unit. Either way the activity pair
     * ends up disabled.
     */
    public void checkBUSelection()
    {
        // A cleared box returns null, for example after the business-unit 'All' box disables the
        // pair. Such a state falls to the else branch and locks the activity selection.
        if(cmbFromBusinessUnit.getSelectedItem() != null &&
            cmbToBusinessUnit.getSelectedItem() != null &&
            cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem()))
        {
            // Both lists load from the from-box's unit, which equals the to-box's unit here.
            cmbFromActivity.refreshForBusinessUnitActivities(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());
            cmbToActivity.refreshForBusinessUnitActivities(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());
            cbAllActivities.setSelected(true);
            cbAllActivities.setEnabled(true);
            setActivitySelectionEnabled(false);
        }
        else
        {
            cmbFromActivity.removeAllItems();
            cmbToActivity.removeAllItems();
            // Forcing the box checked makes actionOk skip activity validation, so the empty lists
            // never reach the null checks and the default activity bounds apply.
            cbAllActivities.setSelected(true);
            cbAllActivities.setEnabled(false);
            setActivitySelectionEnabled(false);
        }
    }

    /**
     * Builds every widget and adds it to mainPanel. ROUTESELECTION is read first because
     * selectionEU decides which rows are laid out. fillDefaults runs last because it touches
     * nearly every widget created here.
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        res=ABSResourceBundle.getBundle("ReportLostBusinessForm_Res");
        try
        {
            // Loads the profile by the current user's ID through the application access manager. A
            // failure is handled and the form is still built.
            currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        // Route selection type from the system settings
            String routeSelection = "EU";

            // If reading the setting throws, the "EU" default stays in place, so the failure hides
            // route and depot selection rather than stopping setup. The error is only logged.
            try
            {
                    routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
            }
            catch(Exception e)
            {
                    ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
            }

            // Only an exact, case-sensitive "EU" sets selectionEU. Any other value shows route and
            // depot selection.
            if (routeSelection.equals("EU"))
            {
                    selectionEU = true;
            }
            else
            {
                    selectionEU = false;
            }

            // The three fading labels are section headers. Each is later placed across all nine
            // grid columns.
            lblCustomerSelection = new JABSFaddingLabel();
            lblCustomerSelection.setText(res.getString("lblCustomerSelection"));

        lblMainSelection = new JABSFaddingLabel();
            lblMainSelection.setText(res.getString("lblMainSelection"));

        lblMiscellaneousSelection = new JABSFaddingLabel();
            lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));

            lblFromBusinessUnit=new javax.swing.JLabel();
            lblFromBusinessUnit.setText(res.getString("lblBusinessUnit"));
            cmbFromBusinessUnit=new BusinessUnitComboBox();
            cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromBusinessUnit.setNotNull(true);
            lblFromBusinessUnit.setLabelFor(cmbFromBusinessUnit);
        // Every change to the from-box re-derives the activity lists through checkBUSelection. The
        // to-box gets the same listener below.
        cmbFromBusinessUnit.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        checkBUSelection();
                    }
                });

            lblToBusinessUnit=new javax.swing.JLabel();
            lblToBusinessUnit.setText(res.getString("lblTo"));
            cmbToBusinessUnit=new BusinessUnitComboBox();
            cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToBusinessUnit.setNotNull(true);
            lblToBusinessUnit.setLabelFor(cmbToBusinessUnit);
        cmbToBusinessUnit.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        checkBUSelection();
                    }
                });

            linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
            cbAllBusinessUnits = new JABSCheckBox();
            cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Checked means no business-unit filter: the listener clears and disables the pair, and
        // actionOk keeps the bounds " " and "ZZZZZZ".
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setBUSelectionEnabled(! cbAllBusinessUnits.isSelected());
            }
        });

            lblFromDate = new javax.swing.JLabel();
            lblFromDate.setText(res.getString("lblFromDate"));
            dfFromDate = new JABSDateField();
            // The dates have no 'All' box. actionOk refuses to continue unless both are filled and
            // from is not after to.
            dfFromDate.setNotNull(true);
            lblToDate = new javax.swing.JLabel();
            lblToDate.setText(res.getString("lblTo"));
            dfToDate = new JABSDateField();
            dfToDate.setNotNull(true);

            lblFromActivity = new javax.swing.JLabel();
            lblFromActivity.setText(res.getString("lblFromActivity_Text"));
            cmbFromActivity = ActivityComboBox.createComboBox();
            cmbFromActivity.setNotNull(true);
            cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblToActivity = new javax.swing.JLabel();
            lblToActivity.setText(res.getString("lblTo"));
            cmbToActivity = ActivityComboBox.createComboBox();
            cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToActivity.setNotNull(true);
            linkFromToField(cmbFromActivity, cmbToActivity);
            cbAllActivities = new JABSCheckBox();
            cbAllActivities.setText(res.getString("lblAll"));
        // Checking or unchecking this box switches the activity pair between disabled and the full
        // list. checkBUSelection decides whether the box can be clicked at all.
        cbAllActivities.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setActivitySelectionEnabled(! cbAllActivities.isSelected());
                }
            });

            lblFromDivision=new JLabel();
            lblFromDivision.setText(res.getString("lblFromDivision"));
            cmbFromDivision=DivisionComboBox.createComboBox();
            cmbFromDivision.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromDivision.setNotNull(true);

            lblToDivision=new JLabel();
            lblToDivision.setText(res.getString("lblTo"));
            cmbToDivision=DivisionComboBox.createComboBox();
            cmbToDivision.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToDivision.setNotNull(true);

            cbAllDivisions = new JABSCheckBox();
            cbAllDivisions.setText(res.getString("lblAll"));
        linkFromToField(cmbFromDivision,cmbToDivision);
        // Same wiring for every customer classification below: the 'All' box's inverted state is
        // passed to the matching set...SelectionEnabled helper.
        cbAllDivisions.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setDivisionSelectionEnabled(! cbAllDivisions.isSelected());
                }
            });

            lblFromRegion = new JLabel();
            lblFromRegion.setText(res.getString("lblFromRegion"));
            cmbFromRegion = RegionComboBox.createComboBox();
            cmbFromRegion.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromRegion.setNotNull(true);

            lblToRegion = new JLabel();
            lblToRegion.setText(res.getString("lblTo"));
            cmbToRegion = RegionComboBox.createComboBox();
            cmbToRegion.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToRegion.setNotNull(true);

            cbAllRegions = new JABSCheckBox();
            cbAllRegions.setText(res.getString("lblAll"));
        linkFromToField(cmbFromRegion,cmbToRegion);
        cbAllRegions.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setRegionSelectionEnabled(! cbAllRegions.isSelected());
                }
            });

            lblFromMarketSegment = new JLabel();
            lblFromMarketSegment.setText(res.getString("lblMarketSegment"));
            cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
            cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromMarketSegment.setNotNull(true);

            lblToMarketSegment = new JLabel();
            lblToMarketSegment.setText(res.getString("lblTo"));
            cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
            cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToMarketSegment.setNotNull(true);

            cbAllMarketSegments = new JABSCheckBox();
            cbAllMarketSegments.setText(res.getString("lblAll"));
        linkFromToField(cmbFromMarketSegment,cmbToMarketSegment);
        cbAllMarketSegments.addActionListener(
        new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
            {
                setMarketSegmentSelectionEnabled(! cbAllMarketSegments.isSelected());
            }
        });

            lblFromSalesArea = new JLabel();
            lblFromSalesArea.setText(res.getString("lblSalesArea"));
            cmbFromSalesArea = SalesAreaComboBox.createComboBox();
            cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromSalesArea.setNotNull(true);

            lblToSalesArea = new JLabel();
            lblToSalesArea.setText(res.getString("lblTo"));
            cmbToSalesArea = SalesAreaComboBox.createComboBox();
            cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToSalesArea.setNotNull(true);

            cbAllSalesAreas = new JABSCheckBox();
            cbAllSalesAreas.setText(res.getString("lblAll"));
        linkFromToField(cmbFromSalesArea,cmbToSalesArea);
        cbAllSalesAreas.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setSalesAreaSelectionEnabled(! cbAllSalesAreas.isSelected());
                }
            });

            lblFromChain = new javax.swing.JLabel();
            lblFromChain.setText(res.getString("lblChain"));
            cmbFromChain = ChainComboBox.createComboBox();
            cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromChain.setNotNull(true);

            lblToChain = new javax.swing.JLabel();
            lblToChain.setText(res.getString("lblTo"));
            cmbToChain = ChainComboBox.createComboBox();
            cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToChain.setNotNull(true);

            cbAllChains = new JABSCheckBox();
            cbAllChains.setText(res.getString("lblAll"));
        linkFromToField(cmbFromChain,cmbToChain);
        cbAllChains.addActionListener(
        new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
            {
                setChainSelectionEnabled(! cbAllChains.isSelected());
            }
        });

            lblFromCompetitor = new javax.swing.JLabel();
            lblFromCompetitor.setText(res.getString("lblCompetitor"));
            cmbFromCompetitor = CompetitorComboBox.createComboBox();
            cmbFromCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromCompetitor.setNotNull(true);

            lblToCompetitor = new javax.swing.JLabel();
            lblToCompetitor.setText(res.getString("lblTo"));
            cmbToCompetitor = CompetitorComboBox.createComboBox();
            cmbToCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToCompetitor.setNotNull(true);

            cbAllCompetitors = new JABSCheckBox();
            cbAllCompetitors.setText(res.getString("lblAll"));
        linkFromToField(cmbFromCompetitor,cmbToCompetitor);
            cbAllCompetitors.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setCompetitorSelectionEnabled(! cbAllCompetitors.isSelected());
                    }
                });

            lblFromLossReason = new javax.swing.JLabel();
            lblFromLossReason.setText(res.getString("lblLossReason"));
        cmbFromLossReason = GainLostReasonComboBox.createComboBox();
            cmbFromLossReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromLossReason.setNotNull(true);

            lblToLossReason = new javax.swing.JLabel();
            lblToLossReason.setText(res.getString("lblTo"));
        cmbToLossReason = GainLostReasonComboBox.createComboBox();
            cmbToLossReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToLossReason.setNotNull(true);

            cbAllLossReasons = new JABSCheckBox();
            cbAllLossReasons.setText(res.getString("lblAll"));
        linkFromToField(cmbFromLossReason,cmbToLossReason);
            cbAllLossReasons.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setLossReasonSelectionEnabled(! cbAllLossReasons.isSelected());
                    }
                });


            lblFromRoute=new javax.swing.JLabel();
            lblFromRoute.setText(res.getString("lblFrom_Route"));
            // Filled once, for the plant of the business unit that is current at setup. The route
            // lists do not follow the business-unit boxes on the form.
            cmbFromRoute=RouteComboBox.createComboBox();
            cmbFromRoute.setOptimiseCombo(false);
            cmbFromRoute.setNotNull(true);
            cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromRoute.refresh(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID());

            lblToRoute=new javax.swing.JLabel();
            lblToRoute.setText(res.getString("lblTo"));
            cmbToRoute=RouteComboBox.createComboBox();
            cmbToRoute.setOptimiseCombo(false);
            cmbToRoute.setNotNull(true);
            cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToRoute.refresh(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID());

            cbAllRoutes = new JABSCheckBox();
            cbAllRoutes.setText(res.getString("lblAll"));

            // Routes have their own 'All' box, like the other pairs. Under EU the row is never
            // shown, and actionOk ignores it.
            cbAllRoutes.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setRouteSelectionEnabled(! cbAllRoutes.isSelected());
                    }
                });

            lblFromDepot=new javax.swing.JLabel();
            lblFromDepot.setText(res.getString("lblDepot"));
            cmbFromDepot=DepotComboBox.createComboBox();
            cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Depot lists are filled for the same setup-time plant as the routes.
            cmbFromDepot.refresh(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbFromDepot.setNotNull(true);

            lblToDepot=new javax.swing.JLabel();
            lblToDepot.setText(res.getString("lblTo"));
            cmbToDepot=DepotComboBox.createComboBox();
            cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToDepot.refresh(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbToDepot.setNotNull(true);

            cbAllDepots = new JABSCheckBox();
            cbAllDepots.setText(res.getString("lblAll"));
        linkFromToField(cmbFromDepot,cmbToDepot);
            cbAllDepots.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setDepotSelectionEnabled(! cbAllDepots.isSelected());
                    }
                });

        lblChoiceSelection = new JLabel();
        lblChoiceSelection.setText(res.getString("lblShow_Text"));
        // createABSRBBtnGroup turns the model's parallel arrays into radio buttons, which are
        // fetched below with getRBButton.
        btnGroupChoiceSelection = new ChoiceSelectionRBBtnGroup().createABSRBBtnGroup();

            lblSortSelection = new JLabel();
        lblSortSelection.setText(res.getString("lblSort_Text"));
            btnGroupSortSelection = new SortSelectionRBBtnGroup().createABSRBBtnGroup();

            cbPreview = new JABSCheckBox();
            cbPreview.setText(res.getString("cbPreview"));

            cbSelections = new JABSCheckBox();
            cbSelections.setText(res.getString("cbShowSel"));

            cbRouteLevel = new JABSCheckBox();
            cbRouteLevel.setText(res.getString("cbRouteLevel"));

            // Grid columns: 1 holds the from-label, 2–4 the from-field, 5 the to-label, 6–8 the
            // to-field and 9 the 'All' box. line advances only on a row's last component. Traced
            // from line = 1: header 1, business units 2, dates 3, activities 4, customer header 5,
            // division through loss reason 6–12, then route 13 and depot 14 when shown. That puts
            // the miscellaneous header on row 15, or on row 13 under EU.
            mainPanel = new ABSGridBagPanel();
            int line = 1;

        mainPanel.addFilledComponent(lblMainSelection,line++,1,9,1,2);

        mainPanel.addComponent(lblFromBusinessUnit,line,1);
            mainPanel.addComponent(cmbFromBusinessUnit,line,2,3,1);
            mainPanel.addComponent(lblToBusinessUnit,line,5);
            mainPanel.addComponent(cmbToBusinessUnit,line,6,3,1);
        mainPanel.addComponent(cbAllBusinessUnits,line++,9,1,1);

        mainPanel.addComponent(lblFromDate,line,1);
            mainPanel.addComponent(dfFromDate,line,2,3,1);
            mainPanel.addComponent(lblToDate,line,5);
            mainPanel.addComponent(dfToDate,line++,6,3,1);

        mainPanel.addComponent(lblFromActivity, line, 1);
        mainPanel.addComponent(cmbFromActivity, line, 2, 3, 1);
            mainPanel.addComponent(lblToActivity, line, 5);
        mainPanel.addComponent(cmbToActivity, line, 6, 3, 1);
        mainPanel.addComponent(cbAllActivities, line++, 9, 1, 1);

        mainPanel.addFilledComponent(lblCustomerSelection,line++,1,9,1,2);

            mainPanel.addComponent(lblFromDivision, line, 1);
            mainPanel.addComponent(cmbFromDivision, line, 2, 3, 1);
            mainPanel.addComponent(lblToDivision, line, 5, 1, 1);
            mainPanel.addComponent(cmbToDivision, line, 6, 3, 1);
            mainPanel.addComponent(cbAllDivisions, line++, 9, 1, 1);

            mainPanel.addComponent(lblFromRegion, line, 1);
            mainPanel.addComponent(cmbFromRegion, line, 2, 3, 1);
            mainPanel.addComponent(lblToRegion, line, 5, 1, 1);
            mainPanel.addComponent(cmbToRegion, line, 6, 3, 1);
            mainPanel.addComponent(cbAllRegions, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromMarketSegment, line, 1);
        mainPanel.addComponent(cmbFromMarketSegment, line, 2, 3, 1);
            mainPanel.addComponent(lblToMarketSegment, line, 5, 1, 1);
              mainPanel.addComponent(cmbToMarketSegment, line, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments, line++, 9, 1, 1);

            mainPanel.addComponent(lblFromSalesArea, line, 1);
        mainPanel.addComponent(cmbFromSalesArea, line, 2, 3, 1);
            mainPanel.addComponent(lblToSalesArea, line, 5, 1, 1);
            mainPanel.addComponent(cmbToSalesArea, line, 6, 3, 1);
        mainPanel.addComponent(cbAllSalesAreas, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromChain, line, 1);
        mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
            mainPanel.addComponent(lblToChain, line, 5, 1, 1);
              mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
        mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromCompetitor, line, 1);
        mainPanel.addComponent(cmbFromCompetitor, line, 2, 3, 1);
            mainPanel.addComponent(lblToCompetitor, line, 5, 1, 1);
            mainPanel.addComponent(cmbToCompetitor, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCompetitors, line++, 9, 1, 1);

            mainPanel.addComponent(lblFromLossReason, line, 1);
        mainPanel.addComponent(cmbFromLossReason, line, 2, 3, 1);
            mainPanel.addComponent(lblToLossReason, line, 5, 1, 1);
            mainPanel.addComponent(cmbToLossReason, line, 6, 3, 1);
        mainPanel.addComponent(cbAllLossReasons, line++, 9, 1, 1);

            // Route and depot selection only when the route selection setting is not EU
            if (! selectionEU)
            {
                // Route and depot use the same five-column pattern as the other pairs, on the two
                // rows after loss reason.
                mainPanel.addComponent(lblFromRoute, line, 1);
                mainPanel.addComponent(cmbFromRoute, line, 2, 3, 1);
                mainPanel.addComponent(lblToRoute, line, 5, 1, 1);
                mainPanel.addComponent(cmbToRoute, line, 6, 3, 1);
                mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);

                mainPanel.addComponent(lblFromDepot, line, 1);
                mainPanel.addComponent(cmbFromDepot, line, 2, 3, 1);
                mainPanel.addComponent(lblToDepot, line, 5, 1, 1);
                mainPanel.addComponent(cmbToDepot, line, 6, 3, 1);
                mainPanel.addComponent(cbAllDepots, line++, 9, 1, 1);
            }

        mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1,9,1,2);

            mainPanel.addComponent(lblChoiceSelection, line, 1);
            mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1), line, 2, 3, 1);

        // Under EU the row counter still advances without adding cbRouteLevel. The second choice
        // option therefore always lands on the row below the first.
        if(! selectionEU) // show route selection?
            mainPanel.addComponent(cbRouteLevel, line++, 6, 2, 1);
        else
            line++; // no route selection

            // cbSelections shares a row with the second choice option, and cbPreview below shares
            // one with the first sort option, both starting at column 6.
            mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(2), line, 2, 3, 1);
            mainPanel.addComponent(cbSelections, line++, 6, 2, 1);

            mainPanel.addComponent(lblSortSelection, line, 1);
            mainPanel.addComponent(btnGroupSortSelection.getRBButton(1), line, 2, 3, 1);
            mainPanel.addComponent(cbPreview, line++, 6, 2, 1);

            mainPanel.addComponent(btnGroupSortSelection.getRBButton(2), line++, 2, 3, 1);
            mainPanel.addComponent(btnGroupSortSelection.getRBButton(3), line++, 2, 3, 1);

            // Must come after every widget above exists, because fillDefaults populates, clicks
            // and sets them.
            fillDefaults();
    }

    /**
     * Puts the form into its starting state. It uses doClick rather than setSelected so that each
     * 'All' box fires its action listener, which brings the paired combo boxes into line with the
     * box's new state.
     */
    private void fillDefaults()
    {
        // business units
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        // Both business-unit lists are filled just above, before this click, because the enabling
        // branch of setBUSelectionEnabled selects by index into them.
        cbAllBusinessUnits.doClick();

        // dates
        java.sql.Date cDate = new Date(java.util.Calendar.getInstance().getTime().getTime());
        // cDate is today, built from the current time in milliseconds. The from-date is built by
        // ABSUtil from today's year number, so the default range ends today.
        java.sql.Date minDate = ABSUtil.getDateFromYearMonthDay(ABSUtil.getYearNumber(cDate),0,1);

        dfFromDate.setDate(minDate);
        dfToDate.setDate(cDate);

        // Route and depot boxes are clicked even under EU, where their rows are hidden. actionOk
        // ignores them in that case.
        cbAllActivities.doClick();
        cbAllDivisions.doClick();
        cbAllRegions.doClick();
        cbAllMarketSegments.doClick();
        cbAllSalesAreas.doClick();
        cbAllChains.doClick();
        cbAllCompetitors.doClick();
        cbAllLossReasons.doClick();
        cbAllRoutes.doClick();
        cbAllDepots.doClick();

        // Both radio groups start on value 1: no lost activities shown, first sort order.
        btnGroupChoiceSelection.setSelectedValue(1);
        btnGroupSortSelection.setSelectedValue(1);

        // Looks up a saved print configuration for this report on this workstation. When none
        // exists (null), preview defaults to on.
        FormPrintConfiguration fpc =
            PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportLostBusiness",
                reportName,
                ABSSettings.getWorkstationSettings());
        cbPreview.setSelected( (fpc != null) ? fpc.isPreview() : true);
        cbSelections.setSelected(true);
        cbRouteLevel.setSelected(true);
    }

    /**
     * Turns the form into report bounds and starts the report. Each pair starts at wide defaults,
     * which stay in force while its 'All' box is checked: " " below and "ZZZZZZ" above for codes,
     * a twelve-Z upper bound for depots, and 0 to 999999 for route numbers. For each unchecked
     * pair it requires both selections and from ≤ to. The first failure shows a localized error
     * and returns false, so later checks are not run.
     */
    @Override
    public boolean actionOk()
    {
        String minBuCode = " ";
        String maxBuCode = "ZZZZZZ";
        java.sql.Date minDate = null;
        java.sql.Date maxDate = null;
        String minActivity = " ";
        String maxActivity = "ZZZZZZ";
        String minDivision = " ";
        String maxDivision = "ZZZZZZ";
        String minRegion = " ";
        String maxRegion = "ZZZZZZ";
        String minMarketSegment = " ";
        String maxMarketSegment = "ZZZZZZ";
        String minSalesArea = " ";
        String maxSalesArea = "ZZZZZZ";
        String minChain = " ";
        String maxChain = "ZZZZZZ";
        String minCompetitor = " ";
        String maxCompetitor = "ZZZZZZ";
        String minLossReason = " ";
        String maxLossReason = "ZZZZZZ";
        long minRoute = 0;
        long maxRoute = 999999;
        String minDepot = " ";
        String maxDepot = "ZZZZZZZZZZZZ";

        // Here both null checks come before either code is read. The blocks further down read the
        // from-code before checking the to-box, with the same outcome.
        if(! cbAllBusinessUnits.isSelected())
        {
            if(cmbFromBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinBU"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if(cmbToBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBU"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minBuCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            maxBuCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();

            // Codes compare as strings, character by character, not as numbers. "B10" to "B9"
            // passes because '1' sorts before '9', while "B9" to "B10" is rejected.
            if(minBuCode.compareTo(maxBuCode) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBU1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Presence is checked with getDate, and the value passed on comes from getSQLDate.
        if(dfFromDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this,res.getString("Min_date"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
            minDate = dfFromDate.getSQLDate();

        if(dfToDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this,res.getString("Max_date"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
            maxDate = dfToDate.getSQLDate();

        // Equal dates pass, which gives a single-day range.
        if(minDate.compareTo(maxDate) > 0)
        {
            JOptionPane.showMessageDialog(this,res.getString("Max_date1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Reachable only when checkBUSelection has left cbAllActivities usable, which means both
        // business-unit boxes name the same unit.
        if(! cbAllActivities.isSelected())
        {
            if(cmbFromActivity.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("Minimum_Activity"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minActivity = ((Activity) cmbFromActivity.getSelectedItem()).getCode();

            if(cmbToActivity.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("Maximum_Activity"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxActivity = ((Activity)cmbToActivity.getSelectedItem()).getCode();

            if(minActivity.compareTo(maxActivity) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("Maximum_Activity1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Division codes follow the same string rule: "10" to "9" is accepted because '1' < '9'.
        if(! cbAllDivisions.isSelected())
        {
            if(cmbFromDivision.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinDivision"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDivision = ((Division) cmbFromDivision.getSelectedItem()).getCode();

            if(cmbToDivision.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxDivision"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDivision = ((Division)cmbToDivision.getSelectedItem()).getCode();

            if(minDivision.compareTo(maxDivision) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxDivision1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if(! cbAllRegions.isSelected())
        {
            if(cmbFromRegion.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinRegion"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRegion = ((Region) cmbFromRegion.getSelectedItem()).getCode();

            if(cmbToRegion.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxRegion"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRegion = ((Region)cmbToRegion.getSelectedItem()).getCode();

            if(minRegion.compareTo(maxRegion) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxRegion1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Market segment bounds are checked in the same order: from present, to present, from ≤
        // to.
        if(! cbAllMarketSegments.isSelected())
        {
            if(cmbFromMarketSegment.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinMarketSegment"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();

            if(cmbToMarketSegment.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();

            if(minMarketSegment.compareTo(maxMarketSegment) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if(! cbAllSalesAreas.isSelected())
        {
            if(cmbFromSalesArea.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinSalesArea"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSalesArea = ((SalesArea) cmbFromSalesArea.getSelectedItem()).getCode();

            if(cmbToSalesArea.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxSalesArea"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();

            if(minSalesArea.compareTo(maxSalesArea) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxSalesArea1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if(! cbAllChains.isSelected())
        {
            if(cmbFromChain.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinChain"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minChain = ((Chain) cmbFromChain.getSelectedItem()).getCode();

            if(cmbToChain.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxChain"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxChain = ((Chain)cmbToChain.getSelectedItem()).getCode();

            if(minChain.compareTo(maxChain) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxChain1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if(! cbAllCompetitors.isSelected())
        {
            if(cmbFromCompetitor.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinCompetitor"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCompetitor = ((Competitor) cmbFromCompetitor.getSelectedItem()).getCode();

            if(cmbToCompetitor.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxCompetitor"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCompetitor = ((Competitor)cmbToCompetitor.getSelectedItem()).getCode();

            if(minCompetitor.compareTo(maxCompetitor) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxCompetitor1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Loss reason bounds. These two codes are also written into string slots 7 and 8 of the
        // stored report parameters.
        if(! cbAllLossReasons.isSelected())
        {
            if (cmbFromLossReason.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinLossReason"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minLossReason = ((GainLostReason) cmbFromLossReason.getSelectedItem()).getCode();

            if(cmbToLossReason.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxLossReason"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxLossReason = ((GainLostReason)cmbToLossReason.getSelectedItem()).getCode();

            if(minLossReason.compareTo(maxLossReason) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxLossReason1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }



        // Under EU this block does nothing even when the box is unchecked, so the bounds stay 0
        // and 999999.
        if(! cbAllRoutes.isSelected())
        {
            if(! selectionEU) // check only when the route selection setting is not EU
            {
                if(cmbFromRoute.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMinRoute"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();

                if(cmbToRoute.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxRoute"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();

                // Route numbers compare as longs, so 9 to 10 passes here although "9" sorts after
                // "10" as text.
                if(minRoute > maxRoute)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxRoute1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // Same EU rule for depots: the twelve-Z default upper bound stays whenever selectionEU is
        // true.
        if(! cbAllDepots.isSelected())
        {
            if(! selectionEU) // check only when the route selection setting is not EU
            {
                if(cmbFromDepot.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMinDepot"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
    
                minDepot = ((Depot)cmbFromDepot.getSelectedItem()).getCode();
    
                if(cmbToDepot.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxDepot"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
    
                maxDepot = ((Depot)cmbToDepot.getSelectedItem()).getCode();
    
                if(minDepot.compareTo(maxDepot) > 0)
                {
                    JOptionPane.showMessageDialog(this,res.getString("msgMaxDepot1"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // Radio and checkbox values are read here and passed by value, so MyThread.run reads no
        // widget.
        int showCustomer = btnGroupChoiceSelection.getSelectedValue();
        int sortOrder = btnGroupSortSelection.getSelectedValue();
        boolean showRoute = cbRouteLevel.isSelected();
        boolean showSelection = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try
        {
            // Arguments are positional and must match the constructor's order exactly. Many are
            // Strings, so swapping two of them compiles without complaint.
            MyThread thread = new
                MyThread(
                    minBuCode,
                    maxBuCode,
                    minDate,
                    maxDate,
                    minActivity,
                    maxActivity,
                    minDivision,
                    maxDivision,
                    minRegion,
                    maxRegion,
                    minMarketSegment,
                    maxMarketSegment,
                    minSalesArea,
                    maxSalesArea,
                    minChain,
                    maxChain,
                    minCompetitor,
                    maxCompetitor,
                    minLossReason,
                    maxLossReason,
                    minRoute,
                    maxRoute,
                    minDepot,
                    maxDepot,
                    preview,
                    showRoute,
                    showSelection,
                    showCustomer,
                    sortOrder
                );

            // Returns true as soon as the thread starts. Report errors arise later inside run and
            // are handled there, not by this catch.
            thread.start();
            return true;
        }
        catch(Exception e)
        {
            // Covers failures while creating or starting the thread, such as the RemoteException
            // the constructor declares. Returning false reports that no report was started.
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Carries a snapshot of the validated bounds and options and produces the report on its own
     * thread. Fields are set once in the constructor and then only read by run. selectionEU is
     * read from the enclosing form.
     */
    private class MyThread extends Thread
    {
        String minBuCode;
        String maxBuCode;
        java.sql.Date minDate;
        java.sql.Date maxDate;
        String minActivity;
        String maxActivity;
        String minDivision;
        String maxDivision;
        String minRegion;
        String maxRegion;
        String minMarketSegment;
        String maxMarketSegment;
        String minSalesArea;
        String maxSalesArea;
        String minChain;
        String maxChain;
        String minCompetitor;
        String maxCompetitor;
        String minLossReason;
        String maxLossReason;
        long minRoute;
        long maxRoute;
        String minDepot;
        String maxDepot;
        boolean preview;
        boolean showRoute;
        boolean showSelection;
        int showCustomer;
        int sortOrder;

        MyThread(
            String minBuCode,
            String maxBuCode,
            java.sql.Date minDate,
            java.sql.Date maxDate,
            String minActivity,
            String maxActivity,
            String minDivision,
            String maxDivision,
            String minRegion,
            String maxRegion,
            String minMarketSegment,
            String maxMarketSegment,
            String minSalesArea,
            String maxSalesArea,
            String minChain,
            String maxChain,
            String minCompetitor,
            String maxCompetitor,
            String minLossReason,
            String maxLossReason,
            long minRoute,
            long maxRoute,
            String minDepot,
            String maxDepot,
            boolean preview,
            boolean showRoute,
            boolean showSelection,
            int showCustomer,
            int sortOrder)
        throws RemoteException
        {
            super();
            // As a daemon thread, a report still running does not keep the JVM alive when the
            // other threads end.
            setDaemon(true);

            this.minBuCode = minBuCode;
            this.maxBuCode = maxBuCode;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minActivity = minActivity;
            this.maxActivity = maxActivity;
            this.minDivision = minDivision;
            this.maxDivision = maxDivision;
            this.minRegion = minRegion;
            this.maxRegion =maxRegion;
            this.minMarketSegment = minMarketSegment;
            this.maxMarketSegment = maxMarketSegment;
            this.minSalesArea = minSalesArea;
            this.maxSalesArea = maxSalesArea;
            this.minChain = minChain;
            this.maxChain = maxChain;
            this.minCompetitor = minCompetitor;
            this.maxCompetitor = maxCompetitor;
            this.minLossReason = minLossReason;
            this.maxLossReason = maxLossReason;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minDepot = minDepot;
            this.maxDepot = maxDepot;
            this.preview = preview;
            this.showRoute = showRoute;
            this.showSelection = showSelection;
            this.showCustomer = showCustomer;
            this.sortOrder = sortOrder;
        }

        /**
         * Order matters here. The language must be resolved before its code is sent, and the
         * report run ID must be obtained before preview or print because it is passed as a
         * parameter.
         */
        public void run()
        {
            try
            {

                ReportEngineNew ren = new ReportEngineNew(reportName);
                Language language = null;

                // If the current language translates descriptions it is used. Otherwise the
                // language of the current business unit's plant is used.
                if (obvatia.swing.ABSSettings.getCurrentLanguage().isTranslateDescription())
                {
                    language = obvatia.swing.ABSSettings.getCurrentLanguage();
                }
                else
                {
                    language = obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }

                // Reloads the chosen language by ID through the customer manager. Its code becomes
                // PARAM_LANGUAGECODE.
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

                // Every report parameter is set as a String, keyed by its name in the report's
                // curly-brace form.
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBuCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBuCode);
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form. Neither date can be
                // null here because actionOk rejected empty dates.
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_ACTIVITY}", minActivity);
                ren.setParameter("{?PARAM_MAX_ACTIVITY}", maxActivity);
                ren.setParameter("{?PARAM_MIN_DIVISION}", minDivision);
                ren.setParameter("{?PARAM_MAX_DIVISION}", maxDivision);
                ren.setParameter("{?PARAM_MIN_REGION}", minRegion);
                ren.setParameter("{?PARAM_MAX_REGION}", maxRegion);
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", minMarketSegment);
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", maxMarketSegment);
                ren.setParameter("{?PARAM_MIN_SALESAREA}", minSalesArea);
                ren.setParameter("{?PARAM_MAX_SALESAREA}", maxSalesArea);
                ren.setParameter("{?PARAM_MIN_CHAIN}", minChain);
                ren.setParameter("{?PARAM_MAX_CHAIN}", maxChain);
                ren.setParameter("{?PARAM_MIN_COMPETITOR}", minCompetitor);
                ren.setParameter("{?PARAM_MAX_COMPETITOR}", maxCompetitor);
                ren.setParameter("{?PARAM_MIN_LOSSREASON}", minLossReason);
                ren.setParameter("{?PARAM_MAX_LOSSREASON}", maxLossReason);
                // Route bounds go out as decimal text: "0" and "999999" when not filtered.
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot);
                ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot);
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelection));
                // Route detail is shown only when the box is checked and selectionEU is false:
                // checked under EU still sends "false".
                ren.setParameter("{?PARAM_SHOW_ROUTE}", String.valueOf(showRoute && ! selectionEU));
                ren.setParameter("{?PARAM_SHOW_ROUTE_SELECTION}", String.valueOf(! selectionEU));
                // The user group comes from the proxy's current profile at run time, not from
                // currentUser.
                ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()));
                // Radio value 2 sends "true" and value 1 sends "false".
                ren.setParameter("{?PARAM_SHOW_LOST_ACTIVITIES}", String.valueOf(showCustomer == 2));
                ren.setParameter("{?PARAM_SORTORDER}", String.valueOf(sortOrder));     
                ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
                ren.setParameter("{?PARAM_PLANT}", obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
    

				//BEGIN Store the filter values as report parameters
				ReportParam rp = new ReportParam();
				// Number1 and Number2 mirror PARAM_USERGROUP_ID and PARAM_SHOW_ROUTE (1 for true,
				// 0 for false). String slots 1–8 hold the activity, business-unit, competitor and
				// loss-reason bounds in min/max pairs, and the two date slots hold the date range.
				// Division, region, market segment, sales area, chain, route and depot bounds are
				// not written into this record.
				rp.setNumber1Value(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID());
				rp.setNumber2Value((showRoute && ! selectionEU) ? 1L : 0L);				
				rp.setStringValue1(minActivity); //Activity
				rp.setStringValue2(maxActivity);
				rp.setStringValue3(minBuCode); //Business Unit
				rp.setStringValue4(maxBuCode);				
				rp.setStringValue5(minCompetitor); //Competitor
				rp.setStringValue6(maxCompetitor); 					
				rp.setStringValue7(minLossReason); //Gain/Lost Reason
				rp.setStringValue8(maxLossReason); 					
				rp.setDateValue1(minDate); //Date
				rp.setDateValue2(maxDate); 					
				java.util.ArrayList parameters = new java.util.ArrayList();
				parameters.add(rp);
				// The server stores the one-element list and returns an ID. The report receives
				// that ID as PARAM_REPORT_RUN_ID.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				//END Store the filter values as report parameters

                if (preview)
                    PrintingEngineManager.getInstance().printPreview(ren);
                else
                    PrintingEngineManager.getInstance().print(ren);
            }
            catch(Exception e)
            {
                // Any failure, from the language lookup to printing, is handled here and ends the
                // thread. actionOk has already returned true by then.
                ExceptionHandler.handle(e);
            }
        }
    }
}
