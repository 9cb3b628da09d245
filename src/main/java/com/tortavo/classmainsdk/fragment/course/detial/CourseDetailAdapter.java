/*
 * Registers one item type, 10004, with the room row layout. convert binds each entity by reading
 * its "roombean" field, so every entity given to this adapter must carry a RoomBean under that
 * key. A row shows the name, the begin-end time, a state label and the teacher names. The click
 * listener is set again on every bind, so after recycling it refers to the room now bound.
 */
package com.tortavo.classmainsdk.fragment.course.detial;

import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.TeacherBean;

/**
 * The rows of CourseDetailConverter (type 10004, one RoomBean each); a tap on a row goes to the
 * OnRoomClickListener.
 */
public class CourseDetailAdapter extends MutipleRecyclerAdapter {

    private final OnRoomClickListener onRoomClickListener;

    public CourseDetailAdapter(OnRoomClickListener onRoomClickListener) {
        super(null);
        this.onRoomClickListener = onRoomClickListener;
        addItemType(10004, R.layout.item_course_room);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        final RoomBean bean = (RoomBean) entity.getField("roombean");
        TextView name = holder.getView(R.id.room_name);
        TextView time = holder.getView(R.id.room_time);
        TextView state = holder.getView(R.id.room_state);
        TextView teacher = holder.getView(R.id.room_teacher);
        name.setText(bean.getRoomName());
        time.setText(bean.getBegin() + " - " + bean.getEnd());
        // The label follows the state: 1 shows the live text, 2 the ended text, and any other
        // value the waiting text.
        state.setText(bean.getState() == RoomBean.STATE_LIVE ? R.string.room_state_live
                : bean.getState() == RoomBean.STATE_END ? R.string.room_state_end : R.string.room_state_wait);
        StringBuilder names = new StringBuilder();
        // Teachers are joined with "、": the separator goes before every name except the first, and
        // a non-null nick is used in place of the name. For example, nicks A and B give "A、B"; an
        // empty list leaves the field blank.
        for (TeacherBean t : bean.getTeacherBeanList()) {
            names.append(names.length() == 0 ? "" : "、").append(t.getNick() != null ? t.getNick() : t.getName());
        }
        teacher.setText(names);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean is final so this listener passes the room bound in this call, not whichever
                // room the holder shows later.
                onRoomClickListener.onRoomClick(bean);
            }
        });
    }

    public interface OnRoomClickListener {
        void onRoomClick(RoomBean bean);
    }
}
