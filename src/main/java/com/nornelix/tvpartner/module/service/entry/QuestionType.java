/*
 * Serializable pair of a question type's numeric id and its name.
 */
package com.nornelix.tvpartner.module.service.entry;

import java.io.Serializable;

public class QuestionType implements Serializable{
    public int id;
    public String name;
}
