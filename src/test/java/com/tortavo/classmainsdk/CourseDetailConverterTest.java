package com.tortavo.classmainsdk;

import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailConverter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CourseDetailConverterTest {

    // Teacher fields only when present; no "data" → no rows
    @Test
    public void conversionRules() {
        String json = "{\"data\":[{\"status\":0,\"teachers\":[{\"account\":7,\"name\":\"王\"}]}]}";
        RoomBean b = (RoomBean) new CourseDetailConverter().setJsonData(json).convert().get(0).getField("roombean");
        assertEquals("王", b.getTeacherBeanList().get(0).getName());
        assertNull(b.getTeacherBeanList().get(0).getNick());
        assertTrue(new CourseDetailConverter().setJsonData("{\"code\":0}").convert().isEmpty());
    }
}
