package com.tortavo.classroomproto.inter;
import java.util.List;

import roomusermsg.Roomusermsg;

/** Stand-in part of the maker's room protocol SDK (classroomproto): lottery (red packet). */
public interface OnLotteryListener {
    void lotteryNotifyBC(long id, int type);

    void lotteryResultRs(int result);

    void lotteryMessageNotify(long lotteryId, int type, List<Roomusermsg.LotteryMessageNotify.LotteryUsers> lotteryUsersList);

    void lotteryStop(long id, int extra);
}
