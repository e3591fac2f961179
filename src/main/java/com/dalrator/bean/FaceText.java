/*
 * Wraps one text string in a public field set by the constructor.
 */
package com.dalrator.bean;

/**
 * 表情实体类
 */

public class FaceText {
    public String text;

    public FaceText(String text) {
        this.text = text;
    }
}
