/*
 * Maps grade ids to grade names and returns an empty string outside the allowed range.
 */
package com.ralvivia.utils;

/* 年级id转年级名：1 七年级上 … 6 九年级下 */
public class SubjectNameUtil {
    private static final String[] GRADES = {"七年级上", "七年级下", "八年级上", "八年级下", "九年级上", "九年级下"};

    /* 数学：七到九年级 */
    public static String gradeSelected(int gradeId) {
        return gradeId >= 1 && gradeId <= 6 ? GRADES[gradeId - 1] : "";
    }

    /* 物理：八、九年级 */
    public static String gradeSelected2(int gradeId) {
        // Example: 2 gives "", 4 gives GRADES[3], and 7 gives "" through gradeSelected's own range
        // check.
        return gradeId >= 3 ? gradeSelected(gradeId) : "";
    }
}
