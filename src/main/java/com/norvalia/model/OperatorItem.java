/*
 * Plain holder for one service row, filled through setters. Its fields are also read through
 * several alias getters, so screens using different names share one object. Each alias returns the
 * same field as its main getter, so setting that field changes every alias at once.
 */
package com.norvalia.model;

/**
 * One service (operator or biller) of the service table: its names, codes, plan link, remarks
 * and customer care text.
 */
public class OperatorItem {

    /**
     * Both are plain ints that start at 0; the class gives their values no meaning.
     */
    private int icon, ubServices;
    private String serviceName, smsCode, operatorId, serviceId, serviceMode, planLink, remarks, serviceType,
            customerCare;

    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }

    public String getServiceName() { return serviceName; }
    /**
     * getName and getOperatorName both return serviceName.
     */
    public String getName() { return serviceName; }
    public String getOperatorName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    /** The service's SMS code, which recharge and report requests send as the operator code. */
    public String getSmsCode() { return smsCode; }
    /**
     * getCode, getOperatorCode and getOprCode all return smsCode, not operatorId.
     */
    public String getCode() { return smsCode; }
    public String getOperatorCode() { return smsCode; }
    public String getOprCode() { return smsCode; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }

    /**
     * operatorId is separate from smsCode, and only getOperatorId returns it.
     */
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }

    public String getServiceId() { return serviceId; }
    /**
     * Same value as getServiceId.
     */
    public String getSerId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }

    public String getServiceMode() { return serviceMode; }
    public void setServiceMode(String serviceMode) { this.serviceMode = serviceMode; }

    public int getUbServices() { return ubServices; }
    public void setUbServices(int ubServices) { this.ubServices = ubServices; }

    public String getPlanLink() { return planLink; }
    public void setPlanLink(String planLink) { this.planLink = planLink; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getServiceType() { return serviceType; }
    /**
     * Same value as getServiceType.
     */
    public String getOperatorServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }

    /** The operator's customer care text, shown as help on the recharge screens. */
    public String getCustomerCare() { return customerCare; }
    /**
     * getOperatorHelp and getCustomerNumberLabel both return customerCare, so the help text and
     * the label show the same value.
     */
    public String getOperatorHelp() { return customerCare; }
    public String getCustomerNumberLabel() { return customerCare; }
    public void setCustomerCare(String customerCare) { this.customerCare = customerCare; }
}
