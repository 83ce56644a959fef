/*
 * Routes remote command calls for cross-enterprise chat and looks up chat messages stored on the
 * device. Each call overload builds an Invoke from the stored context. It sends it either through
 * the inter-enterprise command call, addressed by component and account id, or through the
 * own-enterprise command call. The lookups query MessageProperties rows through the application's
 * entity manager by owner id, owner component id and business type, then load the full Message
 * from the message service by row id.
 */
package com.eltetec.chat.interchat;

import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONObject;

public class InterconnectService {

    public static final String COMP_ID_INTERCHAT="cus-chat.";

    private Context context;
    private EltetecApplication application;
    /**
     * Returns a new object on every call, with no caching, so instances share nothing but the
     * application reached through the context.
     */
    public static InterconnectService getInstance(Context context){
        return new InterconnectService(context);
    }

    public InterconnectService(Context context) {
        this.context = context;
        // The application context must be a EltetecApplication or this cast throws
        // ClassCastException.
        this.application=(EltetecApplication) context.getApplicationContext();
    }
    /**
     * Delivers JSON to successCallback. When interEnt is true and either id is null, no request is
     * made and neither callback is invoked. When interEnt is false, both ids are ignored.
     */
    public void call(boolean interEnt,String toComponentId,String entAccountId,String msg,CmdUrl url,
                                      JSONObject params,SuccessCallback<JSONObject> successCallback,FailureCallback failureCallback){
        Invoke invoke=new Invoke(context,msg);
        if(interEnt){
            if(toComponentId!=null&&entAccountId!=null){
                invoke.getInterCommandCall(toComponentId,entAccountId).jsonInvoke(url, params, successCallback, failureCallback);
            }
        }else{
            invoke.getEntCommandCall().jsonInvoke(url, params, successCallback, failureCallback);
        }
    }
    /**
     * Same routing as the JSON overload, but the request is built from the AttributeInit and
     * success delivers a Command.
     */
    public void call(boolean interEnt,String toComponentId,String entAccountId,String msg,AttributeInit init,
                     SuccessCallback<Command> successCallback,FailureCallback failureCallback){
        Invoke invoke=new Invoke(context,msg);
        if(interEnt){
            if(toComponentId!=null&&entAccountId!=null){
                invoke.getInterCommandCall(toComponentId,entAccountId).commandInvoke(init,successCallback,failureCallback);
            }
        }else{
            invoke.getEntCommandCall().commandInvoke(init,successCallback,failureCallback);
        }
    }
    /**
     * 根据chatUUID,商务账号，查找商户
     */
    public InterGroup findInterGroup(String chatUUID,String businessEntid){
        // Yields an InterGroup only when the first message exists and attributes 202 and 203 are
        // both non-null; every other case returns null.
        Message msg=findFirstMsg(chatUUID,businessEntid);
        if(msg!=null){
            if(msg.getStringAttribute(202)!=null&&msg.getStringAttribute(203)!=null){
                return new InterGroup(msg.getStringAttribute(202),msg.getStringAttribute(203));
            }
        }
        return null;
    }
    /**
     * 根据chatUUID，商务账号，查找第一条谈话消息
     */
    public Message findFirstMsg(String chatUUID,String businessEntid){
        Message msg=null;
        if(chatUUID!=null&&businessEntid!=null) {
            try {
                // Fetches a single row with business type 10; no row leaves msg null, and a
                // PersistException is logged and also ends in null.
                MessageProperties mp = application.getEntityManager()
                        .get(MessageProperties.class,
                                QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID",
                                        "BUSI_TYPE"), new Object[]{chatUUID, businessEntid, 10});
                if (mp != null) {
                    msg = application.getMessageService().getMessage(mp.getId());
                }
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        return msg;
    }

    /**
     * 根据chatUUID，商务账号，查找最后一条谈话消息
     */
    public Message findLastSpecialMsg(String chatUUID,String businessEntid){
        Message msg=null;
        if(chatUUID!=null&&businessEntid!=null){
            try {
                // Matches business type 10 or 1, newest MSG_TIME first, so the first element is
                // the latest matching row.
                List<MessageProperties> mps=application.getEntityManager().query(MessageProperties.class,"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE in (?,?)",
                        new Object[]{chatUUID,businessEntid,10, 1},"MSG_TIME DESC ",0,1);
                if(mps==null||mps.size()==0){
                    return null;
                }
                MessageProperties mp=mps.get(0);
                msg=application.getMessageService().getMessage(mp.getId());
            } catch (PersistException e) {
                Logger.e(e.getMessage(),e);
            }
        }
        return msg;
    }
    /**
     * Null input gives an empty string, a non-empty contact show name wins, and otherwise the raw
     * id itself is shown.
     */
    public String getInterShowName(String businessConnect){
        if(businessConnect==null){
            return "";
        }
        String client=application.getContactService().getContactShowName(businessConnect);
        if(!TextUtils.isEmpty(client)){
            return client;
        }
        return businessConnect;
    }

    /**
     * For example "42" gives INTER_CONNECT_TOP_42, and null gives the bare INTER_CONNECT_TOP.
     */
    public static String toRecentParentId(String parentId){
        if(parentId!=null){
            return "INTER_CONNECT_TOP_"+parentId;
        }else{
            return "INTER_CONNECT_TOP";
        }
    }
}
