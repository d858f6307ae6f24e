/*
 * Hosts the support module's fragments in one activity: onCreate reads routing extras, registers a
 * receiver for close and hide broadcasts, then picks a first fragment from the entrance type and
 * question way, either directly or after asking the ticket request service about open tickets.
 * Every later screen change goes through the public goto methods, each building a fragment,
 * attaching its arguments and handing it to addContent with true. Fragments share the server id,
 * VIP type and question way through getters and setters, and use the progress dialog and
 * context-menu listener held here. On API 13 and lower only a fallback fragment is shown, with no
 * routing, image loader or dialog.
 */
package com.syvitia.crm.module;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.common.component.activity.IGGTitleActivity;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.compat.LowVersionCRMFragment;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.protocol.TicketFilterTypes;
import com.syvitia.crm.model.ticket.response.TicketBriefCallback;
import com.syvitia.crm.model.ticket.response.TicketDetailCallback;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.crm.module.faq.fragment.FAQListFragment;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.faq.fragment.FAQSearchFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;
import com.syvitia.crm.module.ticket.fragment.OrderBriefFragment;
import com.syvitia.crm.module.ticket.fragment.RelatedFAQListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketEvaluationFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;
import com.syvitia.sdk.payment.IGGPayment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Description :This Activity is common Activity for Fragemnt
 */
public class IGGContainerActivity extends IGGTitleActivity {

    /**
     * Extras keys read by obtainParams; the entrance, question way, ticket id and category values
     * decide the first screen in gotoSpecialFragmentByEntrance.
     */
    public static final String ENTRANCE_TYPE_KEY = "entrance";
    public static final String SERVER_ID_KEY = "server_id";
    public static final String TICKET_ID = "ticket_id";
    public static final String VIP_TYPE_KEY = "vip_level";
    public static final String GOTO_QUESTION_WAY_KEY = "goto_question_way";
    public static final String CATEGORY_SENCE = "category_sence";

    /**
     * Entrance codes matched in gotoSpecialFragmentByEntrance; a missing entrance extra reads as
     * 0, which matches none of them and leaves the activity without any fragment.
     */
    public static final int LOGINING_FAIL_FAQ_ENTRANCE = 1;
    public static final int FAQ_ENTRANCE = 2;
    public static final int QUESTIONS_ENTRANCE = 3;
    public static final int LOGINED_MESSAGE_ENTRANCE = 4;

    /**
     * Broadcast actions handled by OperationMessageReceiver: the first finishes this activity, the
     * second moves its task to the back.
     */
    public static final String CLOSE_ACTION = "Action_Close_FAQContainerActivity";
    public static final String HIDE_ACTION = "Action_Hide_FAQContainerActivity";

    private OperationMessageReceiver operationMessageReceiver;

    /**
     * Single listener slot: setting a new listener replaces the previous one, and null turns
     * forwarding off.
     */
    private OnContextMenuClosedListener onContextMenuClosedListener = null;

    private int entranceType;
    /**
     * These defaults hold only when the intent has no extras at all; once a bundle exists,
     * obtainParams overwrites every field: absent server and ticket ids become "", absent entrance
     * and VIP type become 0, while question way and category fall back to 2 and "login".
     */
    private String serverId = "10110";
    private String ticketId = "";
    private int vipType = Constant.VIPType.PROFILE.ordinal();
    private int gotoQuestionWay = 2;
    private String categorySence = "login";

    /**
     * Created only on the newer-API path of showContent; showProgressDialog and
     * dismissProgressDialog assume it already exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Set through setIGGPayment; while it is null, onActivityResult does nothing beyond the
     * superclass call.
     */
    private IGGPayment paymentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // obtainParams must run before showContent because routing reads entranceType,
        // gotoQuestionWay, categorySence and ticketId; the receiver registered here is released in
        // onDestroy.
        super.onCreate(savedInstanceState);
        obtainParams();
        registerOperationMessageReceiver();
        showContent();
    }

    private void showContent() {
        // HONEYCOMB_MR2 is API 13, so devices at or below it get LowVersionCRMFragment only; on
        // newer devices the dialog must exist before routing, since gotoTicketForWay1 shows it
        // straight away.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            LowVersionCRMFragment fragment = new LowVersionCRMFragment();
            addContent(fragment, true);
        } else {
            initImageLoader();
            initProgressDialog();
            gotoSpecialFragmentByEntrance(entranceType);
        }
    }

    private void registerOperationMessageReceiver() {
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_ACTION);
        filter.addAction(HIDE_ACTION);
        registerReceiver(operationMessageReceiver, filter);
    }

    private void obtainParams() {
        // getExtras returns null when the intent carries no extras, which leaves all field
        // defaults untouched.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            entranceType = bundle.getInt(ENTRANCE_TYPE_KEY);
            serverId = bundle.getString(SERVER_ID_KEY);
            // Null ids are turned into "" so the routing isEmpty check and getServerId callers
            // receive "" rather than null from the intent.
            serverId = null == serverId ? "" : serverId;
            ticketId = bundle.getString(TICKET_ID);
            ticketId = null == ticketId ? "" : ticketId;
            vipType = bundle.getInt(VIP_TYPE_KEY);
            // These two-argument getters keep 2 and "login" when the key is missing, unlike the
            // plain getInt calls above, which yield 0.
            gotoQuestionWay = bundle.getInt(GOTO_QUESTION_WAY_KEY, 2);
            categorySence = bundle.getString(CATEGORY_SENCE, "login");
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the dialog stays up until dismissProgressDialog is called, for
        // example from a request callback.
        progressDialog.setCancelable(false);
    }

    /**
     * Requires initProgressDialog to have run; on the API 13 path progressDialog stays null.
     */
    public void showProgressDialog(final String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    private void initImageLoader() {
        // Shows placeholder drawables while loading and on failure, caches both in memory and on
        // disk, and honours EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();
        // The memory cache keeps images decoded to at most 480x800, five threads load in parallel,
        // and the global ImageLoader singleton is configured with the application context rather
        // than this activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onContextMenuClosed(final Menu menu) {
        // The superclass handles the event first, then the registered fragment, if any, is told
        // which menu closed.
        IGGLogUtils.printInfo("onContextMenuClosed");
        super.onContextMenuClosed(menu);
        if (onContextMenuClosedListener != null) {
            onContextMenuClosedListener.onContextMenuClosed(menu);
        }
    }

    public void setOnContextMenuClosedListener(final OnContextMenuClosedListener onContextMenuClosedListener) {
        this.onContextMenuClosedListener = onContextMenuClosedListener;
    }

    /**
     * Trace: entrance 1 with way 1 looks up the last uncompleted ticket and with way 2 counts
     * unfinished tickets; entrance 3 with way 2 opens the question list directly; entrance 4 opens
     * the chat only when a ticket id arrived; a way other than 1 or 2 shows nothing.
     */
    private void gotoSpecialFragmentByEntrance(final int entranceType) {
        switch (entranceType) {
            case LOGINING_FAIL_FAQ_ENTRANCE:
                switch (gotoQuestionWay) {
                    case 1:
                        gotoTicketForWay1(categorySence);
                        break;
                    case 2:
                        decideTargetByUnfinishTicketCount();
                        break;
                }
                break;
            case LOGINED_MESSAGE_ENTRANCE:
                if (!TextUtils.isEmpty(ticketId)) {
                    gotoTicketChatWithTicketId(ticketId);
                }
                break;
            case FAQ_ENTRANCE:
                gotoFaqPrimaryTypesFragment();
                break;
            case QUESTIONS_ENTRANCE:
                switch (gotoQuestionWay) {
                    case 1:
                        gotoTicketForWay1(categorySence);
                        break;
                    case 2:
                        gotoTicketQuestionList();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerOperationMessageReceiver in onCreate, so the receiver does not
        // outlive this activity.
        unregisterReceiver(operationMessageReceiver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once setIGGPayment has run, the helper from getIABHelper gets the result when it exists
        // and the payment manager reports itself available; if the helper declines it, super is
        // called again.
        if (paymentManager != null) {
            Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data.getExtras());
            if (paymentManager.getIABHelper() != null && paymentManager.isAvailable()
                    && !paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setIGGPayment(IGGPayment paymentManager) {
        this.paymentManager = paymentManager;
    }

    /**
     * Starts IGGTipActivity with the tip under "tip_info"; this activity itself is not finished
     * here.
     */
    public void finishOp(String tip) {
        Intent intent = new Intent(this, IGGTipActivity.class);
        intent.putExtra("tip_info", tip);
        startActivity(intent);
    }

    /**
     * Fragments read the server id and VIP type here and may replace them with the setters; the
     * getters return the latest value, whether from the intent or a setter.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getVipType() {
        return vipType;
    }

    public int getGotoQuestionWay() {
        return gotoQuestionWay;
    }

    /**
     * Implemented by a fragment that wants context-menu close events; it is registered through
     * setOnContextMenuClosedListener.
     */
    public interface OnContextMenuClosedListener {

        void onContextMenuClosed(final Menu menu);
    }

    public void setVipType(final int vipType) {
        this.vipType = vipType;
    }

    /**
     * Wraps the id under "ticketId", the same key gotoFAQChat in IGGMenuFragment uses, before
     * opening the chat fragment.
     */
    public void gotoTicketChatWithTicketId(String ticketId) {
        Bundle bundle = new Bundle();
        bundle.putString("ticketId", ticketId);
        gotoTicketChat(bundle);
    }

    public void gotoFaqPrimaryTypesFragment() {
        FAQPrimaryTypesFragment fragment = new FAQPrimaryTypesFragment();
        addContent(fragment, true);
    }

    /**
     * The ids travel to the fragment as an int array under "related_faq_ids".
     */
    public void gotoRelatedFaqFragment(int[] relatedFAQIds) {
        RelatedFAQListFragment fragment = new RelatedFAQListFragment();
        Bundle bd = new Bundle();
        bd.putIntArray("related_faq_ids", relatedFAQIds);
        fragment.setArguments(bd);
        addContent(fragment, true);
    }

    public void gotoFAQSearch() {
        FAQSearchFragment fragment = new FAQSearchFragment();
        addContent(fragment, true);
    }

    public void gotoFAQSubTypesFragment(final Bundle bundle) {
        FAQSubTypesFragment fragment = new FAQSubTypesFragment();
        fragment.setArguments(bundle);
        addContent(fragment, true);
    }

    public void gotoFAQListFragment(final Bundle bundle) {
        FAQListFragment fragment = new FAQListFragment();
        fragment.setArguments(bundle);
        addContent(fragment, true);
    }

    public void gotoFAQContentFragment(final Bundle bundle) {
        FAQContentFragment fragment = new FAQContentFragment();
        fragment.setArguments(bundle);
        addContent(fragment, true);
    }

    /**
     * The chosen category title goes under "select_category_name"; IGGMenuFragment passes "" when
     * no category was chosen.
     */
    public void gotoTicketQuestionForm(String selectTitle) {
        TicketQuestionFormFragment fragment = new TicketQuestionFormFragment();
        Bundle bd = new Bundle();
        bd.putString("select_category_name", selectTitle);
        fragment.setArguments(bd);
        addContent(fragment, true);
    }

    public void gotoTicketChat(final Bundle bd) {
        TicketChatFragment fragment = new TicketChatFragment();
        fragment.setArguments(bd);
        addContent(fragment, true);
    }

    public void gotoTicketQuestionList() {
        TicketQuestionListFragment fragment = new TicketQuestionListFragment();
        addContent(fragment, true);
    }

    public void gotoTicketEvaluation(final Bundle bundle) {
        TicketEvaluationFragment fragment = new TicketEvaluationFragment();
        fragment.setArguments(bundle);
        addContent(fragment, true);
    }

    public void gotoOrderBriefFragment() {
        OrderBriefFragment fragment = new OrderBriefFragment();
        addContent(fragment, true);
    }

    /**
     * Shows the dialog, then asks for the last uncompleted ticket: confirm state 0 or 1 reopens
     * that ticket's chat by id, while null or any other state opens the question form with
     * selectTitle. Example: state 1 and id 42 open the chat for "42".
     */
    public void gotoTicketForWay1(final String selectTitle) {
        showProgressDialog(getString(R.string.more));
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestLastUncompletedTicket(new TicketDetailCallback() {
            @Override
            public void onResponse(TicketDetail ticketDetail) {
                if (ticketDetail != null && (ticketDetail.getConfirmState() == 1 || ticketDetail.getConfirmState() == 0)) {
                    gotoTicketChatWithTicketId("" + ticketDetail.getId());
                } else {
                    gotoTicketQuestionForm(selectTitle);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                // Only the toast is posted to the UI thread; the dialog is dismissed on the
                // callback's own thread.
                IGGContainerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IGGToast.sharedInstance(IGGContainerActivity.this).show(R.string.net_error);

                    }
                });
                dismissProgressDialog();
            }
        });
    }

    private void decideTargetByUnfinishTicketCount() {
        // Only the number of returned briefs matters: one or more opens the question list, while
        // none, a null list or a failed request opens the question form with categorySence.
        // Navigation is posted with runOnUiThread so fragment changes happen on the main thread.
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestTicketBriefList(null, TicketFilterTypes.UNFINISH, 0, 10, "asc", new TicketBriefCallback() {

            @Override
            public void onResponse(ArrayList<TicketBrief> data) {
                int size = 0;
                if (data != null) {
                    size = data.size();
                }
                Runnable runnable = null;
                if (size > 0) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            gotoTicketQuestionList();
                        }
                    };
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            gotoTicketQuestionForm(categorySence);
                        }
                    };
                }
                runOnUiThread(runnable);
            }

            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoTicketQuestionForm(categorySence);
                    }
                });
            }
        });
    }

    /**
     * Registered for both actions in registerOperationMessageReceiver; an intent carries a single
     * action, so at most one branch runs.
     */
    private class OperationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // 关闭SDK activity
            if (CLOSE_ACTION.equals(action)) {
                IGGContainerActivity.this.finish();
            }

            // 将SDK activity隐藏到后台
            if (HIDE_ACTION.equals(action)) {
                // Passing true moves the whole task back even when this activity is not its root.
                moveTaskToBack(true);
            }
        }
    }
}
