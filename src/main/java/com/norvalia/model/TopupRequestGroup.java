/*
 * Holds one group of an expandable list: the firm and amount shown in the group header, and a list
 * of child requests.
 */
package com.norvalia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-up request as a group of the expandable list: its firm and amount over the request.
 */
public class TopupRequestGroup {

    private String firmName, amount;
    /**
     * Created empty with the object and never replaced; getRequestList returns this same list, so
     * callers add children to it directly.
     */
    private final List<TopupRequestItem> requestList = new ArrayList<>();

    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public List<TopupRequestItem> getRequestList() { return requestList; }
}
