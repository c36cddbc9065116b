// Plain stand-in for the Ofm mediation SDK (com.ofm.core.api.adinfo.IFilledAdInfo): only the
// members this project calls (none); the info given to load callbacks.
package com.ofm.core.api.adinfo;

public interface IFilledAdInfo extends IAdInfo {
}
