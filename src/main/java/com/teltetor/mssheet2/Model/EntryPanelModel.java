/*
 * Holds one entry for a client and game as a serializable value object, in one of two shapes. One
 * shape is a list of box integers with a total kept as text; the other is a single box number
 * paired with its value. Fields the chosen constructor skips stay null or 0, and key2 is set only
 * through its setter.
 */
package com.teltetor.mssheet2.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryPanelModel implements Serializable {
    String ClientName,ClientGame,LastModified,Key;
    String Total,key2;
    int Box_No,Box_Value;
    ArrayList<Integer> Box;

    /**
     * Stores the caller's list itself rather than a copy, and leaves Box_No and Box_Value at 0.
     */
    public EntryPanelModel(String clientName, String clientGame, String lastModified, String key, String total, ArrayList<Integer> box) {
        ClientName = clientName;
        ClientGame = clientGame;
        LastModified = lastModified;
        Key = key;
        this.Total = total;
        this.Box = box;
    }
    public EntryPanelModel()
    {

    }

    /**
     * Leaves Key, Total and Box null, so code that reads getBox on such an entry must allow for
     * null.
     */
    public EntryPanelModel(String clientName, String clientGame, String lastModified, int box_No, int box_Value) {
        ClientName = clientName;
        ClientGame = clientGame;
        LastModified = lastModified;
        Box_No = box_No;
        Box_Value = box_Value;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }


    public int getBox_No() {
        return Box_No;
    }

    public void setBox_No(int box_No) {
        Box_No = box_No;
    }

    public int getBox_Value() {
        return Box_Value;
    }

    public void setBox_Value(int box_Value) {
        Box_Value = box_Value;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getClientGame() {
        return ClientGame;
    }

    public void setClientGame(String clientGame) {
        ClientGame = clientGame;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String lastModified) {
        LastModified = lastModified;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    /**
     * Total is stored as text and is never computed from Box, so it can differ from the sum of the
     * list.
     */
    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        this.Total = total;
    }

    /**
     * Returns the stored list rather than a copy, so edits made by the caller change this entry's
     * data.
     */
    public ArrayList<Integer> getBox() {
        return Box;
    }

    public void setBox(ArrayList<Integer> box) {
        this.Box = box;
    }
}
