/*
 * Wraps the FAQ endpoints: posting an evaluation of a question, fetching one question by id,
 * searching by keywords, listing the questions of a category and listing categories. Each method
 * builds a path, filling %d with String.format where needed, plus an optional parameter map, and
 * takes the common headers from getDynamicCommonHeadParam. These go to the shared
 * IGGCRMRequestService instance with an anonymous IGGHttpCallback. A response body is parsed with
 * Gson into a ResultData of the expected type and unwrapped by getResultDataContent before it
 * reaches the caller's callback. Transport errors and IOExceptions go to the caller's onFailure
 * instead.
 */
package com.syvitia.crm.model.faq.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.response.CommitEvaluationCallback;
import com.syvitia.crm.model.faq.response.FAQCategoriesCallback;
import com.syvitia.crm.model.faq.response.FAQListCallback;
import com.syvitia.crm.model.faq.response.FAQSearchByIdCallback;
import com.syvitia.crm.model.faq.response.FAQSearchCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FAQRequestService extends IGGModuleBaseRequest {

    private static final String API_FAQ_EVALUATION = "/faq/question/%d/reply";
    private static final String API_FAQ_EVALUATION_TYPE_PARAM = "type";
    private static final String API_FAQ_EVALUATION_VALUES_PARAM = "values";
    /**
     * Key inside the JSON object sent as the values parameter, so that parameter reads {"content":
     * ...}.
     */
    private static final String API_FAQ_EVALUATION_VALUES_PARAM_JSON_CONTENT_KEY = "content";

    private static final String API_FAQ_SEARCH_BY_ID = "/faq/question/%d";

    private static final String API_FAQ_SEARCH = "/faq/questions";
    private static final String API_FAQ_SEARCH_KEYWORDS_PARAM = "keywords";

    private static final String API_FAQ = "/faq/category/%d/questions";
    private static final String API_FAQ_AMOUNT_PARAM = "amount";
    private static final String API_FAQ_FROM_PARAM = "from";

    private static final String API_FAQ_CATEGORIES = "/faq/categories";
    private static final String API_FAQ_CATEGORIES_PARENT_ID_PARAM = "parent_id";
    /**
     * Sentinel for requestFAQCategories: passing it leaves parent_id out of the request entirely.
     */
    public static final int INVALID_PARENT_ID = -1;
    private static final String API_FAQ_SEARCH_QUESTION_IDS_PARAM = "question_ids";

    /**
     * Posts an evaluation made of a type and free text content for one question; the callback
     * receives the string list unwrapped from the reply.
     */
    public void commitEvaluationByQuestionId(int questionId, final String type, final String content, final CommitEvaluationCallback callback) {
        // When type or content is null nothing is sent and neither callback method is ever called,
        // so a caller must not wait on it in that case.
        if (type != null && content != null) {
            try {
                Map<String, String> param = new HashMap<>();
                param.put(API_FAQ_EVALUATION_TYPE_PARAM, type);
                JsonObject jsonValues = new JsonObject();
                jsonValues.addProperty(API_FAQ_EVALUATION_VALUES_PARAM_JSON_CONTENT_KEY, content);
                // The content is wrapped as a JSON object string next to the plain type value,
                // e.g. content "Helpful" becomes values={"content":"Helpful"}.
                param.put(API_FAQ_EVALUATION_VALUES_PARAM, jsonValues.toString());
                // Locale.ENGLISH keeps the %d digits ASCII whatever the default locale is;
                // questionId 42 yields /faq/question/42/reply.
                String api = String.format(Locale.ENGLISH, API_FAQ_EVALUATION, questionId);
                IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                    @Override
                    public void onResponse(String crmResponse) {
                        Gson gson = new Gson();
                        // Starts null so that a body Gson cannot parse is still handed on as null
                        // instead of the exception escaping the callback.
                        ResultData<ArrayList<String>> evaluationResults = null;
                        try {
                            // The anonymous TypeToken subclass keeps the full generic type, so
                            // Gson builds a list of strings inside ResultData rather than untyped
                            // maps.
                            evaluationResults = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // The caller's onResponse runs even after a parse failure, receiving
                        // whatever getResultDataContent returns for the parsed or null result.
                        ArrayList<String> data = getResultDataContent(evaluationResults);
                        callback.onResponse(data);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure(exception);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from building headers or starting the post is routed to the same
                // onFailure used for transport errors.
                callback.onFailure(e);
            }
        }
    }

    /**
     * Fetches a single question and delivers its FAQInfo; the id travels only in the path, so no
     * parameter map is passed.
     */
    public void requestSearchFAQById(int id, final FAQSearchByIdCallback callback) {
        try {
            String api = String.format(Locale.ENGLISH, API_FAQ_SEARCH_BY_ID, id);
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<FAQInfo> faqInfo = null;
                    try {
                        faqInfo = gson.fromJson(crmResponse, new TypeToken<ResultData<FAQInfo>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    FAQInfo data = getResultDataContent(faqInfo);
                    callback.onResponse(data);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Searches questions by free text and delivers the unwrapped FAQKeywordSearchResult.
     */
    public void requestSearchFAQByKeywords(String keywords, final FAQSearchCallback callback) {
        try {
            Map<String, String> param = new HashMap<>();
            // The keywords are encoded as UTF-8 form text before entering the map, e.g. "reset
            // password" becomes "reset+password"; an unsupported charset would raise an
            // IOException caught below.
            param.put(API_FAQ_SEARCH_KEYWORDS_PARAM, URLEncoder.encode(keywords, "UTF-8"));
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, API_FAQ_SEARCH, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<FAQKeywordSearchResult> faqKeyworldSearchResults = null;
                    try {
                        faqKeyworldSearchResults = gson.fromJson(crmResponse, new TypeToken<ResultData<FAQKeywordSearchResult>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    FAQKeywordSearchResult faqKeywordSearchResult = getResultDataContent(faqKeyworldSearchResults);
                    callback.onResponse(faqKeywordSearchResult);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Requests the questions of one category with from and amount sent as decimal strings, e.g.
     * from 0, amount 20 and category 3 target /faq/category/3/questions with from=0 and amount=20.
     */
    public void requestFAQListByCategoriesId(int from, int amount, int categoriesId, final FAQListCallback callback) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_FAQ_FROM_PARAM, String.valueOf(from));
            param.put(API_FAQ_AMOUNT_PARAM, String.valueOf(amount));
            String api = String.format(Locale.ENGLISH, API_FAQ, categoriesId);
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<FAQInfo>> faqInfos = null;
                    try {
                        faqInfos = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<FAQInfo>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    ArrayList<FAQInfo> data = getResultDataContent(faqInfos);
                    callback.onResponse(data);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Lists FAQ categories, optionally restricted by a parent id, and delivers the unwrapped
     * FAQType list.
     */
    public void requestFAQCategories(int parentId, final FAQCategoriesCallback callback) {
        // Stays null for INVALID_PARENT_ID, so the request then goes out with no parameters at
        // all.
        Map<String, String> param = null;
        try {
            if (parentId != INVALID_PARENT_ID) {
                param = new HashMap<>();
                // e.g. parentId 5 sends parent_id=5.
                param.put(API_FAQ_CATEGORIES_PARENT_ID_PARAM, String.valueOf(parentId));
            }
            IGGCRMRequestService.getInstance().getRequestByURLConnection(API_VERSION, API_FAQ_CATEGORIES, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<FAQType>> faqTypes = null;
                    try {
                        faqTypes = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<FAQType>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    ArrayList<FAQType> data = getResultDataContent(faqTypes);
                    callback.onResponse(data);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

}
