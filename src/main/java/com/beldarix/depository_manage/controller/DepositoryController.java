/*
 * Serves the depository endpoints under /repository. It lists, creates, edits, soft-deletes and
 * hard-deletes nodes of a depository tree, checks for links before deletion, exports QR and
 * barcode images, and builds the chart data for the dashboard. Handlers resolve the caller from a
 * token and pass that user to the services. Tree-wide changes update the requested depository in
 * the request thread and walk its descendants depth-first in a separately started thread. Chart
 * figures are rebuilt backwards from current inventory: each earlier day or month subtracts that
 * period's inbound quantity and adds its outbound quantity. The dashboard endpoint spreads this
 * work over Callable inner classes on executor pools that write into maps shared with the request
 * thread.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.pojo.ApplicationInRecordP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordP;
import com.beldarix.depository_manage.pojo.InventoryByDname;
import com.beldarix.depository_manage.pojo.InventoryP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.StatusInfo;
import com.beldarix.depository_manage.pojo.UserByPortP;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.MaterialService;
import com.beldarix.depository_manage.service.MaterialTypeService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.service.RoleService;
import com.beldarix.depository_manage.service.StockTakingService;
import com.beldarix.depository_manage.utils.CreateQrCodeUtil;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.ZipMultiFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler that needs the caller does the same lookup: the user-token header first, then the
 * userToken session attribute, then AuthenticationTokenPool.getUserToken. A token missing from
 * both sources is handed to the pool as null.
 */
@RestController
@RequestMapping("/repository")
public class DepositoryController {
    /**
     * Services are field-injected. The non-static inner task classes below reach them through the
     * enclosing controller instance, so those tasks must be created from the Spring-managed
     * controller.
     */
    @Autowired
    DepositoryService depositoryService;
    @Autowired
    DepositoryRecordService depositoryRecordService;
    @Autowired
    MaterialTypeService materialTypeService;
    @Autowired
    MaterialService materialService;
    @Autowired
    RoleService roleService;
    @Autowired
    StockTakingService stockTakingService;
    @Autowired
    PlaceService placeService;
    /**
     * Builds the month axis for the current year. For a date in May it returns months = [start of
     * June, May, April, March, February, January] as DateUtil timestamps (six entries) and
     * sourceList = five maps labelled 5月 down to 1月. Callers treat months[n+1]..months[n] as the
     * window of the month labelled by sourceList[n], so months always holds one entry more than
     * sourceList.
     */
    public static Map<String,Object> getPreviousMonth(){
        //得到今年已过的月份
        Calendar instance = Calendar.getInstance();//获取当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Map<String, Object> source = new HashMap<>();
        List<Object> sourceList = new ArrayList<>();
        int month = instance.get(Calendar.MONTH)+1;//本月
        // One month ahead gives the upper bound of the current month's window. In December this
        // rolls into January of the next year, and the yyyy-MM text follows.
        instance.add(Calendar.MONTH,1);//对月份加一，到下个月的月初日期
        Long nextMonth =DateUtil.DateTimeByMonthToTimeStamp(formatter.format(instance.getTime()));//下个月月初日期的时间戳
        ArrayList<Object> months = new ArrayList<>();
        months.add(nextMonth);
        instance.add(Calendar.MONTH,-1);//对月份减一，回到当前月份
        // Runs once for each elapsed month, the current one included, so in January there is
        // exactly one iteration.
        while (month>0){
            // Calendar.MONTH is zero-based, so setting it to the one-based month selects the
            // following month. Day -1 then rolls back to the second-to-last day of the wanted
            // month. Example: month 5 sets June, and day -1 gives May 30, which formats as May.
            // Lenient rolling handles month 12 and February the same way.
            instance.set(Calendar.MONTH,month);
            instance.set(Calendar.DATE,-1);//获得当前月份月初的上一天的日期
            source.put("month",month+"月");
            months.add(DateUtil.DateTimeByMonthToTimeStamp(formatter.format(instance.getTime())));//得到一个月份日期
            month--;//月份减一
            // source is reused across iterations, so each entry is a shallow clone. Storing source
            // itself would make every element the same map, showing the last label, 1月.
            sourceList.add(((HashMap<String, Object>) source).clone());//添加得到的适用于echart图表的月份，【月份，入库量】
        }
        instance.set(Calendar.MONTH,month);
        instance.add(Calendar.MONTH,1);
        Map<String, Object> map = new HashMap<>();
        map.put("months",months);
        map.put("sourceList",sourceList);
        return map;
    }
    /**
     * Returns eight day-start timestamps, from last week's Monday through this week's Monday.
     * dayOfWeek maps Monday to 1 and Sunday to 7. On a Wednesday (3) the offset is 1 - 3 - 7 = -9
     * days, which lands on last Monday. The loop then adds Tuesday through the following Monday,
     * so the pairs days[i-1]..days[i] are the seven days of last week.
     */
    public static List<Long> getLastTimeInterval(){
        Calendar calendar = Calendar.getInstance();
        ArrayList<Long> lastTime = new ArrayList<>();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        int dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int offset1=1 - dayOfWeek;
        calendar.add(Calendar.DATE, offset1 - 7);
        lastTime.add(DateUtil.DateTimeByDayToTimeStamp(sdf.format(calendar.getTime())));
        for(int i=0;i<7;i++){
            calendar.add(Calendar.DATE, 1);// 日期加1
            lastTime.add(DateUtil.DateTimeByDayToTimeStamp(sdf.format(calendar.getTime())));
        }
        return lastTime;
    }
    /**
     * Rebuilds last week's daily stock per depository by walking backwards from the earliest value
     * of this week's series. That value is element 0 of getThisWeekInventoryByDName, which that
     * method leaves oldest first. Each of the seven last-week days then subtracts its inbound
     * count from the running figure and adds its outbound count. Finally the seed is dropped,
     * leaving seven values ordered Monday to Sunday.
     */
    public Map<String,Object> getBeforeInventoryByDName(DepositoryService depositoryService,DepositoryRecordService depositoryRecordService,UserByPort user){
            List<Integer> result = new ArrayList<>();
            List<Long> days =getLastTimeInterval();
        //全部仓库名称 {"名称":id,...}
        Map<String, Integer> depositoryAllNameAndId = depositoryService.findDepositoryAllNameAndId(user);
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        Map<String,Object> map = new HashMap<>();
        Map<String, Object> thisWeekInventoryByDName = getThisWeekInventoryByDName(depositoryService,depositoryRecordService,user);
        while (it.hasNext()) {//取出每一个仓库
            Object key = it.next();
            Integer thisDayInventory=0;
            // The cast expects the this-week map to hold a list of Double under the same key. Both
            // methods take their keys from findDepositoryAllNameAndId for the same user, which
            // keeps the keys aligned.
            thisDayInventory=((Double)((List)(thisWeekInventoryByDName.get(key.toString()))).get(0)).intValue();//获得表格前一天的库存
            result.add(thisDayInventory);
            int j=0;//库存读取索引
            // i runs from 7 down to 1, so the first window is days[6]..days[7], last Sunday.
            // Example: seed 100 with Sunday inbound 10 and outbound 4 gives 100 - 10 + 4 = 94.
            for (int i=days.size()-1;i>0;i--){//获取上周每天的库存量
                Integer val =  depositoryAllNameAndId.get(key);//根据仓库名称获取id
                Integer depositoryRecordByDateByIn1 = depositoryRecordService.findApplicationInRecordByDate(days.get(i), days.get(i - 1),val);//获得当天入库量
                Integer depositoryRecordByDateByOut1 = depositoryRecordService.findApplicationOutRecordByDate(days.get(i), days.get(i - 1),val);//获得当天出库量
                // j trails the loop, so each day's figure starts from the one computed just before
                // it.
                Integer wareHouseCount1=result.get(j++) - depositoryRecordByDateByIn1 + depositoryRecordByDateByOut1; //获取当前库存量
                 result.add(wareHouseCount1);
            }
            // Dropping the seed and reversing turns [seed, Sun, Sat, ..., Mon] into Monday-first
            // order. The list is cloned before clear() because result is reused for the next
            // depository.
            result.remove(0);
            Collections.reverse(result);
            map.put(key.toString(), ((ArrayList<Integer>) result).clone());
            result.clear();
        }
    return map;
    }
    /**
     * Produces, for each depository key, the stock on each day of the current week, ending with
     * the current inventory. On Monday the list is just [current inventory]. On other days the
     * walk starts from the current inventory and removes today's own movements once. It then steps
     * back one day at a time, subtracting that day's inbound and adding its outbound, and finally
     * reverses so the earliest day comes first.
     */
    public Map<String,Object> getThisWeekInventoryByDName(DepositoryService depositoryService,DepositoryRecordService depositoryRecordService,UserByPort user){
        Calendar instance = Calendar.getInstance();//获取当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // DAY_OF_WEEK is 1 for Sunday, so after the decrement Monday is 1 and Sunday is 0.
        int weekDay=instance.get(Calendar.DAY_OF_WEEK);//当前星期
        weekDay--;
        //全部仓库名称 {"名称":id,...}
        Map<String, Integer> depositoryAllNameAndId = depositoryService.findDepositoryAllNameAndId(user);
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        ArrayList<Double> result = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        // Current inventory for all depositories is fetched once here and matched by name for each
        // key, rather than queried per depository.
        List<InventoryByDname> toDayInventoryByDNameTest = depositoryService.getToDayInventoryByDNameTest();
        if (weekDay==1){//判断是不是周一
            while (it.hasNext()) {//取出每一个仓库
                String key = it.next().toString();
                // Only the part of the key before the first comma is matched against inventory
                // names. A name with no inventory entry yields 0.
                String dname = key.split(",")[0];//获取仓库名
                Double inventoryByDname = getInventoryByDname(dname, toDayInventoryByDNameTest);
                result.add(inventoryByDname);
                map.put(key, result.clone());//存入当前时间库存
                result.clear();//对特定仓库库存量清空
            }
        }else{
            int i1 = instance.get(Calendar.DAY_OF_WEEK);
            // now maps Monday to 1 through Sunday to 7. days then holds today's start followed by
            // now-1 earlier day starts; on Wednesday that is [Wed, Tue, Mon].
            int now =  (i1 - 1) == 0 ? 7 : (i1 - 1);
            List<Long> days=new ArrayList<>();//当前时间到本周一的时间戳
            days.add(DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime())));//获得当天日期转换为时间戳

            Boolean flag=false;//是否有入库出货
            while ((now-1)>0){//获取一个星期内的时间戳
                now=now-1;
                instance.add(Calendar.DATE, -1);// 日期减1
                long format = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
                days.add(format);
            }
            while (it.hasNext()) {//取出每一个仓库
                String key = it.next().toString();
                int j=0;//读取前一天库存指针
                String dname = key.split(",")[0];//获取仓库名
                Double inventoryByDname = getInventoryByDname(dname, toDayInventoryByDNameTest);
                result.add(inventoryByDname);//当前时间库存
                Calendar IsInOut = Calendar.getInstance();
                Long start = DateUtil.DateTimeByDayToTimeStamp(formatter.format(IsInOut.getTime()));//当天的时间戳
                IsInOut.add(Calendar.DATE, 1);// 日期加1
                Long end = DateUtil.DateTimeByDayToTimeStamp(formatter.format(IsInOut.getTime()));//下一天的时间戳
                //判断当天是否有出入货
                Integer inCount = depositoryRecordService.findApplicationInRecordByDate(end, start,null);
                Integer OutCount = depositoryRecordService.findApplicationOutRecordByDate(end, start,null);
                if (inCount>0||OutCount>0)
                flag=true;
                // The loop makes days.size()-1 steps. Each step uses the window
                // days[i+1]..days[i], which is the earlier of the two days. Example on a
                // Wednesday: current stock 100, today's inbound 10 and outbound 0, Tuesday's
                // inbound 5 and outbound 2. The first step gives 100 - 10 + 0 - 5 + 2 = 87.
                for (int i=0;i<days.size()-1;i++){
                    //本周周一的日期
                    String mondayOnThisWeek = DateUtil.getMondayOnThisWeek();
                    // Stops early when the formatted date of days[i] equals the Monday string from
                    // DateUtil; the comparison is on text.
                    if (mondayOnThisWeek.equals(DateUtil.TimeStampToDateTime(days.get(i)))){//判断是否是本周周一
                        break;
                    }
                    Double aDouble = result.get(j++);//前一天的库存量
                    Integer val =  depositoryAllNameAndId.get(key);//根据仓库名称获取id
                    // flag is cleared after the first step, so today's movements are removed only
                    // once per depository. It is recomputed for the next key.
                    if (flag){//当天有出入库时先扣除当天的出入库量
                        Integer inRecordByDate =  depositoryRecordService.findApplicationInRecordByDate(end, start, val);
                        Integer OutRecordByDate =  depositoryRecordService.findApplicationOutRecordByDate(end, start, val);
                        aDouble=aDouble-inRecordByDate+OutRecordByDate;//获得当前准确库存量
                        flag=false;
                    }
                    Integer depositoryRecordByDateByIn1 = depositoryRecordService.findApplicationInRecordByDate(days.get(i), days.get(i + 1),val);//获得当天入库量
                    Integer depositoryRecordByDateByOut1 = depositoryRecordService.findApplicationOutRecordByDate(days.get(i), days.get(i +1),val);//获得当天出库量
                    Double warehouserCount1 =aDouble - depositoryRecordByDateByIn1 + depositoryRecordByDateByOut1; //获取当前库存量
                    result.add(warehouserCount1);
                }
                // result was built newest first. Reversing puts the earliest day first and the
                // current inventory last. It is cloned because result is cleared and reused for
                // the next key.
                Collections.reverse(result);
                map.put(key.toString(), result.clone());//存入当前时间库存
                result.clear();//对特定仓库库存量清空
            }
        }
        return map;
    }
    /**
     * Computes each depository's stock per month of the current year for the bar chart. It writes
     * into the sourceList maps from getPreviousMonth and fills todayInventory as a side effect,
     * which the dashboard later returns. result holds one figure per depository, in depositoryAll
     * order. Each month pass appends the next figure for every depository and then drops the
     * previous block, so index k always finds the same depository's prior value.
     */
    public List<Object> getBeforeInventoryByMonth(DepositoryService depositoryService,Map<String,Object> todayInventory,DepositoryRecordService depositoryRecordService,UserByPort userByPort){
        List<Depository> depositoryAll = depositoryService.findDepositoryByAdminorgAndUser(userByPort);//获得权限下的所有仓库
        Map<String, Object> previousMonth = getPreviousMonth();
        List<Object> months=(List<Object>)previousMonth.get("months");//获得各月份的时间戳
        List<Object> sourceList =(List<Object>)previousMonth.get("sourceList");//获得各月份[月份，库存量]类型map列表
        Calendar instance = Calendar.getInstance();//获取当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        instance.add(Calendar.MONTH,1);//获得下个月
        instance.set(Calendar.DATE,1);
        List<Double> result =new ArrayList<>();
        String format = formatter.format(instance.getTime());
        List<InventoryByDname> toDayInventoryByDNameTest = depositoryService.getToDayInventoryByDNameTest();
        // Seeds result and sourceList[0] with current inventory. todayInventory is written here,
        // so a caller reading it must wait until this method has finished.
        for (int i=0;i<depositoryAll.size();i++){//遍历所有仓库
            String dname = depositoryAll.get(i).getDname();//获取当前仓库名称
             Double todayDepositoryInventory = getInventoryByDname(dname, toDayInventoryByDNameTest);
             result.add(todayDepositoryInventory);
             todayInventory.put(dname,todayDepositoryInventory);
             ((HashMap<String,Object>)sourceList.get(0)).put(dname,result.get(i));
        }
        // Pass num uses the window months[num+1]..months[num]. Example for May: current stock 50
        // minus May inbound 20 plus outbound 5 gives 35, stored under 5月; the final loop later
        // replaces it with 50. Pass 1 then subtracts April's movements from 35 and stores the
        // result under 4月.
        for (int num=0;num<months.size()-1;num++){
            int k=0;//表明能从result中索引到正确库存
            for (int j=0;j<depositoryAll.size();j++){//遍历所有仓库
                Double wareHouseCount1=0d;
                Map<String, Object> parmIn = new HashMap<>();
                Map<String, Object> parmOut = new HashMap<>();
                //构建查询参数
                parmIn.put("type",1);
                parmIn.put("state","已入库");
                parmIn.put("depository_id",depositoryAll.get(j).getId());
                parmIn.put("start",months.get(num+1));
                parmIn.put("end",months.get(num));
                parmOut.put("type",2);
                parmOut.put("state","已出库");
                parmOut.put("depository_id",depositoryAll.get(j).getId());
                parmOut.put("start",months.get(num+1));
                parmOut.put("end",months.get(num));
                //获取每月入库量
                Double wareHouseInCountByMonth1 = depositoryRecordService.findMaterialCountByMonth2(parmIn);
                //获取每月出库量
                Double wareHouseOutCountByMonth1 = depositoryRecordService.findMaterialCountByMonth2(parmOut);
                //得到月份的库存量
                wareHouseCount1=result.get(k++)-wareHouseInCountByMonth1+wareHouseOutCountByMonth1;
                result.add(wareHouseCount1);
                ((HashMap<String,Object>)sourceList.get(num)).put(depositoryAll.get(j).getDname(),wareHouseCount1);
            }
            // Removes the block this pass read from, so the next pass reads the figures just
            // appended.
            for (int i=0;i<depositoryAll.size();i++){//遍历所有仓库
                result.remove(0);
            }
        }
        // Puts the current inventory back into the current month's entry, replacing the
        // start-of-month figure written during pass 0.
        for (int i=0;i<depositoryAll.size();i++){//遍历所有仓库
            String dname = depositoryAll.get(i).getDname();//获取当前仓库名称
            Double todayDepositoryInventory = getInventoryByDname(dname, toDayInventoryByDNameTest);
            ((HashMap<String,Object>)sourceList.get(0)).put(dname,todayDepositoryInventory);
        }
        // The header row [month, name1, name2, ...] is appended after the month maps, as the last
        // element.
        List<String> barSource=new ArrayList<>();
        barSource.add("month");
        for (int i=0;i<depositoryAll.size();i++){//遍历所有仓库
            barSource.add(depositoryAll.get(i).getDname());
        }
        sourceList.add(barSource);
        return sourceList;
    }
    /**
     * Linear search for the first entry with exactly this name. A missing name gives 0 rather than
     * null, so an unknown depository shows zero stock.
     */
    public Double getInventoryByDname(String dname,List<InventoryByDname> list){
        for (InventoryByDname inventoryByDname:list){
            if (dname.equals(inventoryByDname.getDname())){
                return inventoryByDname.getInventory();
            }
        }
        return 0d;
    }

    /**
     * Builds table rows of each depository's stock at the end of each month of this year. The
     * header is [product, 1月, ..., current month]. Each row starts as [name, current, start of
     * current month, start of previous month, ..., start of January], each value derived from the
     * one before it by removing that month's movements. The row is then re-read from index size-2
     * down to 1. For May this yields [name, start of Feb, start of Mar, start of Apr, start of
     * May, current]: five values under the five month labels.
     */
    public Map<String,Object> getBeforeInventoryOnMap(DepositoryService depositoryService,DepositoryRecordService depositoryRecordService,UserByPort userByPort){
        Map<String,Object> mapData=new HashMap<>();
        List<Object> mapDataList=new ArrayList<>();
        Map<String, Object> previousMonth = getPreviousMonth();
        List<Object> months=(List<Object>)previousMonth.get("months");//获得各月份的时间戳
        List<Object> sourceList =(List<Object>)previousMonth.get("sourceList");//获得各月份[月份，库存量]类型map列表
        ArrayList<Object> title = new ArrayList<>();
        List<Depository> depositoryAll = depositoryService.findDepositoryByAdminorgAndUser(userByPort);
        title.add("product");
        // sourceList is newest first, so walking it backwards puts January first in the header.
        for (int i=sourceList.size()-1;i>=0;i--){//遍历所有月份
            title.add(((HashMap<String,Object>)sourceList.get(i)).get("month"));
        }
        mapDataList.add(title);
        List<InventoryByDname> toDayInventoryByDNameTest = depositoryService.getToDayInventoryByDNameTest();
        for (Depository item : depositoryAll) {//遍历所有仓库
            List<Object> productData=new ArrayList<>();
            String dname = item.getDname();//仓库名称
            productData.add(dname);
            Double inventoryByDname = getInventoryByDname(dname, toDayInventoryByDNameTest);
            productData.add(inventoryByDname);//存入当前库存
            // k starts at 1, the current inventory, and trails the appended values, so each month
            // subtracts from the figure of the next later month.
            int k=1;
            for (int j = 0; j < months.size() - 1; j++) {
                Double wareHouseCount1 = 0d;
                Map<String, Object> parmIn = new HashMap<>();
                Map<String, Object> parmOut = new HashMap<>();
                //构建查询参数
                parmIn.put("type", 1);
                parmIn.put("state", "已入库");
                parmIn.put("depository_id", item.getId());
                parmIn.put("start", months.get(j + 1));//起始月月初时间戳
                parmIn.put("end", months.get(j));//终点月月初时间戳
                parmOut.put("type", 2);
                parmOut.put("state", "已出库");
                parmOut.put("depository_id", item.getId());
                parmOut.put("start", months.get(j + 1));
                parmOut.put("end", months.get(j));
                //获取每月入库量
                Double wareHouseInCountByMonth1 = depositoryRecordService.findMaterialCountByMonth2(parmIn);
                //获取每月出库量
                Double wareHouseOutCountByMonth1 = depositoryRecordService.findMaterialCountByMonth2(parmOut);
                //得到月份的库存量
                wareHouseCount1 =((Double)productData.get(k++))  - wareHouseInCountByMonth1 + wareHouseOutCountByMonth1;
                productData.add(wareHouseCount1);
            }
            List<Object> result=new ArrayList<>();
            result.add(productData.get(0));
            // Reading from size-2 downward skips the start-of-January value and flips the order to
            // oldest first, matching the header.
            for (int j=productData.size()-2;j>0;j--){
                result.add(productData.get(j));
            }
            mapDataList.add(result);
            productData.clear();
        }
        mapData.put("mapDataList",mapDataList);
        return mapData;
    }

    //条件展示仓库数据
    @GetMapping("/warehouseRecord")
    public RestResponse findDepositoryRecordByCondition(@RequestParam Map<String,Object> map, HttpServletRequest request){
         // Lists the depositories matching the query parameters for the caller. Each row's company
         // name is filled by one LinkInterfaceUtil.getCompany call per row. The total comes from
         // findCountByCondition with the same map but without the user.
         String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<Depository> list=depositoryService.findDepositoryByCondition(map,userByPort);
        for(int i=0;i<list.size();i++){
            Depository depository=list.get(i);
            Administration company=LinkInterfaceUtil.getCompany(depository.getCid(),userByPort);
            list.get(i).setCname(company.getName());
        }
        int count=depositoryService.findCountByCondition(map);
        return new RestResponse(list,count,200);
    }
    // 根据上级目录获得子目录
    @GetMapping("/allWarehouseByParent")
    public RestResponse findDepositoryByNoParent(@RequestParam Map<String,Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        // A missing or empty parentId becomes 0, the root, so a bare request lists the top level.
        if("".equals(map.get("parentId"))||map.get("parentId")==null){ //parentId为0则是根目录
            map.put("parentId",0);
        }
        List<Depository> list=depositoryService.findDepositoryByCondition(map,userByPort);
        // Company names come from one administration list fetched once and matched on each row's
        // cid. A row with no matching id keeps its cname unset.
        Map<String, Object> administration = LinkInterfaceUtil.findAdministration(userByPort);
        List<AdministrationP> administrationPList=(List<AdministrationP>)administration.get("administrationPList");
        Integer total=(Integer)administration.get("total");
        for(int i=0;i<list.size();i++){
            for(int j=0;j<administrationPList.size();j++){
                if(list.get(i).getCid().compareTo(administrationPList.get(j).getId())==0){
                    list.get(i).setCname(administrationPList.get(j).getName());
                    break;
                }
            }
        }
        int count=depositoryService.findCountByCondition(map);
        return new RestResponse(list,count,200);
    }
    //根据id实现仓库的真删除
    @PostMapping("/realDeleteDepository")
    public RestResponse realDeleteDepository(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // A single id takes precedence over ids. The listed rows are deleted in the request thread
        // and reported through CrudUtil.deleteHandle, while their descendants are removed by
        // threads started per id. The response does not wait for those threads, so child rows may
        // still exist when it returns.
        if(map.containsKey("id")){
            Integer id= ObjectFormatUtil.toInteger(map.get("id"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RealDeleteSonDepository(id.toString(),userToken);
                }
            }).start();
            return CrudUtil.deleteHandle(depositoryService.deleteDepositoryRecordById(id),1);
        }else if(map.containsKey("ids")){
            // ids must arrive as a JSON array of numbers. The expected count given to deleteHandle
            // is the number of ids sent.
            List<Integer> ids=(List<Integer>) map.get("ids");
            for (int j=0;j<ids.size();j++){
                String id=ids.get(j).toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RealDeleteSonDepository(id,userToken);
                    }
                }).start();
            }
            return CrudUtil.deleteHandle(depositoryService.deleteDepositoryRecordByIds(ids),ids.size());
        }else{
            // A body with neither id nor ids is rejected with a missing-parameter MyException.
            throw new MyException("所需请求参数缺失！");
        }
    }
    /**
     * Depth-first hard delete. For each child found by parentId, it deletes that child's whole
     * subtree and then the child itself, so the deepest depositories go first. The starting
     * depository is not deleted here; the caller removes it. Recursion ends at a depository with
     * no children.
     */
    public void RealDeleteSonDepository(String parentId,UserByPort userByPort){
        Map<String,Object> param=new HashMap<>();
        param.put("parentId",parentId);
        List<Depository> depositoryRecordPByCondition = depositoryService.findDepositoryByCondition(param,userByPort);
        for (int i=0;i<depositoryRecordPByCondition.size();i++){
            Integer id = depositoryRecordPByCondition.get(i).getId();
            RealDeleteSonDepository(id.toString(),userByPort);
            depositoryService.deleteDepositoryRecordById(id);
        }
    }
    //添加仓库
    @PostMapping("/depository")
    public RestResponse insertDepository(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Creates the depository for the caller; CrudUtil.insertHandle compares the service's
        // result with one expected insert.
        return CrudUtil.insertHandle(depositoryService.insertDepository(map,userToken),1);
    }
    //根据id实现仓库的假删除
    @PostMapping("/depository_del")
    public RestResponse deleteDepository(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Soft delete: the requested depositories are marked deleted in the request thread. Each
        // one's descendants are set to state 3 by UpdateSonState in a separate thread, which the
        // response does not wait for.
        if(map.containsKey("id")){//判断目录id在参数中
            Integer id= ObjectFormatUtil.toInteger(map.get("id"));
                new Thread(new Runnable() {//单开一个线程更新子仓库状态
                    @Override
                    public void run() {
                        UpdateSonState(id.toString(),3,true,userToken);
                    }
                }).start();
            return CrudUtil.deleteHandle(depositoryService.changeStateToDeletedById(id),1);

        }else if(map.containsKey("ids")){
            List<Integer> ids=(List<Integer>) map.get("ids");
            for (int i=0;i<ids.size();i++){
                String id=ids.get(i).toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateSonState(id,3,true,userToken);
                    }
                }).start();
            }
            return CrudUtil.deleteHandle(depositoryService.changeStateToDeletedByIds(ids),ids.size());
        }else{
            throw new MyException("所需请求参数缺失！");
        }
    }
    @PostMapping("/depository_edit")
    public RestResponse updateDepository(@RequestBody Map<String, Object> map){
        // Only the presence of the state key counts, not its value. Any state field becomes 1 and
        // an absent one becomes 2, so a form that omits the field disables the depository.
        if(map.containsKey("state")){
            map.put("state",1);
        }else {
            map.put("state",2);
        }
        return CrudUtil.insertHandle(depositoryService.updateDepository(map),1);
    }
    @PostMapping("/EditDepositoryState")
    public RestResponse EditDepositoryState(@RequestBody Map<String, Object> map,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        if(map.containsKey("state")){
            map.put("state",1);
        }else {
            map.put("state",2);
        }
        // The int cast always succeeds because the step above stores an Integer. id must arrive as
        // a JSON string, since a numeric id would fail the String cast.
        int state=(int)map.get("state");
        String id=(String) map.get("id");
        // Only a change to state 2 cascades to the descendants, in a background thread; setting
        // state 1 updates this depository alone. The two branches run the same cascade and differ
        // only in the envelop flag passed along.
        if(state==2){
            if(map.containsKey("envelop")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateSonState(id,state,true,userToken);
                    }
                }).start();
            }else{
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateSonState(id,state,false,userToken);
                    }
                }).start();
            }
        }
        // The depository's own row is updated from the whole request map in the request thread,
        // independently of the cascade.
        return CrudUtil.insertHandle(depositoryService.updateDepository(map),1);
    }
    /**
     * Depth-first cascade of a state value. For each child found by parentId, it recurses into the
     * child's subtree first and then updates the child through updateStateByParam with id and
     * state. The starting depository is left to the caller, and envelop is handed down the
     * recursion unchanged.
     */
    public void UpdateSonState(String parentId,Integer state,boolean envelop,UserByPort userToken){
        Map<String,Object> param=new HashMap<>();
        param.put("parentId",parentId);
        List<Depository> depositoryRecordPByCondition = depositoryService.findDepositoryByCondition(param,userToken);
        for (Depository depository:depositoryRecordPByCondition){
            int depositoryId=depository.getId();
            Map<String,Object> newMap=new HashMap<>();
            newMap.put("parentId",depositoryId);
            UpdateSonState(String.valueOf(depositoryId),state,envelop,userToken);//更改子仓库状态
            Map<String,Object> map=new HashMap<>();
            map.put("id",depositoryId);
            map.put("state",state);
            depositoryService.updateStateByParam(map);
        }
    }

    /**
     * 按物料类型统计各月份的出入库量
     * @param map
     * @param request
     * @return
     */
    @RequestMapping(value = "/layui/echart_back_invetory",method = RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> echart_back_MaterialTypeInvetory(@RequestParam Map<String,Object> map, HttpServletRequest request){
        String typeName = (String) map.get("typeName");//material typename
        String type = (String) map.get("type");//区分出入库
        // Counts movements per top-level material type for each month of this year. type must be
        // numeric: 1 adds the inbound state filter, 2 adds the outbound one, and any other number
        // queries by type alone. A missing or non-numeric type throws NumberFormatException.
        // Counts are written into sourceList[num] under the type name, and the whole
        // getPreviousMonth map, months included, is returned.
        List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeNoParent();//得到所有类型名
        Map<String, Object> previousMonth = getPreviousMonth();//初始化各月份
        List<Object> months = (List<Object>) previousMonth.get("months");
        List<Object> sourceList = (List<Object>) previousMonth.get("sourceList");//初始化月份
        for (int num=0;num<months.size()-1;num++){//遍历各月份
            for (int j=0;j<materialTypeAll.size();j++){//遍历所有类型物料
                Double materialCountByMonth1=0d;
                Map<String, Object> parm = new HashMap<>();
                //设置查询参数
                parm.put("type",Integer.parseInt(type));
                if (Integer.parseInt(type)==1){
                    parm.put("state","已入库");
                }else if (Integer.parseInt(type)==2){
                    parm.put("state","已出库");
                }
                parm.put("start",months.get(num+1));
                parm.put("end",months.get(num));
                // Types are matched by oldId but stored under tname, so two types with the same
                // name overwrite each other in a month's map.
                parm.put("oldId",materialTypeAll.get(j).getOldId());
                materialCountByMonth1=depositoryRecordService.findMaterialCountByMonth2(parm);
                ((HashMap<String,Object>)sourceList.get(num)).put(materialTypeAll.get(j).getTname(),materialCountByMonth1);
            }
        }
        return previousMonth;
    }




    /**
     * 根据类型查询上周的出入库量信息
     * @param type
     * @return
     */
    @RequestMapping(value = "/layui/echart_back_lastWeek",method = RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> echart_back_lastWeek(@RequestParam("type") String type,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<String> show_weekday = new ArrayList<>();
        show_weekday.add("周一");
        show_weekday.add("周二");
        show_weekday.add("周三");
        show_weekday.add("周四");
        show_weekday.add("周五");
        show_weekday.add("周六");
        show_weekday.add("周日");
        Map<String, Integer> depositoryAllNameAndId = depositoryService.findDepositoryAllNameAndId(userByPort);
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        List<String> depositoryName = new ArrayList<>();
        Map<String, Double> yesterdayData = new HashMap<>();
        boolean flag=true;
        Map<String, Object> show_data = new HashMap<>();
        // days holds last Monday through this Monday. Windows days[i-1]..days[i] are read from i =
        // 7 down to 1, so the list is built Sunday first and then reversed into the
        // Monday-to-Sunday order of show_weekday.
        List<Long> days = getLastTimeInterval();//获得上周日期的时间戳
        ArrayList<Double> drCountbyDrName = new ArrayList<>();
        while (it.hasNext()) {//获取每个仓库
            Object key = it.next();
            for (int i=days.size()-1;i>0;i--){//遍历七个日期
                if (i==days.size()-1){
                    // The name is recorded once per depository, on its first iteration, so
                    // depository_name follows the key order.
                    depositoryName.add(key.toString());//获取仓库名
                }
                Integer val =  depositoryAllNameAndId.get(key);//根据仓库名称获取id
                //查询仓库的当前日期的出入库数
                Double depositoryRecordByDate1 = depositoryRecordService.findApplicationRecordByDate(days.get(i), days.get(i - 1),Integer.parseInt(type),val);
                drCountbyDrName.add(depositoryRecordByDate1);
                if (i==2&&flag){
                    yesterdayData.put(key.toString(),depositoryRecordByDate1);
                }
            }
            Collections.reverse(drCountbyDrName);//逆反数组
            show_data.put(key.toString(),drCountbyDrName.clone());
            drCountbyDrName.clear();
        }
        Map<String, Object> depository_data = new HashMap<>();
        depository_data.put("data",show_data);
        depository_data.put("week",show_weekday);
        depository_data.put("depository_name",depositoryName);
        if ("0".equals(type)){//type为0时才返回该部分数据
            depository_data.put("ThisWeekInventory",getThisWeekInventoryByDName(depositoryService,depositoryRecordService,userByPort));
            depository_data.put("BeforeInventory",getBeforeInventoryByDName(depositoryService,depositoryRecordService,userByPort));
        }
        return depository_data;
    }

    /**
     * 根据类型查询当前周的出入库量信息
     * @param type
     * @return
     */
    @RequestMapping(value = "/layui/echart_back_thisWeek",method = RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> echart_back_thisWeek(@RequestParam("type") String type,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<String> show_weekday = new ArrayList<>();
        show_weekday.add("周一");
        show_weekday.add("周二");
        show_weekday.add("周三");
        show_weekday.add("周四");
        show_weekday.add("周五");
        show_weekday.add("周六");
        show_weekday.add("周日");
        Map<String, Integer> depositoryAllNameAndId = depositoryService.findDepositoryAllNameAndId(userByPort);
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        List<String> depositoryName = new ArrayList<>();
        Map<String, Double> yesterdayData = new HashMap<>();
        Map<String, Object> show_data = new HashMap<>();
        Map<String, Object> todayInventory = new HashMap<>();
        Calendar instance = Calendar.getInstance();
        boolean flag=true;
        int weekDay=instance.get(Calendar.DAY_OF_WEEK);
        weekDay--;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // On Monday each depository gets a one-element list holding today's count, from the window
        // today..tomorrow.
        if (weekDay==1){
            Long now = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));//当天的时间戳
            instance.add(Calendar.DATE, 1);// 日期加1
            //明天的
            Long tomorrow =DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
            instance.add(Calendar.DATE, -2);// 日期减2
            //昨天的
            String format2 = formatter.format(instance.getTime());
            while (it.hasNext()) {
                Object key = it.next();
                depositoryName.add(key.toString());
                Integer val =  depositoryAllNameAndId.get(key);//根据仓库名称获取id
                Double depositoryRecordByDate1 = depositoryRecordService.findApplicationRecordByDate(tomorrow, now,Integer.parseInt(type),val);
                Integer toDayInventoryByDName = depositoryService.getToDayInventoryByDName(key.toString());//当前准确库存
                todayInventory.put(key.toString(),toDayInventoryByDName);
                yesterdayData.put(key.toString(),depositoryRecordByDate1);
                ArrayList<Double> drCountbyDrName = new ArrayList<>();
                drCountbyDrName.add(depositoryRecordByDate1);
                show_data.put(key.toString(),drCountbyDrName.clone());
                }
        }else{
            // On other days days is [tomorrow, today, yesterday, ..., Monday]; on Wednesday that
            // is [Thu, Wed, Tue, Mon]. Walking i from the end reads Monday, Tuesday, then
            // Wednesday, already in date order, so no reverse is needed.
            int i1 = instance.get(Calendar.DAY_OF_WEEK);
            int now =  (i1 - 1) == 0 ? 7 : (i1 - 1);
            List<Long> days=new ArrayList<>();
            instance.add(Calendar.DATE, 1);// 日期加1
            days.add(DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime())));//明天的时间戳
            instance.add(Calendar.DATE, -1);// 日期减1
            days.add(DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime())));//当天的时间戳
            while ((now-1)>0){
                now=now-1;
                instance.add(Calendar.DATE, -1);// 日期减1
                Long format = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
                days.add(format);
            }
            ArrayList<Double> drCountbyDrName = new ArrayList<>();
            while (it.hasNext()) {
                Object key = it.next();
                Integer toDayInventoryByDName = depositoryService.getToDayInventoryByDName(key.toString());//当前准确库存
                todayInventory.put(key.toString(),toDayInventoryByDName);
                for (int i=days.size()-1;i>0;i--){//获取本周每天的出入库量
                    if (i==days.size()-1){
                        depositoryName.add(key.toString());//获取仓库名
                    }
                    Integer val =  depositoryAllNameAndId.get(key);//根据仓库名称获取id
                    // The later timestamp is always passed first. Here that is days[i-1] because
                    // this list runs newest first, whereas echart_back_lastWeek's runs oldest
                    // first.
                    Double depositoryRecordByDate1 = depositoryRecordService.findApplicationRecordByDate(days.get(i-1),days.get(i) ,Integer.parseInt(type),val);
                    drCountbyDrName.add(depositoryRecordByDate1);
                    if (i==2&&flag){
                        yesterdayData.put(key.toString(),depositoryRecordByDate1);
                    }
                }
                // drCountbyDrName is shared across depositories, so it is cloned into show_data
                // and cleared before the next key.
                show_data.put(key.toString(),drCountbyDrName.clone());
                drCountbyDrName.clear();
            }
        }
        Map<String, Object> depository_data = new HashMap<>();
        if ("0".equals(type)){//type为0时才返回该部分数据
            depository_data.put("ThisWeekInventory",getThisWeekInventoryByDName(depositoryService,depositoryRecordService,userByPort));
            depository_data.put("BeforeInventory",getBeforeInventoryByDName(depositoryService,depositoryRecordService,userByPort));
        }
        depository_data.put("data",show_data);
        depository_data.put("week",show_weekday);
        depository_data.put("depository_name",depositoryName);
        return depository_data;
    }

    //从数据库中动态查出的数据可做更新
    @RequestMapping(value = "/layui/echart_back",method = RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> learnLayuiAndEchart_back(@RequestParam("type") String type, HttpServletRequest request){
        String token = request.getHeader("user-token");
        if (token == null) {
            token = (String) request.getSession().getAttribute("userToken");
        }
        UserByPort userByPort = AuthenticationTokenPool.getUserToken(token);
        List<String> show_weekday = new ArrayList<>();//本周周一至周日
        show_weekday.add("周一");
        show_weekday.add("周二");
        show_weekday.add("周三");
        show_weekday.add("周四");
        show_weekday.add("周五");
        show_weekday.add("周六");
        show_weekday.add("周日");
        // Assembles the dashboard: weekly per-depository counts, monthly counts per material type,
        // and either map data (type other than 0) or stock series (type 0). Independent parts run
        // as distributeTasks on a 20-thread pool behind one CompletionService. Results are taken
        // in completion order, and the request thread blocks until each expected result has
        // arrived.
        Map<String, Integer> depositoryAllNameAndId = depositoryService.findDepositoryAllNameAndId(userByPort);
        ExecutorService exs = Executors.newFixedThreadPool(20);//20个线程
        List<Future<Object>> futureList=new ArrayList<>();//存放所有线程得到的结果
        CompletionService<Object> completionService =  new  ExecutorCompletionService<>(exs);
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        List<String> depositoryName = new ArrayList<>();//仓库名称列表
        Map<String, Double> yesterdayData = new HashMap<>();//昨天的数据，是判断出入库的量的依据
        Map<String, Object> show_data = new HashMap<>();
        Map<String, Object> todayInventory = new HashMap<>();//今天的准确库存量
        Calendar instance = Calendar.getInstance();
        int taskNum=0;
        //判断当前时间是不是周一
        int weekDay=instance.get(Calendar.DAY_OF_WEEK);
        weekDay--;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // On Monday the week so far is one day, so today's and yesterday's counts are queried
        // inline instead of submitting task 1. yesterdayData then holds Sunday's count.
        if (weekDay == 1) {//如果是周一
            Long now = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));//当天的时间戳
            instance.add(Calendar.DATE, 1);// 日期加1
            //明天的
            Long tomorrow = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
            instance.add(Calendar.DATE, -2);// 日期减2
            //昨天的
            Long yesterday = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
            while (it.hasNext()) {
                Object key = it.next();
                depositoryName.add(key.toString());
                Integer val = depositoryAllNameAndId.get(key);//根据仓库名称获取id
                Double depositoryRecordByDate1 = depositoryRecordService.findApplicationRecordByDate(tomorrow, now, Integer.parseInt(type), val);//查询仓库的当前日期的出入库数
                Double yesterdayInData = depositoryRecordService.findApplicationRecordByDate(now, yesterday, Integer.parseInt(type), val);//查询仓库的昨天的出入库数
                yesterdayData.put(key.toString(), yesterdayInData);
                ArrayList<Double> drCountbyDrName = new ArrayList<>();
                drCountbyDrName.add(depositoryRecordByDate1);
                show_data.put(key.toString(), drCountbyDrName.clone());
            }
        } else {
            //如果不是周一
            Future<Object> future = completionService.submit(new distributeTasks(depositoryAllNameAndId,type,1,userByPort,yesterdayData,depositoryName));
            futureList.add(future);//接收本周的出入库信息
            taskNum++;
        }
        //计算各月份各物料类型的出入库量
        Future<Object> future = completionService.submit(new distributeTasks(depositoryAllNameAndId,type,3,userByPort,yesterdayData,depositoryName));
        futureList.add(future);//接收[月份，入库量]类型map列表
        taskNum++;
        Map<String, Object> mapData=new HashMap<>();
        //根据是否是录入信息判断是否计算地图数据
        if(!("0".equals(type))){
            Future<Object> future1 = completionService.submit(new distributeTasks(depositoryAllNameAndId,type,4,userByPort,yesterdayData,depositoryName));
            futureList.add(future1);//获取地图展示所需数据
            taskNum++;
        }
        //等待所有线程结束，并获取其线程返回的数据
        Map<String, Object> depository_data = new LinkedHashMap<>();
        List<Object> sourceList =new ArrayList<>();
        // taskNum matches the submissions above, so the loop takes exactly that many results. Each
        // result map carries one key. A field is replaced only while it is still null or empty, so
        // a later result lacking the key cannot clear a value already found, whatever order the
        // tasks finish in.
        for ( int i=0;i<taskNum;i++){
            Object result = null;
            try {
                // take() blocks until the next task completes. get() rethrows a task's failure as
                // ExecutionException, which is printed here.
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            if(sourceList==null||sourceList.size()==0){
                sourceList = (List<Object>)((HashMap<String,Object>)result).get("sourceList");//柱状图数据
            }
            if(show_data==null||show_data.size()==0)
                show_data = (Map<String, Object>)((HashMap<String,Object>) result).get("show_data");
            if(mapData==null||mapData.size()==0)
                mapData=(Map<String, Object>) ((HashMap<String,Object>) result).get("mapData");
        }
        depository_data.put("week",show_weekday);
        depository_data.put("data",show_data);
        depository_data.put("sourceList",sourceList);
        //如果是录入信息
        if ("0".equals(type)){//type为0时才返回该部分数据
            // Tasks 5 to 7 need the services set explicitly because they pass their own fields
            // into the inventory methods. todayInventory is shared with task 5, which fills it
            // while this thread waits.
            distributeTasks distributeTasks1 = new distributeTasks(depositoryAllNameAndId,type,5,userByPort,yesterdayData,depositoryName);
            distributeTasks1.setTodayInventory(todayInventory);
            distributeTasks1.setDepositoryService(depositoryService);
            distributeTasks1.setDepositoryRecordService(depositoryRecordService);

            distributeTasks distributeTasks2 = new distributeTasks(depositoryAllNameAndId,type,6,userByPort,yesterdayData,depositoryName);
            distributeTasks2.setDepositoryService(depositoryService);
            distributeTasks2.setDepositoryRecordService(depositoryRecordService);

            distributeTasks distributeTasks3 = new distributeTasks(depositoryAllNameAndId,type,7,userByPort,yesterdayData,depositoryName);
            distributeTasks3.setDepositoryService(depositoryService);
            distributeTasks3.setDepositoryRecordService(depositoryRecordService);
            //提交三个任务
            Future<Object> future1 = completionService.submit(distributeTasks1);
            Future<Object> future2 = completionService.submit(distributeTasks2);
            Future<Object> future3 = completionService.submit(distributeTasks3);
            futureList.add(future1);
            futureList.add(future2);
            futureList.add(future3);
            List<Object> beforeInventoryByMonth=null;
            Map<String,Object> ThisWeekInventoryByDName=null;
            Map<String,Object> beforeInventoryOnMap=null;
            // Three takes match the three submissions. Once all three are taken, task 5 has
            // finished, and Future.get makes its writes to todayInventory visible to this thread
            // before the map is put into the response.
            for (int i=0;i<3;i++){
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                if(beforeInventoryByMonth==null||beforeInventoryByMonth.size()==0)
                    beforeInventoryByMonth = (List<Object>)((HashMap<String,Object>) result).get("sourceListByMonth");//各月份的准确库存
                if(ThisWeekInventoryByDName==null||ThisWeekInventoryByDName.size()==0)
                    ThisWeekInventoryByDName = (Map<String,Object> )((HashMap<String,Object>) result).get("ThisWeekInventory");//本周每天的准确库存量
                if(beforeInventoryOnMap==null||beforeInventoryOnMap.size()==0)
                    beforeInventoryOnMap=(Map<String,Object> ) ((HashMap<String,Object>) result).get("MapInventory");
            }
                depository_data.put("todayInventory",todayInventory);
                depository_data.put("sourceListByMonth",beforeInventoryByMonth);
                depository_data.put("ThisWeekInventory", ThisWeekInventoryByDName);
                depository_data.put("MapInventory", beforeInventoryOnMap);
        }else{
            depository_data.put("yesterdayData",yesterdayData);
            depository_data.put("mapData",mapData);
        }
        // The pool is shut down only after every submitted task has been taken.
        exs.shutdown();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("depository_data", depository_data);
        data.put("depository_name", depositoryName);
        Map<String, Object> resMap = new LinkedHashMap<>();
        // Response envelope: code 0, then data with depository_data and depository_name, then msg.
        // LinkedHashMap keeps that order.
        resMap.put("code", 0);
        resMap.put("data", data);
        resMap.put("msg", "成功获取到图表数据！");
        return resMap;
    }
    /**
     * Per-depository daily counts for the current week up to today. One Callable per depository
     * runs on a pool sized to the number of depositories, at least 1. days is built as in
     * echart_back_thisWeek: [tomorrow, today, ..., Monday]. The shared maps and the caller's
     * depositoryName list are wrapped in synchronized views for the concurrent writes, and the
     * method waits for every task before returning show_data.
     */
    public Map<String, Object> getShowData(Map<String, Integer> depositoryAllNameAndId, String type, UserByPort userByPort,Map<String, Double> yesterdayData,List<String> depositoryName ){
        Iterator it = depositoryAllNameAndId.keySet().iterator();
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        int i1 = instance.get(Calendar.DAY_OF_WEEK);
        int now =  (i1 - 1) == 0 ? 7 : (i1 - 1);
        List<Long> days=new ArrayList<>();
        instance.add(Calendar.DATE, 1);// 日期加1
        days.add(DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime())));//明天的时间戳
        instance.add(Calendar.DATE, -1);// 日期减1
        days.add(DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime())));//当天的时间戳
        while ((now-1)>0){
            now=now-1;
            instance.add(Calendar.DATE, -1);// 日期减1
            Long format = DateUtil.DateTimeByDayToTimeStamp(formatter.format(instance.getTime()));
            days.add(format);
        }
        ExecutorService exs = Executors.newFixedThreadPool(Math.max(depositoryAllNameAndId.size(), 1));//每个仓库一个线程
        List<Future<Object>> futureList=new ArrayList<>();//存放所有线程得到的结果
        CompletionService<Object> completionService =  new  ExecutorCompletionService<>(exs);
        Map<String, Object> show_data = Collections.synchronizedMap(new HashMap<>());
        // The synchronized view writes through to the caller's list, so names reach the caller's
        // depositoryName in task completion order.
        List<String> syncDepositoryName = Collections.synchronizedList(depositoryName);
        Map<String, Double> syncYesterdayData = Collections.synchronizedMap(yesterdayData);
        while (it.hasNext()) {
            Object next = it.next();
            //多线程
            getApplicationRecordByDate getApplicationRecordByDate1 = new getApplicationRecordByDate(type,next,days,depositoryAllNameAndId);
            getApplicationRecordByDate1.setShow_data(show_data);
            getApplicationRecordByDate1.setDepositoryName(syncDepositoryName);
            getApplicationRecordByDate1.setYesterdayData(syncYesterdayData);
            Future<Object> future = completionService.submit(getApplicationRecordByDate1);
            futureList.add(future);
        }
        //得到结果
        for ( int i=0;i<depositoryAllNameAndId.size();i++){
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        exs.shutdown();
        return show_data;
    }
    /**
     * Fills each month map in sourceList with counts per top-level material type, using one
     * getSourceListTask per month on a pool of months.size() threads. Tasks write into the month
     * maps in place, so only their completion matters, and take() is used without get(). The
     * header row [month, type names...] is appended after every month is done.
     */
    public List<Object> getSourceList(String type){
        Map<String, Object> previousMonth = getPreviousMonth();//获取各月份以及其对应的时间戳格式的日期
        List<Object> months = (List<Object>) previousMonth.get("months");
        List<Object>  sourceList= (List<Object>) previousMonth.get("sourceList");//月份
        ExecutorService exs = Executors.newFixedThreadPool(months.size());
        List<Future<Object>> futureList=new ArrayList<>();
        CompletionService<Object> completionService =  new  ExecutorCompletionService<>(exs);
        for (int num = 0; num < months.size() - 1; num++) {//遍历各月份
            Map<String,Object> map = (Map<String,Object> ) sourceList.get(num);
            // Month-start timestamps are passed as strings: months[num+1] as start and months[num]
            // as end, the window of the month labelled by sourceList[num].
            Future<Object> future = completionService.submit(new getSourceListTask(map,type,months.get(num+1).toString(),months.get(num).toString()));
            futureList.add(future);
        }
        for (int i=0;i<months.size()-1;i++){//遍历所有月份
            Object result = null;
            try {
                result=completionService.take();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        exs.shutdown();
        List<String> barSource=new ArrayList<>();
        barSource.add("month");//[month,物料类型]
        List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeNoParent();
        for (int i=0;i<materialTypeAll.size();i++){//遍历所有物料类型
            barSource.add(materialTypeAll.get(i).getTname());
        }
        sourceList.add(barSource);
        return sourceList;
    }
    /**
     * Rows for the map view: a header [product, 1月, ..., current month] followed by one row per
     * top-level material type from findMapData. Rows are appended in completion order, not in the
     * order findMaterialTypeNoParent returns, so row order can differ between calls.
     */
    public Map<String, Object> getMapData(String type){
        List<Object> mapDataList=new ArrayList<>();
        Map<String, Object> previousMonth1 = getPreviousMonth();
        List<Object> sourceList1 =(List<Object>)previousMonth1.get("sourceList");//获得各月份[月份，入库量]类型map列表
        ArrayList<Object> title = new ArrayList<>();
        title.add("product");//[product,month1,...]
        for (int i=sourceList1.size()-1;i>=0;i--){//遍历所有月份
            title.add(((HashMap<String,Object>)sourceList1.get(i)).get("month"));
        }
        mapDataList.add(title);
        List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeNoParent();
        ExecutorService exs = Executors.newFixedThreadPool(Math.max(materialTypeAll.size(), 1));
        List<Future<Object>> futureList=new ArrayList<>();
        CompletionService<Object> completionService =  new  ExecutorCompletionService<>(exs);
        for (MaterialType mt:materialTypeAll) {
            Future<Object> future = completionService.submit(new findMapData(previousMonth1, type, mt));
            futureList.add(future);
        }
        for (int i=0;i<materialTypeAll.size();i++){
            Object result = null;
            try {
                result=completionService.take().get();
            }catch (InterruptedException | ExecutionException e){
                e.printStackTrace();
            }
            mapDataList.add(result);
        }
        exs.shutdown();
        Map<String, Object> mapData=new HashMap<>();
        mapData.put("mapDataList",mapDataList);
        return mapData;
    }
    /**
     * Runs one part of the dashboard on a pool thread, chosen by taskType: 1 weekly show data, 3
     * monthly per-type source list, 4 map data, 5 monthly stock, 6 this week's stock, 7 monthly
     * stock rows. Each call returns a fresh map with one key named for its part, which is the key
     * the collector looks up.
     */
    class distributeTasks implements Callable<Object>{
        String type;//区分录入信息与查询信息
        int taskType;
        UserByPort userByPort;
        Map<String, Double> yesterdayData;
        List<String> depositoryName;
        /**
         * Not set by the constructor; tasks 5 to 7 need both services set through the setters
         * before submission.
         */
        DepositoryService depositoryService;
        DepositoryRecordService depositoryRecordService;
        /**
         * Shared with the request thread; task 5 fills it through getBeforeInventoryByMonth.
         */
        Map<String, Object> todayInventory;
        Map<String, Integer> depositoryAllNameAndId;

        distributeTasks(Map<String, Integer> depositoryAllNameAndId,String type,int taskType, UserByPort userByPort,Map<String, Double> yesterdayData,List<String> depositoryName){
            this.depositoryAllNameAndId = depositoryAllNameAndId;
            this.taskType=taskType;
            this.type=type;
            this.userByPort=userByPort;
            this.yesterdayData=yesterdayData;
            this.depositoryName=depositoryName;
        }
        /**
         * A taskType with no matching branch returns an empty map, which the collector treats as
         * carrying nothing.
         */
        @Override
        public Object call() throws Exception {
            Map<String, Object> result=new HashMap<>();
            if(1==taskType){
                Map<String, Object> showData = getShowData(depositoryAllNameAndId, type, userByPort, yesterdayData, depositoryName);
                result.put("show_data",showData);
            }else if(2==taskType){

            }else if(3==taskType){
                List<Object> sourceList = getSourceList(type);
                result.put("sourceList",sourceList);
            }else if(4==taskType){
                Map<String, Object> mapData = getMapData(type);
                result.put("mapData",mapData);
            }else  if(5==taskType){
                List<Object> beforeInventoryByMonth = getBeforeInventoryByMonth(depositoryService,todayInventory,depositoryRecordService,userByPort);
                result.put("sourceListByMonth",beforeInventoryByMonth);
            }else if(6==taskType){
                Map<String, Object> thisWeekInventoryByDName = getThisWeekInventoryByDName(depositoryService,depositoryRecordService,userByPort);
                result.put("ThisWeekInventory",thisWeekInventoryByDName);
            }else if (7==taskType){
                Map<String, Object> beforeInventoryOnMap = getBeforeInventoryOnMap(depositoryService, depositoryRecordService, userByPort);
                result.put("MapInventory", beforeInventoryOnMap);
            }
            return result;
        }
        public String getType(){
            return this.type;
        }

        public int getTaskType() {
            return taskType;
        }

        public UserByPort getUserByPort() {
            return userByPort;
        }

        public Map<String, Double> getYesterdayData() {
            return yesterdayData;
        }

        public List<String> getDepositoryName() {
            return depositoryName;
        }

        public DepositoryService getDepositoryService() {
            return depositoryService;
        }

        public DepositoryRecordService getDepositoryRecordService() {
            return depositoryRecordService;
        }

        public Map<String, Object> getTodayInventory() {
            return todayInventory;
        }

        public Map<String, Integer> getDepositoryAllNameAndId() {
            return depositoryAllNameAndId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public void setUserByPort(UserByPort userByPort) {
            this.userByPort = userByPort;
        }

        public void setYesterdayData(Map<String, Double> yesterdayData) {
            this.yesterdayData = yesterdayData;
        }

        public void setDepositoryName(List<String> depositoryName) {
            this.depositoryName = depositoryName;
        }

        public void setDepositoryService(DepositoryService depositoryService) {
            this.depositoryService = depositoryService;
        }

        public void setDepositoryRecordService(DepositoryRecordService depositoryRecordService) {
            this.depositoryRecordService = depositoryRecordService;
        }

        public void setTodayInventory(Map<String, Object> todayInventory) {
            this.todayInventory = todayInventory;
        }

        public void setDepositoryAllNameAndId(Map<String, Integer> depositoryAllNameAndId) {
            this.depositoryAllNameAndId = depositoryAllNameAndId;
        }

        /**
         * Value equality over every field: taskType compared directly, the rest with null-aware
         * equals. canEqual lets a subclass refuse equality so the relation stays symmetric. The
         * shared maps and lists are compared by content, so two tasks that were equal can stop
         * being equal once one of them has run.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof DepositoryController.distributeTasks)) return false;
            DepositoryController.distributeTasks other = (DepositoryController.distributeTasks) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getTaskType() != other.getTaskType()) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            Object this$userByPort = this.getUserByPort();
            Object other$userByPort = other.getUserByPort();
            if (this$userByPort == null ? other$userByPort != null : !this$userByPort.equals(other$userByPort))
                return false;
            Object this$yesterdayData = this.getYesterdayData();
            Object other$yesterdayData = other.getYesterdayData();
            if (this$yesterdayData == null ? other$yesterdayData != null : !this$yesterdayData.equals(other$yesterdayData))
                return false;
            Object this$depositoryName = this.getDepositoryName();
            Object other$depositoryName = other.getDepositoryName();
            if (this$depositoryName == null ? other$depositoryName != null : !this$depositoryName.equals(other$depositoryName))
                return false;
            Object this$depositoryService = this.getDepositoryService();
            Object other$depositoryService = other.getDepositoryService();
            if (this$depositoryService == null ? other$depositoryService != null : !this$depositoryService.equals(other$depositoryService))
                return false;
            Object this$depositoryRecordService = this.getDepositoryRecordService();
            Object other$depositoryRecordService = other.getDepositoryRecordService();
            if (this$depositoryRecordService == null ? other$depositoryRecordService != null : !this$depositoryRecordService.equals(other$depositoryRecordService))
                return false;
            Object this$todayInventory = this.getTodayInventory();
            Object other$todayInventory = other.getTodayInventory();
            if (this$todayInventory == null ? other$todayInventory != null : !this$todayInventory.equals(other$todayInventory))
                return false;
            Object this$depositoryAllNameAndId = this.getDepositoryAllNameAndId();
            Object other$depositoryAllNameAndId = other.getDepositoryAllNameAndId();
            if (this$depositoryAllNameAndId == null ? other$depositoryAllNameAndId != null : !this$depositoryAllNameAndId.equals(other$depositoryAllNameAndId))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof DepositoryController.distributeTasks;
        }

        /**
         * Combines taskType and each field's hash with multiplier 59, using 43 for a null field,
         * consistent with equals. The shared collections are mutable, so the hash changes as tasks
         * fill them.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getTaskType();
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            Object $userByPort = this.getUserByPort();
            result = result * PRIME + ($userByPort == null ? 43 : $userByPort.hashCode());
            Object $yesterdayData = this.getYesterdayData();
            result = result * PRIME + ($yesterdayData == null ? 43 : $yesterdayData.hashCode());
            Object $depositoryName = this.getDepositoryName();
            result = result * PRIME + ($depositoryName == null ? 43 : $depositoryName.hashCode());
            Object $depositoryService = this.getDepositoryService();
            result = result * PRIME + ($depositoryService == null ? 43 : $depositoryService.hashCode());
            Object $depositoryRecordService = this.getDepositoryRecordService();
            result = result * PRIME + ($depositoryRecordService == null ? 43 : $depositoryRecordService.hashCode());
            Object $todayInventory = this.getTodayInventory();
            result = result * PRIME + ($todayInventory == null ? 43 : $todayInventory.hashCode());
            Object $depositoryAllNameAndId = this.getDepositoryAllNameAndId();
            result = result * PRIME + ($depositoryAllNameAndId == null ? 43 : $depositoryAllNameAndId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "DepositoryController.distributeTasks(type=" + this.getType() + ", taskType=" + this.getTaskType() + ", userByPort=" + this.getUserByPort() + ", yesterdayData=" + this.getYesterdayData() + ", depositoryName=" + this.getDepositoryName() + ", depositoryService=" + this.getDepositoryService() + ", depositoryRecordService=" + this.getDepositoryRecordService() + ", todayInventory=" + this.getTodayInventory() + ", depositoryAllNameAndId=" + this.getDepositoryAllNameAndId() + ")";
        }
    }
    /**
     * Callable for one depository key. It queries the key's count for each day in days, Monday
     * first, and writes the list into show_data. It records the name once in depositoryName and
     * one count in yesterdayData. The constructor leaves the three shared collections null, so
     * setShow_data, setDepositoryName and setYesterdayData must be called before submission. It
     * returns null; its only output is these writes.
     */
    class getApplicationRecordByDate implements Callable<Object> {
        Object key;
        List<Long> days;
        Map<String, Integer> depositoryAllNameAndId;
        List<String> depositoryName;
        Map<String, Double> yesterdayData;
        String type;
        Map<String, Object> show_data;

        getApplicationRecordByDate(String type,Object key, List<Long> days,Map<String, Integer> depositoryAllNameAndId) {
            this.key=key;
            this.depositoryAllNameAndId=depositoryAllNameAndId;
            this.days = days;
            this.type=type;
        }
        @Override
        public Object call() throws Exception {
            List<Double> drCountbyDrName = new ArrayList<>();
            for (int i = days.size() - 1; i > 0; i--) {
                if (i == days.size() - 1) {
                    depositoryName.add(key.toString());
                }
                Integer val = depositoryAllNameAndId.get(key);//根据仓库名称获取id
                //查询仓库的当前日期的出入库数
                Double depositoryRecordByDate1 = depositoryRecordService.findApplicationRecordByDate(days.get(i - 1), days.get(i), Integer.parseInt(type), val);
                drCountbyDrName.add(depositoryRecordByDate1);
                // i == 2 is the window days[1]..days[2], today's start back to yesterday's start,
                // which is yesterday's count.
                if (i == 2) {
                    yesterdayData.put(key.toString(), depositoryRecordByDate1);
                }
            }
            show_data.put(key.toString(), drCountbyDrName);
            return null;
        }

        public Object getKey() {
            return key;
        }

        public List<Long> getDays() {
            return days;
        }

        public Map<String, Integer> getDepositoryAllNameAndId() {
            return depositoryAllNameAndId;
        }

        public List<String> getDepositoryName() {
            return depositoryName;
        }

        public Map<String, Double> getYesterdayData() {
            return yesterdayData;
        }

        public String getType() {
            return type;
        }

        public Map<String, Object> getShow_data() {
            return show_data;
        }

        public void setKey(Object key) {
            this.key = key;
        }

        public void setDays(List<Long> days) {
            this.days = days;
        }

        public void setDepositoryAllNameAndId(Map<String, Integer> depositoryAllNameAndId) {
            this.depositoryAllNameAndId = depositoryAllNameAndId;
        }

        public void setDepositoryName(List<String> depositoryName) {
            this.depositoryName = depositoryName;
        }

        public void setYesterdayData(Map<String, Double> yesterdayData) {
            this.yesterdayData = yesterdayData;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setShow_data(Map<String, Object> show_data) {
            this.show_data = show_data;
        }

        /**
         * Value equality over all seven fields with null-aware comparisons; canEqual keeps it
         * symmetric for subclasses.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof DepositoryController.getApplicationRecordByDate)) return false;
            DepositoryController.getApplicationRecordByDate other = (DepositoryController.getApplicationRecordByDate) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$key = this.getKey();
            Object other$key = other.getKey();
            if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
            Object this$days = this.getDays();
            Object other$days = other.getDays();
            if (this$days == null ? other$days != null : !this$days.equals(other$days)) return false;
            Object this$depositoryAllNameAndId = this.getDepositoryAllNameAndId();
            Object other$depositoryAllNameAndId = other.getDepositoryAllNameAndId();
            if (this$depositoryAllNameAndId == null ? other$depositoryAllNameAndId != null : !this$depositoryAllNameAndId.equals(other$depositoryAllNameAndId))
                return false;
            Object this$depositoryName = this.getDepositoryName();
            Object other$depositoryName = other.getDepositoryName();
            if (this$depositoryName == null ? other$depositoryName != null : !this$depositoryName.equals(other$depositoryName))
                return false;
            Object this$yesterdayData = this.getYesterdayData();
            Object other$yesterdayData = other.getYesterdayData();
            if (this$yesterdayData == null ? other$yesterdayData != null : !this$yesterdayData.equals(other$yesterdayData))
                return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            Object this$show_data = this.getShow_data();
            Object other$show_data = other.getShow_data();
            if (this$show_data == null ? other$show_data != null : !this$show_data.equals(other$show_data))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof DepositoryController.getApplicationRecordByDate;
        }

        /**
         * Field-by-field hash with multiplier 59 and 43 for nulls; it changes as show_data and the
         * other shared collections are filled.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $key = this.getKey();
            result = result * PRIME + ($key == null ? 43 : $key.hashCode());
            Object $days = this.getDays();
            result = result * PRIME + ($days == null ? 43 : $days.hashCode());
            Object $depositoryAllNameAndId = this.getDepositoryAllNameAndId();
            result = result * PRIME + ($depositoryAllNameAndId == null ? 43 : $depositoryAllNameAndId.hashCode());
            Object $depositoryName = this.getDepositoryName();
            result = result * PRIME + ($depositoryName == null ? 43 : $depositoryName.hashCode());
            Object $yesterdayData = this.getYesterdayData();
            result = result * PRIME + ($yesterdayData == null ? 43 : $yesterdayData.hashCode());
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            Object $show_data = this.getShow_data();
            result = result * PRIME + ($show_data == null ? 43 : $show_data.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "DepositoryController.getApplicationRecordByDate(key=" + this.getKey() + ", days=" + this.getDays() + ", depositoryAllNameAndId=" + this.getDepositoryAllNameAndId() + ", depositoryName=" + this.getDepositoryName() + ", yesterdayData=" + this.getYesterdayData() + ", type=" + this.getType() + ", show_data=" + this.getShow_data() + ")";
        }
    }
    /**
     * Callable for one month. It counts each top-level material type in the window start..end on
     * its own nested pool, sized to the number of types and at least 1. It then merges every
     * single-entry result into the month map it was given and returns that map. For type, 1 adds
     * the inbound state filter and 2 the outbound one.
     */
    class getSourceListTask implements Callable<Object>{
        String type;
        String start;
        String end;
        Map<String, Object> map;
        getSourceListTask(Map<String, Object> map,String type,String start,String end){
            this.map =map;
            this.type=type;
            this.start=start;
            this.end=end;
        }
        @Override
        public Object call() throws Exception {
            List<MaterialType> materialTypeAll = materialTypeService.findMaterialTypeNoParent();//得到所有类型名
            ExecutorService exs = Executors.newFixedThreadPool(Math.max(materialTypeAll.size(), 1));
            List<Future<Object>> futureList=new ArrayList<>();
            CompletionService<Object> completionService =  new  ExecutorCompletionService<>(exs);
            for (int j=0;j<materialTypeAll.size();j++){//遍历所有材料类型
                Map<String, Object> parm = new HashMap<>();
                parm.put("type",Integer.parseInt(type));
                if (Integer.parseInt(type)==1){
                    parm.put("state","已入库");
                }else if (Integer.parseInt(type)==2){
                    parm.put("state","已出库");
                }
                parm.put("start",start);
                parm.put("end",end);
                parm.put("oldId",materialTypeAll.get(j).getOldId());
                Future<Object> future = completionService.submit(new findMaterialCountTaskForSourceList(parm));
                futureList.add(future);
            }
            for (int i=0;i<materialTypeAll.size();i++){
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // Each result is a one-entry map {type name: count}, and putAll overwrites a
                // repeated name. Each month has its own map, and only this task's thread merges
                // into it, not the workers.
                map.putAll((Map<String, Object>) result);
            }
            exs.shutdown();
            return map;
        }
    }
    /**
     * Counts one material type's movements for the query map. The result is keyed by the type's
     * tname, which is looked up again from the oldId already in the map. oldId is read through
     * toString, so numeric and string ids both parse.
     */
    class findMaterialCountTaskForSourceList implements Callable<Object>{
        Map<String, Object>  map;
        findMaterialCountTaskForSourceList(Map<String, Object>  map){
            this.map=map;
        }
        @Override

        public Object call() throws Exception {
            Map<String, Object> result=new HashMap<>();
            Double materialCountByMonth1 = depositoryRecordService.findMaterialCountByMonth2(map);
            Long oldId=Long.valueOf(map.get("oldId").toString());
            MaterialType materialTypeByOldId = materialTypeService.findMaterialTypeByOldId(oldId);
            result.put(materialTypeByOldId.getTname(),materialCountByMonth1);
            return result;
        }
    }

    /**
     * Builds one row [tname, January count, ..., current month count] for a material type. j runs
     * from months.size()-1 down to 1 with the window months[j]..months[j-1]. For May, j = 5 is
     * January (start of January to start of February) and j = 1 is May, which matches the
     * getMapData header.
     */
    class findMapData implements Callable<Object>{
        String type;
        MaterialType mt;
        Map<String, Object> previousMonth1;
        findMapData(Map<String, Object> previousMonth1, String type,MaterialType mt){
            this.previousMonth1 = previousMonth1;
            this.type = type;
            this.mt = mt;
        }
        @Override
        public Object call() throws Exception {
            List<Object> productData=new ArrayList<>();
            List<Object> months1= (List<Object>) previousMonth1.get("months");
            productData.add(mt.getTname());
            for (int j=months1.size()-1;j>0;j--){
                Double materialCountByMonth1=0d;
                Map<String, Object> parm = new HashMap<>();
                //设置查询参数
                parm.put("type",Integer.parseInt(type));
                if (Integer.parseInt(type)==1){
                    parm.put("state","已入库");
                }else if (Integer.parseInt(type)==2){
                    parm.put("state","已出库");
                }
                parm.put("start",months1.get(j));
                parm.put("end",months1.get(j-1));
                parm.put("oldId",mt.getOldId());
                materialCountByMonth1=depositoryRecordService.findMaterialCountByMonth2(parm);
                productData.add(materialCountByMonth1);
            }
            return productData;
        }
    }


    //根据物料id查找其所对应的仓库
    @GetMapping("/find_depository")
    public RestResponse FindDepositoryByMid(@RequestParam("mid") String mid, HttpServletRequest request){
        // Finds the material, then the depository matching its depositoryId among those visible to
        // the caller, and returns the first match. An empty match makes get(0) throw
        // IndexOutOfBoundsException. The response count is fixed at 1.
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Material materialById = materialService.findMaterialById(Integer.parseInt(mid));
        Map<String,Object> param=new HashMap<>();
        param.put("depositoryId",materialById.getDepositoryId());
        List<Depository> depositoryId=depositoryService.findDepositoryByCondition(param,userToken);
        return new RestResponse(depositoryId.get(0),1, 200);
    }
    @GetMapping("/findDepositoryByMname")
    public RestResponse FindDepositoryByMname(@RequestParam("mname") String mname){
        return null;
    }

    //判断仓库及其子仓库是否存在关联
    @GetMapping("/findMaterialByDepository")
    public RestResponse FindMaterialByDepository(@RequestParam("depositoryId") String depositoryId,HttpServletRequest request){
            // True when this depository or any descendant has inventory, inbound or outbound
            // records, or stocktaking, as decided by findAllSonDepositoryOfRelevancy.
            Boolean allSonDepository = findAllSonDepositoryOfRelevancy(depositoryId,request);
            return new RestResponse(allSonDepository);
    }
    //判断仓库是否存在关联
    @PostMapping("/findRelevancyByDepository")
    public RestResponse FindRelevancyByDepository(@RequestBody Map<String,Object> map,HttpServletRequest request){
            // A single id wins over ids. For ids the check stops at the first tree with any link,
            // so later ids are skipped once the answer is true. id must be a JSON number because
            // it is cast to Integer, while ids entries are turned into strings.
            Boolean allSonDepositoryOfRelevancy;
            allSonDepositoryOfRelevancy = false;
            if(!map.containsKey("id")){//判断目录id在参数中
                if(map.containsKey("ids")){//判断ids在map中
                    List<Integer> ids=(List<Integer>) map.get("ids");//获取ids中的所有仓库id
                    for (int i=0;i<ids.size();i++){
                        allSonDepositoryOfRelevancy|=findAllSonDepositoryOfRelevancy(ids.get(i).toString(),request);
                        if (allSonDepositoryOfRelevancy){
                            break;
                        }
                    }
                }else {
                    throw new MyException("所需请求参数缺失！");
                }
            }else{//含有id
                Integer depositoryId=(Integer) map.get("id");
                allSonDepositoryOfRelevancy=findAllSonDepositoryOfRelevancy(depositoryId.toString(),request);
            }
            return new RestResponse(allSonDepositoryOfRelevancy);
    }
    /**
     * Depth-first search for inventory below a depository, following only children with state 1.
     * It returns true as soon as this depository or any reached child has inventory rows. A
     * child's inventory is checked before recursing into it, so a depository with inventory ends
     * the search without its children being listed.
     */
    public Boolean findAllSonDepository(String parentid,UserByPort userToken){
        Map<String,Object> param=new HashMap<>();
        param.put("parentId",parentid);
        param.put("state",1);
        boolean materialByDepository = findMaterialByDepository(parentid);//当前仓库下是否有物料关联
        if(materialByDepository) //存在关联则无需继续遍历
            return true;
        List<Depository> depositoryRecordPByCondition = depositoryService.findDepositoryByCondition(param,userToken);
        for (Depository depository:depositoryRecordPByCondition){
            String depositoryId=depository.getId().toString();
            if(!findMaterialByDepository(depositoryId))//判断仓库是否有关联，有则返回
                { if (findAllSonDepository(depositoryId,userToken)) return true; }
            else
                return true;
        }
        return false;
    }
    /**
     * Checks this depository first for inventory or records. If there are none, it collects the
     * descendants with findChildForDepositoryByParent (a list that includes the depository
     * itself), loads them by id, and returns true at the first one with inventory, inbound or
     * outbound records, or stocktaking.
     */
    public Boolean findAllSonDepositoryOfRelevancy(String did,HttpServletRequest request){
        //判断仓库下的物料关联
        boolean materialByDepository = findMaterialByDepository(did);
        //判断仓库下的仓库关联（出入库记录仓库、盘点记录仓库）
        boolean depositoryRecord = findDepositoryRecord(did,request);
        if(materialByDepository||depositoryRecord)//物料或者出入库关联，则无需继续遍历
            return true;
        // did is trimmed before parsing, so an id with surrounding spaces still resolves.
        Depository depositoryById = depositoryService.findDepositoryById(ObjectFormatUtil.toInteger(did.trim()));
        List<Integer> childForDepositoryByParent = findChildForDepositoryByParent(depositoryById);
        List<Depository> depositories = depositoryService.selectDepositoryRecordByIds(childForDepositoryByParent);

        for (Depository depository:depositories){
            String depositoryId=depository.getId().toString();
            if(!findMaterialByDepository(depositoryId)&&!findDepositoryRecord(depositoryId,request))//判断仓库是否有关联，有则返回
            {}
            else
                return true;
        }
        return false;
    }
    //仓库下的物料关联
    public boolean findMaterialByDepository(String depositoryId){
        Map<String,Object> param=new HashMap<>();
        param.put("state",1);
        param.put("depositoryId",depositoryId);
        List<InventoryP> inventoryPList = materialService.findInventory(param);
        return inventoryPList.size() > 0;
    }
    //仓库的出入库关联 盘点关联
    public Boolean findDepositoryRecord(String depositoryId,HttpServletRequest request){
        Map<String,Object> param=new HashMap<>();
        param.put("depositoryId",depositoryId);
        List<ApplicationInRecordP> inRecordPList = depositoryRecordService.findApplicationInRecordByDepository(depositoryId);
        List<ApplicationOutRecordP> outRecordPList = depositoryRecordService.findApplicationOutRecordByDepository(depositoryId);
        List<StockTaking> stockTakingList = stockTakingService.findStockTakingByCondition(param);
        return inRecordPList.size() > 0 || outRecordPList.size() > 0 || stockTakingList.size() > 0;
    }
    //根据父目录获取子目录
    @GetMapping("/findDepositoryByParent")
    public RestResponse FindDepositoryByParentId(@RequestParam("parentId") String parentId,HttpServletRequest request){
        // Children of parentId visible to the caller. The total comes from findCountByCondition
        // with the same parentId filter.
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        Map<String,Object> param=new HashMap<>();
        param.put("parentId",parentId);
        List<Depository> depositoryRecordPByCondition = depositoryService.findDepositoryByCondition(param,userToken);
        return new RestResponse(depositoryRecordPByCondition,depositoryService.findCountByCondition(param),200);
    }
    //根据id获取当前负责人
    @GetMapping("/findManagerByDid")
    public RestResponse FindManagerByDid(@RequestParam("did") Integer did,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // User ids linked to the depository through roles. Each is resolved by its own
        // LinkInterfaceUtil.FindUserById call and wrapped as UserByPortP; the count is the list
        // size.
        List<Integer> userIdByDid = roleService.findUserIdByDid(did);
        List<UserByPortP> list=new ArrayList<>();
        for (Integer id:userIdByDid){
            UserByPort userByPort=LinkInterfaceUtil.FindUserById(id,userToken);
            UserByPortP user = new UserByPortP(userByPort);
            list.add((user));
        }
        int size = list.size();
        return new RestResponse(list,size,200);
    }


    //根据上级获取公司
    @GetMapping("/findPostByCompany")
    public RestResponse findPostByCompany(@RequestParam("company") String company,HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Companies under the given superior as returned by LinkInterfaceUtil, with their count.
        List<AdministrationP> administrationPList = LinkInterfaceUtil.findCompanyBySuperior(company,userToken);
        int size = administrationPList.size();
        return new RestResponse(administrationPList,size,200);
    }

    @GetMapping("/treeMenus")
    public RestResponse InitTreeMenus(@RequestParam(value = "adminorg", required = false) Integer adminorg,HttpServletRequest request){
        List<Object> list=new ArrayList<>();
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // A missing adminorg and 0 both mean no organisation filter and are sent as an empty
        // string; any other value is sent as its decimal text.
        if(adminorg==null||Integer.compare(0,adminorg)==0){
        list=depositoryService.InitTreeMenus("",userToken);}
        else{
        list=depositoryService.InitTreeMenus(adminorg.toString(),userToken);}
        return new RestResponse(list);
    }
    //获取盘点地点
    @GetMapping("/treeMenus_Place")
    public RestResponse InitTreeMenus_Place(@RequestParam("depositoryId") Integer depositoryId){
        List<Object> list=new ArrayList<>();
        list=depositoryService.InitTreeMenus_Place(depositoryId);
        return new RestResponse(list);
    }

    @GetMapping("/findDepositoryByDid")
    public RestResponse findDepositoryByDid(@RequestParam("depositoryId") Integer depositoryId){
        Depository depositoryRecordById = depositoryService.findDepositoryById(depositoryId);
        return new RestResponse(depositoryRecordById);
    }

    @GetMapping("/findDepositoryCountInfo")
    public RestResponse findDepositoryCountInfo(HttpServletRequest request){
        String token = request.getHeader("user-token");
        if(token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(token);
        // Counts the depositories the caller can see, as the union of those under the caller's
        // main department and those granted through roles, skipping ids already present. Example:
        // department depositories [1, 2] and role grants [2, 3] give [1, 2, 3], so wareHouseCount
        // is 3 and inventoryCount covers those three.
        List<RoleAndDepository> depositoryAndRole = roleService.findDepositoryAndRole(userToken.getId());
        List<Depository> depositoryByAdminorg = depositoryService.findDepositoryByAdminorg(userToken.getMaindeparment().toString());
        List<Integer> depositoryIdList=new ArrayList<>();
        for (Depository depository:depositoryByAdminorg){
            depositoryIdList.add(depository.getId());
        }
        for (RoleAndDepository rad:depositoryAndRole){
            if (!depositoryIdList.contains(rad.getDepositoryId()))
                depositoryIdList.add(rad.getDepositoryId());
        }
        Integer inventoryCount = materialService.findInventoryCountByDepository(depositoryIdList);
        Map<String, Integer> result=new HashMap<>();
        result.put("wareHouseCount",depositoryIdList.size());
        result.put("inventoryCount",inventoryCount);
        return new RestResponse(result);
    }
    //生成仓库二维码
    @PostMapping("/createQrCode")
    public RestResponse createQrCode(@RequestBody Map<String,Object> map){
        // Renders the depository's stored code as an image labelled with its name. An IOException
        // while rendering becomes a response with code 678 and a failure status instead of
        // propagating.
        Integer depositoryId = ObjectFormatUtil.toInteger(map.get("depositoryId"));
        Depository depository = depositoryService.findDepositoryById(depositoryId);
        String qrCode = depositoryService.findQrCodeByDepository(depository.getId());
        try {
            return RestResponse.CreateBarCode(qrCode,depository.getDname());
        } catch (IOException e) {
            return new RestResponse("err: "+e.getMessage(),678,new StatusInfo("失败","请联系开发人员"));
        }
    }
    @GetMapping("/allBarCodeImgForDepository")
    public void allBarCodeImgForDepository(@RequestParam Map<String,Object> map,HttpServletRequest request,HttpServletResponse response){
        // Streams a zip holding one CreateBarCode128 image per place of the depository, named
        // depository name-place kingdeecode, plus a last image for the depository itself. An image
        // that cannot be written to a file is logged and left out. The temporary files are deleted
        // only after zipDownload, because it reads them.
        Integer id = ObjectFormatUtil.toInteger(map.get("id"));
        Depository depository = depositoryService.findDepositoryById(id);
        List<Place> placeByDid = placeService.findPlaceByDid(depository.getId());
        List<File> qrCodeListForPlaces=new ArrayList<>();
        for (Place place:placeByDid){
            String qrCodeByDepository = placeService.findQrCodeByPlace(place.getId());
            String name=depository.getDname()+"-"+place.getKingdeecode();
            String qrCode = CreateQrCodeUtil.CreateBarCode128(qrCodeByDepository, name, 60, 200);
            try {
                File file = ZipMultiFileUtil.base64ToFile(qrCode, name);//base64转文件
                qrCodeListForPlaces.add(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String qrCodeByDepository = depositoryService.findQrCodeByDepository(depository.getId());
        String name=depository.getDname();
        String qrCode = CreateQrCodeUtil.CreateBarCode128(qrCodeByDepository, name, 60, 200);
        try {
            File file = ZipMultiFileUtil.base64ToFile(qrCode, name);//base64转文件
            qrCodeListForPlaces.add(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZipMultiFileUtil.zipDownload(response,depository.getDname()+"图片.zip",qrCodeListForPlaces);
        ZipMultiFileUtil.deleteFile(qrCodeListForPlaces);
    }
    /**
     * Collects d and its descendants in one pass over findDepositoryAll. A depository is added
     * when its parentId is already in the collected list, and its id then serves as a parent for
     * later entries. Earlier entries are not revisited, so a descendant is found only if its
     * parent comes before it in findDepositoryAll's order. The result starts with d's own id.
     */
    public List<Integer> findChildForDepositoryByParent(Depository d){
        List<Integer> result=new ArrayList<>();
        result.add(d.getId());
        List<Integer> parentId=new ArrayList<>();
        parentId.add(d.getId());
        List<Depository> depositoryAll = depositoryService.findDepositoryAll();
        for (Depository d1:depositoryAll){
            if (isTrueForParent(parentId,d1.getParentId())){
                parentId.add(d1.getId());
                result.add(d1.getId());
            }
        }
        return result;
    }

    /**
     * Membership test by numeric value. Both Integers are unboxed and widened to long, so a null
     * id or list element throws NullPointerException.
     */
    public Boolean isTrueForParent(List<Integer> parentList,Integer id){
        for (Integer aLong:parentList){
            if(Long.compare(aLong,id)==0)
                return true;
        }
        return false;
    }


}
