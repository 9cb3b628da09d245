/*
 * Checks that CourseDetailConverter turns a JSON room list into entities that carry a RoomBean. It
 * also checks that a response with no data array gives an empty list.
 */
package com.tortavo.classmainsdk;

import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailConverter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CourseDetailConverterTest {

    // Room and class ids kept apart; teacher fields only when present; no "data" → no rows
    @Test
    public void conversionRules() {
        String json = "{\"data\":[{\"room_id\":\"r1\",\"class_id\":\"c1\",\"status\":0,\"teachers\":[{\"account\":7,\"name\":\"王\"}]}]}";
        // The first converted entity holds its bean under the field key roombean. The teacher
        // entry has only account and name.
        RoomBean b = (RoomBean) new CourseDetailConverter().setJsonData(json).convert().get(0).getField("roombean");
        assertEquals("r1", b.getRoomId());
        assertEquals("c1", b.getClassId());
        assertEquals("王", b.getTeacherBeanList().get(0).getName());
        assertNull(b.getTeacherBeanList().get(0).getNick());
        // The input has a code but no data key, so convert must return an empty list.
        assertTrue(new CourseDetailConverter().setJsonData("{\"code\":0}").convert().isEmpty());
    }
}
