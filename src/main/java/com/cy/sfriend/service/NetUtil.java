/*
 * Wraps each server endpoint in a method that queues a Runnable on ThreadPoolManager, requests
 * JSON through the inherited getJson or postJson, and reports the outcome to the DataListener
 * given to the constructor. Every method except setDeviceToken reads the reply with the same
 * two-level check: resultCode must be 1 and then status must be 1. Otherwise the listener gets the
 * reply's "description" (bad resultCode) or "tip" (bad status), and a thrown exception becomes
 * ERROR_DATA. All methods except getMsgList, getDaily and setDeviceToken first test connectivity
 * on the calling thread. Results are also written into the Config and UserData singletons and into
 * shared preferences, where other code reads them after the callback.
 */
package com.cy.sfriend.service;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ChannelData;
import com.cy.sfriend.bean.ColumnData;
import com.cy.sfriend.bean.FeedbackData;
import com.cy.sfriend.bean.GoodsData;
import com.cy.sfriend.bean.MsgData;
import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.Util;
import com.google.gson.Gson;

import cy.lib.libhttpclient.MyJSONObject;

import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * 用于网络交互的工具类
 */
public class NetUtil extends BaseService {
    /**
     * Hands the listener to BaseService; every onDataFinish and onDataFail call below goes to this
     * one object, so one NetUtil serves one listener.
     */
    public NetUtil(DataListener listener) {
        super(listener);
    }

    /**
     * 公共请求参数
     */
    @Override
    public String getParams() {
        return super.getParams();
    }

    /**
     * Overload that turns a sorted key/value map into the common parameter string; getMsgList uses
     * it to build a per-message detail URL, where the TreeMap fixes the key order.
     */
    @Override
    public String getParams(TreeMap<String, String> conditionMap) {
        return super.getParams(conditionMap);
    }



    /**
     * Loads startup data in one request: user profile, update info, channel list and three web
     * page URLs. All of it is stored before DONE_INIT fires.
     */
    public void init(final Context mContext) {
        // The connectivity test runs synchronously on the caller's thread, so when offline the
        // listener gets ERROR_CONNECT_NETWORK before init returns and no task is queued.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "";
                        // An empty configured server address falls back to a fixed base URL, so
                        // init can run before any server URL has been stored; getLoginToken and
                        // setDeviceToken repeat this choice.
                        if (TextUtils.isEmpty(Config.getIns().getSerUrl())) {
                            url = "https://api-host.example/";
                        }else {
                            url = Config.getIns().getSerUrl();
                        }
                        // The error code is passed into getJson; when getJson returns null this
                        // task itself sends neither a success nor a failure callback.
                        MyJSONObject jsonResult = getJson(url
                                + "init?", DataListener.ERROR_INIT);
                        if (jsonResult != null) {
                            L.i("init:" + jsonResult.toString());
                            // resultCode 1 means the call was handled; only then is status read,
                            // and status 1 means the business request succeeded. Example:
                            // resultCode 1 with status 0 reports the reply's "tip", while
                            // resultCode 0 reports "description".
                            if (jsonResult.getInt("resultCode") == 1) {
                                if (jsonResult.getInt("status") == 1) {
                                    MyJSONObject mJsonData = jsonResult
                                            .getJSONObject("resultData");
                                    // The user profile is parsed first, with the context passed
                                    // along to parseUserData; if it throws, nothing after it is
                                    // stored and the listener gets ERROR_DATA.
                                    parseUserData(mContext,mJsonData.getJSONObject("objectUser"));
                                    UpdateData updateData = parseUpdateData(mJsonData
                                            .getJSONObject("objectUpdate"));
                                    Config config = Config.getIns();
                                    JSONArray channelList = mJsonData.getJSONArray
                                            ("channelList");
                                    // When the array is null the stored channel list keeps its old
                                    // contents; when it is present, the list is cleared first so
                                    // repeated init calls replace the channels instead of
                                    // appending to them.
                                    if (channelList != null) {
                                        config.channelList.clear();
                                        Gson gson = new Gson();
                                        int length = channelList.length();
                                        for (int i = 0; i < length; i++) {
                                            // Each element is turned back into a JSON string and
                                            // mapped by Gson onto ChannelData, keeping the
                                            // server's order in Config.channelList.
                                            ChannelData channelData = gson.fromJson(channelList.get(i).toString(),ChannelData
                                                    .class);
                                            config.channelList.add(channelData);
                                        }
                                    }
                                    MyJSONObject myJSONObject = mJsonData.getJSONObject
                                            ("webView");
                                    // The about, message and rule page addresses are saved into
                                    // Config before the callback, so a listener reacting to
                                    // DONE_INIT already sees the new values.
                                    config.urlAboutUs = myJSONObject.getString("about");
                                    config.urlMsg = myJSONObject.getString("message");
                                    config.urlRule = myJSONObject.getString("rule");

                                    // The update info parsed above rides along as the extra
                                    // callback argument; the channels and URLs reach callers only
                                    // through Config.
                                    listener.onDataFinish(DataListener.DONE_INIT, null, null, updateData);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_INIT, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_INIT,
                                        jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the task, including a missing key or a Gson mapping
                        // error, is reported as ERROR_INIT with the generic ERROR_DATA text.
                        listener.onDataFail(DataListener.ERROR_INIT, ERROR_DATA, null);
                    }
                }
            });
        }
    }

    /**
     * 得到消息列表
     */
    public void getMsgList() {
        // Unlike init, this uses the configured server URL with no default and no connectivity
        // test before queuing.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MyJSONObject jsonResult = getJson(Config.getIns().getSerUrl()
                            + "GetNotifications?", DataListener.ERROR_MSG_LIST);
                    if (jsonResult != null) {
                        L.i("msgList:" + jsonResult);
                        if (jsonResult.getInt("resultCode") == 1) {
                            if (jsonResult.getInt("status") == 1) {
                                MyJSONObject resultData = jsonResult
                                        .getJSONObject("resultData");
                                Gson gson = new Gson();
                                JSONArray arrayMsgs = resultData.getJSONArray
                                        ("notifications");
                                int length = arrayMsgs.length();
                                MsgData[] msgDatas = new MsgData[length];
                                // For each notification it parses the item, cleans its
                                // description, builds a detail page URL from its fields, and
                                // stores it at the same index, so the returned array matches the
                                // server's order.
                                for (int i = 0; i < length; i++) {
                                    MsgData msgData = gson.fromJson(arrayMsgs.get(i).toString(), MsgData.class);
                                    // A TreeMap orders keys alphabetically, so the parameters
                                    // always appear as des, messageid, mid, time, title, type,
                                    // whatever order the put calls use.
                                    TreeMap<String, String> conditionMap = new TreeMap<>();
                                    conditionMap.put("messageid", msgData.messageid);
                                    conditionMap.put("mid", msgData.mid);
                                    // Title, description and time are URL-encoded as UTF-8 because
                                    // they can contain spaces or non-ASCII text; messageid, mid
                                    // and type are inserted as they are. Example: a title "a b"
                                    // becomes "a+b".
                                    conditionMap.put("title", URLEncoder.encode(msgData.title,
                                            "utf-8"));
                                    // The description is trimmed, has HTML markup removed by
                                    // Html.fromHtml, and is written back to msgData, so both the
                                    // encoded parameter and the object handed to the listener
                                    // carry the plain text.
                                    msgData.des = Html.fromHtml(msgData.des.trim()).toString();
                                    conditionMap.put("des", URLEncoder.encode(msgData.des,
                                            "utf-8"));
                                    conditionMap.put("time", URLEncoder.encode(msgData.time,
                                            "utf-8"));
                                    // The numeric type field is converted to a string by
                                    // concatenating an empty string, because the map holds only
                                    // strings.
                                    conditionMap.put("type", msgData.type + "");
                                    // The detail URL is the web base URL plus
                                    // "usercenter/MessageInfo?" plus the parameter string; the
                                    // listener receives it ready to load.
                                    msgData.url = Config.getIns().getWebUrl() + "usercenter/MessageInfo?" + getParams(conditionMap);
                                    L.i(">>>url:" + msgData.url);
                                    msgDatas[i] = msgData;
                                }
                                // An empty notifications array still succeeds, delivering a
                                // zero-length MsgData array rather than null.
                                listener.onDataFinish(DataListener.DONE_MSG_LIST, null, null, msgDatas);
                            } else {
                                listener.onDataFail(DataListener.ERROR_MSG_LIST, jsonResult.getString("tip"), null);
                            }
                        } else {
                            listener.onDataFail(DataListener.ERROR_MSG_LIST, jsonResult.getString("description"), null);
                        }
                    }
                } catch (Exception e) {
                    listener.onDataFail(DataListener.ERROR_MSG_LIST, ERROR_DATA, null);
                }
            }
        });
    }

    /**
     * 获取loginToken
     */
    public void getLoginToken(final Context mContext) {
        // Asks the server for a fresh token and stores it both in memory and on disk before
        // reporting success.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "";
                        if (TextUtils.isEmpty(Config.getIns().getSerUrl())) {
                            url = "https://api-host.example/";
                        }else {
                            url = Config.getIns().getSerUrl();
                        }
                        MyJSONObject jsonResult = getJson(url
                                + "getToken?", DataListener.ERROR_LOGIN_TOKEN);
                        if (jsonResult != null) {
                            int resultCode = jsonResult.getInt("resultCode");
                            L.i("getToken:" + resultCode);
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    // The new token goes into the UserData singleton first and is
                                    // then saved under "SP_USER_TOKEN" in the "SP_SFRIEND_NOMAL"
                                    // preferences, so later requests and a later app start both
                                    // see it by the time DONE_LOGIN_TOKEN fires.
                                    String newToken = resultData.getString("NewToken");
                                    UserData.getIns().token = newToken;
                                    SPUtil.saveStringToSpByName(mContext,
                                            "SP_SFRIEND_NOMAL",
                                            "SP_USER_TOKEN",
                                            newToken);
                                    listener.onDataFinish(DataListener.DONE_LOGIN_TOKEN, null, null);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_LOGIN_TOKEN, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_LOGIN_TOKEN, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        // The exception message is logged before the generic failure is reported,
                        // unlike the other methods here.
                        L.e("error:" + e.getMessage());
                        listener.onDataFail(DataListener.ERROR_LOGIN_TOKEN, ERROR_DATA, null);
                    }
                }
            });
        }
    }

    /**
     * 更新每日数据(订单、客户、积分)
     */
    public void getDaily() {
        // Refreshes the daily counts of orders, customers and scores, with no connectivity test
        // before queuing.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MyJSONObject jsonResult = getJson(Config.getIns().getSerUrl()
                            + "updateDaily?", DataListener.ERROR_DAILY);
                    if (jsonResult != null) {
                        L.i("goodsList:" + jsonResult);
                        int resultCode = jsonResult.getInt("resultCode");
                        if (resultCode == 1) {
                            int status = jsonResult.getInt("status");
                            if (status == 1) {
                                MyJSONObject resultData = jsonResult
                                        .getJSONObject("resultData");
                                // The three values are stored as strings on UserData; the success
                                // callback carries no data, so listeners must read them from the
                                // singleton.
                                UserData userData = UserData.getIns();
                                userData.orders = resultData.getString("orders");
                                userData.customers = resultData.getString("customers");
                                userData.scores = resultData.getString("scores");
                                listener.onDataFinish(DataListener.DONE_DAILY, null, null);
                            } else {
                                listener.onDataFail(DataListener.ERROR_DAILY, jsonResult.getString("tip"), null);
                            }
                        } else {
                            listener.onDataFail(DataListener.ERROR_DAILY, jsonResult.getString("description"), null);
                        }
                    }
                } catch (Exception e) {
                    listener.onDataFail(DataListener.ERROR_DAILY, ERROR_DATA, null);
                }
            }
        });
    }


    /**
     * 获取商品列表
     */
    public void getGoodsList(final Context mContext, final String column, final String pageTag, final int pageSize) {
        // Fetches one page of goods for a column and, on the first page of column "0", also
        // delivers the column list.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request parameters are column, pageTag and pageSize; pageSize is
                        // sent as a decimal string, for example 20 becomes "20".
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("column", column);
                        map.put("pageTag", pageTag);
                        map.put("pageSize", String.valueOf(pageSize));
                        MyJSONObject jsonResult = getJson(Config.getIns().getSerUrl()
                                + "goodsList?", map, DataListener.ERROR_GOODS_LIST);
                        if (jsonResult != null) {
                            L.i("goodsList:" + jsonResult);
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    Gson gson = new Gson();
                                    // Columns are parsed only when both column and pageTag equal
                                    // "0". For column "0", pageTag "3" only goods are returned.
                                    // For "0","0" the listener gets DONE_COLUMNS and then
                                    // DONE_GOODS_LIST from the same request.
                                    if ("0".equals(column) && "0".equals(pageTag)) {
                                        // A null or absent columnList skips the column callback
                                        // without failing the goods part.
                                        if (!resultData.isNull("columnList")) {
                                            JSONArray arrayColumns = resultData.getJSONArray
                                                    ("columnList");
                                            int lengthC = arrayColumns.length();
                                            ColumnData[] columns = new ColumnData[lengthC];
                                            for (int i = 0; i < lengthC; i++) {
                                                // The loop variable named column hides the method
                                                // parameter only inside this loop; the test above
                                                // has already read the parameter.
                                                ColumnData column = gson.fromJson(arrayColumns.get(i).toString(), ColumnData.class);
                                                columns[i] = column;
                                            }
                                            // Columns are delivered before goodsList is parsed, so
                                            // a bad goods array can produce DONE_COLUMNS followed
                                            // by ERROR_GOODS_LIST for one call.
                                            listener.onDataFinish(DataListener.DONE_COLUMNS, null, null, columns);
                                        }
                                    }
                                    JSONArray jsonArray = resultData.getJSONArray("goodsList");
                                    int length = jsonArray.length();
                                    GoodsData[] datas = new GoodsData[length];

                                    for (int i = 0; i < length; i++) {
                                        GoodsData data = gson.fromJson(jsonArray.get(i).toString(), GoodsData.class);
                                        datas[i] = data;
                                    }
                                    listener.onDataFinish(DataListener.DONE_GOODS_LIST, null, null, datas);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_GOODS_LIST, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_GOODS_LIST, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_GOODS_LIST, ERROR_DATA, null);
                    }
                }
            });
        }
    }

    /**
     * 设置deviceToken
     */
    public void setDeviceToken(final String token) {
        // Stores the push token and reports DONE_DEVICE_TOKEN at once, then registers the token
        // with the server in the background.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is kept in Config.imei, and the success callback fires before the
                    // server request is made, so callers do not wait on the network.
                    Config.getIns().imei = token;
                    listener.onDataFinish(DataListener.DONE_DEVICE_TOKEN, null, null);
                    L.i(">>>>imei:" + token);
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("devicetoken",token);
                    // tokentype is always sent as "1"; the server base uses the same empty-URL
                    // default as init.
                    map.put("tokentype","1");
                    String url = "";
                    if (TextUtils.isEmpty(Config.getIns().getSerUrl())) {
                        url = "https://api-host.example/";
                    }else {
                        url = Config.getIns().getSerUrl();
                    }
                    MyJSONObject jsonResult = getJson(url
                            + "SetDeviceToken?", map, DataListener.ERROR_CHECK_UPDATE);
                    // The reply is only logged; the listener receives nothing about the
                    // registration outcome, and any exception in this task is ignored.
                    if (jsonResult != null) {
                        L.i("SetDeviceToken:" + jsonResult);
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 检查版本升级
     */
    public void checkUpdate(final Context mContext) {
        // Asks the server whether a newer version exists and returns the parsed update object.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyJSONObject jsonResult = getJson(Config.getIns().getSerUrl()
                                + "CheckUpdate?", DataListener.ERROR_CHECK_UPDATE);
                        if (jsonResult != null) {
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    Gson gson = new Gson();
                                    // objectUpdate is mapped straight onto UpdateData by Gson,
                                    // whereas init goes through parseUpdateData for the same key.
                                    UpdateData updateData = gson.fromJson(resultData
                                            .getJSONObject("objectUpdate").toString(),
                                            UpdateData.class);
                                    listener.onDataFinish(DataListener.DONE_CHECK_UPDATE, null,
                                            null, updateData);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_CHECK_UPDATE,
                                            jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_CHECK_UPDATE,
                                        jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_CHECK_UPDATE, ERROR_DATA,
                                null);
                    }
                }
            });

        }
    }


    /**
     * 获取意见反馈
     */
    public void feedbackList(final Context mContext, final String pageTag, final int pageSize) {
        // Loads one page of the user's feedback entries through a POST.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> map = new TreeMap<>();
                        // The pageTag argument is sent under the key "pageIndex".
                        map.put("pageIndex", pageTag);
                        map.put("pageSize", String.valueOf(pageSize));
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "FeedBackList/post", map, DataListener.ERROR_FEEDBACK_LIST);
                        if (jsonResult != null) {
                            L.i(jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult.getJSONObject
                                            ("resultData");
                                    JSONArray mJsonArray = resultData.getJSONArray
                                            ("feedbackData");
                                    int length = mJsonArray.length();
                                    FeedbackData[] feedbackDatas = new FeedbackData[length];
                                    Gson gson = new Gson();
                                    for (int i = 0; i < length; i++) {
                                        FeedbackData feedbackData = gson.fromJson(mJsonArray.get(i).toString(), FeedbackData.class);
                                        // Status 0 is shown as "处理中" and any other value as "已处理";
                                        // for example, status 1 or 2 both give "已处理". The label is
                                        // computed locally and not read from the reply.
                                        feedbackData.statusDes = feedbackData.status == 0 ? "处理中" : "已处理";
                                        feedbackDatas[i] = feedbackData;
                                    }
                                    // An empty feedbackData array yields a zero-length array,
                                    // which is still a success.
                                    listener.onDataFinish(DataListener.DONE_FEEDBACK_LIST, null, null,feedbackDatas);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_FEEDBACK_LIST, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_FEEDBACK_LIST, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_FEEDBACK_LIST, ERROR_DATA, null);
                    }
                }
            });
        }
    }

    /**
     * Submits a feedback message; the contact value is sent under the key "phone", together with
     * name and content. Success carries no data.
     */
    public void feedback(final Context mContext, final String name, final String contact, final String content) {
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("phone", contact);
                        map.put("name", name);
                        map.put("content", content);
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "FeedBack/post", map, DataListener.ERROR_FEEDBACK);
                        if (jsonResult != null) {
                            L.i(jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    listener.onDataFinish(DataListener.DONE_FEEDBACK, null, null);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_FEEDBACK, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_FEEDBACK, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_FEEDBACK, ERROR_DATA, null);
                    }
                }
            });

        }
    }

    /**
     * 用户登录
     */
    public void userLogin(final Context mContext, final String userName, final String pwd, final boolean needCallBack) {
        // Logs in with phone and password. With needCallBack false every listener call made inside
        // the task is skipped, so the login runs silently. The offline check before it still
        // reports ERROR_CONNECT_NETWORK whatever needCallBack is.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> conditions = new TreeMap<>();
                        conditions.put("phone", userName);
                        conditions.put("pwd", pwd);
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "login", conditions, DataListener.ERROR_USER_LOGIN);
                        if (jsonResult != null) {
                            L.i("login:" + jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    // On success the profile is parsed first, then safe mode is
                                    // turned off both on UserData and in the "SP_SFRIEND_NOMAL"
                                    // preferences, so memory and disk agree before the callback.
                                    parseUserData(mContext, resultData
                                            .getJSONObject("objectUser"));
                                    UserData.getIns().isSafeMode = false;
                                    SPUtil.saveBooleanToSpByName(mContext,"SP_SFRIEND_NOMAL","SP_NAME_SAFE_MODE",false);
                                    if (needCallBack) {
                                        listener.onDataFinish(DataListener.DONE_USER_LOGIN, null, null);
                                    }
                                } else {
                                    if (needCallBack) {
                                        listener.onDataFail(DataListener.ERROR_USER_LOGIN, jsonResult.getString("tip"), null);
                                    }
                                }
                            } else {
                                if (needCallBack) {
                                    listener.onDataFail(DataListener.ERROR_USER_LOGIN, jsonResult.getString("description"), null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions follow the same rule: with needCallBack false the failure is
                        // dropped.
                        if (needCallBack) {
                            listener.onDataFail(DataListener.ERROR_USER_LOGIN, ERROR_DATA, null);
                        }
                    }
                }
            });

        }
    }

    /**
     * 修改密码
     */
    public void modifyPwd(final Context mContext, final String oldPwd, final String newPwd) {
        // Changes the password with the old and new values; the server returns the updated user
        // object, which is parsed again so the stored profile matches the server.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("oldpwd", oldPwd);
                        map.put("newpwd", newPwd);
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "ModifyPassword/post", map, DataListener.ERROR_MODIFY_PWD);
                        if (jsonResult != null) {
                            L.i("modify:" + jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    parseUserData(mContext, resultData
                                            .getJSONObject("objectUser"));
                                    listener.onDataFinish(DataListener.DONE_MODIFY_PWD, null, null);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_MODIFY_PWD, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_MODIFY_PWD, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_MODIFY_PWD, ERROR_DATA, null);
                    }
                }
            });

        }
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(final Context mContext, final String phone, final String authCode, final String newPwd) {
        // Resets the password using the phone number, the SMS code and the new password; success
        // only fires DONE_FORGET_PWD, and no user data is parsed or stored.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("phone", phone);
                        map.put("authCode", authCode);
                        map.put("newpwd", newPwd);
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "ForgetPassword", map, DataListener.ERROR_FORGET_PWD);
                        if (jsonResult != null) {
                            L.i("forget:" + jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    listener.onDataFinish(DataListener.DONE_FORGET_PWD, null, null);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_FORGET_PWD, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_FORGET_PWD, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_FORGET_PWD, ERROR_DATA, null);
                    }
                }
            });

        }
    }

    /**
     * 获取短信验证码
     */
    public void getAuthCode(final Context mContext, final String phone, final int type) {
        // Requests an SMS verification code; type is sent as a decimal string and also decides how
        // the reply is read.
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("phone", phone);
                        map.put("type", String.valueOf(type));
                        MyJSONObject jsonResult = getJson(Config.getIns().getSerUrl()
                                + "SendSMS?", map, DataListener.ERROR_SEND_MSG);
                        if (jsonResult != null) {
                            L.i(jsonResult.toString());
                            if (jsonResult.getInt("resultCode") == 1) {
                                if (jsonResult.getInt("status") == 1) {
                                    BrandData[] dataList = null;
                                    // Only when type is 2 is resultData read as an array of
                                    // BrandData. For any other type the success callback passes
                                    // null as its data, so listeners must allow for it.
                                    if ( type==2) {
                                        JSONArray jsonArray = jsonResult.getJSONArray("resultData");
                                        // The array is sized from the JSON length and filled by
                                        // index, keeping the server's order.
                                        dataList = new BrandData[jsonArray.length()];
                                        Gson gson = new Gson();
                                        int length = jsonArray.length();
                                        for (int i = 0; i < length; i++) {
                                            BrandData brandData = gson.fromJson(jsonArray.get(i)
                                                            .toString(),
                                                    BrandData.class);
                                            dataList[i] = brandData;
                                        }
                                    }
                                    listener.onDataFinish(DataListener.DONE_SEND_MSG, null, null,
                                            dataList);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_SEND_MSG, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_SEND_MSG, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_SEND_MSG, ERROR_DATA, null);
                    }
                }
            });

        }
    }

    /**
     * 用户注册
     */
    public void userReg(final Context mContext, final String userName, final String pwd, final String code,
                        final String invitationCode) {
        // Registers a new account; the invitation code goes under the key "inviCode" and the SMS
        // code under "authCode".
        if (!Util.isConnectNetwork(mContext)) {
            listener.onDataFail(DataListener.ERROR_CONNECT_NETWORK, ERROR_NETWORK, null);
        } else {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, String> conditions = new TreeMap<>();
                        conditions.put("phone", userName);
                        conditions.put("pwd", pwd);
                        conditions.put("authCode", code);
                        conditions.put("inviCode", invitationCode);
                        MyJSONObject jsonResult = postJson(Config.getIns().getSerUrl()
                                + "register", conditions, DataListener.ERROR_USER_REG);
                        if (jsonResult != null) {
                            L.i(jsonResult.toString());
                            int resultCode = jsonResult.getInt("resultCode");
                            if (resultCode == 1) {
                                int status = jsonResult.getInt("status");
                                if (status == 1) {
                                    MyJSONObject resultData = jsonResult
                                            .getJSONObject("resultData");
                                    // As in login, the returned objectUser is parsed and stored
                                    // before DONE_USER_REG fires, but the safe-mode flag is left
                                    // as it was.
                                    parseUserData(mContext, resultData
                                            .getJSONObject("objectUser"));
                                    listener.onDataFinish(DataListener.DONE_USER_REG, null, null);
                                } else {
                                    listener.onDataFail(DataListener.ERROR_USER_REG, jsonResult.getString("tip"), null);
                                }
                            } else {
                                listener.onDataFail(DataListener.ERROR_USER_REG, jsonResult.getString("description"), null);
                            }
                        }
                    } catch (Exception e) {
                        listener.onDataFail(DataListener.ERROR_USER_REG, ERROR_DATA, null);
                    }
                }
            });

        }
    }
}
