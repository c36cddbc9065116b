/*
 * Gson fills status, model and ext from the JSON keys of the same names. Only UserExt has setters,
 * for coin and bonusCash, so those balances can be updated in place after parsing. The id,
 * newMember flag, time and token stay as they were received.
 */
package com.tortaren.sdk.tool.model;

/**
 * "binduser" response, parsed by Gson. Not a QfqBaseInfo: its ext carries the user's balances.
 */
public class QfqUser {

    private int status;
    private UserModel model;
    private UserExt ext;

    public static class UserModel {
        private String id;
        private boolean newMember;
        /**
         * register time "yyyy-MM-dd HH:mm:ss"
         */
        private String time;

        public String getId() {
            return id;
        }

        public boolean isNewMember() {
            return newMember;
        }

        /**
         * Returned as raw text; any conversion to a Date happens outside this class.
         */
        public String getTime() {
            return time;
        }
    }

    public static class UserExt {
        private int coin;
        private String token;
        private double bonusCash;

        public int getCoin() {
            return coin;
        }

        /**
         * Overwrites the parsed balance, so readers of this ext see the newest value.
         */
        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getToken() {
            return token;
        }

        public double getBonusCash() {
            return bonusCash;
        }

        public void setBonusCash(double bonusCash) {
            this.bonusCash = bonusCash;
        }
    }

    public int getStatus() {
        return status;
    }

    public UserModel getModel() {
        return model;
    }

    public UserExt getExt() {
        return ext;
    }
}
