/*
 * Serializable record of one question: title, content, type, importance and area.
 */
package com.nornelix.tvpartner.module.service.entry;

import java.io.Serializable;

public class Question implements Serializable{
    public int id;
    public String title;
    public String content;
    public QuestionType type;
    public int importance;
    public String area;
}
