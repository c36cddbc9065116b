// Plain stand-in for the AdFly SDK (com.adfly.sdk.core.j_2, obfuscated name kept): only the members
// this project calls. The SDK configuration (app key and secret), made by its builder j_2.a.
package com.adfly.sdk.core;

public class j_2 {
    final String appKey;
    final String secret;

    j_2(String appKey, String secret) {
        this.appKey = appKey;
        this.secret = secret;
    }

    /** Builder: a(appKey), b(secret), c() builds. */
    public static class a {
        private String appKey;
        private String secret;

        public a a(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public a b(String secret) {
            this.secret = secret;
            return this;
        }

        public j_2 c() {
            return new j_2(appKey, secret);
        }
    }
}
