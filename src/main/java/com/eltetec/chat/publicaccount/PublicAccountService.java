/*
 * Wraps the server calls for public accounts and converts their data into app objects. Each call
 * method creates an Invoke for the stored context and sends its JSON parameters to one CmdUrl
 * command, handing the reply to the caller's callbacks. downloadAccountInfo uses one of those
 * calls to rebuild the local Account table when an account id is not stored. The remaining methods
 * turn article messages into ArticleMsg and Article lists and Base64 logo strings into bitmaps.
 */
package com.eltetec.chat.publicaccount;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Account;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountService {

    public static final String TAG_COMP = "public-account";

    private Context context;
    /**
     * Holds the application context cast to EltetecApplication, so construction throws
     * ClassCastException if the application is another type.
     */
    private EltetecApplication application;

    public PublicAccountService(Context c) {
        this.context = c;
        this.application = (EltetecApplication)context.getApplicationContext();
    }

    /**
     * Returns a fresh instance on every call; no instance is cached or reused.
     */
    public static PublicAccountService getInstance(Context c) {
        return new PublicAccountService(c);
    }

    public void downloadAccountInfo(final String accountId) {
        try {
            // Counts stored Account rows whose ACCOUNT_ID equals accountId; only when none exists
            // is the server asked.
            int count = this.application.getEntityManager().count(Account.class, QueryWhereUtil.toWhereClause("ACCOUNT_ID"), new Object[]{accountId});
            if (count <= 0) {
                // Account not stored locally: refresh the whole list of followed public accounts
                JSONObject json = new JSONObject();
                JsonUtil.setString(json, "userId", application.getContactService().getMyImNumber());


                getUserFocusPublicAccounts(json,
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json) {

                            try {
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    JSONArray messagesJsonArray = json.getJSONArray("messages");
                                    List<Account> accountList = JsonUtil.getAccountList2JsonArray(messagesJsonArray);
                                    // All stored accounts are deleted before the fresh list is
                                    // written, so the table is rebuilt from the server's list of
                                    // followed accounts; entries that are null or lack an account
                                    // id are not stored.
                                    application.getEntityManager().delete(Account.class, null, null);

                                    for (Account a : accountList) {
                                        if (a != null && a.getAccountId() != null) {
                                            application.getEntityManager().persist(a);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.e(ex.getMessage(), ex);
                            }
                        }
                    },
                    new FailureCallback() {
                        // A failed request is ignored, leaving the stored accounts unchanged.
                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    }
            );
        }
        } catch (PersistException ex) {
            // Only a PersistException from the count query reaches here; errors while handling the
            // reply are logged inside the callback.
            Logger.e(ex.getMessage(), ex);
        }
    }

    public void searchPublicAccounts(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failuer) {
        // Builds a new Invoke per call, as the four methods below also do.
        Invoke serviceInvokers = new Invoke(this.context);
        serviceInvokers.getPublicAccountCommandCall().jsonInvoke(CmdUrl.searchPublicAccounts, param, success, failuer);
    }

    public void getUserFocusPublicAccounts(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failuer) {
        Invoke serviceInvokers = new Invoke(this.context);
        serviceInvokers.getPublicAccountCommandCall().jsonInvoke(CmdUrl.getUserFocusPublicAccounts, param, success, failuer);
    }

    public void getPublicAccountInfo(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failuer) {
        Invoke serviceInvokers = new Invoke(this.context);
        serviceInvokers.getPublicAccountCommandCall().jsonInvoke(CmdUrl.getPublicAccountInfo, param, success, failuer);
    }

    public void addPublicAccountFocus(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failuer) {
        Invoke serviceInvokers = new Invoke(this.context);
        serviceInvokers.getPublicAccountCommandCall().jsonInvoke(CmdUrl.addFocus, param, success, failuer);
    }

    public void cancelPublicAccountFocus(JSONObject param, SuccessCallback<JSONObject> success, FailureCallback failuer) {
        Invoke serviceInvokers = new Invoke(this.context);
        serviceInvokers.getPublicAccountCommandCall().jsonInvoke(CmdUrl.cancelFocus, param, success, failuer);
    }

    public ArticleMsg getArticleFromMsg(Message msg) {
        if (msg == null) return null;

        ArticleMsg articleMsg = null;
        // Only messages with business type 1 become an ArticleMsg; any other type, like a null
        // message, yields null. The sender's id becomes the account id.
        if (msg.getBusinessType() == 1) {
            articleMsg = new ArticleMsg();

            articleMsg.setAccountId(msg.getFrom().getId());
            articleMsg.setAccountName(msg.getStringAttribute(101));
            articleMsg.setArticleList(getArticleList(msg.getStringAttribute(199)));
            // essaySize always equals the number of parsed articles, so it is 0 when the
            // attribute's JSON has no essayList or fails to parse.
            articleMsg.setEssaySize(articleMsg.getArticleList().size());
        }

        return articleMsg;
    }

    /**
     * Each essayList entry becomes one Article with only the keys present copied, so absent fields
     * stay unset. Any exception stops parsing and returns what was built so far: an essayList of
     * two entries whose second is not an object yields one Article, and malformed JSON yields an
     * empty list.
     */
    public List<Article> getArticleList(String json) {
        List<Article> articles = new ArrayList<Article>();
        Article a = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("essayList")) {
                JSONArray essayList_json = jsonObject.getJSONArray("essayList");
                for (int i = 0; i < essayList_json.length(); i++) {
                    a = new Article();
                    JSONObject item = essayList_json.getJSONObject(i);
                    if (item.has("id")) {
                        a.setArticleId(item.getString("id"));
                    }
                    if (item.has("title")) {
                        a.setArticleTitle(item.getString("title"));
                    }
                    if (item.has("digest")) {
                        a.setArticleDigest(item.getString("digest"));
                    }
                    if (item.has("url")) {
                        a.setArticleURL(item.getString("url"));
                    }
                    if (item.has("thumbUrl")) {
                        a.setArticleThumbUrl(item.getString("thumbUrl"));
                    }
                    if (item.has("thumbFullUrl")) {
                        a.setArticleThumbFullUrl(item.getString("thumbFullUrl"));
                    }
                    articles.add(a);
                }
            }


        } catch (Exception ex){
            ex.printStackTrace();
        }
        return articles;
    }

    /**
     * Decodes the string as Base64 with default flags and then as an image; invalid Base64 throws,
     * is caught and gives null, and BitmapFactory also returns null when the bytes are not an
     * image it can read.
     */
    public Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
