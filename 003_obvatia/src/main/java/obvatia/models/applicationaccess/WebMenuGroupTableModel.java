/*
 * Lists web menu groups in a six-column sequence table: display name, active flag, remark, factory
 * description, system user and timestamp. The display name prefers the description in the current
 * language and falls back to the factory description. Any exception while a cell is read gives
 * null.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class WebMenuGroupTableModel extends POSequenceTableModel
{

	ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuGroupDlg_Res");
	
	@Override
	public int getColumnCount() {
		
		return 6;
	}

	@Override
	public String getColumnName(int col) 
	{
	    switch (col)
	    {
	    
			case 0:
			    return res.getString("columnMenuGroup");	
			case 1:
			    return res.getString("columnActive");
			case 2:
			    return res.getString("columnRemark");	    	
			case 3:
			    return res.getString("columnFactoryDescription");
			case 4:
			    return res.getString("columnSystemUser");
			case 5:
			    return res.getString("columnTimestamp");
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
			    return String.class;
			case 4:
			    return String.class;
			case 5:
			    return Timestamp.class;	    
	        default:
			    return null;
	    }
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) 
	{
		
		WebMenuGroup webMenuGroup = (WebMenuGroup) poChild;
		
		try 
		{
			switch (col)
			{
				case 0:
					// A missing entry, a null text or an empty text all fall back, and in that
					// case columns 0 and 3 show the same text.
					if(webMenuGroup.getDescription(ABSSettings.getCurrentLanguage())!=null  &&
					   webMenuGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription()!=null &&
					   !webMenuGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription().equals(""))
					{					
						return webMenuGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					}
					else
					{
						return webMenuGroup.getFactoryDescription();
					}
				case 1: 
				    return webMenuGroup.isActive();	
				case 2:
					return webMenuGroup.getRemark();
				case 3:
					return webMenuGroup.getFactoryDescription();
				case 4:            	
					// The name comes from the application server; if that call throws, the catch
					// below returns null.
					return ProxyAppServer.getInstance().getSysUserName(webMenuGroup.getSystemUserID());
				case 5:
					return (webMenuGroup.getTimestamp());
			}
		} 
		catch (Exception ex) 
		{
			return null; 
		}
		// Reached for column indexes outside 0 to 5.
		return null;
	}
}
