/*
 * Static pass-through from host code to the CoinManager singleton for syncing, adding, deducting
 * and reading cash and coin balances. Every method forwards its arguments unchanged and keeps no
 * state of its own.
 */
package com.tortaren.sdk.tool.inner;

import app.init.CoinManager;

public class QfqPropertyWorkUtil {


    public static final int GAME_COIN_TYPE_ONE = 1;
    public static final int GAME_COIN_TYPE_TWO = 2;

    /**
     * 同步会员资产
     */
    public static void syncMemberAsset() {
        CoinManager.getInstance().startSync();
    }

    /**
     * 添加现金
     */
    public static void addCashWork(double cash, String tag) {
        CoinManager.getInstance().enqueueCashChange(cash, tag);
    }

    /**
     * 添加金币
     */
    public static void addCoinWork(double count, String method, int type) {
        CoinManager.getInstance().enqueueCoinChange(count, method, type);
    }

    /**
     * 扣现金
     */
    public static void deductCashWork(double cash, String tag) {
        CoinManager.getInstance().enqueueCashDeduct(cash, tag);
    }

    /**
     * 扣金币
     */
    public static void deductCoinWork(double count, String method, int type) {
        CoinManager.getInstance().enqueueCoinDeduct(count, method, type);
    }

    /**
     * 获取现金资产
     */
    public static double getPropertyCash() {
        return CoinManager.getInstance().getTotalCash();
    }

    /**
     * 获取金币资产
     */
    public static double getPropertyCoin(int type) {
        // The type argument goes through unchanged to CoinManager.getCoinTotal.
        return CoinManager.getInstance().getCoinTotal(type);
    }

    /**
     * 同步现金
     */
    public void syncCashWithService(boolean isForce) {
        // Unlike the other methods, these two sync methods are instance methods, so callers need a
        // QfqPropertyWorkUtil object; isForce is forwarded as given.
        CoinManager.getInstance().enqueueCashSync(isForce);
    }


    /**
     * 同步金币
     */
    public void syncCoinWithService(boolean isForce) {
        CoinManager.getInstance().enqueueCoinSync(isForce);
    }
}
