/*
 * Top level of the solution listing: a list of SolutionCategory groups, each holding its own
 * Solution list, plus a count and a has_more flag.
 */
package com.evrolio.android.network.result;

import java.util.List;

/**
 * 解决方案
 */
public class SolutionInfo {

    /**
     * category_list : [{"name":"3D模型相关","solution_list":[{"title":"3dMax","context":"3dsMax...","context_summary":"3dsMax是一个功能强大，应用广泛..."},{"title":"Auto CAD","context":"Auto CAD是一个功能强大...","context_summary":"Auto CAD是一个功能强大，应用广泛..."}]},{"name":"2D模型相关","solution_list":[{"title":"3dMax","context":"3dsMax...","context_summary":"3dsMax是一个功能强大，应用广泛..."},{"title":"Auto CAD","context":"Auto CAD是一个功能强大...","context_summary":"Auto CAD是一个功能强大，应用广泛..."}]}]
     * count : 4
     * has_more : true
     */

    private int count;
    private boolean has_more;
    private List<SolutionCategory> category_list;

    public List<SolutionCategory> getCategory_list() {
        return category_list;
    }

    public int getCount() {
        return count;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setCategory_list(List<SolutionCategory> category_list) {
        this.category_list = category_list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }
}
