/*
 * Starts an install-referrer lookup in a class loaded by name at runtime and bridges that class's
 * listener interface to IGoogleReferrerCallback through a dynamic proxy. Any exception while
 * loading, looking up or invoking reports an empty JSONObject to the callback instead, so the
 * caller still gets a result on that path.
 */
package com.tortaren.sdk.tool.inner;

import android.content.Context;

import ad.manager.DeviceUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class QfqGPInstallUtils{

    public static void startConnection(Context context, final IGoogleReferrerCallback callbackListener){
        try {
            // 通过反射调用外部模块，并用动态代理实现其回调接口
            Class referrerClass = Class.forName("com.outside.patch.b");
            Class listenerClass = Class.forName("com.outside.patch.b$a");
            GPInstallHandler handler = new GPInstallHandler(callbackListener);
            Object listener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{listenerClass}, handler);
            Method method = referrerClass.getDeclaredMethod("startConnection",Context.class,listenerClass);
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method; if startConnection is not static, invoke throws and the catch reports an
            // empty object.
            method.invoke(referrerClass,context,listener);

        }catch (Exception exception){
            callbackListener.onConversionData(new JSONObject());
            exception.printStackTrace();
        }
    }

    public static class GPInstallHandler implements InvocationHandler{
        private IGoogleReferrerCallback callback;

        public GPInstallHandler(IGoogleReferrerCallback callback) {
            this.callback = callback;
        }



        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method != null && !DeviceUtil.isEmpty(method.getName()) && callback != null) {
                if("onConversionData".equals(method.getName())){
                    JSONObject json = (JSONObject) args[0];
                    callback.onConversionData(json);

                }
            }
            return null;
        }
    }

    public interface IGoogleReferrerCallback {
        void onConversionData(JSONObject installReferrerInfo);
    }

}
