/*
 * Turns a JSON response whose data array holds room objects into recycler entities, ordered by
 * RoomBean's own comparison. convert parses the text from getJsonData and builds one RoomBean per
 * element with getRoomBean. It then sorts the beans and wraps each one through getEntity. Each
 * entity is appended to the inherited ENTITES list, which is also the return value.
 */
package com.tortavo.classmainsdk.fragment.course.detial;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.TeacherBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseDetailConverter extends DataConverter
{
    @Override
    public ArrayList<MultipleItemEntity> convert () {
        String result = getJsonData ();
        JSONObject jsonObject = JSON.parseObject ( result );
        JSONArray array = jsonObject.getJSONArray ( "data" );
        // With no data array the list comes back untouched, so such a response yields whatever
        // ENTITES already holds.
        if ( array == null ) {
            return ENTITES;
        }
        int size = array.size ();

        List<RoomBean> beanList = new ArrayList<RoomBean> ();

        for ( int i = 0; i < size; i++ ) {
            RoomBean bean = getRoomBean ( array.getJSONObject ( i ) );
            beanList.add ( bean );
        }
        // Sorting uses RoomBean's compareTo, so display order follows that comparison rather than
        // the order of the response.
        Collections.sort ( beanList );
        for ( int i = 0; i < beanList.size (); i++ ) {
            RoomBean bean = beanList.get ( i );
            final MultipleItemEntity entity = getEntity ( bean );
            // Entities are appended, so anything already in ENTITES stays ahead of them.
            ENTITES.add ( entity );
        }
        return ENTITES;
    }


    /**
     * Copies one room object into a RoomBean. The date and begin fields both come from the begin
     * key, and endts is read from enterts, staying 0 when that key is absent.
     */
    private RoomBean getRoomBean ( JSONObject object ) {

        String room_id = object.getString ( "room_id" );
        String class_id = object.getString ( "class_id" );
        String group_id = object.getString ( "group_id" );

        String room_name = object.getString ( "room_name" );
        // status is unboxed into an int and teachers is iterated directly, so each room object is
        // expected to carry both keys.
        int status = object.getInteger ( "status" );
        String date = object.getString ( "begin" );
        String begin = object.getString ( "begin" );
        String end = object.getString ( "end" );
        int endts = 0;
        if ( object.containsKey ( "enterts" ) ) {
            endts = object.getInteger ( "enterts" );
        }
        List<TeacherBean> teacherBeanList = new ArrayList<TeacherBean> ();
        JSONArray array = object.getJSONArray ( "teachers" );
        for ( int i = 0; i < array.size (); i++ ) {

            JSONObject jsonObject = array.getJSONObject ( i );
            TeacherBean teacherBean = new TeacherBean ();
            // Each teacher key is optional; a missing one leaves that TeacherBean property at its
            // default.
            if ( jsonObject.containsKey ( "account" ) ) {
                teacherBean.setUserId ( jsonObject.getLong ( "account" ) );
            }
            if ( jsonObject.containsKey ( "name" ) ) {
                teacherBean.setName ( jsonObject.getString ( "name" ) );
            }
            if ( jsonObject.containsKey ( "nick" ) ) {
                teacherBean.setNick ( jsonObject.getString ( "nick" ) );
            }
            teacherBeanList.add ( teacherBean );
        }

        RoomBean roomBean = new RoomBean ();
        roomBean.setBegin ( begin );
        roomBean.setDate ( date );
        roomBean.setEnd ( end );
        roomBean.setGroupId ( group_id );
        roomBean.setState ( status );
        roomBean.setRoomName ( room_name );
        roomBean.setRoomId ( room_id );
        roomBean.setClassId ( class_id );
        roomBean.setEndts ( endts );
        roomBean.setTeacherBeanList ( teacherBeanList );

        return roomBean;
    }

    private MultipleItemEntity getEntity ( RoomBean roomBean ) {
        // The entity is tagged with item type 10004 and keeps the bean under the key roombean, so
        // any code reading these entities must use that type and key.
        final MultipleItemEntity entity = MultipleItemEntity.builder ()
                .setItemType ( 10004 )
                .setField ( "roombean", roomBean )
                .build ();
        return entity;
    }
}
