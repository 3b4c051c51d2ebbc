/*
 * Holds a service list, a list of newest services and a total count. getCombinationList merges the
 * newest services into the main list at random positions.
 */
package com.evrolio.android.network.result;

import java.util.List;
import java.util.Random;

public class ServiceList {
    private List<Service> list;
    private List<Service> newest;
    private int total;
    private static Random mRandom = new Random();

    /**
     * Changes list in place: each newest service goes at a random index in 0..size. With 3 items,
     * nextInt(4) can return 3, which appends at the end. Every call inserts the newest items
     * again.
     */
    public List<Service> getCombinationList() {
        for (Service service : newest) {
            int index = mRandom.nextInt(list.size() + 1);
            list.add(index,service);
        }
        return list;
    }

    public List<Service> getList() {
        return list;
    }

    public void setList(List<Service> list) {
        this.list = list;
    }

    public List<Service> getNewest() {
        return newest;
    }

    public void setNewest(List<Service> newest) {
        this.newest = newest;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
