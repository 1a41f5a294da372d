/*
 * Serializable holder for account fields from a login response: name, ID, icon URL and two
 * user-type flags.
 */
package com.zalraria.android.fm.activities.bean;

import java.io.Serializable;

public class AccountInfo implements Serializable{
    public String UserName;
    public String UserID;
    public String IconURL;
    public Boolean IsGarageUser;
    public Boolean IsOldCarSeller;
}
