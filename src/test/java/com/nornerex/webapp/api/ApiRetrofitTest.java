/*
 * Runs ApiRetrofit against PortalApiServer. The cookie test uses two separate ApiRetrofit
 * instances: the first request must carry no cookie, and the second must send back the JSESSIONID
 * the server set. The second test creates a service with an "appoint" url_name header from the
 * Retrofit stored for NetworkService and expects code 200.
 */
package com.nornerex.webapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apistub.PortalApiServer;

import com.nornerex.webapp.mvp.model.BaseModel;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

@RunWith(RobolectricTestRunner.class)
public class ApiRetrofitTest {
    @Test
    public void cookieSetByServerIsSentAgainAfterRestart() throws Exception {
        PortalApiServer.start();
        assertEquals("200", new ApiRetrofit().getService(NetworkService.class).updateApk("1.0").blockingFirst().getCode());
        // This check must come before the second request, since lastCookie shows only what the
        // most recent request carried.
        assertNull(PortalApiServer.lastCookie);

        new ApiRetrofit().getService(NetworkService.class).updateApk("1.0").blockingFirst();
        assertTrue(PortalApiServer.lastCookie, PortalApiServer.lastCookie.startsWith("JSESSIONID="));
    }

    interface UnlistedUrlName {
        @POST("api/front/jksx/checkVersion")
        @Headers("url_name:appoint")
        Observable<BaseModel> updateApk(@Query("mobileVersion") String mobileVersion);
    }

    @Test
    public void urlNameWithoutItsOwnHostKeepsTheRequestsHost() throws Exception {
        PortalApiServer.start();
        // mServiceHashMap is filled for NetworkService by the earlier getService-style setup of
        // ApiRetrofit. A missing entry would make get return null and throw here.
        UnlistedUrlName service = new ApiRetrofit().mServiceHashMap.get(NetworkService.class).create(UnlistedUrlName.class);
        assertEquals("200", service.updateApk("1.0").blockingFirst().getCode());
    }
}
