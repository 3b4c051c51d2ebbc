package com.evrolio.android.network.result;

public class FenjieInformation {

    /**
     * Public values that list_style is compared with; inside this class only
     * LIST_STYLE_SINGLE_IMAGE is tested.
     */
    public final static String LIST_STYLE_SINGLE_IMAGE = "normal";
    public final static String LIST_STYLE_MULTI_IMAGE = "multi";

    private int news_id;
    private String uuid;
    private String url;
    /**
     * thumb, thumb2 and thumb3 are independent fields; nothing here checks that thumb2 or thumb3
     * are set when list_style is the multi value.
     */
    private String thumb;
    private String thumb2;
    private String thumb3;
    private String title;
    private String list_style;
    private ShareArgs share ;
    private InformationMpInfo mp ;
    private int view_num ;   // 阅读数

    public String getList_style() {
        return list_style;
    }

    public InformationMpInfo getMp() {
        return mp;
    }

    public int getNews_id() {
        return news_id;
    }

    public ShareArgs getShare() {
        return share;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getThumb3() {
        return thumb3;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public int getView_num() {
        return view_num;
    }

    /**
     * Case-sensitive, null-safe check: "normal" gives true, while "multi", null or any other
     * string gives false, so false alone does not prove the multi style.
     */
    public boolean isSingleImage(){
        return LIST_STYLE_SINGLE_IMAGE.equals(list_style);
    }

    public void setList_style(String list_style) {
        this.list_style = list_style;
    }

    public void setMp(InformationMpInfo mp) {
        this.mp = mp;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public void setThumb3(String thumb3) {
        this.thumb3 = thumb3;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setView_num(int view_num) {
        this.view_num = view_num;
    }
}
