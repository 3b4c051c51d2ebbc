package com.evrolio.android.network.result;

public class HomeModuleItem {
    private String thumb ;
    private String name ;
    /**
     * Stored as given; no check against known values happens here.
     */
    private String open_type ;
    private String open_uri ;
    private String description ;
    /**
     * Null until setOpen_paras is called; the getter returns the stored reference, so changes
     * through it show up here.
     */
    private PageJumpParams open_paras ;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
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
}
