/*
 * Checks a battle record file against local rules and posts it with the game id to the storage's
 * push.php URL, retrying some failures a set number of times. upload runs every check first and
 * throws before any request is sent, then hands off to uploadFileRequest. uploadFileRequest sends
 * the file and, from its own callback, calls itself again for each retry. Both methods share the
 * instance fields times and retryTimes. times counts the retries of the upload in progress and is
 * set back to 0 once that upload finishes, in success or failure.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.IGGStorage;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>{@link IGGBattleRecordUploader}</b>Battle Record uploader.</p>
 *
 */
public class IGGBattleRecordUploader {

    private static final String TAG = "IGGBattleRecordUplader";
    private String httpUrl;
    private String gameId;
    /**
     * Extra attempts allowed after the first request. It is 0 until setRetryTimes is called, so by
     * default any failure is reported at once. With a value of 2, up to three requests are sent.
     */
    private int retryTimes = 0;
    /**
     * Counts retries of the current upload. It is reset when the upload ends, in success or
     * failure, so the next upload on the same instance starts from 0.
     */
    private int times = 0;

    /**
     * Create Battle Record File uploader.
     *
     * @param gameId  game id
     * @param storage storage used to resolve the upload URL
     */
    public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
        // The URL is looked up once, here, and every upload from this instance reuses it.
        this.httpUrl = storage.getAPIURL("push.php");
        this.gameId = gameId;
    }

    /**
     * @param recordFile battle record file
     * @param listener   battle record file upload result listener
     * @throws Exception Battle Record File upload Exception<br>
     *                   1.gameId should not empty<br>
     *                   2.battle record file should exist and record File Name length should not exceed 27<br>
     *                   3.battle record file should not empty and Suffix should be .gz<br>
     *                   4.FileSize should not greater than 1M
     */
    public void upload(IGGBattleRecord recordFile, IGGBattleRecordUpladerListener listener) throws Exception {
        // Null and empty game ids are both rejected, and each check below also throws instead of
        // calling the listener.
        if (this.gameId == null || this.gameId.equals("")) {
            Log.e(TAG, "gameId is not null");
            throw new Exception("gameId is not null");
        }
        if (recordFile == null) {
            Log.e(TAG, "recordFile is not null");
            throw new Exception("recordFile is not null");
        }
        if (!recordFile.getLocalFile().exists()) {
            Log.e(TAG, "recordFile is not exists");
            throw new Exception("recordFile is not exists");
        }
        // Base names of up to 27 characters pass; 28 or more throw.
        if (recordFile.getBaseName().length() > 27) {
            Log.e(TAG, "recordFile name length is greater than 30");
            throw new Exception("recordFile name length is greater than 30");
        }

        // The suffix is taken from the last dot, so "fight.tar.gz" yields ".gz" and passes. A name
        // with no dot gives index -1, and substring then throws StringIndexOutOfBoundsException
        // out of upload.
        int index = recordFile.getBaseName().lastIndexOf(".");
        String fixBaseName = recordFile.getBaseName().substring(index, recordFile.getBaseName().length());
        Log.e(TAG, "Filename suffix required" + fixBaseName);
        if (!fixBaseName.equals(".gz")) {
            Log.e(TAG, "Filename suffix required .gz");
            throw new Exception("Filename suffix required .gz");
        }
        // The limit is 1048576 bytes, and a file of exactly that size is accepted.
        if (recordFile.getLocalFile().length() > 1024 * 1024) {
            Log.e(TAG, "recordFile File size is greater than 1M");
            throw new Exception("recordFile File size is greater than 1M");
        }
        uploadFileRequest(recordFile, listener);
    }

    // request push.php
    private void uploadFileRequest(final IGGBattleRecord recordFile,
                                   final IGGBattleRecordUpladerListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", gameId);
        // Sends the file's path, its uniqueName, the field label "video" and the g_id parameter.
        // The outcome arrives only through the callback below.
        new IGGService().postFileRequest(this.httpUrl, recordFile.getLocalFile().getPath(),
                recordFile.uniqueName(), "video", params,
                new IGGService.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGError error,
                                                         Integer statusCode, String responseString) {
                        // On a transport error, times is incremented before each resend, so
                        // retries stop once times equals retryTimes. The listener then gets code
                        // 101 with the message of the original exception, and times is cleared
                        // first.
                        if (error.isOccurred()) { // in case that the error
                            // occurs
                            if (times < retryTimes) {
                                Log.i(TAG, "try times:" + times
                                        + " network error");
                                times++;
                                uploadFileRequest(recordFile, listener);
                            } else {
                                Log.i(TAG, "try times:" + times
                                        + " network error");
                                times = 0;
                                listener.onUplaoadFailed(recordFile,
                                        101,
                                        error.getOriginal().getMessage());
                            }
                        } else {
                            Log.e(TAG, "responseString =>" + responseString);
                            // A null or empty body is treated as retryable and, once retries run
                            // out, is reported with code 102.
                            if (responseString == null
                                    || responseString.equals("")) {
                                if (times < retryTimes) {
                                    Log.i(TAG, "try times:" + times
                                            + " server error");
                                    times++;
                                    uploadFileRequest(recordFile, listener);
                                } else {
                                    Log.i(TAG, "try times:" + times
                                            + " server error");
                                    // Try to reset the number of times and do not affect the next upload
                                    times = 0;
                                    listener.onUplaoadFailed(recordFile,
                                            102,
                                            responseString);
                                }
                            } else {
                                try {
                                    JSONObject json = new JSONObject(
                                            responseString);
                                    String errcode = json.getString("errcode");
                                    // For errcode "0" the listener receives the number of requests
                                    // sent. For example, success on the first retry has times at 1
                                    // and reports 2. times is cleared after the callback returns.
                                    if (errcode.equals("0")) {
                                        Log.i(TAG, "try times:" + times
                                                + " startupload success");
                                        listener.onUploadFinished(recordFile, times + 1);
                                        times = 0;
                                    } else {
                                        // Any other errcode is not retried; it is reported at once
                                        // as 102 with the raw body.
                                        Log.i(TAG, "try times:" + times
                                                + " server error");
                                        // Try to reset the number of times and do not affect the next upload
                                        // 尝试重置次数,不影响下次上传
                                        times = 0;
                                        listener.onUplaoadFailed(recordFile,
                                                102,
                                                responseString);
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON, or that lacks errcode, is retried
                                    // the same way as an empty body.
                                    if (times < retryTimes) {
                                        Log.i(TAG, "try times:" + times
                                                + " server error");
                                        times++;
                                        uploadFileRequest(recordFile, listener);
                                    } else {
                                        Log.i(TAG, "try times:" + times
                                                + " server error");
                                        times = 0;
                                        listener.onUplaoadFailed(recordFile,
                                                102,
                                                responseString);
                                    }
                                }

                            }
                        }

                    }
                });
    }

    public String getHttpUrl() {
        return this.httpUrl;
    }

    public String getGameId() {
        return this.gameId;
    }

    /**
     * Callbacks read this field each time they run, so changing it during an upload also changes
     * how many retries that upload gets.
     */
    public void setRetryTimes(int number) {
        retryTimes = number;
    }

    /**
     * onUploadFinished receives the number of requests sent. onUplaoadFailed receives 101 for a
     * transport failure, with that exception's message, or 102 for a server-side failure, with the
     * raw response.
     */
    public interface IGGBattleRecordUpladerListener {
        public void onUploadFinished(IGGBattleRecord recordFile, int number);

        public void onUplaoadFailed(IGGBattleRecord recordFile, int errCode, String errStr);

    }


}
