package com.evrolio.android.network.result;

import java.util.ArrayList;

public class Comment {

    private Buyer buyer ;
    private String comment ;
    private int rate_id ;
    private int vote_num ;
    /**
     * Stored and returned by reference, so edits to the list passed into setPhoto_list or obtained
     * from getPhoto_list change this object's list too.
     */
    private ArrayList<String> photo_list ;
    private boolean is_voted ;
    private Shop shop ;
    private Seller seller ;
    private long rate_time ;
    private int anonymous ;

    public int getAnonymous() {
        return anonymous;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<String> getPhoto_list() {
        return photo_list;
    }

    public int getRate_id() {
        return rate_id;
    }

    public long getRate_time() {
        return rate_time;
    }

    public Seller getSeller() {
        return seller;
    }

    public Shop getShop() {
        return shop;
    }

    /**
     * Turns vote_num into display text: below 1000 it is the plain number, e.g. 42 gives "42";
     * from 1000 up, e.g. 1500, it gives "999+". Negative counts take the first branch and print as
     * they are, e.g. "-3".
     */
    public String getVoteString() {
        if(vote_num<1000){
            return String.valueOf(vote_num);
        }else{
            return "999+";
        }
    }

    public int getVote_num() {
        return vote_num;
    }

    /**
     * Getter named after the field itself; it pairs with setIs_voted and returns the flag as
     * stored, false by default.
     */
    public boolean is_voted() {
        return is_voted;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setIs_voted(boolean is_voted) {
        this.is_voted = is_voted;
    }

    public void setPhoto_list(ArrayList<String> photo_list) {
        this.photo_list = photo_list;
    }

    public void setRate_id(int rate_id) {
        this.rate_id = rate_id;
    }

    public void setRate_time(long rate_time) {
        this.rate_time = rate_time;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public void setVote_num(int vote_num) {
        this.vote_num = vote_num;
    }
}
