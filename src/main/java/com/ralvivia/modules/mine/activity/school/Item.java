/*
 * Holds one row's display name in a public mutable field set by the constructor.
 */
package com.ralvivia.modules.mine.activity.school;

/* 弹出列表的一行 */
public class Item {
    public String name;

    public Item(String name) {
        this.name = name;
    }
}
