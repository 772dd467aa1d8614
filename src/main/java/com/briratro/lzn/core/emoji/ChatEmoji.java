package com.briratro.lzn.core.emoji;

/**
 * 表情对象: the drawable id, the tag written into text (e.g. "[微笑]") and the drawable's name.
 * Blank cells and the delete key have an id and no character.
 */
public class ChatEmoji {
    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
