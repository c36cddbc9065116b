// Plain stand-in for the AdFly SDK (com.adfly.sdk.core.k_2, obfuscated name kept): only the members
// this project calls. The init callback; a() means "initialization finished".
package com.adfly.sdk.core;

public interface k_2 {
    void a();
}
