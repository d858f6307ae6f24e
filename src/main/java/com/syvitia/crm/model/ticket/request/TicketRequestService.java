/*
 * Sends support-ticket and payment requests to remote HTTP services and hands the parsed results
 * to typed callbacks. Each public method builds a string parameter map, fills in a path template
 * where needed, and passes an IGGHttpCallback to the shared request-service singleton. Ticket
 * calls go through IGGCRMRequestService with API_VERSION and header parameters, while the two
 * payment calls go through IGGPayRequestService without headers. In most handlers the reply is
 * parsed with Gson into a ResultData wrapper and unwrapped by getResultDataContent. A reply that
 * does not parse becomes null data, and an IOException thrown while sending, or a failure reported
 * later, goes to callback.onFailure. No state is kept between calls: every handler builds its own
 * Gson, so the methods can be called in any order.
 */
package com.syvitia.crm.model.ticket.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.IGGPayRequestService;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.bean.TicketEvaluation;
import com.syvitia.crm.model.ticket.response.CategorieInfoCallback;
import com.syvitia.crm.model.ticket.response.CategoriesCallback;
import com.syvitia.crm.model.ticket.response.CommitReplyCallback;
import com.syvitia.crm.model.ticket.response.CommitTicketCallback;
import com.syvitia.crm.model.ticket.response.PayItemCallback;
import com.syvitia.crm.model.ticket.response.RepaymentCallback;
import com.syvitia.crm.model.ticket.response.TicketBriefCallback;
import com.syvitia.crm.model.ticket.response.TicketChatContentCallback;
import com.syvitia.crm.model.ticket.response.TicketDetailCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * API_VERSION, getDynamicCommonHeadParam and getResultDataContent are not declared here and so are
 * inherited from IGGModuleBaseRequest or one of its ancestors; every ticket request depends on all
 * three.
 */
public class TicketRequestService extends IGGModuleBaseRequest {

    /*parent id param*/
    private static final String API_CATEGORIES_PARENT_ID_PARAM = "parent_id";
    //filter
    private static final String API_CATEGORIES_FILTER_PARAM = "filter";

    /**
     * get categories api
     */
    private static final String API_CATEGORIES = "/support/categories";

    /**
     * get categorie info api
     */
    private static final String API_CATEGORIE_INFO = "/support/category/%d";

    //key param
    private static final String API_CATEGORY_DEFAULT_KEY_PARAM = "Key";

    /**
     * get default category api
     */
    private static final String API_CATEGORY_DEFAULT = "/support/category/default";

    private static final String API_LAST_UNCOMPLETED_TICKET = "/support/ticket/last";

    /**
     * Caps how much of the ticket detail the server returns; requestTicketDetail sends the
     * caller's int as text, so 20 becomes "20".
     */
    private static final String API_TICKET_DETAIL_AMOUNT_PARAM = "amount";
    /**
     * get ticket detail
     */
    private static final String API_TICKET_DETAIL = "/support/ticket/%s";

    //from param
    private static final String API_TICKET_BRIEF_FROM_PARAM = "from";
    //amount param
    private static final String API_TICKET_BRIEF_AMOUNT_PARAM = "amount";
    //sort param
    private static final String API_TICKET_BRIEF_SORT_PARAM = "sort";
    //filter param
    private static final String API_TICKET_BRIEF_FILTER_PARAM = "filter";
    //email param
    private static final String API_TICKET_BRIEF_EMAIL_PARAM = "email";

    /**
     * get ticket brief list
     */
    private static final String API_TICKET_BRIEF_LIST = "/support/tickets";

    //amount param
    private static final String API_TICKET_CHAT_CONTENT_AMOUNT_PARAM = "amount";

    //from param
    private static final String API_TICKET_CHAT_CONTENT_FROM_PARAM = "from";

    //sort param
    private static final String API_TICKET_CHAT_CONTENT_SORT_PARAM = "sort";

    //type param
    private static final String API_TICKET_CHAT_CONTENT_TYPE_PARAM = "type";

    /**
     * The %s is filled with the ticket id using Locale.ENGLISH, so ticket "T1" gives
     * "/support/ticket/T1/context".
     */
    private static final String API_TICKET_CHAT_CONTENT = "/support/ticket/%s/context";

    //category_id param
    private static final String API_COMMIT_TICKET_CATEGORY_ID_PARAM = "category_id";

    //server_id param
    private static final String API_COMMIT_TICKET_SERVER_ID_PARAM = "server_id";

    //vip_level param
    private static final String API_COMMIT_TICKET_VIP_LEVEL_PARAM = "vip_level";

    //device info
    private static final String API_COMMIT_TICKET_DEVICE_INFO_PARAM = "device_info";

    //game info
    private static final String API_COMMIT_TICKET_GAME_INFO_PARAM = "game_info";

    //email param
    private static final String API_COMMIT_TICKET_EMAIL_PARAM = "email";

    //iggid param
    private static final String API_COMMIT_TICKET_IGGID_PARAM = "iggid";

    //form data param
    public static final String API_COMMIT_TICKET_FORM_DATA_PARAM = "form_data";

    /**
     * Both commitTicket and commitTicketWithCustomBody post to this path, but they send different
     * parameter sets to it.
     */
    private static final String API_COMMIT_TICKET = "/support/ticket/new";

    //type param
    private static final String API_COMMIT_REPLY_TYPE_PARAM = "type";

    //values param
    private static final String API_COMMIT_REPLY_VALUES_PARAM = "values";

    /**
     * This text plays two roles in commitReplyWithCustomBody: it is the name of the uploaded file
     * entry and also the value stored under "content". The values JSON therefore points at the
     * file part by name, so the two must stay equal.
     */
    private static final String API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY = "image";

    /**
     * Every reply body wraps its payload under this key, e.g. {"content":"hello"} for a text
     * reply.
     */
    private static final String API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY = "content";

    //evaluation content key
    public static final String API_COMMIT_REPLY_EVALUATION_SERVICE_KEY = "service";
    public static final String API_COMMIT_REPLY_EVALUATION_RESOLVED_KEY = "solution";
    public static final String API_COMMIT_REPLY_EVALUATION_SUGGESTINFO_KEY = "suggestion";

    /**
     * commit reply api
     */
    private static final String API_COMMIT_REPLY = "/support/ticket/%s/reply";
    /**
     * Sentinel for requestCategories: when parentId equals this value, no parent_id parameter is
     * sent at all.
     */
    public static final int INVALID_PARENT_ID=-1;
    /**
     * This payment path is sent through IGGPayRequestService without API_VERSION, so it does not
     * share the ticket endpoints' prefix.
     */
    private static final String API_PAY = "/api/get_money_by_card.php";
    private static final String API_PAY_G_ID_PARAM = "g_id";
    private static final String API_PAY_PRICE_PARAM = "price";
    private static final String API_PAY_CURR_PARAM = "curr";
    private static final String API_PAY_P_NAME_PARAM = "p_name";

    /**
     * Carries the repayment id, which requestVerifyPay sends as decimal text.
     */
    private static final String API_VERIFY_PAY_RMID_PARAM = "rmid";
    private static final String API_VERIFY_PAY = "/api/repayment_verify.php";

    /**
     * Parses the reply as ResultData<RepaymentInfo> and passes both the unwrapped info and an
     * error code to the callback. The code stays -1 when no error object can be read from the
     * reply.
     */
    public void requestVerifyPay(int rmid, final RepaymentCallback callback) {

        try {
            Map<String, String> param = new HashMap<>();
            // String concatenation turns the int into its decimal form, so rmid 42 is sent as
            // "42".
            param.put(API_VERIFY_PAY_RMID_PARAM, "" + rmid);
            // A null head map is passed, so this call sends no dynamic header parameters, unlike
            // the ticket requests.
            IGGPayRequestService.getInstance().getRequestByURLConnection(API_VERIFY_PAY, null, param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<RepaymentInfo> resultData = null;
                    int resultCode = -1;
                    try {
                        resultData = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<RepaymentInfo>>() {
                                }.getType());
                        if (resultData != null && resultData.getError() != null) {
                            resultCode = resultData.getError().getCode();
                        }
                    } catch (JsonSyntaxException e) {
                        try {
                            e.printStackTrace();
                            // After a failed parse, resultData is cleared so getResultDataContent
                            // receives null, while the second parse below can still recover the
                            // error code.
                            resultData = null;
                            // the payload may not match RepaymentInfo; read only the error code
                            ResultData<String> tempResultData = gson.fromJson(crmResponse,
                                    new TypeToken<ResultData<String>>() {
                                    }.getType());
                            // For example, a reply whose error object is readable but whose data
                            // is a plain string fails the first parse. It then yields its error
                            // code here, and the callback gets null info with that code.
                            if (tempResultData != null && tempResultData.getError() != null) {
                                resultCode = tempResultData.getError().getCode();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Reached on both the success and the fallback path. resultData is null
                    // whenever the first parse threw, or when Gson returned null for the reply.
                    RepaymentInfo repaymentInfo = getResultDataContent(resultData);

                    callback.onResponse(repaymentInfo, resultCode);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });

        }catch (IOException e){
            e.printStackTrace();
            callback.onFailure(e);
        }
    }
    /**
     * Asks the payment service for purchasable items matching a game id, price and currency.
     * Unlike the ticket calls, the reply is a bare JSON array, not a ResultData wrapper.
     */
    public void requestPayList(String gid, float price, String curr,final PayItemCallback callback) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_PAY_G_ID_PARAM, gid);
            // String.valueOf(float) gives Java's shortest float text, so 9.99f is sent as "9.99"
            // and 5f as "5.0".
            param.put(API_PAY_PRICE_PARAM, String.valueOf(price));
            param.put(API_PAY_CURR_PARAM, curr);
            // The platform name is fixed; callers cannot change it.
            param.put(API_PAY_P_NAME_PARAM, "android");

            // This call uses the ForPay variant of the pay service's GET method; requestVerifyPay
            // uses the plain variant.
            IGGPayRequestService.getInstance().getRequestByURLConnectionForPay(API_PAY, null, param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ArrayList<PayItem> payItems = null;
                    try {
                        payItems = gson.fromJson(crmResponse,
                                new TypeToken<ArrayList<PayItem>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        payItems = null;
                    }
                    // The list is null when the reply is not a JSON array of PayItem, and the
                    // callback gets it unchanged without an error code.
                    callback.onResponse(payItems);
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });

        }catch (IOException e){
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Posts a reply that carries an uploaded file as a multipart-style request, passing
     * thumbnailSize through to the request service. The parsed result type depends on typeValue in
     * the same way as in commitReply.
     */
    public void commitReplyWithCustomBody(String ticketId, String typeValue, String replyValue, int thumbnailSize, final CommitReplyCallback callback) {
        try {
            // An empty or null ticket id, type or reply value makes the method return silently;
            // the callback is never invoked in that case.
            if(TextUtils.isEmpty(ticketId) || TextUtils.isEmpty(typeValue) || TextUtils.isEmpty(replyValue)){
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> files = new HashMap<>();
            params.put(API_COMMIT_REPLY_TYPE_PARAM, typeValue);
            JsonObject jsonObject = new JsonObject();
            // The values parameter becomes {"content":"image"}, naming the file entry that is
            // added below rather than carrying the reply itself.
            jsonObject.addProperty(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY);
            params.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
            // replyValue itself goes into the files map under that same name, not into the form
            // parameters.
            files.put(API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY, replyValue);
            // This cast needs the inherited head map to be a HashMap at runtime; any other Map
            // implementation would throw ClassCastException here.
            HashMap<String, String> head = (HashMap<String, String>) getDynamicCommonHeadParam();
            String api = String.format(Locale.ENGLISH, API_COMMIT_REPLY, ticketId);
            IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, api, head, params, files, thumbnailSize, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    // Image and text replies return a single ReplyId, and every other type returns
                    // a list of strings. The callback is therefore overloaded and receives
                    // whichever of the two shapes matches the type.
                    if ("image".equals(typeValue) || "text".equals(typeValue)) {
                        ResultData<ReplyId> replyId = null;
                        try {
                            replyId = gson.fromJson(crmResponse,
                                    new TypeToken<ResultData<ReplyId>>() {
                                    }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            replyId = null;
                        }
                        ReplyId data = getResultDataContent(replyId);

                        callback.onResponse(data);
                    }else {
                        ResultData<ArrayList<String>> replyResults = null;
                        try {
                            replyResults = gson.fromJson(crmResponse,
                                    new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            replyResults = null;
                        }
                        ArrayList<String> data = getResultDataContent(replyResults);

                        callback.onResponse(data);
                    }
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Posts a reply without files, storing the value under "content" in the values parameter. A
     * null ticket id or type makes the method return silently without calling back.
     */
    public void commitReply(String ticketId, final String type, String values, final CommitReplyCallback callback) {
        if (ticketId == null || type == null) {
            return;
        }
        try {

            Map<String, String> param = new HashMap<>();
            param.put(API_COMMIT_REPLY_TYPE_PARAM, type);
            // For an evaluation, values must be JSON for a TicketEvaluation. It is parsed and
            // re-serialized as a nested object, so content holds an object rather than a quoted
            // string.
            if ("evaluation".equals(type)) {
                Gson gson = new Gson();
                TicketEvaluation ticketEvaluation = gson.fromJson(values, TicketEvaluation.class);
                JsonObject jsonObject = new JsonObject();
                // toJsonTree keeps only the fields that TicketEvaluation maps, so JSON keys it
                // does not declare are dropped before sending.
                jsonObject.add(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, gson.toJsonTree(ticketEvaluation));
                param.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
            }else{
                JsonObject jsonObject = new JsonObject();
                // For any other type the raw text is stored as a JSON string, so values "hello"
                // becomes {"content":"hello"}, with quotes escaped by Gson.
                jsonObject.addProperty(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, values);
                param.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
            }
            String api = String.format(Locale.ENGLISH, API_COMMIT_REPLY, ticketId);
            IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    // An evaluation reply takes the else branch and is read as
                    // ResultData<ArrayList<String>>.
                    if ("image".equals(type) || "text".equals(type)) {
                        ResultData<ReplyId> replyId = null;
                        try {
                            replyId = gson.fromJson(crmResponse,
                                    new TypeToken<ResultData<ReplyId>>() {
                                    }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            replyId = null;
                        }
                        ReplyId data = getResultDataContent(replyId);

                        callback.onResponse(data);
                    }else {
                        ResultData<ArrayList<String>> replyResults = null;
                        try {
                            replyResults = gson.fromJson(crmResponse,
                                    new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            replyResults = null;
                        }
                        ArrayList<String> data = getResultDataContent(replyResults);

                        callback.onResponse(data);
                    }
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Submits a new ticket with attached files. Caller-supplied params form the base, and the
     * fields from ticketParam are layered on top of them.
     */
    public void commitTicketWithCustomBody(CommitTicketParam ticketParam, Map<String, String> params, Map<String, String> files, int thumbnailSize, final CommitTicketCallback callback) {
        try {
            HashMap<String, String> commitParams = new HashMap<>();
            // The copy is made first so the puts below overwrite any caller entry with the same
            // key, e.g. a caller "email" loses to ticketParam.getEmail().
            commitParams.putAll(params);
            IGGLogUtils.printInfo("CategoryId:" + ticketParam.getCategoryId());
            IGGLogUtils.printInfo("ServerId:" + ticketParam.getServerId());
            // Category id and VIP level are numbers converted to decimal text; the other fields
            // are passed through as strings.
            commitParams.put(API_COMMIT_TICKET_CATEGORY_ID_PARAM, String.valueOf(ticketParam.getCategoryId()));
            commitParams.put(API_COMMIT_TICKET_SERVER_ID_PARAM, ticketParam.getServerId());
            commitParams.put(API_COMMIT_TICKET_VIP_LEVEL_PARAM, String.valueOf(ticketParam.getVipLevel()));
            commitParams.put(API_COMMIT_TICKET_DEVICE_INFO_PARAM, ticketParam.getDeviceInfo());
            commitParams.put(API_COMMIT_TICKET_GAME_INFO_PARAM, ticketParam.getGameInfo());
            commitParams.put(API_COMMIT_TICKET_EMAIL_PARAM, ticketParam.getEmail());
            // Unlike commitTicket, this path sends email and iggid but no form_data from
            // ticketParam. A caller who needs form_data must put it in params under
            // API_COMMIT_TICKET_FORM_DATA_PARAM, which is public for that reason.
            commitParams.put(API_COMMIT_TICKET_IGGID_PARAM, ticketParam.getIggId());
            // Same HashMap cast requirement as in commitReplyWithCustomBody.
            HashMap<String, String> head = (HashMap<String, String>) getDynamicCommonHeadParam();
            IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, API_COMMIT_TICKET, head, commitParams, files, thumbnailSize, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<CommitTicketRepose>> commitResults = null;
                    try {
                        commitResults = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        commitResults = null;
                    }
                    ArrayList<CommitTicketRepose> data = getResultDataContent(commitResults);

                    // -1 is passed when the reply did not parse or carried no error object, so
                    // callers can tell "no code" apart from any server code.
                    int code = -1;
                    if (commitResults != null && commitResults.getError() != null) {
                        code = commitResults.getError().getCode();
                    }
                    callback.onResponse(data, code);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Submits a ticket without files, using form_data instead of the email and iggid fields that
     * the custom-body variant sends.
     */
    public void commitTicket(CommitTicketParam ticketParam, final CommitTicketCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(API_COMMIT_TICKET_CATEGORY_ID_PARAM, String.valueOf(ticketParam.getCategoryId()));
            params.put(API_COMMIT_TICKET_SERVER_ID_PARAM, ticketParam.getServerId());
            params.put(API_COMMIT_TICKET_VIP_LEVEL_PARAM, String.valueOf(ticketParam.getVipLevel()));
            params.put(API_COMMIT_TICKET_FORM_DATA_PARAM, ticketParam.getFormData());
            params.put(API_COMMIT_TICKET_DEVICE_INFO_PARAM, ticketParam.getDeviceInfo());
            // This overload takes no files map or thumbnail size, unlike the one used by
            // commitTicketWithCustomBody.
            IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, API_COMMIT_TICKET, getDynamicCommonHeadParam(), params, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<CommitTicketRepose>> commitResults = null;
                    try {
                        commitResults = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        commitResults = null;
                    }
                    ArrayList<CommitTicketRepose> data = getResultDataContent(commitResults);

                    int code = -1;
                    if (commitResults != null && commitResults.getError() != null) {
                        code = commitResults.getError().getCode();
                    }
                    // data and code are derived independently, so a reply may yield a code with
                    // null data or data with code -1.
                    callback.onResponse(data, code);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Fetches one page of a ticket's conversation: from and amount pick the slice, and sort and
     * type are passed through as given.
     */
    public void requestTicketChatContent(int from, int amount, String type, String sort, String ticketId, final TicketChatContentCallback callback) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_TICKET_CHAT_CONTENT_AMOUNT_PARAM, String.valueOf(amount));
            param.put(API_TICKET_CHAT_CONTENT_FROM_PARAM, String.valueOf(from));
            param.put(API_TICKET_CHAT_CONTENT_SORT_PARAM, sort);
            param.put(API_TICKET_CHAT_CONTENT_TYPE_PARAM, type);
            // Locale.ENGLISH keeps the formatted path free of locale-specific formatting.
            String api = String.format(Locale.ENGLISH, API_TICKET_CHAT_CONTENT, ticketId);
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<TicketChatContent>> ticketChatContents = null;
                    try {
                        ticketChatContents = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<ArrayList<TicketChatContent>>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ticketChatContents = null;
                    }
                    // The callback receives null when the reply could not be parsed into a list of
                    // TicketChatContent.
                    ArrayList<TicketChatContent> data = getResultDataContent(ticketChatContents);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }

    }

    /**
     * Asks for the latest unfinished ticket with no query parameters, passing null for the
     * parameter map.
     */
    public void requestLastUncompletedTicket(final TicketDetailCallback callback) {
        try {
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, API_LAST_UNCOMPLETED_TICKET, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<TicketDetail> ticketDetail = null;
                    try {
                        ticketDetail = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<TicketDetail>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ticketDetail = null;
                    }
                    // The reply has the same shape as requestTicketDetail's and feeds the same
                    // callback type.
                    TicketDetail data = getResultDataContent(ticketDetail);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Fetches one ticket by id, passing amount as the only query parameter; the path is formed as
     * in requestTicketChatContent.
     */
    public void requestTicketDetail(int amount, String ticketId, final TicketDetailCallback callback) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_TICKET_DETAIL_AMOUNT_PARAM, String.valueOf(amount));
            String api = String.format(Locale.ENGLISH, API_TICKET_DETAIL, ticketId);
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<TicketDetail> ticketDetail = null;
                    try {
                        ticketDetail = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<TicketDetail>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ticketDetail = null;
                    }
                    TicketDetail data = getResultDataContent(ticketDetail);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Lists ticket summaries in pages. from, amount and sort are always sent, while email and
     * filter are added only when they are non-empty.
     */
    public void requestTicketBriefList(String email, String filter, int from, int amount, String sort, final TicketBriefCallback callback) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_TICKET_BRIEF_FROM_PARAM, String.valueOf(from));
            param.put(API_TICKET_BRIEF_AMOUNT_PARAM, String.valueOf(amount));
            // String.valueOf turns a null sort into the text "null", so the sort parameter is
            // always present.
            param.put(API_TICKET_BRIEF_SORT_PARAM, String.valueOf(sort));
            // TextUtils.isEmpty treats both null and "" as empty, so neither value is sent as a
            // blank parameter.
            if (!TextUtils.isEmpty(email)) {
                param.put(API_TICKET_BRIEF_EMAIL_PARAM, email);
            }
            if (!TextUtils.isEmpty(filter)) {
                param.put(API_TICKET_BRIEF_FILTER_PARAM, filter);
            }
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, API_TICKET_BRIEF_LIST, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {

                    Gson gson = new Gson();
                    ResultData<ArrayList<TicketBrief>> ticketBriefs = null;
                    try {
                        ticketBriefs = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<ArrayList<TicketBrief>>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ticketBriefs = null;
                    }
                    // The callback gets null if the reply did not parse as a list of TicketBrief.
                    ArrayList<TicketBrief> data = getResultDataContent(ticketBriefs);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Fetches a single category; the int id fills the %d, so 12 gives "/support/category/12". No
     * query parameters are sent.
     */
    public void requestCategorieInfo(int id, final CategorieInfoCallback callback) {
        try {

            String api = String.format(Locale.ENGLISH, API_CATEGORIE_INFO, id);
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<CategoryInfo> categorieInfo = null;
                    try {
                        categorieInfo = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<CategoryInfo>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        categorieInfo = null;
                    }
                    // Like the other single-object fetches, this passes null data on a parse
                    // failure and reports no error code.
                    CategoryInfo data = getResultDataContent(categorieInfo);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }


    /**
     * Lists categories, optionally under a parent and narrowed by a filter. Passing
     * INVALID_PARENT_ID with an empty filter sends no parameters.
     */
    public void requestCategories(int parentId, String filter, final CategoriesCallback callback) {

        try {
            // The map is created lazily, so it stays null unless at least one parameter applies.
            // For example, parentId -1 with filter "" gives null, and parentId 5 with filter "x"
            // gives {parent_id:"5", filter:"x"}.
            Map<String, String> param = null;
            if (parentId != INVALID_PARENT_ID) {
                param = new HashMap<>();
                param.put(API_CATEGORIES_PARENT_ID_PARAM, String.valueOf(parentId));
            }
            if (!TextUtils.isEmpty(filter)) {
                // This check covers the case where no parent id was set but a filter was given;
                // without it, put would be called on null.
                if (param == null) {
                    param = new HashMap<>();
                }
                param.put(API_CATEGORIES_FILTER_PARAM, filter);
            }

            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, API_CATEGORIES, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<Category>> category = null;
                    try {
                        category = gson.fromJson(crmResponse,
                                new TypeToken<ResultData<ArrayList<Category>>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        category = null;
                    }
                    // The callback gets null if the reply did not parse as a list of Category.
                    ArrayList<Category> data = getResultDataContent(category);

                    callback.onResponse(data);
                }


                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }
}
