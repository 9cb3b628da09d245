/*
 * One option's answer result. Sorting a list of these puts options in questionIndex order.
 */
package com.tortavo.classcommonlib.chooseoption;

/** 一个选项的作答结果，按选项序号排序 */
public class ResultItemBean implements Comparable<ResultItemBean> {
    private int isResult;
    private int questionCount;
    private int questionIndex;
    private String selectPercent;
    private String letter;

    public void setIsResult(int isResult) {
        this.isResult = isResult;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getSelectPercent() {
        return selectPercent;
    }

    public void setSelectPercent(String selectPercent) {
        this.selectPercent = selectPercent;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    @Override
    public int compareTo(ResultItemBean o) {
        // Orders by questionIndex alone. Integer.compare returns the sign without subtracting, so
        // very large or negative indices cannot overflow. Items with equal indices compare as
        // equal.
        return Integer.compare(questionIndex, o.questionIndex);
    }
}
