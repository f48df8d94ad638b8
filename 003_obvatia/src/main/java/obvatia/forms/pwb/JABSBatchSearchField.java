/*
 * Lets a user pick a production batch by typing its number or by choosing it in a search dialog. A
 * typed number goes through getPersistentObjectForCode, which starts from
 * createSelectionCriteriaFromFilters, adds the number plus the status and origin restrictions, and
 * asks the application server for at most one Batch; setPersistentObject then shows that batch's
 * number. Dialog searches run through addRowsInTableModelForCondition with the same status and
 * origin restrictions and fill a BatchTableModelForSearch whose columns installDefaultforDialog
 * lays out. The allowed status and origin lists are shared by both paths.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Batch;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.pwb.BatchTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class JABSBatchSearchField extends JABSExclusiveSearchField {

    private ABSResourceBundle res;
    private Date today = new Date(System.currentTimeMillis());
    /**
     * Together with week, -1 means no year/week chosen; only setYearWeek sets real values and
     * clearYearWeek restores -1.
     */
    private int year = -1;
    private int week = -1;
    /**
     * Integer status codes; when non-null and non-empty, both the typed lookup and the dialog
     * search accept only these statuses, while null or empty lifts the restriction.
     */
    private ArrayList allowedStatuses;
	/**
	 * Null by default, so origin is not restricted until setAllowedOrigins is given a non-empty
	 * list.
	 */
	private ArrayList allowedOrigins;
	/**
	 * -1 means no filter; any other value becomes a condition in
	 * createSelectionCriteriaFromFilters, and the same holds for the week field below.
	 */
	private int yearToFilterFor = -1;
	private int weekToFilterFor = -1;

    /**
     * Both flags are only stored and returned by their accessors here.
     */
    private boolean isSelectionOnYearWeek;
    private boolean isNotSelectionOnNewStatus;

    
    
    /** Default constructor */
    public JABSBatchSearchField() {
        // Loaded first because the message, title and later exception texts are all read from this
        // bundle.
        res = ABSResourceBundle.getBundle("Batch_Res");

        setErrorMessageNotFound(res.getString("msgBatch_not_found_"));
        setTitle(res.getString("titleFind_BAtch"));
        setFaddingLabelText(getTitle());

        setFilterForBusinessUnit(false);
        setFilterForActive(true);
        setSelectionOnYearWeek(false);
        setNotSelectionOnNewStatus(false);

        // batch status codes 0 to 4 are allowed by default
        allowedStatuses = new ArrayList();
        allowedStatuses.add(Integer.valueOf(0));
        allowedStatuses.add(Integer.valueOf(1));
        allowedStatuses.add(Integer.valueOf(2));
        allowedStatuses.add(Integer.valueOf(3));
        allowedStatuses.add(Integer.valueOf(4));
    }
    

	public void setYearToFilterFor(int yearToFilterFor) {
		this.yearToFilterFor = yearToFilterFor;
	}

	public int getYearToFilterFor() {
		return yearToFilterFor;
	}
	

	public void setWeekToFilterFor(int weekToFilterFor) {
		this.weekToFilterFor = weekToFilterFor;
	}

	public int getWeekToFilterFor() {
		return weekToFilterFor;
	}
	
	

    @Override
    public PersistentObject getPersistentObjectForCode(String code) {
        // A blank or whitespace-only code returns null without any server call.
        if (code.trim().equals(""))// NOI18N
        {
            return null;
        }
        ArrayList collection = null;
        try {
            SelectionCriteria sc = createSelectionCriteriaFromFilters();
            // A non-numeric code such as "12a" makes Long.valueOf throw, which the generic catch
            // below reports before returning null.
            sc.addConditionWithDeletePrevious("batchNumber", 1, Long.valueOf(code), 9);
            if (allowedStatuses != null && !allowedStatuses.isEmpty()) {
                // The same status and origin conditions as the dialog search are applied, so a
                // typed number is found under the same restrictions as a dialog choice.
                sc.addConditionWithDeletePrevious("status", 17, allowedStatuses, 9);
            }
            if (allowedOrigins != null && !allowedOrigins.isEmpty()) {
                sc.addConditionWithDeletePrevious("origin", 17, allowedOrigins, 9);
            }
            // Rows 1 to 1 limit the server result to the first match.
            sc.setBeginRow(1L);
            sc.setEndRow(1L);
            collection = ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll(sc, Batch.class);

        } catch (ServerArchipelException sae)
        {
            // Warnings show a not-found dialog with the server text appended, other server errors
            // go to ExceptionHandler, and in both cases focus returns to the text field so the
            // user can correct the number.
            if ((Object) sae instanceof WarningException) {
                JOptionPane.showMessageDialog(this, res.getString("msgBatch_not_found_1") + sae.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            } else {
                ExceptionHandler.handle(sae);
            }

            ((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
            return null;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }

        // Null or an empty result means not found; otherwise only the first element is used.
        if (collection == null || collection.size() == 0) {
            return null;
        } else {
            return (Batch) collection.get(0);
        }
    }

    @Override
    public void setPersistentObject(PersistentObject po) {
        // The object is stored before the display is updated; only the batch number is shown and
        // the description is left blank.
        this.po = po;
        Batch batch = (Batch) po;
        if (po == null) {
            setDisplayedCode(null);
            setDisplayedDescription(null);
        } else {
            setDisplayedCode(String.valueOf(batch.getBatchNumber()));
            setDisplayedDescription("");
        }
        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
    }

    @Override
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        // Indexes follow the order of the list built in addRowsInListModel: 0 is year/week, 1 a
        // date and 2 a from-date, both date choices filtering on batchDate; any other index yields
        // an empty name.
        switch (selectionCriteriaRow) {
            case 0://NOI18N
                return "year";//NOI18N
            case 1://NOI18N
                return "batchDate";//NOI18N
            case 2://NOI18N
                return "batchDate";//NOI18N
            default:
                return "";//NOI18N
        }
    }

    @Override
    public void initTableModel() {
        tblSearchResultsModel = new BatchTableModelForSearch();
    }

    public void setSelectionOnYearWeek(boolean isSelectionOnYearWeek) {
        this.isSelectionOnYearWeek = isSelectionOnYearWeek;
    }

    public boolean getSelectionOnYearWeek() {
        return isSelectionOnYearWeek;
    }

    public void setNotSelectionOnNewStatus(boolean isNotSelectionOnNew) {
        isNotSelectionOnNewStatus = isNotSelectionOnNew;
    }

    public boolean getNotSelectionOnNewStatus() {
        return isNotSelectionOnNewStatus;
    }

    @Override
    public JABSSearchDialog createDialog() {
        return new JABSBatchSearchDialog(this, createDummyFrame());
    }

    @Override
    public void installDefaultforDialog() {
        // Nothing happens until initTableModel has created the model.
        if (tblSearchResultsModel != null) {

            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter) tblSearchResults.getModel();

            tableColumnModel = new DefaultTableColumnModel();
            tableColumnModel.addColumn(new TableColumn(0, 50));
            tableColumnModel.addColumn(new TableColumn(1, 50));
            tableColumnModel.addColumn(new TableColumn(2, 100));
            // Column 3 is added only when the model allows it; the later columns keep their model
            // indexes 4 to 8, so skipping it does not shift them.
            if (tblSearchResultsModel.isColumnSuposeToShow(3)) {
                tableColumnModel.addColumn(new TableColumn(3, 50));
            }
            tableColumnModel.addColumn(new TableColumn(4, 50));
            tableColumnModel.addColumn(new TableColumn(5, 50));
            tableColumnModel.addColumn(new TableColumn(6, 80));
            tableColumnModel.addColumn(new TableColumn(7, 70));
            tableColumnModel.addColumn(new TableColumn(8, 70));

            // The table is rebuilt with the custom column model, so the sorter is read again from
            // the new table because the one taken above belongs to the old table.
            tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);

            tableSorter = (ABSTableSorter) tblSearchResults.getModel();

        }
    }

    @Override
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)
            throws Exception {
        // A null criteria is replaced by an empty one so the status and origin conditions always
        // have a target.
        if (sc == null) {
            sc = new SelectionCriteria();
        }

        if (allowedStatuses != null && !allowedStatuses.isEmpty()) {
            sc.addConditionWithDeletePrevious("status", 17, allowedStatuses, 9);
        }
        if (allowedOrigins != null && !allowedOrigins.isEmpty()) {
            sc.addConditionWithDeletePrevious("origin", 17, allowedOrigins, 9);
        }

        // The server result is placed straight into the field's data array.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll(sc, Batch.class));
    }

    @Override
    public void addRowsInListModel() {
        try {
            // The list is cleared first so repeated calls do not duplicate entries; the order
            // added here must match getPropertyNameForListIndex.
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("rbYear_Week_srf_txt"));//NOI18N
            columnSelectionModel.addElement(res.getString("rbDate_srf_txt"));
            columnSelectionModel.addElement(res.getString("rbFromDate_srf_txt")); //NOI18N
        } catch (Exception e) {
            ExceptionHandler.handle(e);

        }
    }

    @Override
    public SelectionCriteria createSelectionCriteriaFromFilters() {
        SelectionCriteria sc;
        // Conditions are added to the result of makeCopy on the additional criteria rather than to
        // that criteria itself.
        if (getAdditionalSelectionCriteria() == null) {
            sc = new SelectionCriteria();
        } else {
            sc = (SelectionCriteria) (Object) getAdditionalSelectionCriteria().makeCopy();
        }

        if (isFilterForBusinessUnit()) {
            sc.addConditionWithDeletePrevious("businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        }
        // For example, setYearToFilterFor(2020) adds a year condition of 2020; setting it back to
        // -1 drops that condition from the next criteria built.
        if (yearToFilterFor != -1) {
            sc.addConditionWithDeletePrevious("year", 1, yearToFilterFor, 9);
        }
        if (weekToFilterFor != -1) {
            sc.addConditionWithDeletePrevious("week", 1, weekToFilterFor, 9);
        }
        if (isFilterForActive()) {
        }
        return sc;
    }

    public int getYear() {
        return year;
    }

    public int getWeek() {
        return week;
    }

    public void setYearWeek(int year, int week) {
        // The year is checked first, so 1949 fails on the year message whatever the week; for 2020
        // the week must lie between 1 and ABSUtil.getWeeksInYear(2020), and week 0 fails. On
        // either failure year and week keep their previous values.
        if (1950 <= year && year <= 2099) {// NOI18N
            if (1 <= week && week <= ABSUtil.getWeeksInYear(year)) {
                this.year = year;
                this.week = week;
            } else {
                throw new IllegalArgumentException(res.getString("week_range_exc_msg"));
            }
        } else {
            throw new IllegalArgumentException(res.getString("year_range_exc_msg"));
        }
    }

    public void clearYearWeek() {
        this.year = -1;
        this.week = -1;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect later searches.
     */
    public ArrayList getAllowedStatuses() {
        return allowedStatuses;
    }

    /**
     * The list is stored as given; null or an empty list removes the status restriction from both
     * search paths.
     */
    public void setAllowedStatuses(ArrayList allowedStatuses) {
        this.allowedStatuses = allowedStatuses;
    }

    public ArrayList getAllowedOrigins() {
        return allowedOrigins;
    }

    public void setAllowedOrigins(ArrayList allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }
}
