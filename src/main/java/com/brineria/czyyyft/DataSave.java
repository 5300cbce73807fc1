/*
 * Holds app-wide state in static fields that different screens share. This covers
 * spoken-evaluation data, question-bank data, a lesson index and a pause position. It also offers
 * one helper that renders HTML-tagged strings as styled text. Every member is static, and the
 * constructor does nothing.
 */
package com.brineria.czyyyft;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.book.detail.Detail;
import app.book.detail.Record;
import app.book.detail.Summary;
import app.exercise.fillblank2.Catalog;
import app.exercise.fillblank2.ExerciseOption;

import java.util.ArrayList;

public class DataSave {
    public static String wx_app_id = "";
    public static String wx_app_secret = "";
    public static int lesson_index = -1;
    public static int pause_position = -1;

    /*
    口语评测数据
     */
    public static ArrayList<Detail> spkExercises;
    public static ArrayList<Record> spkLessons;
    public static Summary spkUnit;

    /*
    题库数据
     */
    public static ExerciseOption bankUnit;
    public static ArrayList<Catalog.Section.Group.Item> datalistDTO2s2;
    public static ArrayList<Catalog.Section.Group.Item> datalistDTO2s;

  //信息静态存储
    public DataSave(){

    }


    //将string里的html标签转换为标签样式文本
    public static Spanned fromHtml(String s) {
        // From Android N (API 24) on, fromHtml takes a flags argument, and FROM_HTML_MODE_LEGACY
        // keeps the older parsing that the one-argument form uses below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        }else{
            return Html.fromHtml(s);
        }
    }
}
