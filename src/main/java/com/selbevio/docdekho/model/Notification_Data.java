/*
 * Holds one notification's Title, Descri and RTS strings, set once by the constructor and only
 * read back through getters afterwards.
 */
package com.selbevio.docdekho.model;

public class Notification_Data {

    private String Title, Descri, RTS;

    public Notification_Data(String Title, String Descri, String RTS) {
        this.Title = Title;
        this.Descri = Descri;
        this.RTS = RTS;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescri() {
        return Descri;
    }

    public String getRTS() {
        return RTS;
    }
}
