/*
 * Collects the details of one ad event through chained setters and sends them with report().
 * create(slot, type, adInfo) seeds the action, task and ad code from the slot, plus a start time
 * and a tracker id. report() copies the fields into a QfqReqEventReport and passes it to
 * ApiClient. methodNameList records the event names already sent, so each non-click name goes out
 * once per list. clone() hands the same list to the copy.
 */
package com.tortaren.sdk.tool.model;

import android.os.SystemClock;
import android.util.Log;

import com.tortaren.sdk.tool.model.req.QfqReqEventReport;

import app.http.core.ApiRequest;
import app.api.ApiClient;
import ad.manager.StringChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 事件回传工具类
 */
public class QfqEventReporter {

    private String codeId;
    private String actionId;
    private String taskId;
    // 事件回传作用域
    private String className;
    // 事件回传动作
    private String methodName; // 同一个key只上报一次
    private String paramValue;// UTF-8编码
    private String returnValue;
    private String code;
    private String platform;
    private String extValue;
    // 出价信息
    private String biddingEcpm;
    private String eeop;
    private String eeopCodeId;
    private long beginTime;
    private List<String> methodNameList = new ArrayList<>();
    private int type;
    // 加载耗时
    private int loadSecond;
    private String adTrackerId;
    // 广告点击次数
    private int adClickTimes;

    private QfqEventReporter() {
    }

    public static QfqEventReporter create() {
        return new QfqEventReporter();
    }

    /**
     * Reads three values from slot, so slot must be non-null. When adInfo is null, codeId and
     * platform stay null and can be set later with codeId() and platform().
     */
    public static QfqEventReporter create(QfqAdSlot slot, int type, QfqAdInfo adInfo) {
        QfqEventReporter reporter = new QfqEventReporter();
        reporter.actionId = slot.getActionId();
        reporter.taskId = slot.getTaskId();
        reporter.code = slot.getAdCode();
        reporter.type = type;
        reporter.beginTime = SystemClock.uptimeMillis();
        // The tracker id is the creation time in wall-clock milliseconds as text, so two reporters
        // created in the same millisecond get the same id.
        reporter.adTrackerId = String.valueOf(System.currentTimeMillis());
        if (adInfo != null) {
            reporter.codeId = adInfo.getAdId();
            reporter.platform = adInfo.getChannel();
        }
        return reporter;
    }

    public QfqEventReporter actionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public QfqEventReporter biddingEcpm(String biddingEcpm) {
        this.biddingEcpm = biddingEcpm;
        return this;
    }

    /**
     * Divides the bid value by 1000 and then by 100, and returns it as plain decimal text, or ""
     * for empty input. For example "100000" gives 1.0 and then "1.0". BigDecimal.toPlainString
     * keeps very small results in plain digits instead of the exponent form String.valueOf can
     * produce. Non-numeric text throws NumberFormatException to the caller.
     */
    public String calculateMaxRevenue(String ecpmString) {
        String ecpm = "";
        if (!StringChecker.isEmpty(ecpmString)) {
            double ecpmPrecision = Double.parseDouble(ecpmString) / 1000.0d / 100.00d;
            ecpm = new BigDecimal(String.valueOf(ecpmPrecision)).toPlainString();
        }
        return ecpm;
    }

    public QfqEventReporter className(String className) {
        this.className = className;
        return this;
    }

    public QfqEventReporter clickTimes(int adClickTimes) {
        this.adClickTimes = adClickTimes;
        return this;
    }

    public QfqEventReporter code(String code) {
        this.code = code;
        return this;
    }

    public QfqEventReporter codeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public QfqEventReporter eeop(String eeop) {
        this.eeop = eeop;
        return this;
    }

    public QfqEventReporter eeopCodeId(String eeopCodeId) {
        this.eeopCodeId = eeopCodeId;
        return this;
    }

    public QfqEventReporter extValue(String extValue) {
        this.extValue = extValue;
        return this;
    }

    public int getAdClickTimes() {
        return adClickTimes;
    }

    public String getAdTrackerId() {
        return adTrackerId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getBiddingEcpm() {
        return biddingEcpm;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getType() {
        return type;
    }

    public QfqEventReporter loadSecond(int second) {
        this.loadSecond = second;
        return this;
    }

    /**
     * Stores the given list itself, not a copy, so reports through either reporter update the same
     * set of sent names.
     */
    public QfqEventReporter methodList(List methodList) {
        this.methodNameList = methodList;
        return this;
    }

    public QfqEventReporter methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public QfqEventReporter paramValue(String paramValue) {
        this.paramValue = paramValue;
        return this;
    }

    public QfqEventReporter platform(String platform) {
        this.platform = platform;
        return this;
    }

    /**
     * methodName must be non-null. A null value makes the equals check throw, the catch below
     * prints it, and nothing is sent.
     */
    public void report() {
        Log.d("TestAdRequest", "reporter.report");
        try {
            // 如果之前已经上报,且不是视频点击事件上报,不再上报
            if (methodNameList.contains(methodName)) {
                return;
            }
            // Click names are never added to the list. Reporting onAdClicked twice therefore sends
            // two requests, while any other name is sent only the first time.
            if (!methodName.equals("onAdVideoBarClick") && !methodName.equals("onAdClicked")) {
                methodNameList.add(methodName);
            }
            QfqReqEventReport reqEventReport = new QfqReqEventReport();
            reqEventReport.setCodeId(codeId);
            reqEventReport.setActionId(actionId);
            reqEventReport.setTaskId(taskId);
            reqEventReport.setClassName(className);
            reqEventReport.setMethodName(methodName);
            // Empty or null param and bid values are replaced with "". QfqReqEventReport.toJsonObj
            // applies the same fallback to the other fields later.
            reqEventReport.setParamValue(StringChecker.isEmpty(paramValue) ? "" : paramValue);
            reqEventReport.setReturnValue(returnValue);
            reqEventReport.setCode(code);
            reqEventReport.setPlatform(platform);
            reqEventReport.setExtValue(extValue);
            reqEventReport.setBiddingEcpm(StringChecker.isEmpty(biddingEcpm) ? "" : biddingEcpm);
            reqEventReport.setEeop(eeop);
            reqEventReport.setEeopCodeId(eeopCodeId);
            reqEventReport.setLoadSecond(loadSecond);
            reqEventReport.setAdTrackerId(adTrackerId);
            reqEventReport.setAdClickTimes(adClickTimes);
            // The reply is ignored and the third argument is null, so a failed send is not retried
            // and its name stays recorded.
            ApiClient.getInstance().sendRequest(reqEventReport, new ApiRequest.ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {

                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QfqEventReporter returnValue(String returnValue) {
        this.returnValue = returnValue;
        return this;
    }

    public QfqEventReporter taskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public QfqEventReporter trackerId(String adTrackerId) {
        this.adTrackerId = adTrackerId;
        return this;
    }

    @Override
    public QfqEventReporter clone() {
        // Copies the string fields and tracker id into a fresh reporter that shares this
        // methodNameList. type, beginTime, loadSecond and adClickTimes are not copied and start at
        // zero. Because super.clone() is not called, no CloneNotSupportedException can arise.
        return QfqEventReporter.create().codeId(this.codeId).actionId(this.actionId).taskId(this.taskId).className(this.className).methodName(this.methodName).paramValue(this.paramValue).returnValue(this.returnValue).code(this.code).platform(this.platform).extValue(this.extValue).biddingEcpm(this.biddingEcpm).methodList(this.methodNameList).eeop(this.eeop).eeopCodeId(this.eeopCodeId).trackerId(this.adTrackerId);
    }

}
