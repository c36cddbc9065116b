/*
 * Keeps a member's game-coin balance for each coin type, and a cash balance, by combining the
 * values the server reports with local changes the server has not yet confirmed. Coin changes go
 * through CoinJob into a per-type list stored in MMKV under "pr_coin". CoinUploadJob, in the same
 * job group, empties that list and "pr_coin_retry", merges the records by type and posts each
 * total; failed posts are appended back to "pr_coin_retry". Cash changes are posted directly by
 * CashUploadJob, and cash still to be sent is kept as one double under "pr_cash_retry". init must
 * run first, because every enqueue method does nothing while jobManager is null.
 */
package app.init;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.model.QfqAllPropertyInfo;
import com.tortaren.sdk.tool.model.QfqPropertyInfo;

import app.api.ApiClient;
import ad.manager.DeviceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//记录游戏币  云端同步
public class CoinManager {

    public static final String LOG_TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    public volatile static CoinManager instance;
    public JobManager jobManager;
    /**
     * Last cash balance the server reported, from fetchMemberAsset or a successful cash upload;
     * getTotalCash adds the unsent retry amount to it.
     */
    public double cashBalance;
    /**
     * Server-reported balance for each coin type. fetchMemberAsset replaces the whole map, and a
     * successful coin upload replaces the entry for its type.
     */
    public Map<Integer, CoinRecord> coinMap = new HashMap<>();

    public CoinManager() {
    }

    public static CoinManager getInstance() {
        if (instance == null) {
            synchronized (CoinManager.class) {
                // The second null check inside the lock makes sure that two threads which both
                // passed the first check create only one instance.
                if (instance == null) instance = new CoinManager();
            }
        }
        return instance;
    }

    /**
     * Adds three sources: the server balance, the single pending "pr_coin" entry for the type, and
     * every retry entry for the type. For example, server 100, pending 20 and retries 5 and -3
     * give 122.
     */
    public double getCoinTotal(int coinType) {
        //本地记录，待上报
        ArrayList<CoinRecord> coinCache = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin"), new TypeToken<ArrayList<CoinRecord>>() {
        }.getType());
        //上报失败的，失败重传
        ArrayList<CoinRecord> coinRetry = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin_retry"), new TypeToken<ArrayList<CoinRecord>>() {
        }.getType());
        // A type missing from coinMap, or mapped to null, counts as 0.
        double serviceBalance = coinMap.containsKey(coinType) && coinMap.get(coinType) != null ? coinMap.get(coinType).amount : 0;

        double offlineBalance = 0;
        if (coinCache != null && coinCache.size() > 0) {
            for (int i = 0; i < coinCache.size(); i++) {
                if (coinCache.get(i).coinType == coinType) {
                    // Only the first match is read, because CoinJob merges each type into a single
                    // entry.
                    offlineBalance = coinCache.get(i).amount;
                    break;
                }
            }
        }

        double retryBalance = 0;
        if (coinRetry != null && coinRetry.size() > 0) {
            for (int i = 0; i < coinRetry.size(); i++) {
                if (coinRetry.get(i).coinType == coinType) {
                    // The retry list is summed, because saveRetryCoin appends without merging, so
                    // one type can have several entries.
                    retryBalance += coinRetry.get(i).amount;
                }
            }
        }

        return serviceBalance + offlineBalance + retryBalance;
    }

    /**
     * Stored as Gson JSON lists in MMKV. amount is signed: positive means reward and negative
     * means deduct.
     */
    public static class CoinRecord implements Serializable {
        private double amount;
        private String remark;
        private int coinType;

        public CoinRecord(double amount, String remark, int coinType) {
            this.amount = amount;
            this.remark = remark;
            this.coinType = coinType;
        }
    }


    /**
     * Must be called once with the Application before any change is enqueued; until then, every
     * enqueue method silently drops its input.
     */
    public void init(Application context) {
        Configuration configuration = new Configuration.Builder(context)
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(20)//up to 20 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(360)//idle consumers stay alive for 360 seconds
                .build();
        jobManager = new JobManager(configuration);
    }

    /**
     * The coin and cash sync jobs run without delay, then reschedule themselves every 5 minutes.
     * fetchMemberAsset runs at the same time, so its values may not yet include pending uploads,
     * which getCoinTotal still counts locally.
     */
    public void startSync() {
        //游戏币
        enqueueCoinSync(false);
        //现金
        enqueueCashSync(false);
        //余额查询
        fetchMemberAsset();
    }

    /**
     * 数量非0时才进行上报互动
     */
    public void enqueueCoinChange(double amount, String remark, int coinType) {
        if (jobManager != null) {
            // A zero amount is still queued and merged; it is dropped only at upload time, where a
            // zero total selects no endpoint.
            jobManager.addJobInBackground(new CoinJob(amount, remark, coinType));
        }
    }

    public void enqueueCoinDeduct(double amount, String remark, int coinType) {
        if (jobManager != null) {
            // Negates the amount, so deducting 30 queues -30 into the pending total; a negative
            // argument would become a reward.
            jobManager.addJobInBackground(new CoinJob(0 - amount, remark, coinType));
        }
    }


    /**
     * Writes to local storage only and needs no network, so changes made offline are recorded at
     * once and uploaded later.
     */
    public class CoinJob extends Job {
        private final double amount;
        private final String remark;
        private final int coinType;

        public CoinJob(double amount, String remark, int coinType) {
            // one group with CoinUploadJob: jobs on "pr_coin" run one at a time and in order, so no change is lost
            super(new Params(1).groupBy("pr_coin"));
            this.amount = amount;
            this.remark = remark;
            this.coinType = coinType;
        }

        @Override
        public void onAdded() {
            Log.d(LOG_TAG, "onAdded: CoinJob");
        }

        @Override
        public void onRun() throws Throwable {
            Log.d(LOG_TAG, "onRun: CoinJob");
            // The key is absent until the first change, so Gson returns null here.
            ArrayList<CoinRecord> coinCache = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin"), new TypeToken<ArrayList<CoinRecord>>() {
            }.getType());
            //同类型，merge
            boolean isNeedAdd = true;
            if (coinCache != null && coinCache.size() > 0) {
                for (int i = 0; i < coinCache.size(); i++) {
                    if (coinCache.get(i).coinType == coinType) {
                        // Merges into the existing entry: pending +10 "a" plus a job of -4 "b"
                        // becomes 6 with remark "a,b".
                        coinCache.get(i).amount += amount;
                        isNeedAdd = false;

                        if (!DeviceUtil.isEmpty(remark)) {
                            if (DeviceUtil.isEmpty(coinCache.get(i).remark)) {
                                coinCache.get(i).remark = remark;
                            } else {
                                // This is a substring test, so a new remark that already appears
                                // inside the stored remark is not appended again.
                                if (!coinCache.get(i).remark.contains(remark)) {
                                    coinCache.get(i).remark += ("," + remark);
                                }
                            }
                        }
                        break;
                    }
                }
                // The list is not empty but holds no entry for this type, so a new record is
                // appended.
                if (isNeedAdd) {
                    coinCache.add(new CoinRecord(amount, remark, coinType));
                }
            } else {
                // The key is absent or its list is empty, so the list starts with this one record.
                CoinRecord coinRecord = new CoinRecord(amount, remark, coinType);
                coinCache = new ArrayList<>();
                coinCache.add(coinRecord);
            }
            Log.d(LOG_TAG, "CoinJob: " + new Gson().toJson(coinCache));
            // The whole list is written back as JSON, replacing the previous value.
            MMKV.defaultMMKV().encode("pr_coin", new Gson().toJson(coinCache));
        }

        @Override
        public void onCancel(int cancelReason, @Nullable Throwable throwable) {
            // Nothing is stored here; the change is recorded only if onRun completed.
            Log.d(LOG_TAG, "onCancel: CoinJob");

        }

        @Override
        public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
            Log.d(LOG_TAG, "shouldReRunOnThrowable: CoinJob");
            // Asks for another run while runCount is 3 or less, and cancels after that.
            if (runCount <= 3) {
                return RetryConstraint.RETRY;
            } else {
                return RetryConstraint.CANCEL;
            }
        }
    }

    /**
     * Either way, the job is built with isAutoSync true, so it drains "pr_cash_retry" and
     * reschedules itself. The auto path adds a delay of 300000 ms (5 minutes) so the loop does not
     * spin.
     */
    public void enqueueCashSync(boolean isAutoSync) {
        if (jobManager != null) {
            if (isAutoSync) {
                jobManager.addJobInBackground(new CashUploadJob(0, "", 5 * 60 * 1000, true));
            } else {
                jobManager.addJobInBackground(new CashUploadJob(0, "", true));
            }
        }
    }

    /**
     * Same pattern as the cash sync: the job always has isOpenSync true, and the auto path is
     * delayed by 5 minutes.
     */
    public void enqueueCoinSync(boolean isAutoSync) {
        if (jobManager != null) {
            if (isAutoSync) {
                jobManager.addJobInBackground(new CoinUploadJob(5 * 60 * 1000, true));
            } else {
                jobManager.addJobInBackground(new CoinUploadJob(true));
            }
        }
    }

    public class CoinUploadJob extends Job {
        private final boolean isOpenSync;

        public CoinUploadJob(boolean isOpenSync) {
            // Requires network. Sharing the "pr_coin" group with CoinJob keeps this job from
            // running while a change is being merged.
            super(new Params(1).requireNetwork().groupBy("pr_coin"));
            this.isOpenSync = isOpenSync;
        }

        public CoinUploadJob(long delay, boolean isOpenSync) {
            super(new Params(1).requireNetwork().groupBy("pr_coin").delayInMs(delay));
            this.isOpenSync = isOpenSync;
        }

        @Override
        public void onAdded() {
            Log.d(LOG_TAG, "onAdded: CoinUploadJob");
        }

        @Override
        public void onRun() throws Throwable {
            Log.d(LOG_TAG, "onRun: CoinUploadJob");

            // Keyed by coin type, so each type ends up as one merged record.
            Map<Integer, CoinRecord> coinCache = new HashMap<>();

            //本地记录，待上报
            ArrayList<CoinRecord> coinRecords = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin"), new TypeToken<ArrayList<CoinRecord>>() {
            }.getType());
            ArrayList<CoinRecord> coinRecordRetry = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin_retry"), new TypeToken<ArrayList<CoinRecord>>() {
            }.getType());
            // Both keys may be absent; retry records are appended after the pending ones and
            // merged the same way.
            if (coinRecords == null) coinRecords = new ArrayList<>();
            if (coinRecordRetry != null) coinRecords.addAll(coinRecordRetry);


            //去重操作，amount相加、remark字段累加
            for (int i = 0; i < coinRecords.size(); i++) {
                CoinRecord coinRecord = coinRecords.get(i);
                // Example: pending type 1 of +10 "a" and a retry type 1 of -3 "Error，re-upload"
                // merge into 7 with remark "a-Error，re-upload". The first record for each type is
                // changed in place.
                if (coinCache.containsKey(coinRecord.coinType)) {
                    CoinRecord coinRecordCache = coinCache.get(coinRecord.coinType);
                    coinRecordCache.amount += coinRecord.amount;
                    if (DeviceUtil.isEmpty(coinRecordCache.remark)) {
                        coinRecordCache.remark = coinRecord.remark;
                    } else {
                        coinRecordCache.remark += ("-" + coinRecord.remark);
                    }
                    coinCache.put(coinRecordCache.coinType, coinRecordCache);
                } else {
                    coinCache.put(coinRecord.coinType, coinRecord);
                }
            }

            // Both keys are cleared before the requests go out. Responses arrive asynchronously,
            // and failures are appended again through saveRetryCoin.
            MMKV.defaultMMKV().remove("pr_coin");
            MMKV.defaultMMKV().remove("pr_coin_retry");

            //取出缓存再发送给云端
            ArrayList<CoinRecord> coinList = new ArrayList<>(coinCache.values());
            // One request per coin type; a type whose merged total is zero sends nothing.
            for (int i = 0; i < coinList.size(); i++) {
                uploadCoinRecord(coinList.get(i));
            }

            // Schedules the next run 5 minutes later. onCancel does the same, so the periodic loop
            // goes on even after the retries run out.
            if (isOpenSync) getInstance().enqueueCoinSync(true);
        }

        @Override
        public void onCancel(int cancelReason, @Nullable Throwable throwable) {
            Log.d(LOG_TAG, "onCancel: CoinUploadJob");
            if (isOpenSync) getInstance().enqueueCoinSync(true);
        }

        @Override
        public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
            Log.d(LOG_TAG, "shouldReRunOnThrowable: CoinUploadJob");
            if (runCount <= 3) {
                return RetryConstraint.RETRY;
            } else {
                return RetryConstraint.CANCEL;
            }
        }
    }

    /**
     * The sign chooses the endpoint and the absolute value is sent as a string: -7 goes to
     * MemberGameCoinDeduct with "7". A zero amount leaves requestUrl null, so nothing is sent.
     */
    public final void uploadCoinRecord(CoinRecord coinRecord) {
        //upload 通过amount的数量判断是上报还是扣除
        String requestUrl = null;
        if (coinRecord.amount > 0) {
            requestUrl = "PropertyChange/MemberGameCoinReward";
        } else if (coinRecord.amount < 0) {
            requestUrl = "PropertyChange/MemberGameCoinDeduct";
        }
        if (!DeviceUtil.isEmpty(requestUrl)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gamecoin", String.valueOf(Math.abs(coinRecord.amount)));
                jsonObject.put("remark", coinRecord.remark);
                jsonObject.put("gamecointype", coinRecord.coinType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.getInstance().post(ApiClient.getInstance().getContext(), requestUrl, jsonObject,
                    response -> {
                        QfqPropertyInfo propertyInfo = new Gson().fromJson(response.toString(), QfqPropertyInfo.class);
                        Log.d(LOG_TAG, "CoinUploadJob onResponse: " + propertyInfo.getStatus());
                        // Status 0 replaces the local server balance for this type with the coin
                        // total returned in the response. Status 104 neither updates the balance
                        // nor stores a retry.
                        if (propertyInfo.getStatus() == 0) {
                            CoinRecord coinRecordNew = new CoinRecord(propertyInfo.getModel().getGamecoin(), "", coinRecord.coinType);
                            coinMap.put(coinRecord.coinType, coinRecordNew);
                        } else if (propertyInfo.getStatus() != 104) {
                            //其他失败状态（104除外）存入重传
                            saveRetryCoin(coinRecord);
                        }

                    }, error -> {
                        // A transport error is handled the same way as a failure status.
                        saveRetryCoin(coinRecord);
                    });
        }
    }

    /**
     * Appends without merging and changes the passed record in place. Its remark is overwritten
     * with a fixed text, so the original remark is not uploaded again.
     */
    public final void saveRetryCoin(CoinRecord coinRecord) {
        ArrayList<CoinRecord> coinRecords = new Gson().fromJson(MMKV.defaultMMKV().decodeString("pr_coin_retry"), new TypeToken<ArrayList<CoinRecord>>() {
        }.getType());
        if (coinRecords == null) coinRecords = new ArrayList<>();
        coinRecord.remark = "Error，re-upload";
        coinRecords.add(coinRecord);

        MMKV.defaultMMKV().encode("pr_coin_retry", new Gson().toJson(coinRecords));
    }


    /**
     * Priority 2 and no group, unlike the coin jobs, which have priority 1 and share the "pr_coin"
     * group.
     */
    public class CashUploadJob extends Job {
        /**
         * Not final, because an auto-sync run replaces amount and remark with the retry total.
         */
        private double amount;
        private String remark;
        private final boolean isAutoSync;

        public CashUploadJob(double amount, String remark, boolean isAutoSync) {
            super(new Params(2).requireNetwork());
            this.amount = amount;
            this.remark = remark;
            this.isAutoSync = isAutoSync;
        }

        public CashUploadJob(double amount, String remark, long delay, boolean isAutoSync) {
            super(new Params(2).requireNetwork().delayInMs(delay));
            this.amount = amount;
            this.remark = remark;
            this.isAutoSync = isAutoSync;
        }

        @Override
        public void onAdded() {
            Log.d(LOG_TAG, "onAdded: CashUploadJob");
        }

        @Override
        public void onRun() throws Throwable {
            Log.d(LOG_TAG, "onRun: CashUploadJob");
            MMKV mmkv = MMKV.defaultMMKV();
            String requestUrl = null;

            //同步
            double amountTotal = mmkv.decodeDouble("pr_cash_retry", 0);
            // An auto-sync run takes the whole retry total as its amount and clears the key, so a
            // saved 12.5 goes out as a single MemberCashReward of "12.5".
            if (isAutoSync) {
                mmkv.remove("pr_cash_retry");
                amount = amountTotal;
                remark = "Error，re-upload";
            }

            //upload 通过amount的数量判断是上报还是扣除
            if (amount > 0) {
                requestUrl = "PropertyChange/MemberCashReward";
            } else if (amount < 0) {
                requestUrl = "PropertyChange/MemberCashDeduct";
            }
            if (!DeviceUtil.isEmpty(requestUrl)) {
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put can throw JSONException here, which leaves onRun and goes to
                // shouldReRunOnThrowable.
                jsonObject.put("cash", String.valueOf(Math.abs(amount)));
                jsonObject.put("remark", remark == null ? "" : remark);
                ApiClient.getInstance().post(ApiClient.getInstance().getContext(), requestUrl, jsonObject,
                        response -> {
                            QfqPropertyInfo cashInfo = new Gson().fromJson(response.toString(), QfqPropertyInfo.class);
                            Log.d(LOG_TAG, "CashUploadJob onResponse: " + cashInfo.getStatus());
                            // Status 0 stores the server's cash balance. Any other status except
                            // 104 writes the amount back into "pr_cash_retry".
                            if (cashInfo.getStatus() == 0) {
                                cashBalance = cashInfo.getModel().getCash();
                                Log.d(LOG_TAG, "onResponse: mServiceCash : " + cashBalance);
                            } else if (cashInfo.getStatus() != 104) {
                                //其他失败状态（104除外）存入重传；同步取出的金额写回
                                mmkv.encode("pr_cash_retry", amount + (isAutoSync ? mmkv.decodeDouble("pr_cash_retry", 0) : amountTotal));
                            }
                            // An auto-sync job reschedules itself after every response, whether it
                            // succeeded or failed.
                            if (isAutoSync) {
                                getInstance().enqueueCashSync(true);
                            }
                        }, error -> {
                            //同步失败时，取出的金额写回重传
                            if (isAutoSync) {
                                // Adds the amount taken from the key back to whatever is stored
                                // there now, then keeps the loop going.
                                mmkv.encode("pr_cash_retry", amount + mmkv.decodeDouble("pr_cash_retry", 0));
                                getInstance().enqueueCashSync(true);
                            } else {
                                mmkv.encode("pr_cash_retry", amount + amountTotal);
                            }
                        });
            } else {
                //没有现金上报，等待下次同步
                if (isAutoSync) {
                    // Nothing to send: only an auto-sync job reschedules; a one-off zero change
                    // simply ends.
                    getInstance().enqueueCashSync(true);
                }
            }
        }

        @Override
        public void onCancel(int cancelReason, @Nullable Throwable throwable) {
            Log.d(LOG_TAG, "onCancel: CashUploadJob");
            // A cancelled auto-sync job only keeps the loop going. A cancelled one-off job adds
            // its amount to "pr_cash_retry" so the next sync sends it.
            if (isAutoSync) {
                getInstance().enqueueCashSync(true);
            } else {
                MMKV mmkv = MMKV.defaultMMKV();
                double amountTotal = mmkv.decodeDouble("pr_cash_retry", 0);
                mmkv.encode("pr_cash_retry", amount + amountTotal);
            }
        }

        @Override
        public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
            Log.d(LOG_TAG, "shouldReRunOnThrowable: CashUploadJob");
            // Asks for another run while runCount is 3 or less, and cancels after that.
            if (runCount <= 3) {
                return RetryConstraint.RETRY;
            } else {
                return RetryConstraint.CANCEL;
            }
        }
    }

    public void enqueueCashChange(double amount, String remark) {
        if (jobManager != null) {
            // isAutoSync is false, so the job sends only this amount and does not reschedule.
            jobManager.addJobInBackground(new CashUploadJob(amount, remark, false));
        }

    }

    public void enqueueCashDeduct(double amount, String remark) {
        if (jobManager != null) {
            // Deducting 2.5 queues -2.5, which is sent to MemberCashDeduct as "2.5".
            jobManager.addJobInBackground(new CashUploadJob(0 - amount, remark, false));
        }

    }

    /**
     * The error callback is null, so a failed request leaves both balances as they were.
     */
    public final void fetchMemberAsset() {
        Log.d(LOG_TAG, "getMemberAsset: ");
        ApiClient.getInstance().get(ApiClient.getInstance().getContext(), "PropertyChange/GetMemberAsset", null,
                response -> {
                    QfqAllPropertyInfo allPropertyInfo = new Gson().fromJson(response.toString(), QfqAllPropertyInfo.class);
                    if (allPropertyInfo.getStatus() == 0) {
                        // On status 0 the map is cleared before it is refilled, so a type missing
                        // from the response falls back to a server balance of 0.
                        coinMap.clear();
                        if (allPropertyInfo.getModel().getGamecoin() != null) {
                            for (int i = 0; i < allPropertyInfo.getModel().getGamecoin().size(); i++) {
                                coinMap.put(allPropertyInfo.getModel().getGamecoin().get(i).getType(), new CoinRecord(allPropertyInfo.getModel().getGamecoin().get(i).getGamecoin(), "", allPropertyInfo.getModel().getGamecoin().get(i).getType()));
                            }
                        }

                        cashBalance = allPropertyInfo.getModel().getCash();
                    }
                }, null);
    }

    public double getTotalCash() {
        // Server cash plus the unsent retry total, e.g. 50 + 3.5 = 53.5. Cash jobs still waiting
        // in the queue are not included.
        return cashBalance + MMKV.defaultMMKV().decodeDouble("pr_cash_retry", 0);
    }
}
