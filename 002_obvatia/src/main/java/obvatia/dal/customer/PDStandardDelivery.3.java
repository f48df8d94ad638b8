package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery
{
  private int calculateVisitScheme(StandardDeliveryLine stdl,DistributionPoint dip, Date currentDate)  throws ServerArchipelException
  {
    // The grid has week numbers 1..54 as keys and seven day flags per week, all starting at 0.
    // Week 54 is the spill-over slot for the following year's week 1, so a key must exist for
    // every week that deliveryweeks can return.
    HashMap hm = new HashMap();
    for (int j=1; j<=54;j++)
    {
      ArrayList days = new ArrayList();
      for (int i=1;i<=7;i++)
      {
        days.add(0);
      }
      hm.put(j,days);
    }
    // The method returns 0 when the customer chain is incomplete or there is no scheme. It never
    // returns a negative number.
    if (dip == null || dip.getDepartment() == null || dip.getDepartment().getCustomer() == null)
      return 0;
    int year = ABSUtil.getYearNumber(currentDate);
    DeliveryScheme ds = stdl.getDeliveryScheme();
    if (ds == null)
      return 0;
    ArrayList deliveryweeks = null;
    Season season = stdl.getSeason();
    deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(),year,ds.getFrequency(),ds.getOffsetWeek());
    // week 54 stands for week 1 of the following year
    if (((Integer)deliveryweeks.get(deliveryweeks.size()-1)).intValue()+ds.getFrequency()==ABSUtil.getWeeksInYear(year)+1 &&
       ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year+1,1,1))==12)
      deliveryweeks.add(54);
    if (deliveryweeks != null && stdl.getAllAmounts() != null)
    {
      Iterator it2 = stdl.getAllAmounts().iterator();
      while (it2.hasNext())
      {
        AmountPerDay apd = (AmountPerDay)it2.next();
        // A negative amount means no delivery on that day. A zero amount still counts as a
        // delivery day.
        if (apd.getAmount() < 0)
          continue;
        int day = apd.getDayNumber();
        Iterator it3 = deliveryweeks.iterator();

        while (it3.hasNext())
        {
          int week = ((Integer)it3.next()).intValue();
          // When a season is set, only the weeks inside it are counted. A null season means the
          // whole year counts.
          if (season!=null && !season.containsWeek(week))
            continue;
          Calendar cal = Calendar.getInstance();
            // The day number is converted from the ABS scale to Java's scale before it is set. Day
            // must be 1..7 because it also indexes the seven-slot day list with day-1.
            cal.set(Calendar.DAY_OF_WEEK,ABSUtil.fromABSToJavaDayOfWeek(day));
          if (week==54)
          {
            cal.set(Calendar.WEEK_OF_YEAR,1);
            cal.set(Calendar.YEAR,year+1);
          }
          else
          {
            cal.set(Calendar.WEEK_OF_YEAR,week);
            cal.set(Calendar.YEAR,year);
          }
          Date date = new Date(cal.getTime().getTime());
          // A date that falls on a week stop of the line is left out of the count.
          boolean check = ! stdl.hasWeekStop(date);
          if (check)
          {
            // The cell states are 0 = no delivery, 1 = delivery and 2/3 = other marks. A 3 is
            // turned into 2 and never counts. Only a 0 is raised to 1, so a day listed twice is
            // still one delivery.
            if (((Integer)(((ArrayList)hm.get(week)).get(day-1))).intValue() == 3)
            {
              ArrayList days = (ArrayList)hm.get(week);
              days.remove(day-1);
              days.add(day-1,2);
              hm.put(week,days);
            }
            if (((Integer)(((ArrayList)hm.get(week)).get(day-1))).intValue() == 0)
            {
              ArrayList days = (ArrayList)hm.get(week);
              days.remove(day-1);
              days.add(day-1,1);
              hm.put(week,days);
            }
          }
        }
      }
    }
    int counter = 0;
    int weeks = ABSUtil.getWeeksInYear(year);
    // This counts the cells holding 1 across the year. Week 53 is skipped in 52-week years, and
    // week 54 is never counted. For example, weekly delivery on two days over a 52-week year gives
    // 104.
    for (int i=1; i<=54;i++)
    {
      for (int j=1;j<=7;j++)
      {
        // The Calendar built below is not read by the switch, so only the flags in hm decide the
        // count.
        if (i==53 && weeks < 53)
            continue;
      Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK,ABSUtil.fromABSToJavaDayOfWeek(j));
        if (i==54)
        {
          cal.set(Calendar.WEEK_OF_YEAR,1);
          cal.set(Calendar.YEAR,year+1);
        }
        else
        {
          cal.set(Calendar.WEEK_OF_YEAR,i);
          cal.set(Calendar.YEAR,year);
        }
        switch ( ((Integer)((ArrayList)hm.get(i)).get(j-1)).intValue())
        {
          case 1:
          {
            if (i==54)
              break;
            counter++;
          }
          break;
          default:
          break;
        }
      }
    }
    return counter;
  }

  @Override
  public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException
  {
  String code = ServerMgr.getInstance().getDatabaseCode();
    // This only runs for the BDE database. On any other database the line comes back unchanged.
    if (code.equals("BDE"))
    {
      if (sdl.getStandardDelivery()==null ||
          sdl.getStandardDelivery().getDistributionPoint()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDepartment()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDepartment().getCustomer()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDeliveryPoint()==null)
      return sdl;
      Date currentDate = new Date(System.currentTimeMillis());
      int year = ABSUtil.getYearNumber(currentDate);
      // Month 0 is January, so the month is zero-based here, as in Calendar.
      Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year,0,1);
    ProductListPerCustomer plpc = null;
    if (sdl.getProductListPerCustomerID()>0)
    {
      // Only a line whose inactive date is today or later is filled. A line that has already gone
      // inactive is returned as it is.
      if (ABSUtil.compareSQLDates(sdl.getDateInactive(),currentDate)>=0)
      {
        plpc = fillProductListPerCustomerBDE(sdl,currentDate);
        sdl.setProductListPerCustomer(plpc);
        if (sdl.getDeliveryScheme() != null)
          sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl,sdl.getStandardDelivery().getDistributionPoint().getDeliveryPoint().getID()));
        // This relies on fillProductListPerCustomerBDE returning a list that has a customer,
        // because plpc.getCustomer() is read with no null check.
        sdl.setNextDeliveryDate(Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(currentDate,sdl.getDeliveryScheme(),sdl,true,plpc.getCustomer().getID(),true));
        // Shifts are counted over the whole current year, starting from 1 January, and not from
        // today. The same count is stored as both the shift count and the total.
        sdl.setNoShifts(calculateVisitScheme(sdl,sdl.getStandardDelivery().getDistributionPoint(),firstJanuary));
        sdl.setTotalNoShifts(sdl.getNoShifts());
      }
    }
    }
    return sdl;
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList resultArrayList = null;
    String sqlStatement = null;
    try
    {
      sqlStatement = "SELECT STANDARDDELIVERY.STANDARDDELIVERY_ID, " +
        "STANDARDDELIVERY.SEQUENCENUMBER, " +
        "STANDARDDELIVERY.PLANTDEPARTMENT_ID, " +
        "STANDARDDELIVERY.TRANSPORTARTICLE_ID, " +
        "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, " +
        "STANDARDDELIVERY.DELIVERSTERILE, " +
        "STANDARDDELIVERY.CLEANRETURN, " +
        "STANDARDDELIVERY.GENERATEZEROLINES, " +
        "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " +
        "STANDARDDELIVERY.LASTPACKINGDATE, " +
        "STANDARDDELIVERY.CORRECTSHORTAGES, " +
        "STANDARDDELIVERY.CORRECTOVERDELIVERIES, " +
        "STANDARDDELIVERY.TRUCKLOADPOSITION, " +
        "STANDARDDELIVERY.SYSTEMUSER_ID, " +
        "STANDARDDELIVERY.TIMESTAMP, " +
        "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID, " +
        "WEIGHINGCATEGORY.CODE " +
        "FROM STANDARDDELIVERY " +
        "left outer join " +
        " PLANTDEPARTMENT " +
        "on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID " +
        "\t  left outer join " +
        " WEIGHINGCATEGORY " +
        "on STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID " +
        ", DISTRIBUTIONPOINT, " +
        "TRANSPORTARTICLE " +
        "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
        "AND  STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID";

      String sqlWhere = getSQLWhere(sc);
      // The selection criteria are appended after the fixed joins. Their bind variables must
      // follow in the same order, so binding only happens when a WHERE part exists.
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null)
        doBindVariables(stmt,sc);

      rs = stmt.executeQuery();
      // getFetchSize is only a capacity hint, and the list still grows if more rows come back.
      resultArrayList = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        StandardDelivery sd = new StandardDelivery(rs.getLong(1));

        sd.setSequenceNumber(rs.getByte(2));
        long id = rs.getLong(3);
        // A NULL plant department id is kept as null, not turned into id 0. The outer join allows
        // a missing plant department.
        if ( rs.wasNull() )
          sd.setPlantDepartment(null);
        else
          sd.setPlantDepartment(new PlantDepartment(id));
        sd.setTransportArticle(new TransportArticle(rs.getLong(4)));
        sd.setDistributionPoint(new DistributionPoint(rs.getLong(5)));
        // These flag columns hold 'Y' for true, and any other value is read as false. A NULL
        // column throws NullPointerException here.
        sd.setDeliverSterile(rs.getString(6).equals("Y"));
        sd.setCleanReturn(rs.getString(7).equals("Y"));
        sd.setGeneratingZeroLines(rs.getString(8).equals("Y"));
        sd.setNumberOfTransportArticles(rs.getByte(9));
        sd.setLastPackingDate(rs.getDate(10));
        sd.setCorrectShortages(rs.getString(11).equals("Y"));
        sd.setCorrectOverDeliveries(rs.getString(12).equals("Y"));
        sd.setTruckLoadPosition(rs.getString(13));
        sd.setSystemUserID(rs.getLong(14));
        sd.setTimestamp(rs.getTimestamp(15));
        long id1 = rs.getLong(16);
        // The weighing category comes from an outer join, so it can be absent. Its code is only
        // read when the id is present.
        if (rs.wasNull())
          sd.setWeighingCategory(null);
        else
        {
          sd.setWeighingCategory(new WeighingCategory(id1));
          sd.getWeighingCategory().setCode(rs.getString(17));
        }

        // load info for plant department, transport article, distribution point
        //                  and department
        if (sd.getPlantDepartment() != null)
          genericLoadInfo(sd.getPlantDepartment());
        genericLoadInfo(sd.getTransportArticle());

        genericLoadInfo(sd.getDistributionPoint());
        // The department is only known after the distribution point is loaded, so these two calls
        // must stay in this order.
        genericLoadInfo(sd.getDistributionPoint().getDepartment());

        resultArrayList.add(sd);
      }
    }
    catch (SQLException e)
    {
      // A SQLException goes to the handler, and if the handler does not throw, null comes back
      // instead of a list.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }

    return resultArrayList;
  }
  
  @Override
  public List<StandardDelivery> getCollection(long customerID,boolean onlyActive) throws ServerArchipelException
  {
    // The overloads pass -1 for each argument the caller leaves out, and the last one passes null.
    return getCollection(customerID,onlyActive,false,-1);
  }

  public List<StandardDelivery> getCollection(long customerID,boolean onlyActive, boolean activeDeps) throws ServerArchipelException
  {
    return getCollection(customerID,onlyActive,activeDeps,-1);
  }
  
  @Override
  public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID) throws ServerArchipelException
  {
    return getCollection(customerID, onlyActive, activeDeps, webUserID,-1);
  }
  
  @Override
  public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID,int fromWeb) throws ServerArchipelException 
  {
    return getCollection(customerID, onlyActive, activeDeps, webUserID,fromWeb,null);
  }

}
