/*
 * Pairs a service code with its list of recommended products. Both are only read through getters.
 */
package com.lornelia.cloud.bean;

import java.util.List;

/**
 * Recommended products of one service.
 */
public class RecommendService {
    private String service_code;
    private List<Products> proList;

    public String getService_code() {
        return service_code;
    }

    public List<Products> getProList() {
        return proList;
    }
}
