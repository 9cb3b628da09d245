/*
 * Builds the room list and the notice mark in onCreate, then loads the rooms once; each room
 * becomes a row whose tap comes back to onRoomClick. The notice poller follows the screen's
 * visibility: it is started in onResume and stopped in onPause, so it runs only while this screen
 * is in front. Its callback only shows the mark, and a tap on the mark only hides it, so the two
 * never race over other state.
 */
package com.tortavo.classmainsdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailAdapter;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailConverter;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.json.ResponseParse;
import com.tortavo.classmainsdk.utils.news.NewsManager;

/**
 * The launcher: the user's course rooms from Api.USER_ROOM (without a session the server answers
 * 401 and SignHandler opens the login screen). A live or not yet begun room enters the class, an
 * ended one its playback. While it shows, a NewsManager polls the groups and marks new notices;
 * tapping the mark clears it.
 */
public class MainActivity extends AppCompatActivity implements CourseDetailAdapter.OnRoomClickListener {

    private CourseDetailAdapter adapter;
    private View noticeMark;
    /**
     * Created in onCreate, before the first onResume, which calls start() on it and so depends on
     * that order.
     */
    NewsManager newsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView rooms = findViewById(R.id.main_rooms);
        rooms.setLayoutManager(new LinearLayoutManager(this));
        // The activity passes itself as the row tap listener, so each tap on a row reaches
        // onRoomClick below.
        adapter = new CourseDetailAdapter(this);
        rooms.setAdapter(adapter);
        noticeMark = findViewById(R.id.main_notice);
        noticeMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeMark.setVisibility(View.GONE);
            }
        });
        newsManager = new NewsManager(this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                noticeMark.setVisibility(View.VISIBLE);
            }
        });
        // Rooms load only here, once per creation of the activity; coming back to the screen
        // through onResume does not reload them.
        loadRooms();
    }

    private void loadRooms() {
        RestClient.builder()
                .url(Api.USER_ROOM)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A code other than 0 shows the server's msg and leaves the list as it
                        // was; only an accepted answer is converted into rows.
                        if (ResponseParse.checkOK(response)) {
                            adapter.addData(new CourseDetailConverter().setJsonData(response).convert());
                        } else {
                            ToastUtils.showCenter(MainActivity.this, ResponseParse.getMsg(response));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showCenter(MainActivity.this, getString(R.string.net_failure));
                    }
                })
                .build()
                .get();
    }

    @Override
    public void onRoomClick(RoomBean bean) {
        // Only state 2 (ended) opens playback, with 0 as its last argument. States 0 and 1, and
        // any other value, enter the class with the state passed as text; for example, state 1
        // becomes "1".
        if (bean.getState() == RoomBean.STATE_END) {
            LiveUtils.enterPlayBack(this, bean.getRoomId(), bean.getGroupId(), 0);
        } else {
            LiveUtils.enterClass(this, bean.getRoomId(), bean.getGroupId(), String.valueOf(bean.getState()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        newsManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the poller here matches the start in onResume, so no polling continues while
        // another screen is in front.
        newsManager.stop();
    }
}
