/*
 * Lists web menu dialog entries in a ten-column sequence table. The constructor asks the
 * application server once whether the current plant has the WEBPORTALBI module, and
 * isColumnSuposeToShow uses that flag to show or hide columns 4 to 9, the BI and customer-type
 * columns. getValueAtColumn reads each column from a WebMenuDialog and returns null whenever
 * reading throws. The two nested option groups supply labelled codes for the web portal content
 * column and the BI filter column.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class WebMenuDialogTableModel extends POSequenceTableModel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
	/**
	 * Defaults to false, so if the module lookup throws, the exception goes to ExceptionHandler
	 * and columns 4 to 9 stay hidden.
	 */
	private boolean hasModuleWEBPORTALBI;
	public WebMenuDialogTableModel() 
	{
		try 
		{
			hasModuleWEBPORTALBI = ProxyAppServer.getInstance().hasModuleForCurrentPlant("WEBPORTALBI");
		} 
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
		}
	}
	
	@Override
	public int getColumnCount() 
	{
		return 10;
	}
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) 
	{
		// Columns 0 to 3 always show; without the module, only description, active, system user
		// and timestamp remain.
		if (columnIndex >= 4 && columnIndex <= 9)
			return hasModuleWEBPORTALBI;
		return true;
	}

	@Override
	public String getColumnName(int col) 
	{
		switch (col) 
		{
			case 0:
				return res.getString("columnDescription");
			case 1:
				return res.getString("columnActive");
			case 2:
				return res.getString("columnSystemUser");
			case 3:
				return res.getString("columnTimestamp");
			case 4:
				return res.getString("columnBiAnalysis");
			case 5:
				return res.getString("columnBIWebPortalContent");
			case 6:
				return res.getString("cbIncludeResidentialCustomers");
			case 7:
				return res.getString("cbIncludeGarmentCustomers");
			case 8:
				return res.getString("columnBIFilter");
			case 9:
				return res.getString("columnOptionsPrintExport");	
			default:
				return null;
		}
	}
	
	@Override
	public Class getColumnClass(int col) 
	{
		switch (col) 
		{
			case 0:
				return String.class;
			case 1:
				return Boolean.class;
			case 2:
				return String.class;
			case 3:
				return Timestamp.class;	
			case 4:
				return String.class;			
			case 5:
				return WebPortalContentBtnGroup.class;
			case 6:
				return Boolean.class;
			case 7:
				return Boolean.class;
			case 8:
				return BIFilterBtnGroup.class;
			case 9:
				return Boolean.class;
			default:
				return null;
		}
	}
	
	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) 
	{
		WebMenuDialog webMenuDialog = (WebMenuDialog) poChild;
		// Any exception in a column lookup, including one from the server user-name call or a null
		// along the description chain, gives null for that cell instead of propagating.
		try 
		{
			switch (col) 
			{
				case 0:
					// Uses the description in the current language unless it is missing or empty,
					// then the dialog's own description. A null description text inside a present
					// entry also uses the dialog's own description.
					if(webMenuDialog.getDescription(ABSSettings.getCurrentLanguage()) != null && webMenuDialog.getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null && !webMenuDialog.getDescription(ABSSettings.getCurrentLanguage()).getDescription().equals(""))
						return webMenuDialog.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					else
						return webMenuDialog.getDialog().getDescription();
				case 1:
					return webMenuDialog.isActive();
				case 2: return ProxyAppServer.getInstance().getSysUserName(webMenuDialog.getSystemUserID());
				case 3:
					return webMenuDialog.getTimestamp();
				case 4: return webMenuDialog.getBiAnalysis();
				// The raw content code is returned; the column class names
				// WebPortalContentBtnGroup, whose codes run from 0 to 6.
				case 5: return webMenuDialog.getBiWebPortalContent();
				case 6: return Boolean.valueOf(webMenuDialog.isShowForResidentialCustOnly());
				case 7: return Boolean.valueOf(webMenuDialog.isShowForGarmentCustOnly());
				// Boxed so that it can match the BIFilterBtnGroup codes 0 to 4 declared as this
				// column's class.
				case 8: return Integer.valueOf((webMenuDialog.getBiFilter()));
				// The box is ticked only when the stored code is 0; a stored 1 or 2 shows as
				// unticked.
				case 9: return Boolean.valueOf((webMenuDialog.getOptionsPrintExport()== 0));
				default:
					return null;
			}
		} 
		catch (Exception ex) 
		{
			return null;
		}
	}
	public static class WebPortalContentBtnGroup extends ABSRBBtnGroupModel
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
		
		public WebPortalContentBtnGroup()
		{
			optionValues = new int[7];
			optionText = new String[7];
			// Each code equals its index, 0 to 6, with labels from WebPortalContentFilter0 to
			// WebPortalContentFilter6.
			optionValues[0] = 0;
			optionText[0] = res.getString("WebPortalContentFilter0");
			optionValues[1] = 1;
			optionText[1] = res.getString("WebPortalContentFilter1");
			optionValues[2] = 2;
			optionText[2] = res.getString("WebPortalContentFilter2");
			optionValues[3] = 3;
			optionText[3] = res.getString("WebPortalContentFilter3");
			optionValues[4] = 4;
			optionText[4] = res.getString("WebPortalContentFilter4");
			optionValues[5] = 5;
			optionText[5] = res.getString("WebPortalContentFilter5");
			optionValues[6] = 6;
			optionText[6] = res.getString("WebPortalContentFilter6");
		}
	}
	
	public static class BIFilterBtnGroup extends ABSRBBtnGroupModel
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
		
		public BIFilterBtnGroup()
		{
			optionValues = new int[5];
			optionText = new String[5];
			// Each code equals its index, 0 to 4, with labels cmbBiFilter0 to cmbBiFilter4.
			optionValues[0] = 0;
			optionText[0] = res.getString("cmbBiFilter0");
			optionValues[1] = 1;
			optionText[1] = res.getString("cmbBiFilter1");
			optionValues[2] = 2;
			optionText[2] = res.getString("cmbBiFilter2");
			optionValues[3] = 3;
			optionText[3] = res.getString("cmbBiFilter3");
			optionValues[4] = 4;
			optionText[4] = res.getString("cmbBiFilter4");
		}
	}
}
