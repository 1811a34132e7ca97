package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.jalvilio.activity.*;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.HomeLectureInfo;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** J39: the lectures a user listened to, from the Me tab: paged, pull to refresh, a row opens its lecture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J39ListenRecordsTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void userSeesTheLecturesListenedTo() throws Exception {
        ClassGroupMainActivity main = meTab(newPhone());
        // the user listens to two lectures: the talk room asks for their messages
        for (int lecture : new int[] {101, 104}) {
            call(ApiUrls.LECTURE_MESSAGES, "lecture_id", lecture, "desired_count", 20);
        }
        tap(main, R.id.fragment_my_center_listen_records_layout);
        MyListenRecordsActivity records = start(started(MyListenRecordsActivity.class));
        ListView list = records.findViewById(R.id.activity_my_listen_records_list);
        waitFor("the records", () -> lectures(list).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(101, 104)), new HashSet<>(lectures(list)));
        pass(100);
        assertTrue(shown(records).contains(((HomeLectureInfo) list.getItemAtPosition(1)).getName()));
        int count = list.getAdapter().getCount();

        // the next page is empty: the rows stay
        tapMore(list);
        assertTrue(shown(records).contains(records.getString(R.string.xlistview_footer_hint_normal)));
        assertEquals(count, list.getAdapter().getCount());

        // pull to refresh loads page 1 again
        drag(list, 300);
        lift(list);
        assertTrue(shown(records).contains(records.getString(R.string.xlistview_header_hint_loading)));
        waitFor("the refresh", () -> {
            pass(50);
            return shown(records).contains(records.getString(R.string.xlistview_header_hint_normal));
        });
        assertEquals(count, list.getAdapter().getCount());

        // a row opens its lecture
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals((int) lectures(list).get(0), started(ClassDetailActivity.class).getIntExtra("data_id", -1));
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

    private static List<String> shown(MyListenRecordsActivity records) {
        return texts(records.findViewById(R.id.activity_my_listen_records_list));
    }
}
