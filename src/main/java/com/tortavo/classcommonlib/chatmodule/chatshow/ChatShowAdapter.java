/*
 * Binds rows of the smaller chat panel. There are three item types: left and right user messages
 * holding a ChatShowBean, and system notices holding a ChatSysBean, each stored under "item".
 * convert switches on the item type to choose which bean to read and how to fill the row.
 */
package com.tortavo.classcommonlib.chatmodule.chatshow;

import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;

import java.util.List;

public class ChatShowAdapter extends MutipleRecyclerAdapter {

    public static final int TYPE_LEFT = 20001;
    public static final int TYPE_RIGHT = 20002;
    public static final int TYPE_SYSTEM = 20003;

    public ChatShowAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(TYPE_RIGHT, R.layout.item_chatshow_right);
        addItemType(TYPE_LEFT, R.layout.item_chatshow_left);
        addItemType(TYPE_SYSTEM, R.layout.item_chatshow_sys);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        //返回当前的子type
        final int msgType = entity.getItemType();
        // Any type other than left or right falls to default and is read as a system notice, so
        // such rows must hold a ChatSysBean.
        switch (msgType){
            case TYPE_LEFT:
            case TYPE_RIGHT:
                ChatShowBean chatShowBean = (ChatShowBean) entity.getField("item");
                AppCompatTextView nameAtv = holder.getView(R.id.name_tv);
                AppCompatTextView messageAtv = holder.getView(R.id.message_tv);
                messageAtv.setText(chatShowBean.getSs());
                nameAtv.setText(chatShowBean.getName());
                TextView usertypeTv = (TextView)holder.getView(R.id.usertype_tv);
                KLog.d("onChatMsg type:" + chatShowBean.getType());

                // Here the tag depends only on isMe, not on the role type. Its text is not set
                // here, so it shows whatever the layout defines.
                if(chatShowBean.isMe()){
                    usertypeTv.setVisibility(View.VISIBLE);
                }else{
                    usertypeTv.setVisibility(View.GONE);
                }

                break;

            default:
                ChatSysBean chatSysBean = (ChatSysBean) entity.getField("item");
                String msgStr;
                // userType 1 gives the teacher prefix. Any other value, including 0, gives the
                // assistant prefix.
                if(chatSysBean.getUserType()==1){
                    //用户类型,1：老师，其他：助教
                    msgStr = "【*消息*】老师"+chatSysBean.getName()+":"+chatSysBean.getMsg();
                }else{
                    msgStr = "【*消息*】助教"+chatSysBean.getName()+":"+chatSysBean.getMsg();
                }
                TextView sysMsgTv = holder.getView(R.id.sys_msg);
                SpannableString spanText = new SpannableString(msgStr);

                // Colours characters 0 to 5, which is exactly the six-character bracketed prefix.
                // The name and message keep the default colour.
                spanText.setSpan(new ForegroundColorSpan(sysMsgTv.getContext().getResources().getColor(R.color.sys_msg_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sysMsgTv.setText(spanText);
                break;

        }
    }
}
