// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxReward): only the members this project
// calls (none; it is only handed to onUserRewarded); used so the project's code can run here.
package com.applovin.mediation;

public class MaxReward {
}
