/*
 * Sets up the process before any activity runs. It loads the native library, calls its two native
 * hooks from attachBaseContext and onCreate, and starts two background HTTP requests that copy
 * remote settings into Constants. The requests finish at an unknown later time, so code reading
 * Constants.open1Switch, open2Switch or nativeAdTime may see the values from before the reply.
 * Analytics is initialised only when the stored privacy flag is set, while
 * SdkManager.applicationInit runs on every launch.
 */
package com.telsara.boot;

import android.app.Application;
import android.content.Context;

import com.telsara.boot.protocol.SpUtil;
import com.qmwan.merge.SdkManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakerApp extends Application {
    static {
        // Loaded when the class initialises, so fakeDex and fakeApp can be resolved by the time
        // attachBaseContext runs.
        System.loadLibrary("native-lib");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and before any provider or activity is created.
        fakeDex(base);
    }

    private native void fakeDex(Context context);

    private native void fakeApp(Application application);

    @Override
    public void onCreate() {
        super.onCreate();
        fakeApp(this);
        requestSwitches();
        requestNativeAdTime();
        // Must run before the consent read below; Application.onCreate runs before any activity,
        // so SpUtil is ready when PrivateActivity reads it.
        SpUtil.getInstance().init(this);
        boolean protocolPass=SpUtil.getInstance().getBoolean(SpUtil.PRIVACY_PASS,false);
        Logger.log("用户是否同意了隐私协议="+protocolPass);
        if (protocolPass){
            initsdk();
        }
        // 初始化参数，依次为appId、appKey
        JSONObject initParams = new JSONObject();
        try {
            initParams.put("appId", Constants.KEY_APPID);
            initParams.put("appKey", Constants.KEY_APPKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //联运游戏用sdk预初始化。
        SdkManager.applicationInit(this, initParams);

    }

    public void initsdk() {
        Logger.log("预初始化友盟");
        UMConfigure.preInit(this, Constants.umengKey, Constants.channel);
        Logger.log("正式初始化友盟");
        SdkManager.initUM(this, Constants.umengKey, Constants.channel);

    }

    private void parseSwitches(String jsonData) throws JSONException {
        JSONObject jsonText = new JSONObject(jsonData);
        // Only the entries at index 1 and 2 of "biz" are used, mapped by position to open1Switch
        // and open2Switch. A missing key throws and stops the loop; a value set before that point
        // stays set.
        JSONArray jsonArray = jsonText.getJSONArray("biz");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (i == 1) {
                String id = jsonObject.getString("switchCode");
                open1Switch = jsonObject.getString("switchStatus");
                Constants.open1Switch = open1Switch;
                Logger.log("id=" + id);
                Logger.log("key=" + open1Switch);
            }
            if (i == 2) {
                String id = jsonObject.getString("switchCode");
                open2Switch = jsonObject.getString("switchStatus");
                Constants.open2Switch = open2Switch;
                Logger.log("id=" + id);
                Logger.log("key=" + open2Switch);
            }
        }
    }
    public String open1Switch;
    public String open2Switch;

    private void requestSwitches() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because the call blocks. Any failure is only printed,
                // which leaves Constants as they were.
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(Constants.configServerUrl + "/sdk/game/switch?appid=" + Constants.appid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseSwitches(responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void parseNativeAdTime(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        String id = jsonObject.getString("paramName");
        Logger.log("id=" + id);
        // Kept as a string; FakerActivity converts it once when that class initialises.
        nativeAdTime = jsonObject.getString("paramValue");
        Constants.nativeAdTime = nativeAdTime;
        Logger.log("key=" + nativeAdTime);

    }

    public String nativeAdTime;

    private void requestNativeAdTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(Constants.configServerUrl + "/param/get?key=sydzzxiaomi").build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseNativeAdTime(responseData);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
