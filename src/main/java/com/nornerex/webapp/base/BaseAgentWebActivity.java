/*
 * Base for web screens. Its setContentView override inflates the layout first, then builds an
 * AgentWeb inside getAgentWebParent with the subclass's settings and clients and loads getUrl, so
 * subclasses must call it and the parent view must belong to that layout. A one-shot location
 * lookup asks for location permission when it is missing, resumes from onRequestPermissionsResult,
 * and stores either the fix or a failure marker as JSON in the "location" preferences. Each
 * instance is listed in ActivityContainer from onCreate to onDestroy.
 */
package com.nornerex.webapp.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.nornerex.webapp.utils.ActivityContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页页面：setContentView 之后在 getAgentWebParent() 中建立网页并打开 getUrl()
 */
public abstract class BaseAgentWebActivity extends AppCompatActivity {
    private static final String TAG = "BaseAgentWebActivity";
    /**
     * Request code for the location prompt; it differs from 1 and 2, which
     * FileChooserWebChromeClient uses for the camera prompt and the chooser, so their results are
     * not mixed up.
     */
    private static final int REQUEST_LOCATION = 3;
    /**
     * Null until setContentView runs; getAgentWeb returns this field, so calls made earlier see
     * null.
     */
    protected AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityContainer.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every getter hook is called here, so any fields they read must be set before
        // setContentView.
        mAgentWeb = new AgentWeb(this, getAgentWebParent(), getAgentWebSettings(), getWebViewClient(), getWebChromeClient())
                .go(getUrl());
    }

    public AgentWeb getAgentWeb() {
        return mAgentWeb;
    }

    protected abstract ViewGroup getAgentWebParent();

    protected abstract WebViewClient getWebViewClient();

    protected WebChromeClient getWebChromeClient() {
        return null;
    }

    protected abstract IAgentWebSettings getAgentWebSettings();

    protected abstract String getUrl();

    /**
     * 定位一次，结果交给 returnLocationMessage
     */
    protected void getLocationMessage() {
        // Only fine location is checked, but both are requested; the method then returns and
        // relies on onRequestPermissionsResult to call it again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        try {
            // Privacy notice shown and agreed are reported before the client is built; any
            // exception from these steps or from starting is only logged, and then nothing is
            // saved.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            final AMapLocationClient client = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One fix only; the listener also stops the client on its first callback.
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    client.stopLocation();
                    returnLocationMessage(location);
                }
            });
            client.startLocation();
        } catch (Exception e) {
            Log.e(TAG, "location", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked; a denial ends the flow without saving
        // anything, and a grant retries, which now passes the permission check.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocationMessage();
        }
    }

    /**
     * 保存定位结果（JSON，SharedPreferences "location"），供网页 getLocation 读取
     */
    public void returnLocationMessage(AMapLocation location) {
        getSharedPreferences("location", MODE_PRIVATE).edit().putString("location", locationJson(location)).apply();
    }

    /**
     * 定位结果的 JSON：成功时各项，否则 {"Code":"false"}
     */
    protected String locationJson(AMapLocation location) {
        Map<String, String> map = new HashMap<String, String>();
        // Error code 0 is success; a null location or a nonzero error code gives just
        // {"Code":"false"}.
        if (location != null && location.getErrorCode() == 0) {
            map.put("Code", "scuess");
            // Concatenating with "" turns every value into text: a latitude of 39.9 becomes
            // "39.9", and a null string field becomes "null".
            map.put("LocationType", "" + location.getLocationType());
            map.put("Latitude", "" + location.getLatitude());
            map.put("Longitude", "" + location.getLongitude());
            map.put("Accuracy", "" + location.getAccuracy());
            map.put("Address", "" + location.getAddress());
            map.put("Country", "" + location.getCountry());
            map.put("Province", "" + location.getProvince());
            map.put("City", "" + location.getCity());
            map.put("District", "" + location.getDistrict());
            map.put("Street", "" + location.getStreet());
            map.put("StreetNum", "" + location.getStreetNum());
            map.put("CityCode", "" + location.getCityCode());
            map.put("AdCode", "" + location.getAdCode());
            map.put("AoiName", "" + location.getAoiName());
            map.put("BuildingId", "" + location.getBuildingId());
            map.put("Floor", "" + location.getFloor());
            map.put("GpsAccuracyStatus", "" + location.getGpsAccuracyStatus());
        } else {
            map.put("Code", "false");
        }
        // HashMap keeps no key order, so the order of keys in the JSON is not fixed.
        return new Gson().toJson(map);
    }

    @Override
    protected void onDestroy() {
        ActivityContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
