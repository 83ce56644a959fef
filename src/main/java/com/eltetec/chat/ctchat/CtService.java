/*
 * Opens the ct edit screens. The public methods check their inputs, pack a CtExecutes, a step name
 * and a JSON parameter object into an Intent for CtEditViewActivity, and start it; when there is
 * no form to fill, they show the handle-user dialog at once. The ctUrl placed in the parameters
 * decides how the builders finish later. Other helpers turn a server response into AvailableCt
 * entries, build display names through the contact service, parse definition strings into an MVDef
 * and wrap text in a body element.
 */
package com.eltetec.chat.ctchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.eltetec.chat.ctchat.ctactivitybuilder.CtEditViewActivity;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.CtStep;
import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturn;
import com.eltetec.chat.ctchat.ctmodel.MVDef;
import com.eltetec.functions.ct.AvailableCt;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class CtService {

    public static final String COMP_ID_CT = "ct.";

    public static final String MSGTIME_EXTRA_CONTENT_1 = "(1/2) ";
    public static final String MSGTIME_EXTRA_CONTENT_2 = "(2/2) ";

    public static final String CT_URL = "ctUrl";

    private EltetecApplication application;
    private Context context;

    /**
     * Prefixes the company account domain with COMP_ID_CT, so a domain d gives "ct.d".
     */
    public String getCtDomain() {
        return COMP_ID_CT + this.application.getUserPreference().getUserInfo().getCompanyAccountDomain();
    }

    /**
     * Creates a new instance on every call; nothing is cached between calls.
     */
    public static CtService getInstance(Context context) {
        return new CtService(context);
    }

    /**
     * The application context is cast to EltetecApplication, so any context whose application is
     * of another type throws ClassCastException.
     */
    public CtService(Context context) {
        super();
        this.context = context;
        this.application = (EltetecApplication) context.getApplicationContext();
    }

    /**
     * The parameter object is empty, so it has no ctUrl and the edit_def builder's handle does
     * nothing on confirm. The screen only shows the data.
     */
    public void showCtDetial(Activity context, CtExecutes execute) {
        if (execute == null || execute.getModelViewDef() == null || execute.getModelViewDef().getViewDefStr() == null) {
            return;
        }
        Intent intent = getIntent(context, execute, new JSONObject(), CtStep.edit_def);
        context.startActivity(intent);
    }

    public boolean createCt(Activity context, String defId, CtExecutes execute) {
        boolean success = true;
        if (defId == null || execute == null || execute.getModelViewDef() == null ||
                execute.getModelViewDef().getViewDefStr() == null) {
            success = false;
        } else {
            // The startProcessCt ctUrl later makes the dialog's success open the chat for the new
            // instance. The empty "params" object is where the builder stores the filled model.
            final JSONObject params = JsonUtil.toJsonObject("defId", defId,
                    "params", new JSONObject(), "ctUrl", CmdUrl.startProcessCt.name());
            Intent intent = getIntent(context, execute, params, CtStep.edit_def);
            // Started for a result, so the caller's onActivityResult receives request code 10 with
            // RESULT_OK once the step finishes.
            context.startActivityForResult(intent, 10);
        }
        return success;
    }

    public void doFunction(Activity context, final Long instanceId, final String functionId, final CtExecutes execute) {
        if (execute == null || instanceId == null || TextUtils.isEmpty(functionId)) {
            return;
        }
        final JSONObject params = JsonUtil.toJsonObject("instanceId", instanceId.toString(),
                "functionId", functionId, "params", new JSONObject(), "ctUrl", CmdUrl.doFunctionCt.name());
        // With neither a model view definition nor an into condition there is no form, so the
        // handle-user dialog is shown directly and its success result is ignored.
        if (execute.getModelViewDef() == null && execute.getIntoCondition() == null) {
            new CtChoiceHandleUserDialog(context, params, execute.getHandleUsers(), new CtChoiceHandleUserDialog.Successback() {
                public void success(DoFunctionReturn returnDto) {
                    // do nothing
                }
            }).showD();
        } else {
            CtStep step = null;
            // An edit definition takes precedence: when both are present the form comes first, and
            // its builder then moves on to create_node.
            if (execute.getModelViewDef() != null) {
                step = CtStep.edit_def;
            } else if (execute.getIntoCondition() != null) {
                step = CtStep.create_node;
            }
            Intent intent = getIntent(context, execute, params, step);
            context.startActivity(intent);
        }
    }

    /**
     * Packs the three extras that CtEditViewActivity requires, or it closes with a failure toast.
     * The step travels as its enum name and is read back with CtStep.valueOf.
     */
    private Intent getIntent(Activity context, CtExecutes execute, JSONObject params, CtStep step) {
        Intent intent = new Intent(context, CtEditViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CtEditViewActivity.CT_EXECUTES, execute);
        bundle.putString(CtEditViewActivity.CT_STEP, step.name());
        bundle.putString(CtEditViewActivity.CT_PARAMS, params.toString());
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns null when success is false or when any JSON lookup throws, including a missing
     * "success" or "messages" key. Entries without a non-empty id and name are dropped, so
     * [{id:"1",name:"A"},{id:"2"}] gives one AvailableCt.
     */
    public AvailableCt[] createAvailableCts(JSONObject response) {
        AvailableCt[] availableCts = null;
        try {
            if (response.getBoolean("success")) {
                JSONArray messages = response.getJSONArray("messages");
                if (messages == null) {
                    availableCts = null;
                } else {
                    ArrayList<AvailableCt> list = new ArrayList<AvailableCt>();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject jsonObject = messages.getJSONObject(i);
                        AvailableCt act = new AvailableCt();
                        act.setId(jsonObject.has("id") ? jsonObject.getString("id") : null);
                        act.setName(jsonObject.has("name") ? jsonObject.getString("name") : null);
                        if (!TextUtils.isEmpty(act.getId()) && !TextUtils.isEmpty(act.getName())) {
                            list.add(act);
                        }
                    }
                    availableCts = list.toArray(new AvailableCt[list.size()]);
                }
            } else {
                availableCts = null;
            }
        } catch (JSONException e) {
        }
        return availableCts;
    }

    public String getCtShowName(String imNumber) {
        return imNumber == null ? "" : this.application.getContactService().getContactShowName(imNumber);
    }

    public String toCtDefName(String userImNumber, String name) {
        // Without a user number the name is returned unchanged; otherwise show name, 的 and name
        // are joined, so show name X and name N give "X的N".
        return userImNumber == null ? name : getCtShowName(userImNumber) + "的" + name;
    }

    /**
     * The model definition is parsed first because the view parser resolves its items against the
     * filled model set. Returns null on parser configuration, I/O or SAX errors, and does not
     * check the main definitions for null.
     */
    public MVDef toMVDef(String modelDefStr, String viewDefStr) {
        try {
            ModelDefSet modelDefSet = new ModelDefSet();
            ModelDefParser.parse(modelDefStr, modelDefSet);
            ViewDefSet viewDefSet = new ViewDefSet();
            ViewDefParser.parse(viewDefStr, viewDefSet, modelDefSet);
            ViewDef viewDef = viewDefSet.getMainViewDef();
            ModelDef modelDef = modelDefSet.getMainModelDef();
            return new MVDef(modelDef, viewDef);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHtml(String value) {
        // Empty or null input gives an empty string; otherwise each <hr> becomes <br> inside a
        // body element, so "a<hr>b" gives "<body>a<br>b</body>".
        return TextUtils.isEmpty(value) ? "" : new StringBuilder().append("<body>")
                .append(value.replaceAll("<hr>", "<br>")).append("</body>").toString();
    }
}
