package com.lornelia.dlbaselib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornelia.cloud.bean.TouristsAccount;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** auth covers the keys present when it is put in: the server takes that form, and refuses a key added after. */
    @Test
    public void formAuthCoversExactlyTheKeysPresent() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("device_unique", "device-1");
        // auth is put in after the join, so it covers device_unique only.
        form.put("auth", SignUtil.sign(ParamSigner.join(form)));

        TouristsAccount signed = ApiFactory.getApi().create_tourists_system(form).execute().body();
        assertTrue(signed.isSuccess());
        assertTrue(signed.getData().getUname().startsWith("tourist_"));

        // The same map, whose auth still covers one key although it now carries two.
        form.put("versi_type", "1");
        TouristsAccount late = ApiFactory.getApi().create_tourists_system(form).execute().body();
        assertFalse(late.isSuccess());
        assertEquals("验签失败", late.getMsg());
    }
}
