/*
 * Pairs a category name with its list of Solution entries. The sample below shows each entry with
 * a title, the full context and a shorter context_summary.
 */
package com.evrolio.android.network.result;

import java.util.List;

/**
 * 解决方案一级分类
 */
public class SolutionCategory {

    /**
     * name : 3D模型相关
     * solution_list : [{"title":"3dMax","context":"3dsMax...","context_summary":"3dsMax是一个功能强大，应用广泛..."},{"title":"Auto CAD","context":"Auto CAD是一个功能强大...","context_summary":"Auto CAD是一个功能强大，应用广泛..."}]
     */

    private String name;
    /**
     * Stays null until setSolution_list is called, and the getter returns the stored list itself.
     */
    private List<Solution> solution_list;

    public String getName() {
        return name;
    }

    public List<Solution> getSolution_list() {
        return solution_list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSolution_list(List<Solution> solution_list) {
        this.solution_list = solution_list;
    }
}
