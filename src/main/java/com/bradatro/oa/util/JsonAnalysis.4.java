package com.bradatro.oa.util;

import android.app.Activity;
import android.text.TextUtils;
import com.bradatro.oa.enums.BusinessDailyPaperType;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.RecentLocation;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.BusinessDailyPaper;
import com.bradatro.oa.model.BusinessDailyPaperItem;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.FollowUp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsing helpers that turn JSON responses into follow-up, daily paper, daily plan,
 * weekly, notice and location objects.
 */
public class JsonAnalysis implements IOaInterface {


    /**
     * Builds a follow-up from whichever keys are present. A failure on any key stops parsing there
     * and returns the partly filled object; it is never null.
     */
    public static FollowUp getFollowUp(JSONObject jObject) {
        FollowUp followUp = new FollowUp();
        try {
            if (jObject.has("id"))
                followUp.setId(jObject.getLong("id"));
            if (jObject.has("contact"))
                followUp.setContact(jObject.getLong("contact"));
            if (jObject.has("contactName"))
                followUp.setContactName(jObject.getString("contactName"));
            if (jObject.has("customerName"))
                followUp.setCustomerName(jObject.getString("customerName"));
            if (jObject.has("customer"))
                followUp.setCustomer(jObject.getLong("customer"));
            if (jObject.has("contactDate"))
                followUp.setContactDate(DateUtil.stringToDate(jObject.getString("contactDate")));

            if (jObject.has("contactMethod"))
                followUp.setContactMethod(jObject.getLong("contactMethod"));

            if (jObject.has("contactMethodName"))
                followUp.setContactMethodName(jObject.getString("contactMethodName"));

            if (jObject.has("content"))
                followUp.setContent(jObject.getString("content"));


            if (jObject.has("feedback"))
                followUp.setFeedback(jObject.getString("feedback"));


            if (jObject.has("createUserName"))
                followUp.setCreateUserName(jObject.getString("createUserName"));


            if (jObject.has("createDate"))
                followUp.setCreateDate(DateUtil.stringToDate(jObject.getString("createDate")));

            if (jObject.has("nextFollowupContent"))
                followUp.setNextFollowupContent(jObject.getString("nextFollowupContent"));


            if (jObject.has("nextFollowupDate"))
                followUp.setNextFollowupDate(DateUtil.stringToDate(jObject.getString("nextFollowupDate")));

            // Read after "contact", so when both "contact" and "contactId" are present the value
            // of "contactId" is the one kept.
            if (jObject.has("contactId"))
                followUp.setContact(jObject.getLong("contactId"));

            // Overrides "content" when both keys exist, so one parser serves both field spellings
            // and the later key wins.
            if (jObject.has("followupContent"))
                followUp.setContent(jObject.getString("followupContent"));

            // Overrides "contactDate" when both are present, for the same reason as the two keys
            // above.
            if (jObject.has("followupDate"))
                followUp.setContactDate(DateUtil.stringToDate(jObject.getString("followupDate")));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return followUp;
    }

    /**
     * Parses one department daily plan per element. An exception on any element ends the loop and
     * returns only the plans parsed before it.
     */
    public static ArrayList<DepartDailyPlan> getSubDailyPlanList(JSONArray jArray) {
        ArrayList<DepartDailyPlan> list = new ArrayList<>();
        try {

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                DepartDailyPlan dailyPlan = new DepartDailyPlan();

                if (jObg.has("userId"))
                    dailyPlan.setCreateUsetId(jObg.getString("userId"));
                if (jObg.has("userGlobalId"))
                    dailyPlan.setUserGlobalId(jObg.getString("userGlobalId"));
                if (jObg.has("userName"))
                    dailyPlan.setCreateUserName(jObg.getString("userName"));
                if (jObg.has("createDate"))
                    dailyPlan.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
                if (jObg.has("orgName"))
                    dailyPlan.setDepartment(jObg.getString("orgName"));
                if (jObg.has("absent"))
                    dailyPlan.setAbsentCount(jObg.getInt("absent"));


                if (jObg.has("items")) {
                    ArrayList<Plan> plans = new ArrayList<Plan>();

                    JSONArray jsonArray = jObg.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject o = jsonArray.getJSONObject(j);
                        Plan plan = getItemPlan(o);

                        // Items without an id are dropped, so a malformed item does not leave an
                        // empty row in the plan list.
                        if (plan != null && plan.getId() != null)
                            plans.add(plan);

                    }
                    dailyPlan.setDailyPlans(plans);
                }

                if (jObg.has("comments"))
                    dailyPlan.setDailyComments(getComments(jObg.getJSONArray("comments")));

                // Every entry built from this array counts as submitted.
                dailyPlan.setAllNotSubmite(false);

                // Entries without a userId are left out of the result.
                if (!TextUtils.isEmpty(dailyPlan.getCreateUsetId()))
                    list.add(dailyPlan);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the method above, an element that throws stops the whole list, because
     * getSubDailyPaper lets its exceptions propagate to this catch.
     */
    public static ArrayList<DepartDailyPaper> getSubDailyPaperList(JSONArray jArray) {
        ArrayList<DepartDailyPaper> list = new ArrayList<DepartDailyPaper>();
        try {


            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                DepartDailyPaper paper = getSubDailyPaper(jObg);

                if (!TextUtils.isEmpty(paper.getCreateUsetId()))
                    list.add(paper);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when "success" is false or "messages" is absent. A missing "success" key throws
     * to the caller instead of returning null.
     */
    public static DepartDailyPaper getBoxPaper(JSONObject jsonObject) throws Exception {
        DepartDailyPaper paper = null;
        if (jsonObject.getBoolean("success")) {


            if (jsonObject.has("messages")) {
                paper = new DepartDailyPaper();
                JSONObject o = jsonObject.getJSONObject("messages");

                if (o.has("userName"))
                    paper.setCreateUserName(o.getString("userName"));
                if (o.has("globalId"))
                    paper.setUserGlobalId(o.getString("globalId"));

                if (o.has("userId"))
                    paper.setCreateUsetId(o.getString("userId"));

                if (o.has("orgName"))
                    paper.setDepartment(o.getString("orgName"));

                if (o.has("items")) {
                    ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();
                    JSONArray jsonArray = o.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject itemPaper = jsonArray.getJSONObject(j);
                        DailyPaper item = new DailyPaper();

                        if (itemPaper.has("id"))
                            item.setId(itemPaper.getLong("id"));
                        if (itemPaper.has("item"))
                            item.setContent(itemPaper.getString("item"));

                        // Items with empty text are skipped, so an id-only entry never shows as a
                        // blank line.
                        if (!TextUtils.isEmpty(item.getContent()))
                            dailyPapers.add(item);
                    }


                    paper.setDailyPapers(dailyPapers);
                }


                if (o.has("comments"))
                    paper.setDailyComments(getComments(o.getJSONArray("comments")));


                // Takes the paper date from the first comment's refId, so a reply with no
                // "comments" key or an empty comments array fails here and the exception goes to
                // the caller. The refId must be in yyyy-MM-dd form.
                Date paperDate = DateUtil.stringToDate(paper.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
                paper.setCreateTime(paperDate);

            }

        }
        return paper;
    }


    /**
     * Returns null under the same conditions as getBoxPaper and throws when "success" is missing.
     */
    public static DepartDailyPlan getBoxPlan(JSONObject jsonObject) throws Exception {
        DepartDailyPlan plan = null;
        if (jsonObject.getBoolean("success")) {


            if (jsonObject.has("messages")) {
                plan = new DepartDailyPlan();
                JSONObject o = jsonObject.getJSONObject("messages");

                if (o.has("userName"))
                    plan.setCreateUserName(o.getString("userName"));
                if (o.has("globalId"))
                    plan.setUserGlobalId(o.getString("globalId"));
                if (o.has("userId"))
                    plan.setCreateUsetId(o.getString("userId"));

                if (o.has("orgName"))
                    plan.setDepartment(o.getString("orgName"));

                if (o.has("items")) {
                    ArrayList<Plan> plans = new ArrayList<Plan>();
                    JSONArray jsonArray = o.getJSONArray("items");
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject ob = jsonArray.getJSONObject(j);
                        Plan plan1 = getItemPlan(ob);

                        if (plan1 != null && plan1.getId() != null)
                            plans.add(plan1);

                    }
                    plan.setDailyPlans(plans);
                }


                if (o.has("comments"))
                    plan.setDailyComments(getComments(o.getJSONArray("comments")));

                // Same rule as the paper box: the plan date comes from the first comment's refId,
                // so at least one comment is required and its refId must parse as yyyy-MM-dd.
                Date planDate = DateUtil.stringToDate(plan.getDailyComments().get(0).getRefId(), "yyyy-MM-dd");
                plan.setCreateTime(planDate);

            }

        }
        return plan;
    }

    /**
     * Returns null when "success" is false or "messages" is absent.
     */
    public static WeeklyPaper getBoxWeek(JSONObject jsonObject) throws Exception {

        WeeklyPaper weeklyPaper = null;
        if (jsonObject.getBoolean("success")) {



            if (jsonObject.has("messages")) {
                JSONObject o = jsonObject.getJSONObject("messages");
                weeklyPaper = getItemWeeklyPaper(o);

                // The creator fields come from the first comment's subject owner rather than from
                // the messages object, so the weekly paper must carry at least one comment or this
                // line throws.
                weeklyPaper.setCreateUserId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerId());
                weeklyPaper.setCreateUserName(weeklyPaper.getDailyComments().get(0).getSubjectOwnerName());
                weeklyPaper.setUserGlobalId(weeklyPaper.getDailyComments().get(0).getSubjectOwnerGlobalId()
                );


            }

        }
        return weeklyPaper;
    }


    /**
     * Throws instead of catching, so each caller decides what a bad element costs. A missing
     * "items" or "comments" key leaves that list unset.
     */
    public static DepartDailyPaper getSubDailyPaper(JSONObject jObg) throws Exception {
        DepartDailyPaper paper = new DepartDailyPaper();


        if (jObg.has("userId"))
            paper.setCreateUsetId(jObg.getString("userId"));
        if (jObg.has("userGlobalId"))
            paper.setUserGlobalId(jObg.getString("userGlobalId"));

        if (jObg.has("userName"))
            paper.setCreateUserName(jObg.getString("userName"));
        if (jObg.has("createDate"))
            paper.setCreateTime(DateUtil.stringToDate(jObg.getString("createDate"), "yyyy-MM-dd"));
        if (jObg.has("orgName"))
            paper.setDepartment(jObg.getString("orgName"));
        if (jObg.has("absent"))
            paper.setAbsentCount(jObg.getInt("absent"));


        if (jObg.has("items")) {
            ArrayList<DailyPaper> dailyPapers = new ArrayList<DailyPaper>();

            JSONArray jsonArray = jObg.getJSONArray("items");
            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject jsonObject = jsonArray.getJSONObject(j);
                DailyPaper item = new DailyPaper();


                if (jsonObject.has("id"))
                    item.setId(jsonObject.getLong("id"));
                if (jsonObject.has("item"))
                    item.setContent(jsonObject.getString("item"));

                if (jsonObject.has("createTime"))
                    item.setCreateTime(DateUtil.stringToDate(jsonObject.getString("createTime")));

                // Only items with non-empty text are kept. An item whose createTime fails to parse
                // aborts the whole paper.
                if (!TextUtils.isEmpty(item.getContent()))
                    dailyPapers.add(item);

            }

            paper.setDailyPapers(dailyPapers);


        }

        if (jObg.has("comments")) {
            ArrayList<Comment> comments = new ArrayList<>();

            JSONArray jsonArray = jObg.getJSONArray("comments");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jobg = jsonArray.getJSONObject(i);

                Comment comment = JsonAnalysis.getItemComment(jobg);
                // Comments without an id are dropped.
                if (comment.getId() != null)
                    comments.add(comment);

            }

            paper.setDailyComments(comments);

        }
        // Marks the paper as submitted, the same as the plan list parser.
        paper.setAllNotSubmite(false);
        return paper;
    }


    /**
     * One bad element ends the loop, and only the entries built before it are returned.
     */
    public static ArrayList<BusinessDailyPaper> getSubBusinessDailyPaperList(JSONArray jArray) {
        ArrayList<BusinessDailyPaper> list = new ArrayList<BusinessDailyPaper>();
        try {


            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObg = jArray.getJSONObject(i);
                BusinessDailyPaper businessDailyPaper = new BusinessDailyPaper();

                if (jObg.has("userId"))
                    businessDailyPaper.setUserId(jObg.getString("userId"));
                if (jObg.has("userGlobalId"))
                    businessDailyPaper.setUserGlobalId(jObg.getString("userGlobalId"));
                if (jObg.has("userName"))
                    businessDailyPaper.setCreateUserName(jObg.getString("userName"));
                if (jObg.has("date"))
                    businessDailyPaper.setCreateTime(DateUtil.stringToDate(jObg.getString("date"), "yyyy-MM-dd"));
                if (jObg.has("followupCount"))
                    businessDailyPaper.setFollowupCount(jObg.getInt("followupCount"));


                if (jObg.has("customerCount"))
                    businessDailyPaper.setCustomerCount(jObg.getInt("customerCount"));
                if (jObg.has("traceCount"))
                    businessDailyPaper.setTraceCount(jObg.getInt("traceCount"));
                if (jObg.has("userCount"))
                    businessDailyPaper.setCreateCount(jObg.getInt("userCount"));


                if (jObg.has("items")) {
                    ArrayList<BusinessDailyPaperItem> itemList = new ArrayList<BusinessDailyPaperItem>();

                    JSONArray jsonArray = jObg.getJSONArray("items");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        BusinessDailyPaperItem item = new BusinessDailyPaperItem();

                        if (jsonObject.has("id"))
                            item.setId(jsonObject.getLong("id"));
                        if (jsonObject.has("customerName"))
                            item.setCustomerName(jsonObject.getString("customerName"));
                        if (jsonObject.has("contactName"))
                            item.setContactName(jsonObject.getString("contactName"));
                        if (jsonObject.has("description"))
                            item.setCoutent(jsonObject.getString("description"));
                        // valueOf throws on any type string that is not a BusinessDailyPaperType
                        // constant, and that exception ends the whole list, not just this item.
                        if (jsonObject.has("type"))
                            item.setType(BusinessDailyPaperType.valueOf(jsonObject.getString("type")));


                        // An item needs both an id and a known type to be listed.
                        if (item.getId() != null && item.getType() != null)
                            itemList.add(item);


                    }

                    businessDailyPaper.setItemList(itemList);


                }

                // Entries are kept only when they have a userGlobalId, unlike the other lists,
                // which key on userId.
                if (!TextUtils.isEmpty(businessDailyPaper.getUserGlobalId()))
                    list.add(businessDailyPaper);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }




    /**
     * Returns false when "success" is missing or is not a boolean.
     */
    public static boolean GetPhoteLoad(JSONObject jObject) {


        boolean isSuccess = false;


        if (jObject.has("success"))
            try {
                isSuccess = jObject.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
            }


        return isSuccess;
    }

    /**
     * Always returns a NoticeChat. If "success" is false, or the title, creator or state keys are
     * missing, the fields stay partly or wholly unset.
     */
    public static NoticeChat getNoticeChat(JSONObject jsonObject) {


        NoticeChat noticeChat = new NoticeChat();
        try {

            if (jsonObject.getBoolean("success")) {

                if (jsonObject.has("messages")) {

                    JSONObject j = jsonObject.getJSONObject("messages");

                    noticeChat.setNoticeId(j.has("id") ? j.getLong("id") : null);
                    // Title, createUserId, createUserName and state are required. A missing one
                    // throws and skips the group name and the users that follow.
                    noticeChat.setNoticeTitle(j.getString("title"));
                    noticeChat.setNoticeContent(j.has("content") ? j.getString("content") : null);
                    if (j.has("createDate"))
                        noticeChat.setNoticeCreateDate(DateUtil.stringToDate(j.getString("createDate")));
                    noticeChat.setNoticeCreateUserId(j.getString("createUserId"));
                    noticeChat.setNoticeUserName(j.getString("createUserName"));
                    noticeChat.setNoticeState(j.getString("state"));

                    if (j.has("groupName"))
                        noticeChat.setNoticeGroupName(j.getString("groupName"));

                    if (j.has("users")) {
                        ArrayList<NoticeUser> list = new ArrayList<>();
                        JSONArray userArr = j.getJSONArray("users");
                        for (int i = 0; i < userArr.length(); i++) {
                            NoticeUser user = new NoticeUser();
                            JSONObject obj = userArr.getJSONObject(i);
                            // Each user carries the notice id, so when the notice has no id every
                            // user fails the check below and the list is empty.
                            user.setNoticeId(noticeChat.getNoticeId());
                            user.setImNumber(obj.getString("userId"));
                            user.setImUserName(obj.getString("name"));


                            if (user.getNoticeId() != null && !TextUtils.isEmpty(user.getImNumber()) && !TextUtils.isEmpty(user.getImUserName()))
                                list.add(user);

                        }
                        noticeChat.users = list;

                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return noticeChat;
    }

    /**
     * The map holds "customer" and "parent" only when the reply succeeds with "messages".
     * Otherwise it is returned empty, so callers must check that the keys exist.
     */
    public static HashMap<String, Object> getSubDailyNewCustomerList(Activity activity, JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        ArrayList<Customer> customerList = new ArrayList<Customer>();
        ArrayList<String[]> personList = new ArrayList<String[]>();
        JSONArray personArr = null;
        JSONArray follArr = null;


        try {
            if (json.getBoolean("success")) {
                if (json.has("messages")) {
                    JSONObject jsonObject = json.getJSONObject("messages");


                    // Both "user" and "customer" must be arrays. A missing one throws, and neither
                    // key is put in the map.
                    personArr = jsonObject.getJSONArray("user");
                    follArr = jsonObject.getJSONArray("customer");
                    customerList = JsonAnalysis.GetClient(activity, follArr, true);
                    if (personArr != null && personArr.length() > 0) {

                        int length = personArr.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jObject = (JSONObject) personArr.get(i);

                            String[] person = JsonAnalysis.getSubFollowUpParent(jObject);
                            personList.add(person);
                        }
                    }


                    map.put("customer", customerList);
                    map.put("parent", personList);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return map;
    }


    /**
     * One element missing userName, latitude, longitude or sessionId ends the loop, and the items
     * already added are still returned.
     */
    public static List<RecentLocation> getRecentLocationList(Activity activity, JSONObject json) {
        List<RecentLocation> list = new ArrayList<RecentLocation>();
        try {
            if (json.getBoolean("success")) {
                if (json.has("messages")) {
                    JSONArray arr = json.getJSONArray("messages");

                    if (arr != null && arr.length() > 0) {

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jObject = arr.getJSONObject(i);
                            RecentLocation item = new RecentLocation();
                            item.imName = jObject.getString("userName");
                            // getInt truncates any fractional part, so coordinates sent as decimal
                            // degrees lose their fraction. For example, 31.23 becomes 31.
                            item.latitude = jObject.getInt("latitude");
                            item.longitude = jObject.getInt("longitude");


                            if (jObject.has("traceTime"))
                                item.recentTime = DateUtil.stringToDate(jObject.getString("traceTime"));
                            item.sessionId = jObject.getString("sessionId");

                            if (jObject.has("imNumber"))
                                item.imNumber = jObject.getString("imNumber");

                            list.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }


}
