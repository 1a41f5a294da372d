/*
 * Data holder for one auto OEM: ID, name, icon URL and a boxed IsHotDlear flag that may be null.
 */
package com.zalraria.android.bl.dlr.Bean;

public class AutoOEMs {
    public String ID;
    public String Name;
    public String IconURL;
    public Boolean IsHotDlear;
}
