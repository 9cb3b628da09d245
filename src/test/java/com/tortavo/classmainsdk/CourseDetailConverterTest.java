package com.tortavo.classmainsdk;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailConverter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CourseDetailConverterTest {

    private static String room(String id, int status, String begin, String extra) {
        return "{\"room_id\":\"" + id + "\",\"class_id\":\"c" + id + "\",\"group_id\":\"g\",\"room_name\":\"" + id
                + "\",\"status\":" + status + ",\"begin\":\"" + begin + "\",\"end\":\"e\"" + extra + "}";
    }

    // Order: live, then not begun, then ended, each by begin; a room without enterts converts;
    // room_id is the class id the screen enters; teacher fields only when present; no "data" → no rows
    @Test
    public void conversionRules() {
        String json = "{\"data\":[" + room("a", 2, "2026-01-01", ",\"enterts\":5,\"teachers\":[]") + ","
                + room("b", 0, "2026-01-03", ",\"teachers\":[{\"account\":7,\"name\":\"王\"}]") + ","
                + room("c", 1, "2026-01-02", ",\"teachers\":[]") + ","
                + room("d", 0, "2026-01-02", ",\"teachers\":[]") + "]}";
        List<MultipleItemEntity> rows = new CourseDetailConverter().setJsonData(json).convert();
        StringBuilder order = new StringBuilder();
        for (MultipleItemEntity row : rows) {
            assertEquals(10004, row.getItemType());
            order.append(((RoomBean) row.getField("roombean")).getRoomName());
        }
        assertEquals("cdba", order.toString());
        RoomBean ended = (RoomBean) rows.get(3).getField("roombean");
        assertEquals("a", ended.getClassId());
        RoomBean b = (RoomBean) rows.get(2).getField("roombean");
        assertEquals("王", b.getTeacherBeanList().get(0).getName());
        assertNull(b.getTeacherBeanList().get(0).getNick());
        assertTrue(new CourseDetailConverter().setJsonData("{\"code\":0}").convert().isEmpty());
    }
}
