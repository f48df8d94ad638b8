/*
 * Fills a one-column combo box with stock-room row codes or location codes fetched from the stock
 * room manager of ProxyAppServer. Each refresh method adds conditions to a SelectionCriteria,
 * fetches a list, copies each entry's text into elementsText and into a fresh
 * DefaultComboBoxModel, and installs that model in a finally block. Because of that finally block,
 * the box is replaced even when the fetch fails. Null codes are shown as a single space.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

public class RowComboBox extends JABSOneColumnComboBox {

	/*
	 * Parameters of the last refreshLocations call; reset by
	 * resetOptimizedFields.
	 */
	long prevStockRoomID = -1; // default stockroom id
	String prevRowCode = null; // default RowCode

	public RowComboBox() {
		super();
	}

	public RowComboBox(final DefaultComboBoxModel defTableModel) {
		super(defTableModel);
	}

	public void refreshRows(final long stockRoomID) {
		refreshRows(stockRoomID, false, (SelectionCriteria) null);
	}

	public void refreshRows(final long stockRoomID, final boolean addEmptyRow) {
		refreshRows(stockRoomID, addEmptyRow, (SelectionCriteria) null);
	}

	/**
	 * A null, empty or whitespace-only area code uses operator code 13 with a null value.
	 * Otherwise the area code is matched as given, untrimmed.
	 */
	public void refreshRows(final long stockRoomID, final boolean addEmptyRow, final String areaCode) {
		final SelectionCriteria sc = new SelectionCriteria();
		if ((areaCode == null) || areaCode.trim().equals("")) {
			sc.addCondition("sl.areacode", 13, null, 9);
		} else {
			sc.addCondition("sl.areacode", 1, areaCode, 9);
		}
		refreshRows(stockRoomID, addEmptyRow, sc);
	}

	/**
	 * A caller-supplied SelectionCriteria is changed in place: the stockRoom condition is appended
	 * to it, so reusing one instance across calls accumulates conditions. A null list from the
	 * manager leaves the new model empty.
	 */
	public void refreshRows(final long stockRoomID, final boolean addEmptyRow, SelectionCriteria sc) {
		final DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
		try {
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
			final ArrayList allStockRoomRows = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationRows(sc);
			if (allStockRoomRows != null) {
				// The first pass sizes the text array: it counts non-null row codes and notes
				// whether any null appears, reserving one extra slot for it. Example: ["A", null,
				// "B"] gives nr = 2 and onlyNotNull = false, so both arrays have length 3.
				int nr = 0;
				boolean onlyNotNull = true;

				String rowCode;
				for (Iterator it = allStockRoomRows.iterator(); it.hasNext();) {
					rowCode = (String) it.next();
					if (rowCode != null) {
						nr++;
						continue;
					}
					onlyNotNull = false;// we have a null string in our
					// list
				}

				elements = new Object[nr + (onlyNotNull ? 0 : 1)];
				elementsText = new String[nr + (onlyNotNull ? 0 : 1)];

				// The second pass copies every entry in list order, showing a null row code as a
				// single space so it still appears as an item.
				Iterator it = allStockRoomRows.iterator();
				for (int i = 0; it.hasNext(); i++) {
					elementsText[i] = (String) it.next();
					if (elementsText[i] == null) {
						elementsText[i] = " ";
					}
					cmbModel.addElement(elementsText[i]);
				}

			}
		} catch (final Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			// This runs on success and failure alike; after an exception the box gets whatever
			// entries were added before it.
			setModel(cmbModel);
		}
	}

	/**
	 * Like refreshRows, this appends its conditions (stockRoom and rowCode) to the caller's
	 * criteria, then shows the location code of each StockRoomLocation returned.
	 */
	public void refreshLocations(final long stockRoomID, final String rowCode, SelectionCriteria sc) {
		final DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
		try {
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
			sc.addCondition("rowCode", 1, rowCode, 9);

			final ArrayList allStockRoomLocations =
				ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
			if (allStockRoomLocations != null) {
				final int numberOfElements = allStockRoomLocations.size();
				elements = new Object[numberOfElements];
				elementsText = new String[numberOfElements];
				Iterator it = allStockRoomLocations.iterator();
				for (int i = 0; it.hasNext(); i++) {
					final StockRoomLocation srl = (StockRoomLocation) it.next();
					elementsText[i] = srl.getLocationCode();
					if (elementsText[i] == null) {
						elementsText[i] = " ";
					}
					cmbModel.addElement(elementsText[i]);
				}
			}
		} catch (final Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			setModel(cmbModel);
		}

		// These are recorded after the finally block, so the values are stored even when the fetch
		// failed and ExceptionHandler handled it.
		prevStockRoomID = stockRoomID;
		prevRowCode = rowCode;
	}

	protected void refreshLocations(final long stockRoomID, final String rowCode) {
		refreshLocations(stockRoomID, rowCode, null);
	}

	/**
	 * Lists every location in the stock room with no row filter; unlike the row-code overloads it
	 * leaves prevStockRoomID and prevRowCode untouched.
	 */
	protected void refreshLocations(final long stockRoomID) {
		final DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
		try {
			final SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);

			final ArrayList allStockRoomLocations =
				ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
			if (allStockRoomLocations != null) {
				final int numberOfElements = allStockRoomLocations.size();
				elements = new Object[numberOfElements];
				elementsText = new String[numberOfElements];
				Iterator it = allStockRoomLocations.iterator();
				for (int i = 0; it.hasNext(); i++) {
					final StockRoomLocation srl = (StockRoomLocation) it.next();
					elementsText[i] = srl.getLocationCode();
					if (elementsText[i] == null) {
						elementsText[i] = " ";
					}
					cmbModel.addElement(elementsText[i]);
				}
			}
		} catch (final Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			setModel(cmbModel);
		}
	}

	/**
	 * Loads the row's locations as refreshLocations does, and also preselects the location whose
	 * location type code equals locationCode, ignoring case. prevStockRoomID and prevRowCode are
	 * not updated here.
	 */
	public void refreshLocationsForInspect(final long stockRoomID, final String rowCode, SelectionCriteria sc,
			final String locationCode) {
		final DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
		boolean locationTypeFound = false;
		int indexFound = -1;
		try {
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
			sc.addCondition("rowCode", 1, rowCode, 9);

			final ArrayList allStockRoomLocations =
				ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
			if (allStockRoomLocations != null) {
				final int numberOfElements = allStockRoomLocations.size();
				elements = new Object[numberOfElements];
				elementsText = new String[numberOfElements];
				Iterator it = allStockRoomLocations.iterator();
				for (int i = 0; it.hasNext(); i++) {
					final StockRoomLocation srl = (StockRoomLocation) it.next();
					// indexFound keeps the first match only while it is the sole match: a second
					// match sets it to -1, and locationTypeFound keeps it there. Example: matches
					// at indices 2 and 5 give 2, then -1, so nothing is preselected.
					if ((locationCode != null) && (srl.getLocationType() != null) && (srl.getLocationType().getCode() != null)
							&& srl.getLocationType().getCode().equalsIgnoreCase(locationCode)) {
						if (!locationTypeFound) {
							indexFound = i;
						} else {
							indexFound = -1;
						}
						locationTypeFound = true;
					}
					elementsText[i] = srl.getLocationCode();
					if (elementsText[i] == null) {
						elementsText[i] = " ";
					}
					cmbModel.addElement(elementsText[i]);
				}
			}
		} catch (final Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			setModel(cmbModel);
		}
		// Selection runs after setModel so the index refers to the new model. No match, several
		// matches or a null locationCode all end in setSelectedNullItem.
		if (indexFound > -1) {
			setSelectedIndex(indexFound);
		} else {
			setSelectedNullItem();
		}
	}

	@Override
	public void fireActionEvent() {
		super.fireActionEvent();
	}

	public void resetOptimizedFields() {
		prevStockRoomID = -1;
		prevRowCode = null;
	}
}
