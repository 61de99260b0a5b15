/*
 * Plain holder for one main-screen option, with no Gson annotations. The constructor sets all
 * eight fields and only getters follow, so an option cannot change once built.
 */
package fenravik.com.admin.data;

public class MainscreenOption {
    private String optionmode;
    private String optionname;
    private String iconurl;
    private String redirecturl;
    private String activityname;
    private String gradientstartcolor;
    private String gradientendcolor;
    /**
     * The only int field; the other icon source is the iconurl string.
     */
    private int offlineicondrawable;


    /**
     * Arguments are taken in field order. Because seven of them are Strings, swapping for example
     * the two gradient colours still compiles but silently mixes them up.
     */
    public MainscreenOption(String optionmode, String optionname, String iconurl, String redirecturl, String activityname, String gradientstartcolor, String gradientendcolor, int offlineicondrawable) {
        this.optionmode = optionmode;
        this.optionname = optionname;
        this.iconurl = iconurl;
        this.redirecturl = redirecturl;
        this.activityname = activityname;
        this.gradientstartcolor = gradientstartcolor;
        this.gradientendcolor = gradientendcolor;
        this.offlineicondrawable = offlineicondrawable;
    }
    //get

    public String getOptionmode() {
        return optionmode;
    }

    public String getOptionname() {
        return optionname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getRedirecturl() {
        return redirecturl;
    }

    public String getActivityname()
    {
        return activityname;
    }

    public String getGradientstartcolor() {
        return gradientstartcolor;
    }

    public String getGradientendcolor() {
        return gradientendcolor;
    }

    public int getOfflineicondrawable(){return offlineicondrawable;}
}
