/*
 * Holds one conversation step as a plain data object: a question and two button labels, a second
 * set of the three under the En suffix, two action codes, sleep, shake and textbox settings, and
 * mp3, image and link strings, all set through one constructor.
 */
package com.ixtelix.mariamgame.Utils.Models;

public class Conversation {

    /**
     * Copies each argument into its matching field without checks, so null strings stay null.
     */
    public Conversation(int id, String ques, String btn1, String btn2
    , String ques_en, String btn1en, String btn2en
    , int action1, int action2, int sleep, int sleep_action, int shake_action, int textbox_action
    , String mp3, String image, String link) {
        Id = id;
        Ques = ques;
        Btn1 = btn1;
        Btn2 = btn2;
        QuesEn = ques_en;
        Btn1En = btn1en;
        Btn2En = btn2en;
        Action1 = action1;
        Action2 = action2;
        Sleep = sleep;
        Sleep_action = sleep_action;
        Shake_action = shake_action;
        // textbox_action lands in Textbox_action; it is the thirteenth positional argument, so
        // callers must keep this order.
        Textbox_action = textbox_action;
        Mp3 = mp3;
        Image = image;
        Link = link;
    }

    /**
     * The fields are public and not final, so any code can change them after construction.
     */
    public int Id;
    public String Ques;
    public String Btn1;
    public String Btn2;
    public String QuesEn;
    public String Btn1En;
    public String Btn2En;
    public int Action1;
    public int Action2;
    public int Sleep;
    public int Sleep_action;
    public int Shake_action;
    public int Textbox_action;
    public String Mp3;
    public String Image;
    public String Link;

}
