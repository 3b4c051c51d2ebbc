/*
 * Plain data holder for a banner entry: a title, a thumb string and three open values (open_type
 * and open_uri strings plus a PageJumpParams object in open_paras), each stored and returned
 * unchanged by its own getter and setter, with no checks or defaults.
 */
package com.evrolio.android.network.result;

public class BannerImage {

    private String title ;
    private String thumb ;
    private String open_type ;
    private String open_uri ;
    /**
     * Held by reference, so the object returned by getOpen_paras is this same instance and changes
     * made through it show up here; null until set.
     */
    private PageJumpParams open_paras ;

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
