/*
 * Presents delivery-or-pickup records as table rows, one record per row, reading each cell through
 * the record's stop, product, size, finishing method, delivery scheme, distribution point, soil
 * count line and route control. The constructor fetches status IDs and settings from the app
 * server once and lays out fixed columns 0 to 29, then appends optional columns whose indexes it
 * assigns in a set order. getValueAt, getColumnName and getColumnClass resolve those optional
 * indexes in their default branches, so all three must stay in step with the constructor.
 * isCellEditable opens only columns 12, 14 and 21, and setValueAt writes edits back to the record,
 * sets its database flags and raises isAnythingEdited.
 */
package obvatia.models.delivery;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.models.billing.RouteStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeliveriesAndPickUpTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("StraightEvenReturnEntry_Res");
	ABSResourceBundle res2 = ABSResourceBundle.getBundle("SoilCountEntry_Res");
	/**
	 * Status IDs fetched in the constructor and compared in isCellEditable; all four become -1
	 * when any lookup fails.
	 */
	long pnStatusNewID;
	long pnStatusInProgressID;
	long pnStatusProcessedID;
	long ihStatusSettledID;
	/**
	 * When true, this setting adds the soil-count circulating inventory column, changes how column
	 * 29 is derived, and lets a soil count status of 3 lock a row.
	 */
	boolean isSOILCOUNTINSTREVENEXCH;
	boolean isLST;
	JPanel panel;
	/**
	 * Index of the last column; getColumnCount adds one to it.
	 */
	int lastIndexForColumns;
	/**
	 * Indexes of the optional columns, left at 0 when absent. Column 0 is handled by its own case
	 * before the default branch is reached, so an index of 0 is never matched there.
	 */
	int indexOfCircInv_Lst;
	int indexOfCircInv_SOILCOUNT;
	/**
	 * Cached COUNTMODE setting; settingRead marks that the lookup has been tried, so it runs at
	 * most once.
	 */
	private int countMode;
	private boolean settingRead = false;
	private boolean isComingFromCPL;
	private int indexForCPLcolLocation;
	private int indexForCPLcolRentFixedQty;
	private int indexForCPLcolCustomCode;

	public DeliveriesAndPickUpTableModel(final boolean isComingFromCPL) {
		super();
		
		try {
			// The four lookups share one try block, so a failure part-way resets every ID to -1,
			// including ones already fetched.
			pnStatusNewID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PN", "10",
					Locale.getDefault());
			pnStatusInProgressID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PN", "20",
					Locale.getDefault());
			pnStatusProcessedID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PN", "30",
					Locale.getDefault());
			ihStatusSettledID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "2",
					Locale.getDefault());

		} catch (final Exception e) {
			pnStatusNewID = -1;
			pnStatusInProgressID = -1;
			pnStatusProcessedID = -1;
			ihStatusSettledID = -1;
			ExceptionHandler.handle(e);
		}
		try {
			isSOILCOUNTINSTREVENEXCH = ProxyAppServer.getInstance().getBooleanSettingValue("SOILCOUNTINSTREVENEXCH");
		} catch (final Exception e) {
			isSOILCOUNTINSTREVENEXCH = false;
			ExceptionHandler.handle(e);
		}
		try {
			// If the lookup throws, isLST keeps the field default false and the LST column is not
			// added.
			isLST = CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		} catch (final Exception ex) {
			ExceptionHandler.handle(ex);
		}
		this.isComingFromCPL = isComingFromCPL;

		// Optional columns follow 29 in the order LST, soil count, then the three CPL columns.
		// Example: LST off, setting on, CPL on gives soil count 30, location 31, fixed rent
		// quantity 32, custom code 33, and a column count of 34.
		int lastIndexForFixedColumns = 29;
		lastIndexForColumns = lastIndexForFixedColumns;
		indexOfCircInv_Lst = 0;
		indexOfCircInv_SOILCOUNT = 0;
		indexForCPLcolLocation = 0;
		indexForCPLcolRentFixedQty = 0;
		indexForCPLcolCustomCode = 0;
		if (isLST) {
			lastIndexForColumns++;
			indexOfCircInv_Lst = lastIndexForColumns;
		}
		if (isSOILCOUNTINSTREVENEXCH) {
			lastIndexForColumns++;
			indexOfCircInv_SOILCOUNT = lastIndexForColumns;
		}
		if (isComingFromCPL) {
			lastIndexForColumns++;
			indexForCPLcolLocation = lastIndexForColumns;
			lastIndexForColumns++;
			indexForCPLcolRentFixedQty = lastIndexForColumns;
			lastIndexForColumns++;
			indexForCPLcolCustomCode = lastIndexForColumns;
		}

	}

	/**
	 * Parent for the warning dialog that setValueAt shows when a soil count total would go
	 * negative.
	 */
	public void setParentPanel(final JPanel p) {
		panel = p;
	}

	@Override
	public Object getValueAt(final int nRow, final int nCol) {
		final DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) getObjectAt(nRow);
		// Rows with no record or no stop show empty in every column.
		if (deliveryOrPickUp == null || deliveryOrPickUp.getStop() == null) {
			return null;
		}
		final String EMPTY = "";
		final Stop stop = deliveryOrPickUp.getStop();
		final SoilCountLine soilCountLine = deliveryOrPickUp.getSoilCountLine();
		int quantity;
		switch (nCol) {
		case 0:
			return stop.getStopNumber();
		case 1:
			return stop.getCustomer().getNumber();
		case 2:
			return stop.getCustomer().getName();
		case 3:
			return deliveryOrPickUp.getProduct().getCode();
		case 4:
			// From CPL the description is chosen in order: the packing note line's custom text,
			// then the plpc custom text, then the product description in the current language;
			// blank or whitespace-only text is skipped.
			if (isComingFromCPL) {
				if (deliveryOrPickUp.getPackingNoteLine() != null
						&& deliveryOrPickUp.getPackingNoteLine().getCustomDesc() != null
						&& !deliveryOrPickUp.getPackingNoteLine().getCustomDesc().trim().equals(EMPTY)) {
					return deliveryOrPickUp.getPackingNoteLine().getCustomDesc();
				} else if (deliveryOrPickUp.getPlpc() != null
						&& deliveryOrPickUp.getPlpc().getCustomDescription() != null
						&& !deliveryOrPickUp.getPlpc().getCustomDescription().trim().equals(EMPTY)) {
					return deliveryOrPickUp.getPlpc().getCustomDescription();

				} else {
					return deliveryOrPickUp.getProduct().getDescription(ABSSettings.getCurrentLanguage())
							.getDescription();
				}
			} else {
				return deliveryOrPickUp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			}
		case 5:
			return deliveryOrPickUp.getSizeDefinition().getCode();
		case 6:
			return deliveryOrPickUp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())
					.getDescription();
		case 7:
			return deliveryOrPickUp.getFinishingMethod().getCode();
		case 8:
			return deliveryOrPickUp.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage())
					.getDescription();
		case 9:
			// LST companies show the display scheme rather than the delivery scheme; a missing
			// scheme shows a single space.
			if (isLST) {
				return deliveryOrPickUp.getDeliverySchemeToDisplay() == null ? " "
						: deliveryOrPickUp.getDeliverySchemeToDisplay().getCode();
			} else {
				return deliveryOrPickUp.getDeliveryScheme() == null ? " "
						: deliveryOrPickUp.getDeliveryScheme().getCode();
			}
		case 10:
			if (isLST) {
				return deliveryOrPickUp.getDeliverySchemeToDisplay() == null ? " "
						: deliveryOrPickUp.getDeliverySchemeToDisplay()
						.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			} else {
				return deliveryOrPickUp.getDeliveryScheme() == null ? " "
						: deliveryOrPickUp.getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage())
						.getDescription();
			}
		case 11:
			return deliveryOrPickUp.getQtyToBeDelivered();
		case 12:
			return deliveryOrPickUp.getQtyDelivered();
		case 13:
			return deliveryOrPickUp.getQtyExpected();
		case 14:
			return deliveryOrPickUp.getQtyReturned();
		case 15:
			if (deliveryOrPickUp.getPackingNoteLine() != null
					&& deliveryOrPickUp.getPackingNoteLine().getPackingNote() != null) {
				return deliveryOrPickUp.getPackingNoteLine().getPackingNote().getNoteNumber();
			} else {
				return null;
			}
		case 16:
			return deliveryOrPickUp.getDistributionPoint().getDistributionPointNumber();
		case 17:
			return deliveryOrPickUp.getDistributionPoint().getDescription();
		case 18:
			return deliveryOrPickUp.getDistributionPoint().getDepartment().getNumber();
		case 19:
			return deliveryOrPickUp.getDistributionPoint().getDepartment().getDescription();
		case 20:
			return deliveryOrPickUp.getSoilCountMethod();
		case 21:
			// -999 marks a count that was never entered, so the cell shows empty rather than the
			// marker.
			if (soilCountLine == null || soilCountLine.getCounted() == -999) {
				return null;
			} else {
				return soilCountLine.getCounted();
			}
		case 22:
			// The total adds only the parts that are not -999, and is null only when all three are
			// -999. Example: keypad 5, light frame -999, converted 3 gives 8.
			if (soilCountLine == null || (soilCountLine.getCountKeyPad() == -999
					&& soilCountLine.getCountLightFrame() == -999 && soilCountLine.getCountConverted() == -999)) {
				return null;
			} else {
				quantity = 0;
				if (soilCountLine.getCountKeyPad() != -999) {
					quantity += soilCountLine.getCountKeyPad();
				}
				if (soilCountLine.getCountLightFrame() != -999) {
					quantity += soilCountLine.getCountLightFrame();
				}
				if (soilCountLine.getCountConverted() != -999) {
					quantity += soilCountLine.getCountConverted();
				}
				return quantity;

			}
		case 23:
			return ProxyAppServer.getInstance().getSysUserName(deliveryOrPickUp.getSystemUserID());
		case 24:
			return deliveryOrPickUp.getTimestamp();
		case 25:
			return deliveryOrPickUp.getOrigin();
		case 26:
			// Route columns catch any exception, such as a missing route control or route; the
			// route number then reads -1 and the other route cells read null.
			try {
				return deliveryOrPickUp.getRouteControl().getRoute().getRouteNumber();
			} catch (final Exception e) {
				return -1;
			}
		case 27:
			try {
				return deliveryOrPickUp.getRouteControl().getDrivingDate();
			} catch (final Exception e) {
				return null;
			}
		case 28:
			try {
				return deliveryOrPickUp.getRouteControl().getRoute().getDescription();
			} catch (final Exception e) {
				return null;
			}

		case 29:
			try {

				// With the setting on, the higher of the two statuses is shown, the soil count
				// status first being lowered by one. Example: return status 1 and soil count
				// status 3 give max(1, 2) = 2.
				int statusToShow = deliveryOrPickUp.getRouteControl().getStraightEvenReturnStatus();
				if (isSOILCOUNTINSTREVENEXCH) {
					statusToShow = Math.max(deliveryOrPickUp.getRouteControl().getStraightEvenReturnStatus(),
							deliveryOrPickUp.getRouteControl().getSoilcountstatus() - 1);
				}

				return statusToShow;
			} catch (final Exception e) {
				return null;
			}
		default:
			// Only indexes of 30 and above, or negative ones, get here; each optional index is
			// tested in turn and unmatched columns read null.
			if (nCol == indexOfCircInv_Lst) {
				if (deliveryOrPickUp.getCirculatingInventory() == -999) {
					return null;
				} else {
					return deliveryOrPickUp.getCirculatingInventory();
				}
			} else if (nCol == indexOfCircInv_SOILCOUNT) {
				// From CPL any stored value is shown; otherwise it is shown only when the plpc has
				// billing method 3 and inventory billing type 0.
				if (deliveryOrPickUp.getCirculatingInventory() == -999) {
					return null;
				} else if (isComingFromCPL) {
					return deliveryOrPickUp.getCirculatingInventory();
				} else if (deliveryOrPickUp.getPlpc() != null && deliveryOrPickUp.getPlpc().getBillingMethod() == 3
						&& deliveryOrPickUp.getPlpc().getInventoryBillingType() == 0) {
					return deliveryOrPickUp.getCirculatingInventory();
				} else {
					return null;
				}
			} else if (nCol == indexForCPLcolLocation) {
				// Location comes from the packing note line when one exists, else from the plpc.
				if (deliveryOrPickUp.getPackingNoteLine() != null) {
					return deliveryOrPickUp.getPackingNoteLine().getLocation();
				} else if (deliveryOrPickUp.getPlpc() != null) {
					return deliveryOrPickUp.getPlpc().getLocation();
				} else {
					return null;
				}
			} else if (nCol == indexForCPLcolRentFixedQty) {
				if (deliveryOrPickUp.getPlpc() != null) {
					return deliveryOrPickUp.getPlpc().getFixedQuantity();
				} else {
					return null;
				}
			} else if (nCol == indexForCPLcolCustomCode) {
				// Same fallback as the column 4 description: packing note line custom code, then
				// plpc custom code, skipping blank text.
				if (deliveryOrPickUp.getPackingNoteLine() != null
						&& deliveryOrPickUp.getPackingNoteLine().getCustomCode() != null
						&& !deliveryOrPickUp.getPackingNoteLine().getCustomCode().trim().equals(EMPTY)) {
					return deliveryOrPickUp.getPackingNoteLine().getCustomCode();
				} else if (deliveryOrPickUp.getPlpc() != null && deliveryOrPickUp.getPlpc().getCustomCode() != null
						&& !deliveryOrPickUp.getPlpc().getCustomCode().trim().equals(EMPTY)) {
					return deliveryOrPickUp.getPlpc().getCustomCode();
				} else {
					return null;
				}

			}
			return null;
		}
	}

	/**
	 * Calls the superclass three-argument setValueAt directly, so none of the per-column handling
	 * in the override below runs for this overload.
	 */
	public void setValueAt(final Object objValue, final int nRow, final int nCol, final boolean refresh) {
		super.setValueAt(objValue, nRow, nCol);
	}

	/**
	 * If the lookup fails, countMode stays 0 and the result is false; settingRead is still set, so
	 * the lookup is not retried.
	 */
	private boolean isNewCountMode() {
		if (!settingRead) {
			try {
				countMode = ProxyAppServer.getInstance().getIntegerSettingValue("COUNTMODE");
			} catch (final Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		settingRead = true;
		return countMode == 1;
	}

	@Override
	public void setValueAt(final Object objValue, final int nRow, final int nCol) {
		final DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) getObjectAt(nRow);
		final SoilCountLine soilCountLine = deliveryOrPickUp.getSoilCountLine();
		int totalCountAmount;
		if (objValue == null) {
			return;
		}

		// A column 21 edit is dropped when the row has no soil count line or the new value equals
		// the stored count.
		if (nCol == 21 && (soilCountLine == null || soilCountLine.getCounted() == ((Integer) objValue).intValue())) {
			return;
		}
		switch (nCol) {
		case 12:
			deliveryOrPickUp.setQtyDelivered(((Integer) objValue).intValue());
			// Delivered quantity edits set the packing-note flag to 'U'.
			deliveryOrPickUp.setDbFlagPNLPDS('U');
			isAnythingEdited = true;
			break;
		case 14:
			deliveryOrPickUp.setQtyReturned(((Integer) objValue).intValue());
			// An ID of -1 marks a record not yet stored, so it is flagged for insert; any other ID
			// is flagged for update.
			if (deliveryOrPickUp.getID() == -1) {
				deliveryOrPickUp.setDbFlag('I');
			} else {
				deliveryOrPickUp.setDbFlag('U');
			}
			isAnythingEdited = true;
			break;
		case 21:
			// In the new count mode the value goes to the superclass and the negative-total check
			// below is skipped.
			if (isNewCountMode()) {
				super.setValueAt(objValue, nRow, nCol);
				break;
			} else {
				// The new counted value plus every component that is not -999 must not be
				// negative. Example: value -10 with keypad 4 and the other parts -999 gives -6, so
				// the warning is shown and nothing is stored.
				totalCountAmount = ((Integer) objValue).intValue();
				if (soilCountLine.getCountKeyPad() != -999) {
					totalCountAmount += soilCountLine.getCountKeyPad();
				}
				if (soilCountLine.getCountConverted() != -999) {
					totalCountAmount += soilCountLine.getCountConverted();
				}
				if (soilCountLine.getCountLightFrame() != -999) {
					totalCountAmount += soilCountLine.getCountLightFrame();
				}
				if (totalCountAmount < 0) {
					JOptionPane.showMessageDialog(panel, res2.getString("msgTotal_count_amount"),
							res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
				deliveryOrPickUp.getSoilCountLine().setCounted(((Integer) objValue).intValue());
				isAnythingEdited = true;
				break;
			}
		default:
			break;
		}

	}

	@Override
	public boolean isCellEditable(final int nRow, final int nCol) {
		final DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) getObjectAt(nRow);
		// Rows with no route control are read-only.
		if (deliveryOrPickUp == null || deliveryOrPickUp.getRouteControl() == null) {
			return false;
		}
		// && binds tighter than ||, so a row locks when the return status is 2, or when the
		// setting is on and the soil count status is 3.
		if (deliveryOrPickUp.getRouteControl().getStraightEvenReturnStatus() == 2
				|| isSOILCOUNTINSTREVENEXCH && deliveryOrPickUp.getRouteControl().getSoilcountstatus() == 3) {
			return false;
		}
		long nStsPN;
		switch (nCol) {
		case 12:
			// Delivered quantity is editable only for rows tied to a packing note per delivery
			// scheme whose note status is new or in progress; a processed note or any other status
			// keeps it read-only.
			if (deliveryOrPickUp.getPackingNotePerDelSchemeID() == -1) {
				return false;
			}
			nStsPN = deliveryOrPickUp.getPackingNoteLine().getPackingNote().getStatus().getID();
			deliveryOrPickUp.getPackingNoteLine().getPackingNote().getInvoiceHeaderShortCut();
			if (nStsPN == pnStatusProcessedID) {
				return false;
			}
			if (nStsPN == pnStatusNewID || nStsPN == pnStatusInProgressID) {
				return true;
			} else {
				return false;
			}
		case 14:
			// Returned quantity is editable only when the plpc is set up for straight even
			// exchange.
			if (deliveryOrPickUp.getPlpc() != null && deliveryOrPickUp.getPlpc().isStraightEvenExchange()) {
				return true;
			} else {
				return false;
			}
		case 21:
			// Counted is editable whenever a soil count line exists; setValueAt then applies the
			// rules above.
			if (deliveryOrPickUp.getSoilCountLine() != null) {
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}

	}

	@Override
	public int getColumnCount() {
		// Includes every optional column turned on in the constructor.
		return lastIndexForColumns + 1;
	}

	/**
	 * Returns 0 when the soil-count circulating inventory column is absent.
	 */
	public int getIndexOfCircInv_SOILCOUNT() {
		return indexOfCircInv_SOILCOUNT;
	}

	@Override
	public String getColumnName(final int nCol) {
		switch (nCol) {
		case 0:
			return res.getString("Stop");
		case 1:
			return res.getString("Customer_");
		case 2:
			return res.getString("Customer_Name");
		case 3:
			return res.getString("Product");
		case 4:
			return res.getString("Product_description");
		case 5:
			return res.getString("Size");
		case 6:
			return res.getString("Size_description");
		case 7:
			return res.getString("Fin_Meth_");
		case 8:
			return res.getString("Fin_Meth_description");
		case 9:
			return res.getString("Del_Scheme");
		case 10:
			return res.getString("Del_Scheme1");
		case 11:
			return res.getString("Ordered");
		case 12:
			return res.getString("Delivered");
		case 13:
			return res.getString("Expected");
		case 14:
			return res.getString("Returned");
		case 15:
			return res.getString("NoteNumber");
		case 16:
			return res.getString("ConsPoint");
		case 17:
			return res.getString("ConsPointDescription");
		case 18:
			return res.getString("Department");
		case 19:
			return res.getString("DepartmentDescription");
		case 20:
			return res.getString("SoilcountMethod");
		case 21:
			return res2.getString("lblCounted");
		case 22:
			return res2.getString("lblTotal_counted");
		case 23:
			return res.getString("colSystemUser");
		case 24:
			return res.getString("colTimestamp");
		case 25:
			return res.getString("Originoftherecord");
		case 26:
			return res.getString("RouteNumber");
		case 27:
			return res.getString("DrivingDate");
		case 28:
			return res.getString("RouteDescription");
		case 29:
			return res.getString("colStatus");
		default:
			if (nCol == indexOfCircInv_Lst) {
				return res.getString("colChargedInventory");
			} else if (nCol == indexOfCircInv_SOILCOUNT) {
				return res.getString("colCirculatingInventory");
			} else if (nCol == indexForCPLcolLocation) {
				return res.getString("colLocation");
			} else if (nCol == indexForCPLcolRentFixedQty) {
				return res.getString("colFixedRentQuantity");
			} else if (nCol == indexForCPLcolCustomCode) {
				return res.getString("colCustomCode");
			}
			return "";
		}
	}

	@Override
	public Class getColumnClass(final int nCol) {
		switch (nCol) {
		case 0:
			return Integer.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return Integer.class;
		case 14:
			return Integer.class;
		case 15:
			return Long.class;
		case 16:
			return Long.class;
		case 17:
			return String.class;
		case 18:
			return Long.class;
		case 19:
			return String.class;
		case 20:
			// The soil count method column reports the radio-button group type, whose option
			// values 0 to 3 are defined in SoilCountedRBGroup below.
			return SoilCountedRBGroup.class;
		case 21:
			return Integer.class;
		case 22:
			return Integer.class;
		case 23:
			return String.class;
		case 24:
			return Timestamp.class;
		case 25:
			return String.class;
		case 26:
			return Integer.class;
		case 27:
			return Date.class;
		case 28:
			return String.class;
		case 29:
			// The status column uses the radio-button group type declared in
			// RouteStatusControlTableModel, matching the status number from getValueAt.
			return RouteStatusControlTableModel.StraightEvenReturnStatusRBBtnGroup.class;
		default:
			if (nCol == indexOfCircInv_Lst) {
				return Integer.class;
			} else if (nCol == indexOfCircInv_SOILCOUNT) {
				return Integer.class;
			} else if (nCol == indexForCPLcolLocation) {
				return String.class;
			} else if (nCol == indexForCPLcolRentFixedQty) {
				return Integer.class;
			} else if (nCol == indexForCPLcolCustomCode) {
				return String.class;
			}
			// Any index not matched above is reported as String.
			return String.class;
		}
	}

	@Override
	public String getColumnProperty(final int pnCol) {
		return null;
	}

	

	/**
	 * Four options whose values equal their array positions 0 to 3, with labels from the same
	 * bundle the table model uses.
	 */
	public static class SoilCountedRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("StraightEvenReturnEntry_Res");

		public SoilCountedRBGroup() {
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 0;
			optionText[0] = res.getString("lblNoSoil");
			optionValues[1] = 1;
			optionText[1] = res.getString("lblManual");
			optionValues[2] = 2;
			optionText[2] = res.getString("lblAutoReturn");
			optionValues[3] = 3;
			optionText[3] = res.getString("lblWeight");
		}
	}

}
