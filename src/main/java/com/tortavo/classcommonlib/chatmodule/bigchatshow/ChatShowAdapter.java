/*
 * Binds one row of the larger chat panel. Each row carries a ChatShowBean under the key "item",
 * and the adapter shows the bean's prebuilt SpannableString and sender name in a fixed grey, plus
 * a role tag. The item type is chosen by the view from isMe and picks the right or left layout.
 */
package com.tortavo.classcommonlib.chatmodule.bigchatshow;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;

import java.util.List;

public class ChatShowAdapter extends MutipleRecyclerAdapter{

    public static final int TYPE_LEFT = 20001;
    public static final int TYPE_RIGHT = 20002;

    public ChatShowAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(TYPE_RIGHT, R.layout.item_chatshow_right);
        addItemType(TYPE_LEFT, R.layout.item_chatshow_left);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        // The cast holds because the panel stores only ChatShowBean entities under "item".
        final ChatShowBean chatShowBean = (ChatShowBean) entity.getField("item");
        final AppCompatTextView nameAtv = holder.getView(R.id.name_tv);
        final AppCompatTextView messageAtv = holder.getView(R.id.message_tv);

        // getSs is already filled here, because the panel's addChat renders it before adding the
        // row.
        messageAtv.setText(chatShowBean.getSs());
        nameAtv.setText(chatShowBean.getName());
        nameAtv.setTextColor(Color.parseColor("#666666"));
        messageAtv.setTextColor(Color.parseColor("#666666"));


        //设置用户类型
        TextView usertypeTv = (TextView)holder.getView(R.id.usertype_tv);
        // Empty means no tag. Types other than TYPE_TEACHER and TYPE_ASSISTANT leave it empty.
        String userType = "";
        // Type 1 gets the teacher label and type 2 the assistant label. TYPE_ADMIN (3) or 0, for
        // example, leaves the tag hidden.
        if(chatShowBean.getType()==ChatShowBean.TYPE_TEACHER){
            userType = "老师";
        }else if(chatShowBean.getType()==ChatShowBean.TYPE_ASSISTANT){
            userType = "助教";
        }
        usertypeTv.setText(userType);
        // GONE rather than an empty visible view, so a row without a role reserves no space for
        // the tag.
        if(!TextUtils.equals("",userType)){
            usertypeTv.setVisibility(View.VISIBLE);
        }else{
            usertypeTv.setVisibility(View.GONE);
        }
    }
}
