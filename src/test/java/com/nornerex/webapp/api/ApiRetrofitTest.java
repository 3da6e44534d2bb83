package com.nornerex.webapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apistub.PortalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRetrofitTest {
    @Test
    public void cookieSetByServerIsSentAgainAfterRestart() throws Exception {
        PortalApiServer.start();
        assertEquals("200", new ApiRetrofit().getService(NetworkService.class).updateApk("1.0").blockingFirst().getCode());
        assertNull(PortalApiServer.lastCookie);

        new ApiRetrofit().getService(NetworkService.class).updateApk("1.0").blockingFirst();
        assertTrue(PortalApiServer.lastCookie, PortalApiServer.lastCookie.startsWith("JSESSIONID="));
    }
}
