package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalvilio.activity.*;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.HomeLectureInfo;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** J39: the lectures a user listened to, from the Me tab: paged, pull to refresh, a row opens its lecture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J39ListenRecordsTest {

    @Before
    public void setUp() throws Exception {
        MainJobSteps.setUp();
    }

    @Test
    public void userSeesTheLecturesListenedTo() throws Exception {
        ClassGroupMainActivity main = MainJobSteps.meTab(MainJobSteps.newPhone());
        // the user listens to two lectures: the talk room asks for their messages
        for (String lecture : new String[] {"101", "104"}) {
            Map<String, String> params = new HashMap<>();
            params.put("lecture_id", lecture);
            params.put("desired_count", "20");
            assertTrue(MainJobSteps.get(ApiUrls.LECTURE_MESSAGES, params).startsWith("{\"code\":0"));
        }
        main.findViewById(R.id.fragment_my_center_listen_records_layout).performClick();
        MyListenRecordsActivity records = Robolectric.buildActivity(MyListenRecordsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.activity_my_listen_records_list);
        waitFor("the records", () -> lectures(list).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(101, 104)), new HashSet<>(lectures(list)));
        pass(100);
        assertTrue(rows(records).contains(((HomeLectureInfo) list.getItemAtPosition(1)).getName()));
        int count = list.getAdapter().getCount();

        // the next page is empty: the rows stay
        records.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor("the next page", () -> rows(records).contains(records.getString(R.string.xlistview_footer_hint_normal)));
        assertEquals(count, list.getAdapter().getCount());

        // pull to refresh loads page 1 again
        MainJobSteps.pullDown(list);
        assertTrue(rows(records).contains(records.getString(R.string.xlistview_header_hint_loading)));
        waitFor("the refresh", () -> {
            pass(50);
            return rows(records).contains(records.getString(R.string.xlistview_header_hint_normal));
        });
        assertEquals(count, list.getAdapter().getCount());

        // a row opens its lecture
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((int) lectures(list).get(0), detail.getIntExtra("data_id", -1));
    }


    /** The lectures in the list, in order. */
    private static List<Integer> lectures(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof HomeLectureInfo) {
                ids.add(((HomeLectureInfo) list.getItemAtPosition(i)).getLecid());
            }
        }
        return ids;
    }

    private static List<String> rows(MyListenRecordsActivity records) {
        return texts(records.findViewById(R.id.activity_my_listen_records_list));
    }
}
