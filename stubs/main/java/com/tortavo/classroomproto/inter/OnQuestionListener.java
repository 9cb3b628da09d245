package com.tortavo.classroomproto.inter;
import java.util.List;

import roomusermsg.Roomusermsg;

/** Stand-in part of the maker's room protocol SDK (classroomproto): questions, their results and their end. */
public interface OnQuestionListener {
    void questionNotify(long id, int answerType, int showTimes, int questionType, int time);

    void questionResultSync(long id, int answerType, List<Roomusermsg.QuestionResultSync.ResultItem> resultItemList, String answerPercentage, int answerCorrect, int answerTotal);

    void teacherQuestionStop(int finish);
}
