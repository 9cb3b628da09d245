/*
 * An immutable pair set once in the constructor; BarrageView shows it as the name, a full-width
 * colon, then the content.
 */
package com.tortavo.classcommonlib.barragemodule.module;

/**
 * One barrage: the sender's name and the text.
 */
public class ChatMessageModle {
    private final String name;
    private final String content;

    public ChatMessageModle(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
