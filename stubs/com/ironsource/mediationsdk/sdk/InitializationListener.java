// Plain stand-in for ironSource (com.ironsource.mediationsdk.sdk.InitializationListener): only the
// members this project implements; told when IronSource.init has finished.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
