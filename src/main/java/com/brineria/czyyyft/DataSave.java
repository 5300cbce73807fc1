package com.brineria.czyyyft;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.brineria.czyyyft.bank.BankItem;
import com.brineria.czyyyft.bank.BankUnit;
import com.brineria.czyyyft.spk.SpkExercise;
import com.brineria.czyyyft.spk.SpkLesson;
import com.brineria.czyyyft.spk.SpkUnit;

import java.util.ArrayList;

/**
 * Process-wide static holder. The object and list fields stay null until assigned, and the two int
 * fields start at -1.
 */
public class DataSave {
    public static String wx_app_id = "";
    public static String wx_app_secret = "";
    public static int lesson_index = -1;
    public static int pause_position = -1;

    /*
    口语评测数据
     */
    public static ArrayList<SpkExercise> spkExercises;
    public static ArrayList<SpkLesson> spkLessons;
    public static SpkUnit spkUnit;

    /*
    题库数据
     */
    public static BankUnit bankUnit;
    public static ArrayList<BankItem.SectionsDTO.DatalistDTO.DatalistDTO2> datalistDTO2s2;
    public static ArrayList<BankItem.SectionsDTO.DatalistDTO.DatalistDTO2> datalistDTO2s;

  //信息静态存储
    public DataSave(){

    }


    //将string里的html标签转换为标签样式文本
    public static Spanned fromHtml(String s) {
        // The two-argument form exists only from API 24 (N). LEGACY mode matches the one-argument
        // form used on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        }else{
            return Html.fromHtml(s);
        }
    }
}
