/*
 * Holds one ad manager, one user manager and one inner API manager, each created once when the
 * class is initialized. Each getter returns the same instance every time, so all callers share
 * them.
 */
package ad.sdk.facade;

import com.tortaren.sdk.tool.QfqAdManager;
import com.tortaren.sdk.tool.QfqUserManager;
import com.tortaren.sdk.tool.inner.QfqInnerApiManager;
import com.tortaren.sdk.tool.inner.QfqInnerApiManagerImp;

import ad.loader.AdManagerImpl;
import ad.loader.UserLoginManager;

/**
 * SDK 全局单例管理类
 * <p>
 * 提供广告管理器、内部API管理器、用户管理器的全局唯一实例
 * 内部维护单例，外部统一访问入口
 */
public class SdkManagers {

    /**
     * Built eagerly during static initialization, so a constructor failure surfaces on the first
     * access to this class.
     */
    public static final QfqAdManager adManager = new AdManagerImpl();

    public static final QfqUserManager userManager = new UserLoginManager();

    public static final QfqInnerApiManager innerApiManager = new QfqInnerApiManagerImp();


    /**
     * 获取广告管理器单例
     */
    public static QfqAdManager getAdManager() {
        return adManager;
    }

    /**
     * 获取内部API管理器单例
     */
    public static QfqInnerApiManager getInnerApiManager() {
        return innerApiManager;
    }

    /**
     * 获取用户管理器单例
     */
    public static QfqUserManager getUserManager() {
        return userManager;
    }

}
