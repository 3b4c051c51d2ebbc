/*
 * Holds one service listing as it arrives from the network layer, together with the string codes
 * used for its state, illegal state, content type, shop-shelf operations and sales channel.
 * getChannelDescrip turns a channel code into a display label. For Parcelable, writeToParcel
 * writes a fixed subset of fields and the protected Service(Parcel) constructor reads them back in
 * the same order. Nested Shop and Region objects travel as Parcelables. CREATOR passes each
 * incoming parcel to that constructor.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrolio.android.application.EvroLio;

import java.util.ArrayList;
import java.util.List;

public class Service implements Parcelable {
    public static final String TYPE = "service";

    /**
     * SERVICE_OP_REMOVE and SERVICE_STATE_REMOVE both hold "remove", so comparing a string against
     * them cannot tell which constant was meant.
     */
    public static final String SERVICE_OP_REMOVE = "remove";

    public static final String SERVICE_ILLEGAL_STATE_NOT_ILLEGAL = "notIllegal";      // 不违规
    public static final String SERVICE_ILLEGAL_STATE_GENERAL = "general";             // 一般事故
    public static final String SERVICE_ILLEGAL_STATE_SERIOUS = "serious";             // 严重事故

    /**
     * Values meant for the state field; setState stores any string given, with no check against
     * this set.
     */
    public static final String SERVICE_STATE_ON_SALE = "onSale"; // 上架，在售
    public static final String SERVICE_STATE_WAIT_VERIFY = "waitVerify"; // 待审核
    public static final String SERVICE_STATE_SYSTEM_OFF = "sysOff"; // 下架，运营
    public static final String SERVICE_STATE_MY_OFF = "myOff"; // 下架，我主观
    public static final String SERVICE_STATE_SALE_OUT = "saleOut"; // 下架，卖完了
    public static final String SERVICE_STATE_REMOVED = "removed";  // 回收站

    public static final String SERVICE_CONTENT_TYPE_TEXT = "text";                       // 纯文本
    public static final String SERVICE_CONTENT_TYPE_IMAGE = "image";                       // 图片

    public static final String SERVICE_STATE_REMOVE = "remove";              // 服务删除
    public static final String SERVICE_OP_UP_SHELF = "upshelf";             // 上架操作

    /**
     * SERVICE_STATE_OFF_SHELF and SERVICE_OP_OFF_SHELF further down share the value "offshelf".
     */
    public static final String SERVICE_STATE_ON_SHELF = "onshelf";             // 上架
    public static final String SERVICE_STATE_OFF_SHELF = "offshelf";             // 下架

    public static final String CHANNEL_ONLINE = "online";                 // 线上
    public static final String CHANNEL_OFFLINE = "offline";                // 线下
    /**
     * Evaluates to exactly "online,offline"; getChannelDescrip recognises it only in that order
     * and with no spaces.
     */
    public static final String CHANNEL_BOTH = CHANNEL_ONLINE + "," + CHANNEL_OFFLINE;   // 线上、线下

    public static final String SERVICE_OP_OFF_SHELF = "offshelf";          // 下架操作

    private String channel;
    private String content_type;
    private List<String> image_content;
    private String illegal_reason;
    private String state;
    private String title;
    private String slogan;
    private String illegal;
    private boolean mIsDelete;
    private String thumb;
    private double price;
    private float rate_score;
    private float consistency;
    private float efficiency;
    private boolean is_favorite;
    private int favorite_num;
    private int industry_id;
    private String content;
    private int view;
    private int shop_id;
    private int finish_order_num;
    private int service_id;
    private long publish_time;
    private long update_time;
    private long view_time;
    private boolean mIsShowTime;
    private ShareArgs share;
    private ServiceCommentInfo rate;
    /**
     * Starts as an empty list because the parcel constructor fills it with readStringList, which
     * adds into an existing list rather than creating one.
     */
    private ArrayList<String> gallery = new ArrayList<>();
    private String video_id;
    private String video_thumb;
    private boolean is_flushed;
    private Shop shop;
    private Region region;
    private ArrayList<ServiceHonor> honor_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.service_id);
        dest.writeString(this.title);
        dest.writeString(this.slogan);
        dest.writeString(this.thumb);
        dest.writeDouble(this.price);
        // The boolean goes out as one byte: 1 for true, 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte(this.is_favorite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.favorite_num);
        dest.writeInt(this.industry_id);
        dest.writeString(this.content);
        dest.writeInt(this.view);
        dest.writeLong(this.publish_time);
        dest.writeLong(this.update_time);
        dest.writeString(this.channel);
        dest.writeString(this.illegal);
        // writeParcelable also writes the class name of Shop and Region, so the reading side needs
        // a class loader that can resolve those classes.
        dest.writeParcelable(this.shop, 1);
        dest.writeParcelable(this.region, 1);
        dest.writeStringList(this.gallery);
    }

    public Service() {
    }

    /**
     * Reads each value in the same order writeToParcel wrote it. One read out of place shifts
     * every later read and leaves wrong values in the fields.
     */
    protected Service(Parcel in) {
        this.service_id = in.readInt();
        this.title = in.readString();
        this.slogan = in.readString();
        this.thumb = in.readString();
        this.price = in.readDouble();
        this.is_favorite = in.readByte() != 0;
        this.favorite_num = in.readInt();
        this.industry_id = in.readInt();
        this.content = in.readString();
        this.view = in.readInt();
        this.publish_time = in.readLong();
        this.update_time = in.readLong();
        this.channel = in.readString();
        this.illegal = in.readString();
        // The application class loader is used to resolve the nested Parcelable classes.
        // EvroLio.application must already be set before any Service is unparceled.
        this.shop = in.readParcelable(EvroLio.application.getClassLoader());
        this.region = in.readParcelable(EvroLio.application.getClassLoader());
        // The gallery field initializer has already run when this body executes, so readStringList
        // has a non-null list to add into.
        in.readStringList(this.gallery);
    }

    /**
     * Android looks up this static field to rebuild Service objects from a Parcel. Each callback
     * forwards to a helper that calls the constructor or allocates the array.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return newServiceFromParcel(source);
        }

        public Service newServiceFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return newServiceArray(size);
        }

        public Service[] newServiceArray(int size) {
            return new Service[size];
        }
    };

    /**
     * Matches by exact equality, calling equals on the constant so that a null channel yields ""
     * instead of throwing. Any other value also yields "". For example "online" gives 线上,
     * "online,offline" gives 线上线下, and "offline,online" gives "".
     */
    public static String getChannelDescrip(String channel) {
        if (CHANNEL_ONLINE.equals(channel)) {
            return "线上";
        } else if (CHANNEL_OFFLINE.equals(channel)) {
            return "线下";
        } else if (CHANNEL_BOTH.equals(channel)) {
            return "线上线下";
        } else {
            return "";
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getView_time() {
        return view_time;
    }

    public void setView_time(long view_time) {
        this.view_time = view_time;
    }

    /**
     * mIsDelete and mIsShowTime are local flags. writeToParcel does not write them, so an
     * unparceled copy always starts with both false.
     */
    public boolean isDelete() {
        return mIsDelete;
    }

    public void setDelete(boolean delete) {
        mIsDelete = delete;
    }

    public boolean isShowTime() {
        return mIsShowTime;
    }

    public void setShowTime(boolean showTime) {
        mIsShowTime = showTime;
    }

    /**
     * Delegates to the static overload with this object's channel field.
     */
    public String getChannelDescrip() {
        return getChannelDescrip(channel);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getIllegal() {
        return illegal;
    }

    public void setIllegal(String illegal) {
        this.illegal = illegal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(long publish_time) {
        this.publish_time = publish_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getFinish_order_num() {
        return finish_order_num;
    }

    public void setFinish_order_num(int finish_order_num) {
        this.finish_order_num = finish_order_num;
    }

    public float getRate_score() {
        return rate_score;
    }

    public void setRate_score(float rate_score) {
        this.rate_score = rate_score;
    }

    public float getConsistency() {
        return consistency;
    }

    public void setConsistency(float consistency) {
        this.consistency = consistency;
    }

    public float getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(float efficiency) {
        this.efficiency = efficiency;
    }

    public ShareArgs getShare() {
        return share;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }

    public ServiceCommentInfo getRate() {
        return rate;
    }

    public void setRate(ServiceCommentInfo rate) {
        this.rate = rate;
    }

    public ArrayList<String> getGallery() {
        return gallery;
    }

    public void setGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public boolean is_flushed() {
        return is_flushed;
    }

    public void setIs_flushed(boolean is_flushed) {
        this.is_flushed = is_flushed;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getIllegal_reason() {
        return illegal_reason;
    }

    public void setIllegal_reason(String illegal_reason) {
        this.illegal_reason = illegal_reason;
    }

    public List<String> getImage_content() {
        return image_content;
    }

    public void setImage_content(List<String> image_content) {
        this.image_content = image_content;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public ArrayList<ServiceHonor> getHonor_list() {
        return honor_list;
    }

    public void setHonor_list(ArrayList<ServiceHonor> honor_list) {
        this.honor_list = honor_list;
    }

}
