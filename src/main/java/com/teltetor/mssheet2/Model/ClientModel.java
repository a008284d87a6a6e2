/*
 * Holds one client's record as a serializable value object: a name, an add date, a key, a
 * date-time string and six integer settings. Each constructor fills a different subset of fields
 * and leaves the rest at Java defaults, null for strings and 0 for ints. The getters and setters
 * read and write the fields with no checks.
 */
package com.teltetor.mssheet2.Model;

import java.io.Serializable;

public class ClientModel implements Serializable {
    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * and bypass the setters.
     */
    String Name,AddDate,Key,DateTime;
    int declare,pair_rate,pair_comissio,in_out_rate,in_out_commision,patti;

    /**
     * Sets the rate, commission and patti values but leaves Key null and declare at 0, so any key
     * must be supplied later through setKey.
     */
    public ClientModel(String name, String addDate,String dateTime,int pair_rate,int pair_comissio,int in_out_rate,int in_out_commision,int patti) {
        Name = name;
        AddDate = addDate;
        DateTime =dateTime;
        this.pair_rate =pair_rate;
        this.pair_comissio=pair_comissio;
        this.in_out_rate=in_out_rate;
        this.in_out_commision=in_out_commision;
        this.patti=patti;
    }

    public ClientModel(String name, String addDate, String key) {
        Name = name;
        AddDate = addDate;
        Key = key;
    }

    public ClientModel(String name, String addDate, String key, String dateTime) {
        Name = name;
        AddDate = addDate;
        Key = key;
        DateTime = dateTime;
    }

    /**
     * Sets declare in place of a date-time, so DateTime stays null and every rate, commission and
     * patti field stays 0.
     */
    public ClientModel(String name, String addDate, int declare, String key) {
        Name = name;
        AddDate = addDate;
        this.declare = declare;
        Key = key;
    }
    /**
     * Builds an empty instance whose fields are then filled through the setters.
     */
    public ClientModel()
    {

    }
    public int getPair_rate() {
        return pair_rate;
    }

    public void setPair_rate(int pair_rate) {
        this.pair_rate = pair_rate;
    }

    public int getPair_comissio() {
        return pair_comissio;
    }

    public void setPair_comissio(int pair_comissio) {
        this.pair_comissio = pair_comissio;
    }

    public int getIn_out_rate() {
        return in_out_rate;
    }

    public void setIn_out_rate(int in_out_rate) {
        this.in_out_rate = in_out_rate;
    }

    public int getIn_out_commision() {
        return in_out_commision;
    }

    public void setIn_out_commision(int in_out_commision) {
        this.in_out_commision = in_out_commision;
    }

    public int getPatti() {
        return patti;
    }

    public void setPatti(int patti) {
        this.patti = patti;
    }

    public int getDeclare() {
        return declare;
    }

    /**
     * Any int is accepted, including zero or negative values; no range is enforced.
     */
    public void setDeclare(int declare) {
        this.declare = declare;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }


}
