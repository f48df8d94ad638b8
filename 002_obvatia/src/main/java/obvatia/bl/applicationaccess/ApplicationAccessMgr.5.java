package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Module;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDSelectionCriteria;
import obvatia.dal.applicationaccess.IPDAccessRightsList;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDGrid;
import obvatia.dal.applicationaccess.IPDGridColumn;
import obvatia.dal.applicationaccess.IPDGridView;
import obvatia.dal.applicationaccess.IPDLastUsedGridView;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserAccessRightsList;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDUserGroupPerWorkflow;
import obvatia.dal.applicationaccess.IPDViewColumn;
import obvatia.dal.applicationaccess.IPDViewFilter;
import obvatia.dal.applicationaccess.IPDViewMiscFilter;
import obvatia.dal.applicationaccess.IPDWorkflow;
import obvatia.dal.applicationaccess.IPDWorkflowStep;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@SuppressWarnings("unchecked")
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

    private transient IPDDialogs pdDialogs;
    private transient IPDSysUserProfile pdSysUserProfile;
    private transient IPDUserGroup pdUserGroup;
    private transient IPDGrid pdGrid;
    private transient IPDGridColumn pdGridColumn;
    private transient IPDGridView pdGridView;
    private transient IPDViewColumn pdViewColumn;
    private transient IPDViewFilter pdViewFilter;
    private transient IPDViewMiscFilter pdViewMiscFilter;
    private transient IPDLastUsedGridView pdLastUsedGridView;
    private transient IPDSelectionCriteria pdSelectionCriteria;
    private transient IPDAppServerCluster pdAppServerCluster;
    private transient IPDAccessRightsList pdAccessRightsList;
    private transient IPDUserAccessRightsList pdUserAccessRightsList;
    private transient IPDUserGroupPerWorkflow pdUserGroupPerWorkflow;
    private transient IPDWorkflowStep pdWorkflowStep;
    private transient IPDWorkflow pdWorkflow;

    @AbsTransactional(doCommit = true)
    public void updateLastUsedGridView(long gridId, long gridViewId) throws ServerArchipelException {
        // The record is per user and grid. An existing one is repointed to the new view, and
        // otherwise one is created, so each user has at most one record per grid when only this
        // path writes it.
        long systemUserId = getSession().getSysUserProfile().getID();
        // Only the id is needed, because the record references the view rather than copying its
        // data.
        GridView gridView = new GridView(gridViewId);
        LastUsedGridView lastUsedGridView = this.pdLastUsedGridView.getLastUsedGridViewForGrid(gridId, systemUserId);

        if (lastUsedGridView != null) {
            lastUsedGridView.setView(gridView);
            genericUpdate(lastUsedGridView);
        } else {
            lastUsedGridView = new LastUsedGridView();
            lastUsedGridView.setGrid(new Grid(gridId));
            lastUsedGridView.setView(gridView);
            lastUsedGridView.setSystemUserID(systemUserId);
            genericCreate(lastUsedGridView);
        }
    }

    @AbsTransactional(doCommit = true)
    public void storeGridAndRelatedData(String gridName, ArrayList<String> columnNames, ArrayList<ViewColumn> visibleColumns,
            Hashtable headerInfo) throws ServerArchipelException {

        Grid grid = this.pdGrid.findGridByName(gridName);
        SelectionCriteria selectionCriteria = new SelectionCriteria();
        // The language list controls which descriptions new grid views get: each view receives one
        // description per returned language.
        selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
        ArrayList<Language> allLanguages = this.genericGetAll(selectionCriteria, Language.class);

        // A grid seen for the first time is built in memory with its columns and then persisted
        // together. An existing grid only gets its missing columns and filters added, each
        // persisted on its own.
        if (grid == null) {
            // create a new grid with the information from the client
            grid = new Grid();
            grid.setName(gridName);

            // create the grid columns
            if (columnNames != null) {

                GridColumn col = null;
                for (String column : columnNames) {
                    col = new GridColumn();
                    col.setName(column);
                    col.setGrid(grid);
                    // The 'I' flag marks child objects for insertion when their parent is created
                    // through genericCreate. The update branch creates children directly and
                    // leaves the flag unset.
                    col.setDbFlag('I');

                    grid.addColumn(col);
                }
            }

            // create the grid
            grid.setID(this.genericCreate(grid));

            // create the "All" grid view
            GridView sharedViewAll = new GridView();
            sharedViewAll.setShared(true);
            sharedViewAll.setGrid(grid);
            // A null owner together with shared=true makes the "All" view visible to every user.
            sharedViewAll.setOwnerUser(null);

            for (Language lang : allLanguages) {
                sharedViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
            }

            // create the visible columns (if any)
            if (visibleColumns != null && visibleColumns.size() > 0) {

                // set the gridView and gridColumn for the passed view columns
                for (int i = 0; i < visibleColumns.size(); i++) {
                    ViewColumn gridViewColumn = visibleColumns.get(i);
                    // The caller's ViewColumn objects are attached to this view here. They are
                    // reattached to each selection-criteria view further down, so the same
                    // instances are reused for every view built in this call.
                    gridViewColumn.setGridView(sharedViewAll);

                    GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
                    if (gridCol == null) {
                        // Only a console message marks an unknown column, and the view column is
                        // still added with a null grid column.
                        System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
                    }

                    gridViewColumn.setGridColumn(gridCol);
                    gridViewColumn.setDbFlag('I');
                    sharedViewAll.addViewColumn(gridViewColumn);
                }
            }

            if (headerInfo != null) {
                Set<String> compNames = headerInfo.keySet();
                ViewMiscFilter vmf = null;
                for (String cn : compNames) {

                    vmf = new ViewMiscFilter();
                    vmf.setDbFlag('I');
                    vmf.setComponentName(cn);
                    vmf.setGridView(sharedViewAll);
                    vmf.setValue(String.valueOf(headerInfo.get(cn)));
                    sharedViewAll.addViewMiscFilter(vmf);
                }
            }

            // create the "All" grid view and make it the grid's default view
            sharedViewAll.setID(this.genericCreate(sharedViewAll));
            // The default view is set only after the "All" view has a database id from
            // genericCreate. Doing it earlier would store an unset id.
            this.pdGrid.updateDefaultGridView(grid.getID(), sharedViewAll.getID());

            // create a grid view for each selection criteria of the grid
            ArrayList<SelectionCriteria> gridSelectionCriterias = this.pdSelectionCriteria.getSelectionCriteriasForGrid(gridName);
            if (gridSelectionCriterias != null) {
                GridView sharedViewSC = null;
                for (SelectionCriteria sc : gridSelectionCriterias) {
                    // create a shared or non shared grid view depending on the value of the selection criteria
                    sharedViewSC = new GridView();
                    // Only a value of "Y" in any case makes the view shared. Anything else,
                    // including null, gives a personal view owned by the criteria's user.
                    sharedViewSC.setShared("Y".equalsIgnoreCase(sc.getIsGlobal()));
                    sharedViewSC.setGrid(grid);

                    if (sharedViewSC.isShared()) {
                        sharedViewSC.setOwnerUser(null);
                    } else {
                        sharedViewSC.setOwnerUser(new SysUserProfile(sc.getSystemUserID()));
                    }

                    // add the description and other properties
                    for (Language lang : allLanguages) {
                        sharedViewSC.addDescription(new DescriptionObject('I', lang, sc.getName()));
                    }

                    // turn the selection conditions into view filters of the grid view
                    ArrayList<SelectionCondition> selectionConditionList = this.pdSelectionCriteria.getSelectionConditionsForSelectionCriteriaByID(sc.getID());
                    if (selectionConditionList != null) {
                        ViewFilter vf = null;
                        for (SelectionCondition scc : selectionConditionList) {
                            vf = new ViewFilter();
                            vf.setGridView(sharedViewSC);
                            vf.setOperator(scc.getOperator());
                            vf.setValue(scc.getValue());

                            GridColumn gridCol = grid.getGridColumnByName(scc.getField());
                            // Conditions on fields the grid has no column for are dropped instead
                            // of producing a filter without a column.
                            if (gridCol == null) {
                                continue;
                            }

                            vf.setGridColumn(gridCol);
                            vf.setDbFlag('I');
                            sharedViewSC.addViewFilter(vf);
                        }
                    }

                    // add the visible columns
                    if (visibleColumns != null && visibleColumns.size() > 0) {

                        // set the gridView and gridColumn for the passed view columns
                        for (int i = 0; i < visibleColumns.size(); i++) {
                            ViewColumn gridViewColumn = visibleColumns.get(i);
                            gridViewColumn.setGridView(sharedViewSC);

                            GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
                            if (gridCol == null) {
                                System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
                            }

                            gridViewColumn.setGridColumn(gridCol);
                            gridViewColumn.setDbFlag('I');
                            sharedViewSC.addViewColumn(gridViewColumn);
                        }
                    }

                    if (headerInfo != null) {
                        Set<String> compNames = headerInfo.keySet();
                        ViewMiscFilter vmf = null;
                        for (String cn : compNames) {

                            vmf = new ViewMiscFilter();
                            vmf.setDbFlag('I');
                            vmf.setComponentName(cn);
                            vmf.setGridView(sharedViewSC);
                            vmf.setValue(String.valueOf(headerInfo.get(cn)));
                            sharedViewSC.addViewMiscFilter(vmf);
                        }
                    }

                    // create the grid view and convert the selection criteria
                    sharedViewSC.setID(this.genericCreate(sharedViewSC));
                    // Converting happens after the view exists, so each selection criteria is
                    // converted only once it has its grid-view counterpart.
                    this.pdSelectionCriteria.convertSelectionCriteria(sc.getID());
                }
            }
        } else {
            // update the grid columns
            ArrayList<GridColumn> gridColumns = this.pdGridColumn.loadAll(grid.getID());
            grid.setGridColumns(gridColumns);

            if (columnNames != null) {
                GridColumn col = null;
                for (String column : columnNames) {
                    boolean columnExists = false;

                    if (gridColumns != null) {
                        for (GridColumn gc : gridColumns) {
                            // The loop does not break, so every column is compared even after a
                            // match. The comparison is exact and case-sensitive.
                            if (gc.getName().equals(column)) {
                                columnExists = true;
                            }
                        }
                    }

                    if (!columnExists) {
                        col = new GridColumn();
                        col.setName(column);
                        col.setGrid(grid);
                        grid.addColumn(col);
                        // Columns added to an existing grid are persisted one by one. In a new
                        // grid they would instead be cascaded through the 'I' flag.
                        col.setID(this.genericCreate(col));
                    }
                }

                if (visibleColumns != null && visibleColumns.size() > 0) {
                    // fill the default grid view's columns if it has none
                    GridView defaultGridView = grid.getDefaultGridView();
                    // An id of 0 or less means the default view was never persisted, so there is
                    // nothing to load or fill.
                    if (defaultGridView != null && defaultGridView.getID() > 0) {
                        this.pdGridView.load(defaultGridView);

                        boolean shouldUpdateDefaultGridView = false;
                        // The default view is refilled only when loading left its column list
                        // null. A non-null but empty list counts as already having columns.
                        if (defaultGridView.getViewColumns() == null) {
                            shouldUpdateDefaultGridView = true;
                        }

                        if (shouldUpdateDefaultGridView) {
                            // remove all the columns from the view column of the default gridview
                            this.pdViewColumn.removeAll(defaultGridView.getID(), false);

                            // set the gridView and gridColumn for the passed view columns
                            for (int i = 0; i < visibleColumns.size(); i++) {
                                ViewColumn gridViewColumn = visibleColumns.get(i);
                                gridViewColumn.setGridView(defaultGridView);

                                // The column is looked up in the database by name within this
                                // grid, so newly created columns from the loop above are found
                                // too.
                                GridColumn gridCol = this.pdGridColumn.getGridColumnByName(gridViewColumn.getGridColumn().getName(), grid.getID());
                                gridViewColumn.setGridColumn(gridCol);

                                this.genericCreate(gridViewColumn);
                            }
                        }
                    }
                }
            }

            // update the misc filters for the grid views related to the grid
            boolean exists = false;
            if (headerInfo != null && headerInfo.size() > 0) {
                ArrayList<ViewMiscFilter> miscFilters = this.pdViewMiscFilter.getViewMiscFiltersForGrid(grid.getID());
                // Passing -1 as the user id is how this call asks for views of the grid regardless
                // of owner. The misc-filter sync below relies on covering all views.
                ArrayList<GridView> gridViews = this.pdGridView.getGridViewsForGrid(grid.getID(), -1L);
                ViewMiscFilter vmf = null;
                Set<String> compNames = headerInfo.keySet();

                for (String cn : compNames) {
                    exists = false;
                    for (ViewMiscFilter vmf1 : miscFilters) {
                        // Component names longer than 30 characters are cut to their first 30
                        // before comparison, so a long key matches a filter stored under its
                        // truncated name. The truncated name is also what gets written for new
                        // filters below.
                        if (cn.length() > 30) {
                            cn = cn.substring(0, 30);
                        }
                        // Matching is exact and case-sensitive. A header key becomes "existing" if
                        // any filter for any view of this grid already carries it, so one match
                        // blocks creation for all views.
                        if (vmf1.getComponentName().equals(cn)) {
                            exists = true;
                        }
                    }

                    vmf = null;
                    // A header key that is new to the grid gets one misc filter on every view of
                    // the grid. If the grid has no views, nothing is created.
                    if (!exists && gridViews != null && gridViews.size() > 0) {
                        for (GridView gv : gridViews) {
                            vmf = new ViewMiscFilter();
                            vmf.setComponentName(cn);
                            vmf.setGridView(gv);
                            vmf.setValue(String.valueOf(headerInfo.get(cn)));
                            this.genericCreate(vmf);
                        }
                    }
                }
            }

        }

    }

    @AbsTransactional(doCommit = true)
    public void storeGridAndRelatedDataFromFile(String gridName, ArrayList<ViewColumn> visibleColumnsFromFile,
            Hashtable headerInfo, String lastUsedSelectionCriteria) throws ServerArchipelException {

        Grid grid = null;
        LastUsedGridView lastUsedGridView = null;

        SelectionCriteria selectionCriteria = new SelectionCriteria();
        selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
        ArrayList<Language> allLanguages = this.genericGetAll(selectionCriteria, Language.class);

        // check if the grid exists in database
        grid = this.pdGrid.findGridByName(gridName);

        // check if it is a fresh installation or not, by getting the last used grid view
        // if no last used view is found => fresh/add installation
        lastUsedGridView = this.pdLastUsedGridView.getLastUsedGridViewForGrid(grid.getID(), getSession().getSysUserProfile().getID());

        // keep the view for the last used grid view, after the table is populated
        GridView gridViewAll = null;

        // An existing last-used view means the user already has grid settings, and then the file
        // data is ignored entirely. Everything below runs only once per user and grid, because it
        // ends by creating the last-used record.
        if (lastUsedGridView == null) {
            // look for an existing "All" grid view
            ArrayList<GridView> gridViewsForGrid = this.pdGridView.getGridViewsForGrid(grid.getID(), getSession().getSysUserProfile().getID());
            for (GridView gv : gridViewsForGrid) {

                // The "All" view is recognised by its description in the user's language matching
                // the localized "All" text. A user whose language has no description, or a renamed
                // view, is not matched, and a second "All" view gets created. When several views
                // match, the last one wins.
                if ((gv.getDescription(getSession().getSysUserProfile().getLanguage()) != null)
                        && gv.getDescription(getSession().getSysUserProfile().getLanguage()).toString().equals(getResourceBundle().getString("All"))) {
                    gridViewAll = gv;
                }
            }

            if (gridViewAll == null) {

                // create the "All" grid view
                gridViewAll = new GridView();
                // Unlike the shared "All" view made when a grid is first stored, this one is
                // personal to the session user.
                gridViewAll.setShared(false);
                gridViewAll.setGrid(grid);
                gridViewAll.setOwnerUser(getSession().getSysUserProfile());

                for (Language lang : allLanguages) {
                    gridViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
                }

                gridViewAll.setID(this.genericCreate(gridViewAll));
            }

            // if there are personal non shared grid views, delete all the data from view_column and view_misc_filter tables
            ArrayList<GridView> personalNonSharedGridViews = this.pdGridView.getPersonalNonSharedGridViews(grid.getID(), getSession().getSysUserProfile().getID());
            if (personalNonSharedGridViews != null) {
                for (GridView gv : personalNonSharedGridViews) {
                    this.pdViewColumn.deleteViewColumnsForGridView(gv.getID());
                    this.pdViewMiscFilter.deleteViewMiscFiltersForGridView(gv.getID());
                }

                // for each non shared grid view of the user, add the visible columns and misc filters data
                for (GridView gv : personalNonSharedGridViews) {
                    if (visibleColumnsFromFile != null && visibleColumnsFromFile.size() > 0) {
                        for (ViewColumn vc : visibleColumnsFromFile) {
                            // The same ViewColumn objects are reassigned to each personal view in
                            // turn and created again. Each genericCreate call therefore has to
                            // persist a new row from the object's current grid view rather than
                            // reuse an earlier identity.
                            vc.setGridView(gv);
                            GridColumn gridCol = this.pdGridColumn.getGridColumnByName(vc.getGridColumn().getName(), grid.getID());

                            vc.setGridColumn(gridCol);
                            this.genericCreate(vc);
                        }
                    }

                    if (headerInfo != null && headerInfo.size() > 0) {
                        Set<String> compNames = headerInfo.keySet();
                        ViewMiscFilter vmf = null;
                        for (String cn : compNames) {
                            vmf = new ViewMiscFilter();
                            vmf.setComponentName(cn);
                            vmf.setGridView(gv);
                            vmf.setValue(String.valueOf(headerInfo.get(cn)));
                            this.genericCreate(vmf);
                        }
                    }
                }
            }

            // update last used grid view ID, if needed
            long lastUsedGridViewID = gridViewAll.getID();
            // The last-used view switches to the one looked up by name only when the name equals
            // the localized "All". Any other criteria name leaves the "All" view found or created
            // above.
            if (lastUsedSelectionCriteria != null && lastUsedSelectionCriteria.equals(getResourceBundle().getString("All"))) {
                GridView gv = this.pdGridView.findGridViewByName(lastUsedSelectionCriteria, grid.getID());
                lastUsedGridViewID = gv.getID();
            }

            // The new record sets no system user id, unlike updateLastUsedGridView, which sets the
            // user explicitly.
            LastUsedGridView lugv = new LastUsedGridView();
            lugv.setGrid(grid);
            lugv.setView(new GridView(lastUsedGridViewID));
            this.genericCreate(lugv);
        }

    }

    public Grid findGridByName(String gridName) throws ServerArchipelException {
        return this.pdGrid.findGridByName(gridName);
    }

    public LastUsedGridView getLastUsedGridViewForGrid(long gridID) throws ServerArchipelException {
        LastUsedGridView data = this.pdLastUsedGridView.getLastUsedGridViewForGrid(gridID, getSession().getSysUserProfile().getID());
        if (data != null) {
            this.pdGridView.loadInfo(data.getView());
        }

        return data;
    }

    public ArrayList<ViewColumn> getViewColumnsForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewColumn.loadAll(gridview_id);
    }

    public ArrayList<ViewFilter> getViewFiltersForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewFilter.loadAll(gridview_id);
    }

    public ArrayList<ViewMiscFilter> getViewMiscFiltersForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewMiscFilter.loadAll(gridview_id);
    }

    // delete grid view
    @AbsTransactional(doCommit = true)
    public void deleteGridView(long gridview_id) throws ServerArchipelException {
        // A view that is still recorded as last used is refused, since deleting it would leave
        // that record pointing at a missing view.
        if (!this.pdLastUsedGridView.existsLastUsedGridView(gridview_id)) {
            this.genericDelete(gridview_id, GridView.class);
        } else {
            throw new ServerArchipelException(getResourceBundle().getString("msgGvInUse"));
        }
    }

    // get form controls
    public HashMap<String, Integer> getFormControls(long userId, String dialogCode) throws ServerArchipelException {
        return this.pdUserAccessRightsList.getAccessRights(userId, dialogCode);
    }

    public ArrayList<UserAccessRightsList> getGeneralAccessRightListForUserGroup(long userGroup_id) throws ServerArchipelException {
        return pdAccessRightsList.getAllForUserGroup(userGroup_id);
    }

    public Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException {
        return pdAppServerCluster.getClusterShutDownTimeForServer(applicationServerId);
    }

    public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException
    {
    	return pdAppServerCluster.isClusterUp(appServerClusterID);
    }
    
    public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException
    {
    	return pdSysUserProfile.getAllABSUsersThatDontHaveDomainUsers();
    }

    public Set<String> getDomainUsersThatHaveABSUsers(Set<String> allDomainUsers) throws ServerArchipelException
    {
    	return pdSysUserProfile.getDomainUsersThatHaveABSUsers(allDomainUsers);
    }

    public boolean isBundleSortLabelLayoutDefined(long businessUnitID) throws ServerArchipelException
    {
    	// The business unit id is a long concatenated straight into the SQL. A null or
    	// unconvertible result becomes -1, which counts as "not defined".
    	return -1 != ABSUtil.toInt(pdSysUserProfile.selectOneColumnGeneric("SELECT bundlesortlabellayout_id FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = " + businessUnitID), -1);
    }

    public ArrayList<UserGroup> getUserGroupsForWorkflow() throws ServerArchipelException {
        return this.pdUserGroup.getUserGroupsForWorkflow();
    }

    @AbsTransactional(doCommit = true)
    public void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException {
        this.pdUserGroupPerWorkflow.removeUserGroupPerWorkflow(workflowID, userGroupID);
    }

    public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID) {
        return applicationAccessService.isWorkflowDialogLicensedForPlant(dialogCode, plantID);
    }

    public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs)
            throws ServerArchipelException {
        return applicationAccessService.getNotLicensedWorkflowDialogs(dialogCodes, plantIDs);
    }

    public ArrayList<WorkflowStep> getWorkflowStepsForWorflow(long workflowID) throws ServerArchipelException {
        return this.pdWorkflowStep.loadAll(workflowID);
    }

    public int getMaxDisplaySequenceForWorkflow() throws ServerArchipelException {
        return this.pdWorkflow.getMaxDisplaySequenceForWorkflow();
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public List<Module> getModulesForDialog(String dialogCode) throws ServerArchipelException {
        return ServerMgr.getModulesForDialog(dialogCode);
    }

    public Workflow getWorkflowForWizardMenu(long workflowID) throws ServerArchipelException {
        return this.pdWorkflow.getWorkflowForWizardMenu(workflowID);
    }

    public Dialogs getDialogByCode(String dialogCode) throws ServerArchipelException {
        Dialogs dialog = null;

        try {
            // Any failure to resolve or load the dialog is logged only. The caller then receives
            // null when the code is unknown, or a partly loaded object if loading fails later.
            dialog = new Dialogs(HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode));
            this.pdDialogs.loadInfo(dialog);
            this.pdDialogs.loadInfoFromLicense(dialog);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        return dialog;
    }

    public ArrayList<Workflow> getAllWorkflowsForToolbar(long businessUnitID, long userGroupID) throws ServerArchipelException {
        return this.pdWorkflow.getAllWorkflowsForToolbar(businessUnitID, userGroupID);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void exportSystemSettingsPerPlant(Plant plant, String fileName) throws ServerArchipelException {
        applicationAccessService.exportSystemSettingsPerPlant(plant, fileName);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public boolean isDebugSystemSettingUsed() throws ServerArchipelException {
        return AppServer.getInstance().isImportedSSForDebug();
    }

    public DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException {
        return this.pdAppServerCluster.loadAllShutDownClusterMessages();
    }
}
