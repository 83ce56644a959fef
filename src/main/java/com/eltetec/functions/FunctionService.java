/*
 * Keeps two stores in step: Function rows hold the functions granted to the user, and
 * FunctionIndex rows hold each function's display position and hide flag. updateUserFunctions
 * replaces the granted set and notifies FunctionListener subscribers. findLocalFunctions joins
 * that set with the function entries of the functions XML resource, and sortFunctions then
 * reorders those items by stored position. Both public FunctionIndex writers call
 * checkFunctionState first, which seeds one row per resource entry when the table is empty and
 * hides the ids in ignoreFid. Persistence errors are logged or printed and become empty results or
 * skipped writes rather than exceptions.
 */
package com.eltetec.functions;

import android.content.ContentValues;
import android.content.res.XmlResourceParser;

import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunction;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Function;
import com.eltetec.entity.FunctionIndex;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FunctionService {


    private EltetecApplication application;
    /**
     * Static, so it is shared by every instance. checkFunctionState reads it when seeding, and
     * initDefaultFunctionState reads it when rewriting visibility.
     */
    private static List<String> ignoreFid =new ArrayList<String>();

    public FunctionService(EltetecApplication application) {
        this.application = application;
    }
    static {
        //首次初始化时默认隐藏的功能
        ignoreFid.add("DAILY_REPORT");        //日志
        ignoreFid.add("WEEKLY_REPORT");       //周报
        ignoreFid.add("ATT");                 //考勤
        ignoreFid.add("ROUTE_RECORD");        //轨迹记录
        ignoreFid.add("USERS");               //通讯录
    }


    /**
     * Each registered listener gets onFunctionChanged through the callable passed in
     * fireFunctionChange.
     */
    private EventListenerList<FunctionListener> listeners = new EventListenerList<FunctionListener>();

    public void addFunctionChangeListener(FunctionListener listener) {
        this.listeners.addListener(listener);
    }

    public void removeFunctionChangeListener(FunctionListener listener) {
        this.listeners.removeListener(listener);
    }

    private void fireFunctionChange() {
        listeners.fireListener(new EventListenerList.ListenerCallable<FunctionListener>() {
            @Override
            public void call(FunctionListener listener) {
                listener.onFunctionChanged();
            }
        });
    }

    public void updateUserFunctions(UserFunction[] functions) {
        if (functions == null) {
            return;
        }
        try {
            // Null where arguments remove every Function row, so afterwards the table holds
            // exactly the new list plus RECORD_TIME.
            application.getEntityManager().delete(Function.class, null, null);
            for (UserFunction f : functions) {
                // A function is stored when either its id or its name is present, so one of the
                // two may be null.
                if (f.getId() != null || f.getName() != null) {
                    application.getEntityManager().persist(new Function(f.getId(), f.getName()));
                }
            }
            //默认添加随时记功能
            application.getEntityManager().persist(new Function("RECORD_TIME", "随时记"));
            //若有下属工作，则进入默认状态
            initDefaultFunctionState(functions);
            // Runs only if every delete and persist above succeeded; a PersistException skips
            // straight to the log call and no listener is told.
            fireFunctionChange();
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }

    }

    public void fireFunChange() {
        fireFunctionChange();
    }


    /**
     * Returns all granted functions, or an empty list when the query fails.
     */
    public List<Function> findFunctions() {
        List<Function> functions;
        try {
            functions = application.getEntityManager().query(Function.class, null, null, null);
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
            functions = new ArrayList<Function>();
        }
        return functions;
    }

    /**
     * Reads the whole Function table on each call; functionId must be non-null, since equals is
     * called on it.
     */
    public boolean hasFunction(String functionId) {
        for (Function function : findFunctions()) {
            if (functionId.equals(function.getFunctionId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 在资源中查找系统功能，与已存在的功能进行匹配
     */
    public List<FunctionItem> findLocalFunctions() {
        List<FunctionItem> functionItemList = new ArrayList<FunctionItem>();
        List<Function> functions = application.getFunctionService().findFunctions();
        Map<String, Function> functionMap = new HashMap<String, Function>();
        for (Function f : functions) {
            functionMap.put(f.getFunctionId(), f);
        }

        // Items come out in the order of the function tags in this resource, and only ids present
        // in the Function table produce an item.
        XmlResourceParser xrp = application.getApplicationContext().getResources().getXml(R.xml.functions);
        //是否显示 key: id value：是否隐藏
        Map<String, Boolean> fMap = findFunctionVisibility();
        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().equals("function")) {
                        String id = xrp.getAttributeValue(null, "id");
                        Function upFunction = functionMap.get(id);
                        if (upFunction != null) {
                            FunctionItem app = new FunctionItem();
                            app.setId(id);
                            app.setName(xrp.getAttributeValue(null, "name"));
                            app.setIcon(xrp.getAttributeValue(null, "icon"));
                            // An activity attribute takes priority, and url is read only when
                            // activity is absent.
                            String activity = xrp.getAttributeValue(null, "activity");
                            if (activity != null) {
                                app.setActivity(activity);
                            } else {
                                app.setUrl(xrp.getAttributeValue(null, "url"));
                            }
                            // The hide flag is copied only for ids that have a FunctionIndex row,
                            // and the stored value may itself be null.
                            if (fMap.containsKey(app.getId())) {
                                app.setHide(fMap.get(app.getId()));
                            }
                            functionItemList.add(app);
                        }
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return functionItemList;
    }

    public FunctionItem getMoreFunctionItem() {
        FunctionItem functionItem = new FunctionItem();
        // Synthetic entry whose id is the decimal string of a resource id; isMoreFunctionItem
        // recognises it by comparing against that same string.
        functionItem.setId(String.valueOf(R.id.remark));
        functionItem.setName("更多");
        functionItem.setIcon("function_more");
        return functionItem;
    }

    public boolean isMoreFunctionItem(String functionId) {
        return getMoreFunctionItem().getId().equals(functionId);
    }

    /**
     * 刷新功能位置
     */
    public void updateFunctionIndex(List<String> funcIds) {
        if (funcIds == null) {
            return;
        }
        // Seeds FunctionIndex from the resource on first use, so the positions written below
        // override seeded ones.
        checkFunctionState();

        // Positions count only non-null ids; for example, ["A", null, "B"] gives A=0 and B=1. Rows
        // whose ids are not in the list keep their old position, so two rows can share an index,
        // and findSortedFunctions then orders them by FUNCTION_ID.
        int index = 0;
        try {
            for (String fId : funcIds) {
                if (fId != null) {
                    FunctionIndex locIndex = application.getEntityManager().get(FunctionIndex.class, fId);
                    // A function seen for the first time is stored visible.
                    if (locIndex == null) {
                        locIndex = new FunctionIndex();
                        locIndex.setFunctionIndex(index++);
                        locIndex.setFunctionId(fId);
                        locIndex.setHide(false);
                        application.getEntityManager().persist(locIndex);
                    } else {
                        // An existing row gets a new FUNCTION_INDEX only, so its hide flag is
                        // kept.
                        ContentValues values = new ContentValues();
                        values.put("FUNCTION_INDEX", index++);
                        application.getEntityManager().update(FunctionIndex.class, values, QueryWhereUtil.toWhereClause("FUNCTION_ID"), new Object[]{fId});
                    }
                }
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }

    }

    public List<FunctionIndex> findSortedFunctions() {
        List<FunctionIndex> functionIndexes = new ArrayList<FunctionIndex>();
        try {
            // Orders by position, with FUNCTION_ID breaking ties; on a PersistException the empty
            // list made above is returned.
            functionIndexes = application.getEntityManager().query(FunctionIndex.class, null, null, "FUNCTION_INDEX ASC ,FUNCTION_ID ASC ");
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return functionIndexes;
    }

    /**
     * 对应用列表进行排序
     */
    public void sortFunctions(List<FunctionItem> functionItemList) {

        // Reorders the list in place. Items with a FunctionIndex row come first, in stored order,
        // and take the row's hide flag, with null read as false. All other items follow in their
        // original order and are made visible. For example, items [X, Y, Z] with rows Z=0 and X=1
        // become [Z, X, Y], and Y is shown.
        List<FunctionItem> frontFunctionItemList = new ArrayList<FunctionItem>();
        List<FunctionItem> lastFunctionItemList = new ArrayList<FunctionItem>();
        List<FunctionIndex> indexList = findSortedFunctions();
        for (FunctionIndex index : indexList) {
            if (index == null || index.getFunctionId() == null) {
                continue;
            }
            // Only the first item matching each row is taken, because of the break.
            for (FunctionItem functionItem : functionItemList) {
                if (functionItem != null && index.getFunctionId().equals(functionItem.getId())) {
                    functionItem.setHide(index.getHide() == null ? false : index.getHide());
                    frontFunctionItemList.add(functionItem);
                    break;
                }
            }
        }
        // Membership is decided by FunctionItem.equals through contains; an item with a null id
        // always falls into the trailing group.
        for (FunctionItem functionItem : functionItemList) {
            if (functionItem != null && functionItem.getId() != null && frontFunctionItemList.contains(functionItem)) {
                continue;
            }
            functionItem.setHide(false);
            lastFunctionItemList.add(functionItem);
        }
        // The caller's list is refilled, so its reference stays the same while its contents change
        // order.
        functionItemList.clear();
        functionItemList.addAll(frontFunctionItemList);
        functionItemList.addAll(lastFunctionItemList);
    }

    /**
     * Maps each function id to its stored hide flag; a value can be null, and an empty map is
     * returned on a PersistException.
     */
    public Map<String, Boolean> findFunctionVisibility() {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        try {
            List<FunctionIndex> functionIndexes = application.getEntityManager().query(FunctionIndex.class, null, null, null);
            for (FunctionIndex index : functionIndexes) {
                if (index != null && index.getFunctionId() != null) {
                    map.put(index.getFunctionId(), index.getHide());
                }
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void updateFunctionVisibility(String functionId, boolean hide) {
        // Seeding runs even when functionId is null and the method then returns.
        checkFunctionState();
        if (functionId == null) {
            return;
        }
        try {
            FunctionIndex functionIndex = application.getEntityManager().get(FunctionIndex.class, functionId);
            if (functionIndex == null) {
                functionIndex = new FunctionIndex();
                // Integer.MAX_VALUE places the new row after every row with an assigned position
                // in findSortedFunctions.
                functionIndex.setFunctionIndex(Integer.MAX_VALUE);
                functionIndex.setFunctionId(functionId);
                functionIndex.setHide(hide);
                application.getEntityManager().persist(functionIndex);
            } else if (functionIndex.getHide() == null || !functionIndex.getHide().equals(hide)) {
                ContentValues values = new ContentValues();
                values.put("HIDE", hide);
                application.getEntityManager().update(FunctionIndex.class, values, QueryWhereUtil.toWhereClause("FUNCTION_ID"),
                        new Object[]{functionId});
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Returns true (shown) unless a row exists with hide set to true; a missing row, a null flag
     * or a PersistException all give true.
     */
    public boolean getFunctionVisibilityForShow(String functionId) {
        boolean bl = true;
        try {
            FunctionIndex index = application.getEntityManager().get(FunctionIndex.class, functionId);
            if (index != null && index.getHide() != null && index.getHide()) {
                bl = false;
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
        return bl;
    }
    /**
     * 获取真实状态
     */
    private boolean getReallyState(String functionId) {
        // Returns the hide flag itself, unlike getFunctionVisibilityForShow, and defaults to true
        // (hidden) when there is no row, the flag is null, or a PersistException occurs.
        boolean reallyState = true;
        try {
            FunctionIndex index = application.getEntityManager().get(FunctionIndex.class, functionId);
            if (index != null && index.getHide() != null) {
                reallyState = index.getHide();
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
        return reallyState;
    }

    /**
     * 功能首次登陆状态
     */
    private void checkFunctionState() {
        try {
            // Seeds only an empty table. If the resource yields no function tags, nothing is
            // written and the next call parses the resource again.
            int count = application.getEntityManager().count(FunctionIndex.class, null, null);
            if (count <= 0) {
                XmlResourceParser xrp = application.getApplicationContext().getResources().getXml(R.xml.functions);
                List<FunctionIndex> functionIndexes = new ArrayList<FunctionIndex>();
                int index = 0;
                try {
                    while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                        if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                            if (xrp.getName().equals("function")) {
                                String id = xrp.getAttributeValue(null, "id");
                                FunctionIndex functionIndex = new FunctionIndex();
                                functionIndex.setFunctionIndex(index++);
                                functionIndex.setFunctionId(id);
                                // Ids in ignoreFid start hidden and the rest start visible;
                                // positions follow resource order, so the third function tag gets
                                // 2.
                                boolean state = ignoreFid.contains(id);
                                functionIndex.setHide(state);
                                functionIndexes.add(functionIndex);
                            }
                        }
                        xrp.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (FunctionIndex functionIndex : functionIndexes) {
                    application.getEntityManager().persist(functionIndex);
                }
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * 存在下属工作功能时，按当前状态写入默认隐藏功能的可见性
     */
    private void initDefaultFunctionState(UserFunction[] functions){
        // Runs only when SUB_WORKS is granted. Each default-hidden id is written back with its
        // current state: equal values are left unchanged, and an id with no row gets one, hidden
        // (getReallyState's default).
        for(UserFunction f:functions){
            if("SUB_WORKS".equals(f.getId())){
                for(String fId:ignoreFid){
                    // The argument is evaluated before updateFunctionVisibility seeds the table.
                    // On an empty table, getReallyState therefore returns its default true, and a
                    // seeded row for that id, already hidden, is then left unchanged.
                    updateFunctionVisibility(fId,getReallyState(fId));
                }
                // Stops after the first SUB_WORKS entry, so a repeated grant does not repeat the
                // pass.
                break;
            }
        }
    }


}
