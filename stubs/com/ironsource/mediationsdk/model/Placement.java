// Plain stand-in for ironSource (com.ironsource.mediationsdk.model.Placement): only the members this
// project calls (none; it is only handed to the rewarded video callbacks); used so the project's
// code can run here.
package com.ironsource.mediationsdk.model;

public class Placement {
}
