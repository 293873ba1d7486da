/*
 * Mutable holder for one week entry: text, flags, index, dates, tag and layout sizes, created
 * enabled and free.
 */
package com.lanleza.Events;

import java.util.Date;

public class WeekSets {
    public boolean isEnabled;
    public boolean isFree;
    public int index=0;

    Date Start;
    Date End;

    public  String Text="";
    public Object Tag;
    public int topMargin,buttonHight;
    public WeekSets()
    {
        Text="";
        isFree=true;
        isEnabled=true;
    }
}
