package com.jalvilio;

import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalvilio.activity.RedPacketRecordsActivity;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** J31: a listener who grabbed a red packet opens "my red-packet records" from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J31RedPacketRecordsTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void seedListenerSeesHisGrab() throws Exception {
        // seed user 1004 grabbed 3 yuan of the lecturer's packet (the only packet, so this stays so)
        JobSupport.logIn("13800000004");
        RedPacketRecordsActivity screen = JobSupport.start(new Intent(RuntimeEnvironment.getApplication(), RedPacketRecordsActivity.class));
        View list = screen.findViewById(R.id.activity_redpacket_records_list);
        waitFor("the records", () -> texts(list).contains("3.00元"));
        assertEquals(Arrays.asList("小刘共收到红包", "3.00", "3.00元"), texts(list).subList(0, 3));
        assertTrue(texts(list).contains("来自：王老师"));
    }
}
