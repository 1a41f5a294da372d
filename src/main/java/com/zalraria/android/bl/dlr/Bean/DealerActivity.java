/*
 * Data holder for one dealer activity: theme, content, up to three poster URLs, and a start and
 * end Date.
 */
package com.zalraria.android.bl.dlr.Bean;

import java.util.Date;

public class DealerActivity {
    public String ID;
    public String DealerID;
    public String Theme;
    public String Content;
    public String PosterURL1;
    public String PosterURL2;
    public String PosterURL3;
    public Date StartDay;
    public Date EndDay;
}
