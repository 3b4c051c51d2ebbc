package com.evrolio.android.network.result;

public class HomeAd {
    private String title ;
    private String thumb ;
    private String description ;
    /**
     * Plain string; this class does not check it against any set of known values.
     */
    private String open_type ;
    private String open_uri ;
    /**
     * PageJumpParams object held by reference; getOpen_paras returns that same object, and it
     * stays null when never set.
     */
    private PageJumpParams open_paras ;

    public String getDescription() {
        return description;
    }

    public PageJumpParams getOpen_paras() {
        return open_paras;
    }

    public String getOpen_type() {
        return open_type;
    }

    public String getOpen_uri() {
        return open_uri;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOpen_paras(PageJumpParams open_paras) {
        this.open_paras = open_paras;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public void setOpen_uri(String open_uri) {
        this.open_uri = open_uri;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
