/*
 * Presents the emblems of a work order line as 16 read-only columns. getColumnName takes the
 * headers from WorkOrder_Res, and getValueAtColumn computes each cell from the emblem. Each value
 * comes from the emblem template line when one exists, and otherwise from the emblem's product and
 * that product's emblem product. Descriptions are resolved in the current language. A
 * NullPointerException raised while the switch reads a value makes that cell show "".
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Color;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class WorkOrderLineEmblemTableModel extends ABSPOChildTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	/**
	 * obj is cast to WorkOrderLineEmblem. The three colors are resolved before the try block, so a
	 * null met while resolving them propagates instead of becoming "".
	 */
	public Object getValueAtColumn(IPOChild obj, int col)
	{
		WorkOrderLineEmblem emblem = (WorkOrderLineEmblem)obj;
		// Colors come from the emblem template line when there is one, otherwise from the
		// product's emblem product, with the background from the product's own color.
		Color textColor=null, borderColor=null, backGroundColor=null;
		if(emblem.getEmblemTemplateLine()!=null){
			textColor = emblem.getEmblemTemplateLine().getTextColor();
			borderColor = emblem.getEmblemTemplateLine().getBorderColor();
			backGroundColor = emblem.getEmblemTemplateLine().getBkgColor();
		}
		else{
			 textColor = emblem.getProduct().getEmblemProduct().getTextColor();
			 borderColor = emblem.getProduct().getEmblemProduct().getBorderColor();
			 backGroundColor = emblem.getProduct().getColor();
		}

		try
		{
			switch (col)
			{
				// The type description comes from whichever source exists: the template line or
				// the product's emblem product.
				case 0: 	return (emblem.getEmblemTemplateLine() != null)? emblem.getEmblemTemplateLine().getEmblemTypeDescr(): emblem.getProduct().getEmblemProduct().getEmblemTypeDescr();								//,EMBLEM_TYPE 
				// A template line without a product gives "" here, while the product description
				// in case 3 gives null in that situation.
				case 1: 	return (emblem.getEmblemTemplateLine() != null)?
					(emblem.getEmblemTemplateLine().getProduct() != null)? emblem.getEmblemTemplateLine().getProduct().getCode() : "":
					emblem.getProduct().getCode(); 				//,EMBLEMTEMPLATELINE_PRODUCT 
				case 2: 	return (emblem.getEmblemTemplateLine() != null)? emblem.getEmblemTemplateLine().getSizeDefinition().getCode(): emblem.getSizeDefinition().getCode();
				case 3: 	return (emblem.getEmblemTemplateLine() != null)?
					(emblem.getEmblemTemplateLine().getProduct() != null)?
					emblem.getEmblemTemplateLine().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription(): null:
					emblem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				case 4:     return emblem.getQtyRequested(); 				//QTYREQUESTED 
				case 5:     return emblem.getQtyIssued(); 				//QTYISSUED 
				// Each color cell is "" when the color or its description in the current language
				// is missing.
				case 6: 	
					if(textColor!=null && textColor.getDescription(ABSSettings.getCurrentLanguage())!=null){
						return textColor.getDescription(ABSSettings.getCurrentLanguage()).getDescription(); 				//,EMBLEMTEMPLATELINE_TEXTCOLOR 
					}else return "";
					

				case 7: 					
					if(borderColor!=null && borderColor.getDescription(ABSSettings.getCurrentLanguage())!=null){
						return borderColor.getDescription(ABSSettings.getCurrentLanguage()).getDescription(); 								//,EMBLEMTEMPLATELINE_BORDERCOLOR  
					}
					else return "";
				case 8: 	
					
					if(backGroundColor!=null && backGroundColor.getDescription(ABSSettings.getCurrentLanguage())!=null){
						return backGroundColor.getDescription(ABSSettings.getCurrentLanguage()).getDescription(); 							//,EMBLEMTEMPLATELINE_BKGCOLOR 
					}else return "";
				case 9: 	return (emblem.getEmblemTemplateLine() != null)? emblem.getEmblemTemplateLine().getFabric().getDescription(ABSSettings.getCurrentLanguage()).getDescription():
					emblem.getProduct().getFabric().getDescription(ABSSettings.getCurrentLanguage()).getDescription();                                //,EMBLEMTEMPLATELINE_FABRIC 
				case 10: 	return (emblem.getEmblemTemplateLine() != null)? emblem.getEmblemTemplateLine().getFont().getDescription(): emblem.getProduct().getEmblemProduct().getFont().getDescription();                                 //,EMBLEMTEMPLATELINE_FONT 
				case 11: 	return emblem.getAttachmentByDescr();                                                            												//,ATTACHMENTBY_DESCR
				// The user name is fetched from the application server each time this cell value
				// is requested.
				case 12:   	return ProxyAppServer.getInstance().getSysUserName(emblem.getSystemUserID()); 				//SYSTEMUSER_ID 
				case 13:    return emblem.getTimestamp(); 				//TIMESTAMP 
				case 14: 	return (emblem.getEmblemTemplateLine() != null)? emblem.getEmblemTemplateLine().getDescription():null;                                  //description emblem template line table

				// Prefers the placement's plain description and falls back to the
				// language-specific one; an emblem without a placement shows null.
				case 15:    return  (emblem.getPlacement() != null)?
					(emblem.getPlacement().getDescription()!=null) ? emblem.getPlacement().getDescription():
					emblem.getPlacement().getDescription(ABSSettings.getCurrentLanguage()) : 
					null;
				default:    return null;
			}
		}
		catch (NullPointerException e)
		{
			return "";
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 * Edits are ignored, which matches isCellEditable always returning false.
	 */
	public void setValueAt(Object value, int row, int col)
	{
	}

	/**
	 * Must match the value and header switches, which both define cases 0 to 15.
	 */
	public int getColumnCount()
	{
		 return 16;
	}

	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0: return res.getString("lblType");
			case 1: return res.getString("colProductCode");
			case 2: return res.getString("lblSize");
			case 3: return res.getString("colProductDescription");
			case 4: return res.getString("lblRequested");
			case 5: return res.getString("lblFilled");
			case 6: return res.getString("lblText_Color");
			case 7: return res.getString("lblBorder_Color");
			case 8: return res.getString("lblBkg_Color");
			case 9: return res.getString("lblFabric");
			case 10: return res.getString("lblFont");
			case 11: return res.getString("lblAttachment_by");
			case 12: return res.getString("lblSystem_User");
			case 13: return res.getString("lblTimestamp");
			case 14: return res.getString("lblDescription");
			case 15: return res.getString("lblPlacement_Text");
			default: return "";
		}
	}

	/**
	 * Only columns 4 and 5 (quantities) are Integer and column 13 is Timestamp; all others,
	 * including unlisted indexes, are String.
	 */
	public Class getColumnClass(int col)
	{
		switch (col)
		{
			case 4: return Integer.class;
			case 5: return Integer.class;
			case 6: return String.class;
			case 13: return Timestamp.class;
			default: return String.class;
		}
	}

    /**
     * No column is bound to a property; every value comes from getValueAtColumn.
     */
    public String getColumnProperty(int col)
    {
        return null;
    }

}
